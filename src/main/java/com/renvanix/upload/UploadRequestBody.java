package com.renvanix.upload;

import com.cybezo.utils.AppDebug;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * upload request body
 */
public class UploadRequestBody extends RequestBody {
    final UploadStateListener stateListener;
    private final RequestBody requestBody;
    private BufferedSink bufferedSink;
    private BufferedSink targetSink;
    /**
     * Always true, so isCanceled is the same as canceled.
     */
    private boolean cancelable = true;
    private boolean canceled;

    public UploadRequestBody(RequestBody requestBody, UploadStateListener stateListener) {
        this.requestBody = requestBody;
        this.stateListener = stateListener;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return cancelable && canceled;
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    /**
     * The wrapping sink is built once per target sink and reused, so progress counts persist across writes.
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try {
            if (bufferedSink == null || targetSink != sink) {
                targetSink = sink;
                bufferedSink = Okio.buffer(new UploadForwardSink(this, sink));
            }

            requestBody.writeTo(bufferedSink);
            bufferedSink.flush();
        } catch (Exception e) {
            String erroMessage = e.getMessage();
            String closedString = "closed";
            // If the buffered sink was closed while the given sink is still open, it is rebuilt and
            // writing starts over. The cancel path closes the given sink as well, so no rebuild
            // follows a cancel.
            if (closedString.equals(erroMessage) && sink.isOpen()) {
                bufferedSink = null;
                AppDebug.debug("dev_user", "UploadRequestBody bufferedSink has been closed");
                writeTo(sink);
            } else if (!canceled) throw e;
        }
    }

    public interface UploadStateListener {
        public void onCanceled();

        public void onProgress(long writeCount, long fileTotalCount, boolean done);
    }

    /**
     * Counts written bytes and reports progress at most once per whole percent.
     */
    static class UploadForwardSink extends ForwardingSink {
        long bytesWritten = 0L;
        long contentSize = 0L;

        final UploadRequestBody body;

        int lastReportedPercent = 0;

        public UploadForwardSink(UploadRequestBody body, Sink delegate) {
            super(delegate);
            this.body = body;
        }

        @Override
        public void write(Buffer buffer, long byteCount) throws IOException {
            //@formatter:off
			if (body.isCanceled()) {
				body.stateListener.onCanceled();
				// closing the sink stops the upload
				close();
			} else {
				super.write(buffer, byteCount);

				// The length is read on the first write. A body of length zero would divide by
				// zero below.
				if (contentSize == 0)
					contentSize = body.contentLength();
				bytesWritten += byteCount;
				// For example, 512 of 2048 bytes gives 25.
				int percent = (int) (bytesWritten * 100 / contentSize);
				// Reports only when the whole percent rises; 100 is always reported, and done is
				// true only when the bytes written equal the length.
				if (percent > lastReportedPercent || percent == 100) {
					lastReportedPercent = percent;
					body.stateListener.onProgress(bytesWritten, contentSize, bytesWritten == contentSize);
				}
			}
			//@formatter:on
        }
    }
}
