/*
 * Stand-in for the WeChat open SDK's WXMediaMessage: a shared object with title, description and
 * thumbnail.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {
    public final WXWebpageObject mediaObject;
    /**
     * Description.
     */
    public String b;
    /**
     * Title.
     */
    public String c;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * Sets the thumbnail; the pixels are copied (as JPEG), so the caller may recycle the bitmap.
     */
    public void a(Bitmap thumb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
