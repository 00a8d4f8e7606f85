/*
 * Multipart entity that reports upload progress. writeTo wraps the output in a
 * CountingOutputStream that counts the bytes passing through, reports them to the listener after
 * each write and, when the listener asks to stop, aborts once through the request and HttpAborter
 * stored on the entity. Both must be set with setRequest and setAbortListener for an abort to take
 * effect.
 */
package net.selsavik.android.lib.datadownloading.downloader;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import net.selsavik.android.lib.datadownloading.HttpAborter;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class KwMultiPartEntity extends MultipartEntity {

    public static interface ProgressListener {
        void onProgress(long written, long total);
        boolean shouldAbort();
    }

    public static class CountingOutputStream extends FilterOutputStream {

        /**
         * Used as the total when the entity length is unknown (-1): after 500,000 bytes the
         * listener gets onProgress(500000, 2000000), and the count can pass this total.
         */
        private static final int BIG_CHUNK = 2000000;
        /**
         * Set only once an abort is actually issued, so later writes do not abort again.
         */
        private boolean aborted;
        private KwMultiPartEntity entity;
        private final ProgressListener listener;
        private long length;
        private long transferred;

        public CountingOutputStream(OutputStream out, KwMultiPartEntity entity, ProgressListener listener) {
            super(out);
            this.listener = listener;
            transferred = 0;
            this.entity = entity;
            length = entity.getContentLength();
            if (length == -1) {
                length = BIG_CHUNK;
            }
        }

        private void abortConnection() {
            HttpUriRequest request = entity.getRequest();
            HttpAborter listener = entity.getAbortListener();
            // Without a request or an aborter nothing happens and the flag stays false, so
            // shouldAbort is asked again on the next write.
            if (request != null && listener != null) {
                aborted = true;
                listener.abortDownload(request);
            }
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            super.write(buffer, offset, length);
            // The parameter length shadows the field: this adds the chunk size, while this.length
            // is the total reported to the listener.
            transferred += length;
            if (listener != null) {
                listener.onProgress(transferred, this.length);
                if (listener.shouldAbort() && !aborted) {
                    abortConnection();
                }
            }
        }

    }

    private HttpAborter abortListener;
    private HttpUriRequest request;
    private final ProgressListener listener;

    public KwMultiPartEntity(final HttpMultipartMode mode, ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public KwMultiPartEntity(final HttpMultipartMode mode, final String boundary, final Charset charset, ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    public KwMultiPartEntity(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public HttpAborter getAbortListener() {
        return abortListener;
    }

    public HttpUriRequest getRequest() {
        return request;
    }
    public void setAbortListener(HttpAborter abortListener) {
        this.abortListener = abortListener;
    }

    public void setRequest(HttpUriRequest request) {
        this.request = request;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // A new counting stream is made on each call, so the progress count starts again from zero
        // every time the entity is written.
        super.writeTo(new CountingOutputStream(outstream, this, listener));
    }

}
