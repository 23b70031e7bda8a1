/*
 * Supplies enterprise logos for the login and about screens. It prefers image files cached per
 * enterprise and falls back to images bundled as assets. A single shared instance is pointed at
 * the current enterprise's cache paths on every getInstance call, so getInstance must run before
 * any load. Each load reports the best bitmap at hand at once, then uses the saved material info's
 * age and the cached files to decide whether to start a background task. That task fetches the
 * server's material info; when an update is needed it saves the info and downloads both logos,
 * then on delivery decodes the file for the listener.
 */
package com.cybezo.login.product;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.cybezo.baseutils.AssetUtils;
import com.cybezo.baseutils.ImageUtil;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.login.product.listener.OnEnterpriseLogoLoadListener;
import com.cybezo.model.DataTypes;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.renvanix.download.DownloadFileTool;
import com.renvanix.download.OnDownloadUpdateListener;

public class EnterpriseLoginIconLoader {
    /**
     * Cache file of the login logo, set by getInstance as "<cacheDir>/<eid>_loginlogo.png", where
     * eid is 0 when no enterprise is stored.
     */
    String loginLogoPath = null;
    /**
     * Default decode size is 160x64 dp in pixels, for example 320x128 at density 2.
     */
    int loginLogoWidth;
    int loginLogoHeight;
    Context context;
    private EnterpriseLoginIconLoader(Context context) {
        this.context = context;
        loginLogoWidth = SystemHelper.dpToPx(this.context, 160);
        loginLogoHeight = SystemHelper.dpToPx(this.context, 64);
    }

    /**
     * Shared by all callers; each getInstance call rewrites its context and paths.
     */
    private static EnterpriseLoginIconLoader instance;

    public static EnterpriseLoginIconLoader getInstance(Context context) {
        if (instance == null)
            instance = new EnterpriseLoginIconLoader(context);
        // Only the application context is kept, so the shared instance does not hold on to an
        // activity.
        instance.context = context.getApplicationContext();
        DataTypes.Enterprise enterprise = SettingProvider.getEnterprise(context);
        long eid = enterprise == null ? 0 : enterprise.id;
        // For example, enterprise 42 with cache dir /c gives /c/42_loginlogo.png, the same name
        // that downloadLogos writes.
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
        // A null info from a failed lookup forces an update only when the local files are missing;
        // downloadLogos then gets null and reports onUpdateFailed.
        return !hasLocalLogo() || (info != null && (mi == null || mi.material_version == null || !mi.material_version.equals(info.material_version)));
    }


    /**
     * Returns 0 when no enterprise is stored; the load methods start no download when the id is 0.
     */
    final long getEnterpriseId() {
        DataTypes.Enterprise enterprise = SettingProvider.getEnterprise(context);
        return enterprise == null ? 0 : enterprise.id;
    }

    private boolean isMaterialStale() {
        DataTypes.MaterialInfo info = SettingProvider.getMaterialInfo(context);
        // Counts whole days since the last saved update using integer division: 23 hours gives 0,
        // which is fresh, and 25 hours gives 1, which is stale. Missing info counts as stale.
        return info == null || (SystemHelper.getCurrentTime() - info.latestUpdate) / (1000 * 60 * 60 * 24l) >= 1;
    }

    private boolean hasLocalLogo() {
        // Both files are required: the about logo only has to exist, while the login logo must
        // pass the valid-image check.
        return aboutLogoPath != null && SystemHelper.fileExists(aboutLogoPath) && loginLogoPath != null && CybezoFileCache
                .isValidImage(loginLogoPath);
    }

    /**
     * Runs synchronously; it decodes the cached login logo at the default size, or the bundled
     * asset when the file is missing, invalid or fails to decode.
     */
    public Bitmap getLogoBitmap() {
        Bitmap bitmap = null;
        if (loginLogoPath != null && CybezoFileCache.isValidImage(loginLogoPath))
            bitmap = ImageUtil.decodeFile(context, loginLogoPath, loginLogoWidth, loginLogoHeight);
        return bitmap == null ? ImageUtil.decodeAsset(context, AssetUtils.openAsset(context, "loginlogo.png"), loginLogoWidth, loginLogoHeight)
                : bitmap;
    }

    public void loadLogoSized(int width, int height, OnEnterpriseLogoLoadListener listener) {
        Bitmap bitmap = null;
        if (loginLogoPath != null && CybezoFileCache.isValidImage(loginLogoPath)) {
            bitmap = ImageUtil.decodeFile(context, loginLogoPath, width, height);
        } else
            bitmap = ImageUtil.decodeAsset(context, AssetUtils.openAsset(context, "loginlogo.png"), width, height);

        // The immediate bitmap is reported first, so the screen has a logo before any download
        // finishes.
        if (listener != null && bitmap != null)
            listener.onLogoLoaded(bitmap);
        long eid = getEnterpriseId();
        // Three outcomes. Fresh material with a valid cached file skips the update. With a real
        // enterprise id and either stale material or a missing file, a download task starts.
        // Anything else, such as id 0, is also skipped.
        if (!isMaterialStale() && (loginLogoPath != null && CybezoFileCache.isValidImage(loginLogoPath))) {
            if (listener != null)
                listener.onUpdateSkipped();
        } else if (eid > 0 && (isMaterialStale() || !hasLocalLogo())) {
            TaskBuilder.getInstance().startTask(new LoginLogoTask(this, width, height, listener));
            if (listener != null)
                listener.onUpdateStarted();
        } else if (listener != null)
            listener.onUpdateSkipped();
    }

