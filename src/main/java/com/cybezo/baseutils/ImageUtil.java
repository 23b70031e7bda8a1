package com.cybezo.baseutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.cybezo.zsyp.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding. Decoders return null when the data is no image.
 */
public class ImageUtil {

    /**
     * Decodes the file at the smallest power-of-two reduction still covering width x height.
     */
    public static Bitmap decodeFile(Context context, String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes and closes the stream, shrinking the picture to fit width x height.
     */
    public static Bitmap decodeAsset(Context context, InputStream in, int width, int height) {
        if (in == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
            return bitmap;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }

    public static Bitmap decodeBitmap(byte[] buffer) {
        return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
    }

    /**
     * The picture explaining the collaborator roles, drawn at the given width; outside
     * collaborators have their own.
     */
    public static Bitmap loadRoleImage(Context context, int width, boolean outside) {
        Drawable drawable = context.getResources().getDrawable(outside ? R.drawable.collab_roles_outside : R.drawable.collab_roles_inside);
        if (width <= 0) {
            width = drawable.getIntrinsicWidth();
        }
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
