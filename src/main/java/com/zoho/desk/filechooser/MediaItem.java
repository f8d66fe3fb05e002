/*
 * Holds one chooser entry's file path, display name and MIME type. MediaAdapter reads mimeType
 * directly to pick a row layout, and the view holders pass the path and name on to preview
 * screens.
 */
package com.zoho.desk.filechooser;

public final class MediaItem {

    public String path;

    public String fileName;

    public String mimeType;

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
