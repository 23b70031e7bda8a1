/*
 * Gives StandardGifDecoder a BitmapProvider without a pool. Every obtain call creates a new bitmap
 * or array of the requested size, and every release call does nothing.
 */
package com.cybezo.decoder.gifimageview;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;

/**
 * Glide's GIF decoder; frames and buffers are plain allocations, freed by the garbage collector.
 */
public class GifDecoder extends StandardGifDecoder {
    public GifDecoder() {
        super(new BitmapProvider() {
            @Override
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                // Width, height and config are those the decoder asks for the frame.
                return Bitmap.createBitmap(width, height, config);
            }

            // Nothing is pooled, so a released bitmap is simply left to whoever still references
            // it.
            @Override
            public void release(Bitmap bitmap) {
            }

            @Override
            public byte[] obtainByteArray(int size) {
                return new byte[size];
            }

            @Override
            public void release(byte[] bytes) {
            }

            @Override
            public int[] obtainIntArray(int size) {
                return new int[size];
            }

            @Override
            public void release(int[] array) {
            }
        });
    }
}
