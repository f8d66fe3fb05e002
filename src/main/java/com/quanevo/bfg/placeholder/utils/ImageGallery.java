/*
 * Adds a PNG to the shared image collection through MediaStore: it inserts an entry named after
 * the file part of path, then writes the first size bytes of data into that entry.
 */
package com.quanevo.bfg.placeholder.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.quanevo.bfg.placeholder.App;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves an image the game made into the device's picture gallery.
 */
public class ImageGallery
{
	public static void setImageToGallery(String path, byte[] data, int size)
	{
		Context context = App.getApp();
		ContentValues values = new ContentValues();
		// Only the file name of path is used: "/x/shot_01.png" is stored as "shot_01.png", and the
		// file at path is never read.
		values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(path).getName());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// If the insert is refused, the method returns with nothing written.
		if (uri == null)
			return;
		try (OutputStream out = context.getContentResolver().openOutputStream(uri))
		{
			out.write(data, 0, size);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
