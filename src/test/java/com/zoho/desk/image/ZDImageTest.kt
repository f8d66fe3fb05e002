/*
 * Robolectric tests of the image helpers. setGlideImage loads a PNG file into an ImageView, makes
 * the view visible and calls onSuccess. ZDCircularImageView shows initials and hides its image
 * when it has only a name.
 */
package com.zoho.desk.image

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the image package alone, without the game's App
class ZDImageTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun setGlideImageShowsTheImageOfAFile() {
        val file = File(context.cacheDir, "photo.png")
        // Writes a real 8×8 red PNG so the decoder has valid input.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The view starts GONE so the test can show that a load makes it visible. Fixed 8×8 layout
        // params give Glide the target size it waits for before loading.
        val imageView = ImageView(context).apply { visibility = View.GONE; layoutParams = ViewGroup.LayoutParams(8, 8) }
        var loaded = false
        setGlideImage(imageView, file, isCircular = false, onSuccess = { loaded = true })
        // Glide decodes off the main thread and posts back to it. The loop runs main-looper work
        // until onSuccess fires or 10 seconds pass.
        val end = System.currentTimeMillis() + 10_000
        while (!loaded && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(loaded)
        assertEquals(View.VISIBLE, imageView.visibility)
        assertNotNull(imageView.drawable)
    }

    @Test
    fun circularImageViewShowsInitialsWhenThereIsOnlyAName() {
        val view = ZDCircularImageView(context)
        view.name = "ann lee"
        view.requestLayout()
        val initials = view.findViewById<TextView>(R.id.desk_name)!!
        // "ann lee" gives "AL": the first letter of each word, in upper case.
        assertEquals("AL", initials.text.toString())
        assertEquals(View.VISIBLE, initials.visibility)
        assertEquals(View.GONE, view.imageView!!.visibility)
    }
}
