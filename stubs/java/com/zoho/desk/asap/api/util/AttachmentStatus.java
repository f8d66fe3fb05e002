// Stand-in for the help-desk SDK's upload progress body (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.util;

import com.zoho.desk.asap.api.ZDPortalCallback;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/** Writes the wrapped body and reports the share of the file written so far (0..100) to the upload callback. */
public class AttachmentStatus extends RequestBody {

    private final File file;

    private final RequestBody body;

    private final ZDPortalCallback.UploadAttachmentCallback callback;

    public AttachmentStatus(File file, RequestBody body, ZDPortalCallback.UploadAttachmentCallback callback) {
        this.file = file;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = Math.max(1, contentLength());
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                if (callback != null) callback.attachProgress(Math.min(100f, written * 100f / total));
            }
        });
        body.writeTo(counting);
        counting.flush();
    }
}
