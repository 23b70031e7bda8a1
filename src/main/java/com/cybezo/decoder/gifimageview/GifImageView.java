/*
 * Plays a GIF inside an ImageView by decoding frames on a background thread and posting each one
 * to the main thread for display. setBytes builds a GifDecoder and startAnimation sets running.
 * Whichever comes second starts the thread, since a start needs running, a decoder and no current
 * thread. stopThread and release end playback by clearing running and the thread reference, which
 * the loop checks between steps. A thread started after release posts recycler instead of playing,
 * which frees the frame and decoder.
 */
package com.cybezo.decoder.gifimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class GifImageView extends ImageView implements Runnable {
    Bitmap frame;
    boolean stopRequested;
    GifDecoder decoder;
    volatile Thread thread;
    private boolean running;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnFrameAvailable onFrameAvailable = null;
    /**
     * A value of 0 or less, such as the default -1, makes each frame wait its own GIF delay. A
     * positive value such as 50 makes every frame wait 50 ms.
     */
    private long framesDisplayDuration = -1;
    private final Runnable frameUpdater = new Runnable() {
        @Override
        public void run() {
            // The frame may already have been recycled by recycler, so it is shown only while
            // still usable.
            if (frame != null && !frame.isRecycled()) {
                setImageBitmap(frame);
            }
        }
    };
    private final Runnable recycler = new Runnable() {
        @Override
        public void run() {
            if (frame != null && !frame.isRecycled())
                frame.recycle();
            frame = null;
            decoder = null;
            thread = null;
            stopRequested = false;
        }
    };

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public void stopThread() {
        running = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public void release() {
        running = false;
        stopRequested = true;
        stopThread();
    }

    public long getFramesDisplayDuration() {
        return framesDisplayDuration;
    }

    public int getGifHeight() {
        return decoder.getHeight();
    }

    public int getGifWidth() {
        return decoder.getWidth();
    }

    public OnFrameAvailable getOnFrameAvailable() {
        return onFrameAvailable;
    }

    /**
     * Comparing against the current thread lets an older thread stop on its own once stopThread
     * has cleared the volatile thread field.
     */
    private boolean isCurrentRun() {
        return running && thread == Thread.currentThread();
    }

    @Override
    public void run() {
        if (!stopRequested) {
            int n = decoder.getFrameCount();
            // Repeats the frame sequence until the run is stopped; a GIF with no frames ends the
            // thread at once.
            while (n > 0) {
                for (int i = 0; i < n && isCurrentRun(); i++) {
                    try {
                        frame = decoder.getNextFrame();
                        if (onFrameAvailable != null) {
                            frame = onFrameAvailable.transform(frame);
                        }
                        if (!isCurrentRun())
                            break;
                        mainHandler.post(frameUpdater);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.w("GifDecoderView", e);
                    } catch (IllegalArgumentException ex) {
                        Log.w("GifDecoderView", ex);
                    }
                    if (!isCurrentRun())
                        break;
                    decoder.advance();
                    try {
                        // An interrupt from stopThread wakes this sleep and is swallowed; the next
                        // isCurrentRun check then ends the loop.
                        Thread.sleep(framesDisplayDuration > 0 ? framesDisplayDuration : decoder.getNextDelay());
                    } catch (Exception e) {
                        // suppress any exception
                    }
                }
                if (!isCurrentRun())
                    break;
            }
        } else {
            mainHandler.post(recycler);
        }
    }

    private boolean shouldAnimate() {
        return running && decoder != null && thread == null;
    }

    public void setBytes(String file) {
        setBytes(readFileBytes(file));
    }

    public void setBytes(byte[] bytes) {
        decoder = new GifDecoder();
        try {
            decoder.read(bytes);
        } catch (OutOfMemoryError error) {
            decoder = null;
            Log.e("GifDecoderView", error.getMessage(), error);
            return;
        }
        if (shouldAnimate()) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Reads the whole file in 1000-byte chunks and returns null when opening or reading fails.
     */
    private byte[] readFileBytes(String file) {
        byte[] result = null;
        try {
            File f = new File(file);
            FileInputStream is = new FileInputStream(f);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = is.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            is.close();
            bos.close();
            result = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setFramesDisplayDuration(long framesDisplayDuration) {
        this.framesDisplayDuration = framesDisplayDuration;
    }

    public void setOnFrameAvailable(OnFrameAvailable onFrameAvailable) {
        this.onFrameAvailable = onFrameAvailable;
    }

    public void startAnimation() {
        running = true;
        if (shouldAnimate()) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Lets the caller replace each decoded frame before it is posted for display.
     */
    public interface OnFrameAvailable {
        Bitmap transform(Bitmap b);
    }
}
