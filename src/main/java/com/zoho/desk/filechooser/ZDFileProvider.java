package com.zoho.desk.filechooser;

import androidx.core.content.FileProvider;

/**
 * Subclass of FileProvider that exposes attachment files to other apps through content uris.
 */
public class ZDFileProvider extends FileProvider {
    /*
     FileProvider Class to get the URI for file sharing
     */
}
