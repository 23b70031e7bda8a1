/*
 * Background task behind UpdateManager's checks. process reads the app's version and signing
 * certificate, hashes the certificate and sends both to the server through NetworkManager.
 * deliverResult turns the response into a status, 0 for an available update and 1 otherwise, and
 * passes it to each listener registered on UpdateManager.
 */
package com.cybezo.baseutils.update;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import com.cybezo.model.UpdateResponse;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.utils.SystemHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

class UpdateProcesser extends BaseProcessable
{
    final UpdateManager manager;

    UpdateProcesser(UpdateManager updateManager) {
        super();
        manager = updateManager;
    }

    @Override
    protected Object process(Bundle data) {
        PackageInfo packageInfo;
        Object result;
        String packageName = manager.context.getPackageName();

        try {
            packageInfo = manager.context.getPackageManager().getPackageInfo(packageName, 0);
            String signature = null;
            int versionCode = packageInfo.versionCode;
            // When no signatures are present the hash stays null and null is sent.
            if (packageInfo.signatures!=null) {
                Signature signatures = packageInfo.signatures[0];
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(signatures.toByteArray());
                // The first certificate's bytes are hashed with MD5 and hex-encoded.
                signature = SystemHelper.toHexString(digest.digest());
            }
            NetworkManager networkManager = NetworkManager.initInstance(manager.context);
            result = networkManager.checkAppVersion(packageInfo.versionCode, packageInfo.versionName, signature, new UpdateCheckCallBack(this));
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    protected void deliverResult(Object data) {
        UpdateResponse response = (UpdateResponse) data;
        // Status is 0 only when a response exists and its update field equals Yes, ignoring case.
        // Yes or YES gives 0, while No or a null response gives 1.
        int resultIndex = (data == null || !"Yes".equalsIgnoreCase(response.update)) ? 1 :0;
        // 监听回调中会移除自身，遍历副本
        for (CybezoUpdateListener listener : new ArrayList<>(manager.listeners)) {
            listener.onUpdateResult(resultIndex, response);
        }
    }
}
