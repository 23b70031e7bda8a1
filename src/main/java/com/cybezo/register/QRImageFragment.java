/*
 * Encodes the "url" argument with ZXing into a square bit matrix 200 dp across, paints each module
 * into a pixel array and shows the result in an ImageView built in code, with no layout file.
 */
package com.cybezo.register;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybezo.framework.BaseFragment;
import com.cybezo.utils.SystemHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Shows the "url" argument as a QR code.
 */
public class QRImageFragment extends BaseFragment {

    @Override
    protected String getPageName() {
        return QRImageFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        int size = SystemHelper.dpToPx(getActivity(), 200f);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(getArguments().getString("url"), BarcodeFormat.QR_CODE, size, size);
            // Pixels are stored row by row, so on a 600-pixel side module (x=5, y=2) lands at
            // index 2*600+5=1205.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // RGB_565 is enough here since only black and white are drawn.
            imageView.setImageBitmap(Bitmap.createBitmap(pixels, size, size, Bitmap.Config.RGB_565));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return imageView;
    }
}
