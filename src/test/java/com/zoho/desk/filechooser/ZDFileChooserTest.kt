/*
 * Robolectric tests of the file chooser. A media store built in the test feeds the chooser
 * activity, which lists only files of the asked MIME types, newest first. Tapping a row starts the
 * image preview for a result; the preview's send result is handed back to the chooser, whose own
 * result then carries the path and the caller's payLoad. A second test drives the detailed preview
 * on its own. A third checks that getInputStream copies picked content under
 * filesDir/ZDAttachments and refuses a name that climbs out of it.
 */
package com.zoho.desk.filechooser

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the chooser alone, without the game's App
class ZDFileChooserTest {

    /** The device's media store: a table the chooser's selection and sort order run against. */
    class MediaStoreProvider : ContentProvider() {
        /**
         * An in-memory database with three rows. date_added 1, 2 and 3 fixes the expected order,
         * and the mp4 row is there so the MIME filter has something to drop.
         */
        private val db = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE files (_data TEXT, mime_type TEXT, _display_name TEXT, date_added INTEGER)")
            listOf(arrayOf("/sdcard/a.png", "image/png", "a.png", 1), arrayOf("/sdcard/c.mp4", "video/mp4", "c.mp4", 2),
                arrayOf("/sdcard/b.jpg", "image/jpeg", "b.jpg", 3)).forEach { execSQL("INSERT INTO files VALUES (?, ?, ?, ?)", it) }
        }
        override fun onCreate() = true
        /**
         * The uri is ignored, and the projection, selection, arguments and sort order go to the
         * table unchanged, so whatever query the chooser builds runs exactly as written.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor =
            db.query("files", projection, selection, args, null, null, sortOrder)
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun listsTheFilesOfTheAskedTypesNewestFirstAndReturnsThePickedOne() {
        // "media" is the MediaStore authority, so content URIs under it that the chooser queries
        // reach this table.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        // Granted up front, so a check for the image-read permission passes without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val payLoad = Bundle().apply { putString("message", "m1") }
        val intent = Intent(RuntimeEnvironment.getApplication(), ZDFileChooserActivity::class.java)
            .setType("image/*").putExtra("MIME_TYPES", arrayListOf("image/png", "image/jpeg")).putExtra("payLoad", payLoad)
        val chooser = Robolectric.buildActivity(ZDFileChooserActivity::class.java, intent).setup().get()
        // The list fills asynchronously. The loop runs posted main-thread work and sleeps until
        // rows appear or 10 seconds pass, so a failure ends in the assertion below rather than a
        // hang.
        val end = System.currentTimeMillis() + 10_000
        while (chooser.adapter.itemCount == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Worked order: b.jpg (date_added 3) comes before a.png (1), and c.mp4 is absent because
        // video/mp4 is not in MIME_TYPES.
        assertEquals(listOf("b.jpg", "a.png"), chooser.adapter.items.map { it.fileName })

        // The RecyclerView makes no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        chooser.mediaList.measure(0, 0)
        chooser.mediaList.layout(0, 0, 1080, 1920)
        chooser.mediaList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The tap must start the preview for a result under SEND_CODE, which the chooser later
        // matches when the result comes back.
        val preview = shadowOf(chooser).nextStartedActivityForResult
        assertEquals(ZDFileChooserUtil.SEND_CODE, preview.requestCode)
        // Robolectric does not launch the started activity, so the preview is built from the
        // captured intent.
        val previewActivity = Robolectric.buildActivity(ZDFileChooserImagePreviewActivity::class.java, preview.intent).setup().get()
        previewActivity.sendButton.performClick()
        // Delivers the preview's result to the chooser as if it returned from that request.
        shadowOf(chooser).receiveResult(preview.intent, Activity.RESULT_OK, shadowOf(previewActivity).resultIntent)

        assertEquals(Activity.RESULT_OK, shadowOf(chooser).resultCode)
        assertEquals("/sdcard/b.jpg", shadowOf(chooser).resultIntent.getStringExtra("uri"))
        // The payload bundle given to the chooser comes back unchanged in its result.
        assertEquals("m1", shadowOf(chooser).resultIntent.getBundleExtra("payLoad")!!.getString("message"))
    }

    @Test
    fun detailedPreviewSendsThePreviewedFileBack() {
        // With isChooser set, the preview shows fileName as its title, and send returns RESULT_OK
        // with the path as "uri".
        val intent = Intent(RuntimeEnvironment.getApplication(), ZDFileChooserDetailedPreviewActivity::class.java)
            .putExtra("path", "/sdcard/song.mp3").putExtra("isChooser", true).putExtra("fileName", "song.mp3")
        val preview = Robolectric.buildActivity(ZDFileChooserDetailedPreviewActivity::class.java, intent).setup().get()
        assertEquals("song.mp3", preview.titleView.text.toString())
        preview.sendButton.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(preview).resultCode)
        assertEquals("/sdcard/song.mp3", shadowOf(preview).resultIntent.getStringExtra("uri"))
    }

    @Test
    fun pickedContentIsCopiedIntoTheAttachmentsFolderAndNamesLeavingItAreRefused() {
        val context = RuntimeEnvironment.getApplication()
        // Stands for the content a user picked.
        val picked = File(context.cacheDir, "picked.txt").apply { writeText("hello") }
        // The returned File is the copy, named by the third argument.
        val copy = ZDFileChooserUtil.getInputStream(context, Uri.fromFile(picked), "note.txt")
        assertEquals(File(context.filesDir, "ZDAttachments/note.txt").path, copy!!.path)
        assertEquals("hello", copy.readText())
        // "../escape.txt" would resolve to filesDir/escape.txt. Instead the call returns null, and
        // the next line confirms nothing was written there.
        assertNull(ZDFileChooserUtil.getInputStream(context, Uri.fromFile(picked), "../escape.txt"))
        assertFalse(File(context.filesDir, "escape.txt").exists())
    }
}