    public void loadLogo(OnEnterpriseLogoLoadListener listener) {
        loadLogoSized(loginLogoWidth, loginLogoHeight, listener);
    }

    /**
     * Same flow as loadLogoSized, but for the about logo's file and asset.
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
            TaskBuilder.getInstance().startTask(new AboutLogoTask(this, width, height, listener));
            if (listener != null)
                listener.onUpdateStarted();
        } else if (listener != null)
            listener.onUpdateSkipped();
    }

    /**
     * Reports the login logo file decoded at the default size rather than the requested one, or
     * onUpdateFailed when the file is absent.
     */
    static class LoginLogoTask extends BaseGetEnterpriseBitmap {
        final EnterpriseLoginIconLoader iconLoader;

        LoginLogoTask(EnterpriseLoginIconLoader loader, int width, int height, OnEnterpriseLogoLoadListener listener) {
            super(loader, width, height, listener);
            this.iconLoader = loader;
        }

        @Override
        protected void deliverResult(Object result) {
            if (this.listener != null) {
                if (SystemHelper.fileExists(this.iconLoader.loginLogoPath))
                    this.listener.onLogoUpdated(ImageUtil.decodeFile(this.iconLoader.context, this.iconLoader.loginLogoPath, this
                            .iconLoader.loginLogoWidth, this.iconLoader.loginLogoHeight));
                else
                    this.listener.onUpdateFailed();
            }
        }
    }

    /**
     * About-logo task: the same process step as the login logo, then the about logo file is reported
     * at the size asked for, or onUpdateFailed when the file is absent.
     */
    static class AboutLogoTask extends BaseGetEnterpriseBitmap {
        final EnterpriseLoginIconLoader iconLoader;

        AboutLogoTask(EnterpriseLoginIconLoader loader, int width, int height, OnEnterpriseLogoLoadListener listener) {
            super(loader, width, height, listener);
            this.iconLoader = loader;
        }

        @Override
        protected void deliverResult(Object result) {
            if (this.listener != null) {
                if (SystemHelper.fileExists(this.iconLoader.aboutLogoPath))
                    this.listener.onLogoUpdated(ImageUtil.decodeFile(this.iconLoader.context, this.iconLoader.aboutLogoPath, this.width,
                            this.height));
                else
                    this.listener.onUpdateFailed();
            }
        }
    }

    /**
     * Base task: its process step fetches the material info and may download both logos;
     * subclasses decide what to report in deliverResult.
     */
    static class BaseGetEnterpriseBitmap extends BaseProcessable {

        protected OnEnterpriseLogoLoadListener listener;
        protected DownloadFileTool downloader;
        protected int width;
        protected int height;
        final EnterpriseLoginIconLoader loader;

        public BaseGetEnterpriseBitmap(EnterpriseLoginIconLoader loader, int width,
                                       int height, OnEnterpriseLogoLoadListener listener) {
            this.loader = loader;
            this.listener = listener;
            this.width = width;
            this.height = height;
        }

        @Override
        protected Object process(Bundle bundle) {
            if (this.loader.context != null) {
                long eid = this.loader.getEnterpriseId();
                DataTypes.MaterialInfo info = NetworkManager.initInstance(this.loader.context)
                        .getEnterpriseMaterialInfo(eid, new IgnoreLookupErrorHandler(this));
                this.downloader = new DownloadFileTool(this.loader.context, new IgnoreDownloadListener(this));
                // The info is saved before the downloads, so later loads compare against this
                // version even if a download fails.
                if (EnterpriseLoginIconLoader.shouldUpdate(this.loader, info)) {
                    SettingProvider.saveMaterialInfo(this.loader.context, info);
                    this.downloadLogos(info);
                } else if (this.listener != null) {
                    // onUpdateSkipped is called from the task's process step, not from
                    // deliverResult.
                    this.listener.onUpdateSkipped();
                }

            }
            // This return value is not read by either subclass; they check the files instead.
            return true;
        }

        protected void downloadLogos(DataTypes.MaterialInfo info) {
            if (info != null) {
                long eid = this.loader.getEnterpriseId();
                // launch_url fills the login logo and material_url the about logo, under the same
                // names getInstance builds for this enterprise id.
                this.downloader.download(info.launch_url, this.loader.context.getCacheDir().getPath(),
                        eid + "_loginlogo.png");
                this.downloader.download(info.material_url, this.loader.context.getCacheDir().getPath(),
                        eid + "_aboutlogo.png");
            } else if (this.listener != null) {
                this.listener.onUpdateFailed();
            }

        }

        /**
         * Empty in the base class; each subclass reports its own logo here.
         */
        @Override
        protected void deliverResult(Object result) {

        }

        /**
         * A failed material lookup is not shown: the logo at hand stays, and process goes on with no info.
         */
        static class IgnoreLookupErrorHandler implements ExceptionHandleCallBack {
            IgnoreLookupErrorHandler(BaseGetEnterpriseBitmap task) {
            }

            @Override
            public boolean handleException(NetworkException exception) {
                return true;
            }
        }

        /**
         * Logo downloads run inside the task's process step; their outcome is read from the files
         * afterwards (a missing file means no logo and a refresh on the next load), so nothing is done here.
         */
        static class IgnoreDownloadListener implements OnDownloadUpdateListener {
            IgnoreDownloadListener(BaseGetEnterpriseBitmap task) {
            }

            @Override
            public void onProgress(long total, long current) {
            }

            @Override
            public void onFinished(String filePath, boolean downloaded) {
            }

            @Override
            public void onFailed(Exception exception) {
            }

            @Override
            public void onCanceled() {
            }
        }
    }
}
