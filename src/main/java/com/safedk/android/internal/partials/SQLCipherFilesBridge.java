/*
 * Opens a FileOutputStream for callers on the SQLCipher path. It logs the target path, opens the
 * stream, then passes the stream and the path, tagged "net.sqlcipher", to CreativeInfoManager.a.
 * The caller receives whatever that call returns.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class SQLCipherFilesBridge {
    
    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("SQLCipherFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/SQLCipherFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");

        // The path log has its own try, so a failure while logging never stops the stream from
        // being opened.
        try{
            Logger.d("SafeDKFiles", "fileOutputStreamCtor started, file = " + (file != null ? file.getPath() : "NA"));
        }
        catch (Throwable e){
            Logger.d("SafeDKFiles", "fileOutputStreamCtor Exception : " + e.getMessage());
        }

        // If the file cannot be opened, FileNotFoundException reaches the caller before anything
        // is passed on.
        FileOutputStream fs = new FileOutputStream(file);

        return CreativeInfoManager.a("net.sqlcipher", file.getPath(), fs);
    }
}
