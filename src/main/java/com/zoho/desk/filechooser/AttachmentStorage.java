/*
 * Copies a stream into a named file inside the app-private ZDAttachments folder, creating the
 * folder on first use. ZDFileChooserUtil.getInputStream creates the single shared instance when it
 * is first needed, checks the name, then hands over a fresh stream. saveAttachment closes that
 * stream and reports no outcome.
 */
package com.zoho.desk.filechooser;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public final class AttachmentStorage {

    public static AttachmentStorage instance;
    public Context context;

    public AttachmentStorage(Context context) {
        this.context = context;
    }

    public final void saveAttachment(String fileName, InputStream is) {
        File file = new File(context.getFilesDir(), "ZDAttachments");
        if (!file.exists()) {
            file.mkdir();
        }
        File files = new File(file, fileName);
        InputStream inputStream = is;
        OutputStream outputStream = null;
        try {
            // Canonical paths resolve ".." and links, so a name such as "../x" lands outside the
            // folder and nothing is written. The trailing separator stops sibling folders that
            // share the prefix from passing.
            if (!files.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                return;
            }
            // A file that already has this name is overwritten, because the FileOutputStream
            // opened below truncates it.
            files.createNewFile();
            byte[] contents = new byte[4 * 1024];
            int bytesRead = 0;
            URLConnection.guessContentTypeFromStream(inputStream);

            outputStream = new FileOutputStream(files);
            while ((bytesRead = inputStream.read(contents)) != -1) {
                outputStream.write(contents, 0, bytesRead);
            }
            outputStream.flush();

        } catch (Exception e) {
        } finally {
            // This runs on every path, including the early return and any swallowed exception, so
            // the caller's stream is closed here.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
