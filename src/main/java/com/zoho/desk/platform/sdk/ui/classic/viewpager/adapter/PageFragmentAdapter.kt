/*
 * Supplies a ViewPager2 with fragments built once, in the constructor, from page descriptors. Each
 * page is matched by key to a navigation entry, and the component listener builds its fragment.
 * Pages that produce no fragment are logged and dropped. Count and creation then read that fixed
 * list.
 */
package com.zoho.desk.platform.sdk.ui.classic.viewpager.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder
import com.zoho.desk.platform.binder.core.data.ZPlatformPageContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformScreenFragment
import com.zoho.desk.platform.sdk.util.Logger2

class PageFragmentAdapter(
    private val fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val navigationList: Collection<ZPlatformUIProto.ZPNavigation>,
    pages: List<ZPlatformPageContentPatternData>,
    private val uiData: (String) -> ZPlatformViewData?,
    private val recyclingDisabled: Boolean,
    private val onPageKeyAdded: ((String) -> Unit)?,
    private val fragmentFactory: ZPlatformComponentListener?
) : FragmentStateAdapter(
    fragmentManager,
    lifecycle
) {

    /**
     * Filled only in init, so an adapter position can differ from the page's index when earlier
     * pages were dropped.
     */
    private val fragments = arrayListOf<Fragment>()

    init {
        pages.forEachIndexed { i, page ->
            // A bundle from the bound view data takes precedence over the page's own data.
            val data = uiData(page.uniqueId)?.dataValue?.rawData as? Bundle ?: page.data
            // Copies the data into a fresh Bundle, so the request key is not written into the
            // source data; when there is no data this stays null and no request key is stored.
            val bundle = data?.let { Bundle().apply { putAll(it) } }
            val navigation = navigationList.find { it.navigationKey == page.pageKey }
            if (navigation != null) {
                navigation.getDestinationId()?.let { destId ->
                    onPageKeyAdded?.invoke(page.pageKey + i)
                    bundle?.putString("ZPLATFORM_CHILD_FRAGMENT_REQUEST_KEY", page.pageKey + i)
                    fragmentFactory?.buildChildFragment?.invoke(destId, bundle)?.let {
                        fragments.add(it)
                    } ?: run {
                        Logger2.log("Oops! Looks like ${page.pageKey} does not exist in json.")
                    }
                } ?: run {
                    Logger2.log("Oops! Looks like ${page.pageKey} does not exist in json.")
                }
            } else {
                Logger2.log("Oops! Looks like ${page.pageKey} does not exist in json.")
            }
        }
    }

    override fun onBindViewHolder(
        holder: FragmentViewHolder,
        position: Int,
        payloads: List<Any?>
    ) {
        holder.setIsRecyclable(!recyclingDisabled)
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun getItemCount(): Int = fragments.size

    /**
     * Returns the instance built in init, not a new one; a screen fragment first gets a copy of
     * its arguments with the restore flag set to false.
     */
    override fun createFragment(position: Int): Fragment {
        val f = fragments[position]
        if (f is ZPlatformScreenFragment) {
            val bundle = Bundle()
            bundle.putAll(f.arguments)
            bundle.putBoolean("Z_PLATFORM_RESTORE_STATE", false)
            f.arguments = bundle
        }
        return f
    }
}
