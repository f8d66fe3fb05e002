/*
 * Builds store links for a package id and opens them in a store. openInMarket first tries the
 * short scheme, which needs an installed store app. If no activity handles it, it retries with the
 * web URL and drops a second failure silently. isGooglePlay is fixed to true, so the Google Play
 * builders are the ones reached. getAppPkg reads the package name from the App instance.
 */
package com.quanevo.bfg.placeholder.helpers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

import com.quanevo.bfg.placeholder.App

class helperFuncs {

	companion object staticFields {



		/**
		 * Always true as written, so openInMarket takes the Google Play branch.
		 */
		val isGooglePlay: Boolean
			get() = run {
				val isGooglePlay = true
				return isGooglePlay
			}

		fun getGPLinkByPkg(pkgId: String ,  shortLink : Boolean): String {
            return if (shortLink) {
                "market://details?id=$pkgId"
            } else {
                "https://play.google.com/store/apps/details?id=$pkgId"
            }
        }

        fun getAmazonLinkByPkg(pkgId: String ,  shortLink : Boolean): String {
            return if (shortLink) {
                "amzn://apps/android?p=$pkgId"

            }else{
                "https://www.amazon.com/gp/mas/dl/android?p=$pkgId"
            }
        }

		@JvmStatic
		fun openInMarket(activity: Activity, pkgId: String) {
			val gp = isGooglePlay
			var fullLink =if (gp) getGPLinkByPkg(pkgId,true) else getAmazonLinkByPkg(pkgId,true)
			try {
				activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fullLink)))
			} catch (e: ActivityNotFoundException) {
				// No store app can handle the short link, fall back to the web link
				fullLink = if (gp) getGPLinkByPkg(pkgId,false) else getAmazonLinkByPkg(pkgId,false)
				// Nothing opens when no app handles the web link either.
				try {
					activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fullLink)))
				} catch (webNotFound: ActivityNotFoundException) {
				}
			}

		}

        @JvmStatic
		fun  getAppPkg() : String {

            return App.getApp().packageName
        }

	}


}
