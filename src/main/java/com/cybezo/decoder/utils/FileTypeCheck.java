package com.cybezo.decoder.utils;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * File types told by name or by content.
 */
public class FileTypeCheck {
    /**
     * From the file's extension; any type when it is unknown.
     */
    public static String getMimeType(String path) {
        String mimeType = null;
        // A name without a dot has no extension and gives the catch-all type; e.g. a/B.PDF looks
        // up "pdf".
        int dot = path.lastIndexOf('.');
        if (dot >= 0) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.US));
        }
        return mimeType != null ? mimeType : "*/*";
    }

    /**
     * From the first bytes (at least 4): "jpg", "png", "gif", "bmp", "pdf", or null when unknown.
     */
    public static String getFileType(byte[] head) {
        // head must hold at least 4 bytes, or this throws ArrayIndexOutOfBoundsException. The &
        // 0xFF turns signed bytes into 0..255 so they compare with the hex values.
        int b0 = head[0] & 0xFF, b1 = head[1] & 0xFF, b2 = head[2] & 0xFF, b3 = head[3] & 0xFF;
        if (b0 == 0xFF && b1 == 0xD8 && b2 == 0xFF) {
            return "jpg";
        } else if (b0 == 0x89 && b1 == 'P' && b2 == 'N' && b3 == 'G') {
            return "png";
        } else if (b0 == 'G' && b1 == 'I' && b2 == 'F') {
            return "gif";
        } else if (b0 == 'B' && b1 == 'M') {
            return "bmp";
        } else if (b0 == '%' && b1 == 'P' && b2 == 'D' && b3 == 'F') {
            return "pdf";
        }
        return null;
    }

    /**
     * Accepts only the image results of getFileType; null gives false.
     */
    public static boolean isImage(String fileType) {
        return "jpg".equals(fileType) || "png".equals(fileType) || "gif".equals(fileType) || "bmp".equals(fileType);
    }
}
