/*
 * Asks for runtime permissions in three groups (storage plus phone state, camera, microphone),
 * each with its own request code. When a request has to be shown, the caller's listener is kept in
 * a static map under that code. The activity must pass its permission result into
 * onRequestPermissionsResult, which takes the listener out and either reports success or starts
 * that group's refusal handling. A refusal leads to asking again or to a dialog that sends the
 * user to the app settings. Below Android 6.0 every request is reported as granted at once.
 */
package com.cybezo.baseutils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseActivity;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SystemPermissionHelper {
    /**
     * These codes are both the keys of requestListeners and the values onRequestPermissionsResult
     * dispatches on. Starting a second request with the same code before the first returns
     * replaces the first listener, because HashMap.put overwrites it.
     */
    private static final int REQUEST_BASIC_PERMISSION = 1001;
    private static final int REQUEST_CAMERA_PERMISSION = 1002;
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 1003;
    /**
     * Static so that the click handlers created in the show methods can dismiss the dialog they
     * belong to. Each dismiss listener sets its field back to null.
     */
    static BaseMessageBox cameraPermissionDialog, basicPermissionDialog, voicePermissionDialog;

    private static final String[] basicPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private static HashMap<Integer, RequestResultListener> requestListeners = new HashMap<>();

    /**
     * Pending listeners are dropped, so a result that arrives later finds no listener and is
     * ignored.
     */
    public static void clearListeners() {
        requestListeners.clear();
    }

    /**
     * The listener is removed before anything else, so each registered listener is used for at
     * most one result. Success is judged by checkSelfPermission on the returned names, not by
     * grantResults. When the system cancels a request it returns empty arrays, and hasPermissions
     * then returns false, which sends a cancel down the refusal path.
     */
    public static void onRequestPermissionsResult(final BaseActivity activity, final int requestCode, String[] permissions, int[] grantResults) {
        RequestResultListener listener = requestListeners.remove(requestCode);
        if (listener == null)
            return;
        if (hasPermissions(activity, permissions)) {
            listener.onRequestResult(true);
        } else {
            if (REQUEST_BASIC_PERMISSION == requestCode) {
                handleBasicPermissionDenied(activity, listener);
            } else if (REQUEST_CAMERA_PERMISSION == requestCode) {
                showCameraDeniedDialog(activity, listener);
            } else if (REQUEST_RECORD_AUDIO_PERMISSION == requestCode) {
                showVoiceDeniedDialog(activity, listener);
            }
        }
    }

    /**
     * When nothing is missing, the listener is called at once with true inside this call, so it
     * must not be null here. Otherwise it is called later, through onRequestPermissionsResult.
     */
    public static void requestBasicPermissions(final BaseActivity activity, final RequestResultListener listener) {
        if (requestPermissions(activity, basicPermissions, REQUEST_BASIC_PERMISSION, listener)) {
            listener.onRequestResult(true);
        }
    }

    /**
     * Returns true only if the system would show a rationale for every listed permission. Android
     * returns false for a permission that was refused with "don't ask again", which is how callers
     * choose between asking again and opening settings. A null or empty list, and any version
     * below 6.0, give true.
     */
    public static boolean shouldShowPermissionRationale(Activity activity, String... permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (permission != null && permission.length > 0) {
            for (String p : permission) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }


    /**
     * On 6.0 and later a null or empty list gives false, while below 6.0 it gives true. For a
     * cancelled request this makes the two versions reach opposite results.
     */
    public static boolean hasPermissions(Context context, String... permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (permission != null && permission.length > 0) {
            for (String p : permission) {
                if (ActivityCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    /**
     * Returns true when the microphone is already granted. Otherwise it returns false and
     * registers a fresh RecordAudioPermissionListener, so that a refusal reaches the voice dialog.
     */
    public static boolean requestRecordAudioPermission(final BaseActivity activity) {
        return requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO_PERMISSION, new RecordAudioPermissionListener());

    }

    // Returns true when everything is already granted; otherwise asks for the missing permissions and returns false.
    private static boolean requestPermissions(final BaseActivity activity, String[] permission, int requestCode, RequestResultListener listener) {
        // Only the permissions still missing are asked for. With a null listener no entry is
        // stored, so onRequestPermissionsResult returns early and the result is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permission != null && permission.length > 0) {
            String[] notGranted = notGrantedPermissions(activity, permission);
            if (notGranted.length > 0) {
                if (listener != null) {
                    requestListeners.put(requestCode, listener);
                }
                ActivityCompat.requestPermissions(activity, notGranted, requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * Works like requestBasicPermissions: the listener hears true at once, or later through
     * onRequestPermissionsResult. It must be non-null when permission is already granted.
     */
    public static void requestCameraPermission(final BaseActivity activity, RequestResultListener listener) {
        if (requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION, listener)) {
            listener.onRequestResult(true);
        }
    }

    /**
     * Keeps the input order and returns an empty array when every permission is held.
     */
    private static String[] notGrantedPermissions(Context context, String[] permission) {
        ArrayList<String> result = new ArrayList<>();
        for (String p : permission) {
            if (ActivityCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                result.add(p);
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * Recomputes which basic permissions are still missing. While the system would still show a
     * rationale for all of them, it asks again at once and registers the same listener again, so
     * the prompt repeats until the permissions are granted or refused permanently. If none are
     * missing, as after a cancel that left everything granted, the empty list makes
     * shouldShowPermissionRationale true and requestBasicPermissions reports true straight away.
     * Otherwise the listener hears false and a settings dialog is shown, and closing that dialog
     * finishes the activity.
     */
    private static void handleBasicPermissionDenied(final BaseActivity activity, final RequestResultListener listener) {
        if (shouldShowPermissionRationale(activity, notGrantedPermissions(activity, basicPermissions))) {
            requestBasicPermissions(activity, listener);
        } else {
            listener.onRequestResult(false);
            basicPermissionDialog = MessageBoxFactory.createInfoBoxWithListener(activity.getString(R.string.tips),
                    activity.getString(R.string.setting),
                    activity.getString(R.string.tip_permission_request_basic, activity.getString(R.string.app_name)),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ThirdPartyRedirect.openAppSettings(activity, CybezoConfiguration.packageName);
                            basicPermissionDialog.dismiss();
                        }
                    });
            basicPermissionDialog.setDismissListener(new BasicPermissionDismissListener(activity));
            basicPermissionDialog.show(activity.getSupportFragmentManager(), "dialog_after_basic_permission_denied");
        }
    }

    /**
     * Shown for every camera refusal. Its settings button asks again with the same listener while
     * a rationale is still allowed; otherwise it reports false and opens the app settings. Within
     * this method the listener hears false only on that settings branch.
     */
    private static void showCameraDeniedDialog(final BaseActivity activity, final RequestResultListener listener) {
        cameraPermissionDialog = MessageBoxFactory.createTipsBoxWithCancel(activity.getString(R.string.tips),
                activity.getString(R.string.setting),
                activity.getString(R.string.know),
                activity.getString(R.string.tip_permission_request_camera, activity.getString(R.string.app_name)),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (shouldShowPermissionRationale(activity, Manifest.permission.CAMERA)) {
                            requestCameraPermission(activity, listener);
                        } else {
                            listener.onRequestResult(false);
                            ThirdPartyRedirect.openAppSettings(activity, CybezoConfiguration.packageName);
                        }

                        cameraPermissionDialog.dismiss();
                    }
                });
        cameraPermissionDialog.setDismissListener(new CameraPermissionDismissListener());
        cameraPermissionDialog.show(activity.getSupportFragmentManager(), "dialog_after_camera_permission_denied");
    }

    /**
     * Same flow as the camera dialog, but asking again goes through requestRecordAudioPermission.
     * That registers a new RecordAudioPermissionListener instead of the listener passed in, so the
     * listener passed in is only called when the user is sent to settings.
     */
    private static void showVoiceDeniedDialog(final BaseActivity activity, final RequestResultListener listener) {
        voicePermissionDialog = MessageBoxFactory.createTipsBoxWithCancel(activity.getString(R.string.tips),
                activity.getString(R.string.setting),
                activity.getString(R.string.know),
                activity.getString(R.string.tip_permission_request_voice, activity.getString(R.string.app_name)),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (shouldShowPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
                            requestRecordAudioPermission(activity);
                        } else {
                            listener.onRequestResult(false);
                            ThirdPartyRedirect.openAppSettings(activity, CybezoConfiguration.packageName);
                        }

                        voicePermissionDialog.dismiss();
                    }
                });
        voicePermissionDialog.setDismissListener(new VoicePermissionDismissListener());
        voicePermissionDialog.show(activity.getSupportFragmentManager(), "dialog_after_voice_permission_denied");
    }

    /**
     * granted is true when every permission in the request is held at the time the result is
     * checked.
     */
    public interface RequestResultListener {
        void onRequestResult(boolean granted);
    }

    /**
     * Takes the result of requestRecordAudioPermission. Nothing waits for it, but a listener must
     * be registered for a refusal to bring up the voice dialog.
     */
    static class RecordAudioPermissionListener implements RequestResultListener {
        @Override
        public void onRequestResult(boolean granted) {
        }
    }

    /**
     * The app cannot work without the basic permissions, so closing their dialog closes the screen.
     */
    static class BasicPermissionDismissListener implements DialogInterface.OnDismissListener {
        /**
         * Kept so the dismiss callback can finish the screen that showed the dialog.
         */
        private final BaseActivity activity;

        BasicPermissionDismissListener(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Clears the static reference first so the closed dialog is no longer held after the
            // activity finishes.
            basicPermissionDialog = null;
            activity.finish();
        }
    }

    static class CameraPermissionDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Only clears the static reference; the camera flow continues through the listener,
            // not through this callback.
            cameraPermissionDialog = null;
        }
    }

    static class VoicePermissionDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Only clears the static reference, just as the camera dismiss listener does.
            voicePermissionDialog = null;
        }
    }
}
