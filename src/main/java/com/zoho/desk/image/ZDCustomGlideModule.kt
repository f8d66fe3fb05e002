/*
 * Registers how the image loading library fetches images for this module. It first looks up a
 * registerComponents(Registry) function by class name and calls it reflectively. If that lookup or
 * call throws, it falls back to appending an OkHttp based loader for GlideUrl to InputStream
 * requests.
 */
package com.zoho.desk.image

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.LibraryGlideModule

import java.io.InputStream

/**
 * Based on the availability of required handlers,
 * switches loader mechanism between ModelLoader<GlideUrl, InputStream>  & ModelLoader<String, SVG>
 */
class ZDCustomGlideModule: LibraryGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        try {
            // Class.forName, getDeclaredMethod and invoke each throw when the class or method is
            // absent or fails, and any of those exceptions leads to the fallback below.
            Class.forName("com.zoho.desk.image.svg.ZDImageSVGUtilsKt")
                .getDeclaredMethod("registerComponents", Registry::class.java).invoke(null, registry)
        } catch (e: Exception) {
            // The OkHttp client here comes from the builder that enableTls12OnPreLollipop()
            // returns.
            registry.append(GlideUrl::class.java, InputStream::class.java,
                OkHttpUrlLoader.Factory(enableTls12OnPreLollipop().build())
            )
        }
    }
}
