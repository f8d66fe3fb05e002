/*
 * Static helpers for the file chooser. They copy picked content into the private ZDAttachments
 * folder through the shared AttachmentStorage, build a MIME type selection clause and read a
 * content item's display name. They also format durations, open a file in another app through a
 * FileProvider content URI, and set up the action bar. The only shared state is
 * AttachmentStorage.instance, which getInputStream creates on its first call.
 */
package com.zoho.desk.filechooser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ZDFileChooserUtil {

    /**
     * Same value as the request code that the media view holders pass when they start preview
     * screens for a result.
     */
    public static final int SEND_CODE = 100;

    // Copies the content behind the uri into the attachments folder and returns the copied file
    public static File getInputStream(Context context, Uri uri, String fileName) {
        // The instance keeps the first context it was given, so later calls resolve the folder
        // from that context's files directory.
        if(AttachmentStorage.instance == null) {
            AttachmentStorage.instance = new AttachmentStorage(context);
        }
        AttachmentStorage attachmentStorage = AttachmentStorage.instance;
        File outputFile = null;
        File attachmentsDir = new File(attachmentStorage.context.getFilesDir(), "ZDAttachments");
        // A null name, or one that resolves outside ZDAttachments, returns null before anything is
        // opened or written.
        if (fileName == null || !isInsideFolder(attachmentsDir, new File(attachmentsDir, fileName))) {
            return outputFile;
        }
        try {
            // The first open only tests that a stream exists. A second, fresh stream goes to
            // saveAttachment, which reads it to the end and closes it. A FileNotFoundException
            // from either open leaves the result null, and otherwise the path is returned because
            // saveAttachment reports no outcome.
            if(context.getContentResolver().openInputStream(uri) != null) {
                attachmentStorage.saveAttachment(fileName, context.getContentResolver().openInputStream(uri));
                outputFile = new File(attachmentStorage.context.getFilesDir() + File.separator + "ZDAttachments" + File.separator + fileName);
            }
        } catch (FileNotFoundException e) {

        }

        return outputFile;
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            // The appended separator rejects the folder itself and any sibling path that shares
            // its prefix. An IOException while resolving counts as outside.
            return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // Builds a "mime_type in('...')" selection from the given mime types
    public static String buildMimeTypeSelection(ArrayList<String> mimeTypes) {
        String stringTypesList;
        // Example: [image/png, video/mp4] prints as "[image/png, video/mp4]". It loses its
        // brackets, each comma becomes "','" and the spaces are dropped, giving mime_type
        // in('image/png','video/mp4'). A null or empty list returns null.
        if (mimeTypes != null && !mimeTypes.isEmpty()) {
            stringTypesList = "mime_type" + " in(" + "'" + mimeTypes.toString()
                    .replace("[", "").replace("]", "")
                    .replaceAll(",", "','")
                    .replaceAll(" ", "") + "'" + ")";
        } else {
            stringTypesList = null;
        }
        return stringTypesList;
    }

    public static int getColorFromAttr(@AttrRes int attrColor, @NonNull Context context) {
        TypedValue typedValue = new TypedValue();
        int[] attrs = {attrColor};
        TypedArray a = context.obtainStyledAttributes(typedValue.data, attrs);
        // Falls back to black when the attribute holds no color. The array is recycled once it has
        // been read.
        int color = a.getColor(0, Color.BLACK);
        a.recycle();
        return color;
    }

    /**
     * Returns the display name from the first row the content resolver gives for the uri. It
     * returns an empty string when the query gives no cursor or throws, including when there is no
     * row to read; the cursor is closed in every case.
     */
    public static String getDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        final String column = "_display_name";
        final String column1 = "_size";
        final String[] projection = {
                column, column1
        };
        String fileName="";

        try {
            cursor = context.getContentResolver().query(uri, projection,
                    null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex(column);
                cursor.moveToFirst();
                fileName = cursor.getString(index);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return fileName;
    }

    /**
     * Formats as mm:ss below one hour and hh:mm:ss otherwise, removing whole hours from the
     * minutes and whole minutes from the seconds. Example: 125000 ms gives 02:05. 3725000 ms is 1
     * h, 62 − 60 = 2 min and 3725 − 3720 = 5 s, giving 01:02:05.
     */
    public static String getDuration(long milliseconds) {
        long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
        String time;

        if (hours == 0){
           time = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(milliseconds) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),
                    TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
        }
        else{
            time = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(milliseconds),
                    TimeUnit.MILLISECONDS.toMinutes(milliseconds) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),
                    TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
        }
        return time;
    }

    /**
     * Opens the file read-only in an app that handles its MIME type. If no app can, the
     * ActivityNotFoundException is swallowed and nothing happens.
     */
    public static void openIntentChooser(Context context, File file) {
        String fileUrl;
        try {
            // The name is URL-encoded, with spaces as %20 rather than +, so that names containing
            // spaces still yield an extension from MimeTypeMap.
            fileUrl = URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            fileUrl = file.getName();
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
        if (!TextUtils.isEmpty(extension))
            extension = extension.toLowerCase();
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (!TextUtils.isEmpty(mimetype))
            mimetype = mimetype.toLowerCase();
        // The authority is the package name plus ".gcprovider". A FileProvider declared with that
        // authority must cover the file's location, otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uriForFile = FileProvider.getUriForFile(context, context.getPackageName() + ".gcprovider", file);
        try {
            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.setDataAndType(uriForFile,mimetype);
            // Lets the receiving app read the content URI without file permissions of its own.
            myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context,myIntent);
        } catch (ActivityNotFoundException e) {

        }

    }

    /**
     * Logs the call, then starts the activity; a null intent is skipped.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    public static void setActionBarIcon(int iconId, ActionBar actionBar, String title) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(iconId);
            actionBar.setTitle(title);
        }
    }
}
