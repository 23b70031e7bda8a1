package com.cybezo.login.product;

import android.content.Context;
import android.graphics.Bitmap;

import com.cybezo.baseutils.AssetUtils;
import com.cybezo.baseutils.ImageUtil;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.login.product.listener.OnEnterpriseLogoLoadListener;
import com.cybezo.model.DataTypes;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;

/**
 * Process-wide singleton. Logo file paths depend on the current enterprise id and are rebuilt on
 * every getInstance call.
 */
public class EnterpriseLoginIconLoader {
    String loginLogoPath = null;
    int loginLogoWidth;
    int loginLogoHeight;
    Context context;
    private EnterpriseLoginIconLoader(Context context) {
        this.context = context;
        loginLogoWidth = SystemHelper.dpToPx(this.context, 160);
        loginLogoHeight = SystemHelper.dpToPx(this.context, 64);
    }

    private static EnterpriseLoginIconLoader instance;

    public static EnterpriseLoginIconLoader getInstance(Context context) {
        if (instance == null)
            instance = new EnterpriseLoginIconLoader(context);
        // Keeps the application context so the singleton never holds on to an activity.
        instance.context = context.getApplicationContext();
        DataTypes.Enterprise enterprise = SettingProvider.getEnterprise(context);
        // With no enterprise the id is 0, giving paths like <cache>/0_loginlogo.png. An id of 0
        // never queues a download.
        long eid = enterprise == null ? 0 : enterprise.id;
        instance.loginLogoPath = String.format("%s/%s_%s", context.getCacheDir().getPath(), eid, "loginlogo.png");
        instance.aboutLogoPath = String.format("%s/%s_%s", context.getCacheDir().getPath(), eid, "aboutlogo.png");
        return instance;
    }

    String aboutLogoPath = null;

    static boolean shouldUpdate(EnterpriseLoginIconLoader loader, DataTypes.MaterialInfo info) {
        return loader.needsUpdate(info);
    }

    // True when no local logo is present or the server reports a different material version than the saved one.
    private boolean needsUpdate(DataTypes.MaterialInfo info) {
        DataTypes.MaterialInfo mi = SettingProvider.getMaterialInfo(context);
        return !hasLocalLogo() || (info != null && (mi == null || mi.material_version == null || !mi.material_version.equals(info.material_version)));
    }


    final long getEnterpriseId() {
        DataTypes.Enterprise enterprise = SettingProvider.getEnterprise(context);
        return enterprise == null ? 0 : enterprise.id;
    }

    private boolean isMaterialStale() {
        DataTypes.MaterialInfo info = SettingProvider.getMaterialInfo(context);
        // Stale once a whole day has passed since latestUpdate: 86,400,000 ms divides to 1, while
        // 86,399,999 ms gives 0. Missing info also counts as stale.
        return info == null || (SystemHelper.getCurrentTime() - info.latestUpdate) / (1000 * 60 * 60 * 24l) >= 1;
    }

    private boolean hasLocalLogo() {
        return aboutLogoPath != null && SystemHelper.fileExists(aboutLogoPath) && loginLogoPath != null && CybezoFileCache
                .isValidImage(loginLogoPath);
    }

    /**
     * Falls back to the bundled loginlogo.png asset when no valid cached file exists or decoding
     * returns null.
     */
    public Bitmap getLogoBitmap() {
        Bitmap bitmap = null;
        if (loginLogoPath != null && CybezoFileCache.isValidImage(loginLogoPath))
            bitmap = ImageUtil.decodeFile(context, loginLogoPath, loginLogoWidth, loginLogoHeight);
        return bitmap == null ? ImageUtil.decodeAsset(context, AssetUtils.openAsset(context, "loginlogo.png"), loginLogoWidth, loginLogoHeight)
                : bitmap;
    }

    /**
     * The current logo (cached file or asset) is reported first, then the method decides on a
     * download. It skips when the material is fresh and the cached login logo is valid. It
     * downloads only for a real enterprise that is stale or has no local logo.
     */
    public void loadLogoSized(int width, int height, OnEnterpriseLogoLoadListener listener) {
        Bitmap bitmap = null;
        if (loginLogoPath != null && CybezoFileCache.isValidImage(loginLogoPath)) {
            bitmap = ImageUtil.decodeFile(context, loginLogoPath, width, height);
        } else
            bitmap = ImageUtil.decodeAsset(context, AssetUtils.openAsset(context, "loginlogo.png"), width, height);

        if (listener != null && bitmap != null)
            listener.onLogoLoaded(bitmap);
        long eid = getEnterpriseId();
        if (!isMaterialStale() && (loginLogoPath != null && CybezoFileCache.isValidImage(loginLogoPath))) {
            if (listener != null)
                listener.onUpdateSkipped();
        } else if (eid > 0 && (isMaterialStale() || !hasLocalLogo())) {
            // onUpdateStarted fires after queuing. The outcome arrives later through onLogoUpdated
            // or onUpdateFailed.
            TaskBuilder.getInstance().startTask(new EnterpriseLoginIconLoader$1(this, width, height, listener));
            if (listener != null)
                listener.onUpdateStarted();
        } else if (listener != null)
            listener.onUpdateSkipped();
    }

    public void loadLogo(OnEnterpriseLogoLoadListener listener) {
        loadLogoSized(loginLogoWidth, loginLogoHeight, listener);
    }

    /**
     * Same flow as loadLogoSized, but for the about logo and its bundled asset.
     */
    public void loadAboutLogo(int width, int height, OnEnterpriseLogoLoadListener listener) {
        Bitmap bitmap = null;
        if (aboutLogoPath != null && CybezoFileCache.isValidImage(aboutLogoPath)) {
            bitmap = ImageUtil.decodeFile(context, aboutLogoPath, loginLogoWidth, loginLogoHeight);
        } else
            bitmap = ImageUtil.decodeAsset(context, AssetUtils.openAsset(context, "aboutlogo.png"), width, height);

        if (listener != null && bitmap != null)
            listener.onLogoLoaded(bitmap);
        long eid = getEnterpriseId();
        if (!isMaterialStale() && (aboutLogoPath != null && CybezoFileCache.isValidImage(aboutLogoPath))) {
            if (listener != null)
                listener.onUpdateSkipped();
        } else if (eid > 0 && (isMaterialStale() || !hasLocalLogo())) {
            TaskBuilder.getInstance().startTask(new EnterpriseLoginIconLoader$2(this, width, height, listener));
            if (listener != null)
                listener.onUpdateStarted();
        } else if (listener != null)
            listener.onUpdateSkipped();
    }
}
