package com.cybezo.baseutils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Access to the files bundled in assets.
 */
public class AssetUtils {

    /**
     * Assets are shared by every locale and screen, so the path is used as given.
     */
    public static String getAssetPath(Context context, String path) {
        return path;
    }

    /**
     * Null when the asset is missing.
     */
    public static InputStream openAsset(Context context, String name) {
        try {
            return context.getAssets().open(getAssetPath(context, name));
        } catch (IOException e) {
            return null;
        }
    }
}
