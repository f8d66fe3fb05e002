/*
 * Hides or shows floating action buttons inside a container as a RecyclerView scrolls, and the
 * scroll direction picks which list of tags is used.
 */
package com.zoho.desk.platform.sdk.ui.classic

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton

internal class FabScrollListener(
    private val hideIds: ArrayList<String>,
    private val showIds: ArrayList<String>,
    private val container: ViewGroup?
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // A positive dy hides the buttons tagged in hideIds, while a zero or negative dy shows the
        // buttons in showIds.
        if (dy > 0) {
            hideIds.forEach {
                // The step is skipped when the container is null, when a tag finds no view, or
                // when the view is not a FloatingActionButton.
                container?.findViewByTag(it)?.takeIf {
                    it is FloatingActionButton
                }?.let {
                    (it as FloatingActionButton).hide()
                }
            }
        } else {
            showIds.forEach {
                container?.findViewByTag(it)?.takeIf {
                    it is FloatingActionButton
                }?.let {
                    (it as FloatingActionButton).show()
                }
            }
        }
    }
}
