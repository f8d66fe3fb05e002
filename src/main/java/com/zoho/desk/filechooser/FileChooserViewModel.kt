/*
 * Turns the rows of a media cursor into a list of MediaItem objects, each with the file path, MIME
 * type and display name, and publishes that list through the files LiveData. The cursor is read
 * and closed on an IO coroutine, so observers get the list later and asynchronously, not when
 * loadFiles returns.
 */
package com.zoho.desk.filechooser

import android.database.Cursor
import android.provider.MediaStore
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FileChooserViewModel()  : ViewModel() {
    /**
     * Exposed as a plain field so Java callers can read it without a getter.
     */
    @JvmField
    var files: MutableLiveData<ArrayList<MediaItem>> = MutableLiveData()
    fun loadFiles(cursor: Cursor) {
        // The cursor is read on the IO dispatcher so the main thread is never blocked while the
        // query results are walked.
        CoroutineScope(Dispatchers.IO).launch {
            val listData = ArrayList<MediaItem>()
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val mediaItem = MediaItem()
                    mediaItem.path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))
                    mediaItem.mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE))
                    mediaItem.fileName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME))
                    listData.add(mediaItem)
                    cursor.moveToNext()
                }
                // An empty cursor skips the loop, and an empty list is still posted at the end.
                cursor.close()
            }
            // postValue is used because this runs off the main thread; observers receive the list
            // on the main thread.
            files.postValue(listData)
        }
    }


}
