/*
 * Uploads one local file as a single multipart form part over an HTTP POST and returns the
 * response text, or null. uploadFileWithName wraps the multipart body in an UploadRequestBody
 * whose callbacks pass byte progress and cancellation on to the listener given at construction.
 * The wrapped body stays in a field while the request runs, so cancelUpload can flag it from
 * another thread. The flag takes effect at the body's next write, and the field is cleared when
 * the call returns.
 */
package com.renvanix.upload;

import android.text.TextUtils;

import com.cybezo.network.CybezoOkHttpClient;
import com.cybezo.network.NetUtils;
import com.cybezo.network.NetworkManager;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SystemHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadFileTools {
    protected OnUploadUpdateListener listener;
    private UploadRequestBody requestBody;

    public interface OnUploadUpdateListener {
        void onUploadCanceled();

        void onUploadUpdate(long total, long written);

        void onUploadFailed(Exception e);
    }

    public UploadFileTools(OnUploadUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * 上传是否已中断
     */
    private boolean isUploadCancelled() {
        // True only while an upload is in flight and its body has been cancelled; the finally
        // block in uploadFileWithName clears the body, so once a call returns this is false.
        if (requestBody != null && requestBody.isCanceled())
            return true;
        return false;
    }

    /**
     * 上传文件
     */
    public String uploadFile(String url, String filePath, String fileKey) {
        // Takes the text after the last '/', e.g. "/sdcard/a/b.jpg" gives "b.jpg"; with no '/' the
        // index is -1 + 1 = 0 and the whole path is kept.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        return uploadFileWithName(url, fileName, filePath, fileKey);
    }

    /**
     * 上传文件
     */
    public String uploadFileWithName(final String url, String fileName, String filePath, String fileKey) {
        String result = null;
        BufferedReader reader = null;
        try {
            File file = new File(filePath);

            // An empty or null name falls back to one derived from the path.
            fileName = TextUtils.isEmpty(fileName) ? SystemHelper.getFileName(filePath) : fileName;

            RequestBody fileBody = RequestBody.create(CybezoOkHttpClient.OCTET_STREAM_MEDIA_TYPE, file);
            //@formatter:off
						MultipartBody.Builder multipart = new MultipartBody.Builder()
								.addFormDataPart(fileKey, fileName, fileBody)
								.setType(MultipartBody.FORM);
						//@formatter:on
            requestBody = new UploadRequestBody(multipart.build(), new UploadRequestBody.UploadStateListener() {
                @Override
                public void onCanceled() {
                    AppDebug.info("UploadFileTools", "==============================>>>>>>>> UploadFileTools on Upload onCanceled " + url);
                    // The listener hears first, then the network call registered under this url is
                    // cancelled.
                    listener.onUploadCanceled();
                    CybezoOkHttpClient.cancelCall(url);
                }

                @Override
                public void onProgress(long writeCount, long fileTotalCount, boolean done) {
                    // The argument order differs here: the listener takes the total before the
                    // bytes written.
                    listener.onUploadUpdate(fileTotalCount, writeCount);
                }
            });
            Response response = NetUtils.postBody(url, NetworkManager.getToken(), requestBody);
            // A null response or any code other than 200 leaves result null without calling
            // onUploadFailed; only thrown exceptions reach that callback.
            if (null != response && response.code() == 200) {
                StringBuilder builder = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                // Lines are joined without separators, so line breaks in the response body are
                // dropped.
                for (String s = reader.readLine(); s != null; s = reader.readLine())
                    builder.append(s);
                AppDebug.info("UploadFileTools", "==============================>>>>>>>> UploadFileTools on Upload Successed " + url);
                result = builder.toString();
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures after a cancel are not reported, since the body already called
            // onUploadCanceled.
            if (!isUploadCancelled())
                listener.onUploadFailed(e);
        } finally {
            try {
                AppDebug.debug("UploadFileTools", "===================>>>>>>>>>>>>>>>>>>> CLOSE READER " + url);
                // Cleared on every exit so a later cancelUpload does not touch a finished upload.
                requestBody = null;
                if (reader != null) reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public void cancelUpload() {
        AppDebug.info("UploadFileTools", "==============================>>>>>>>> update item cancel url ");
        // Only sets the body's flag; the upload stops at the next chunk the body writes, where its
        // sink is closed.
        if (requestBody != null) requestBody.cancel();
    }
}
