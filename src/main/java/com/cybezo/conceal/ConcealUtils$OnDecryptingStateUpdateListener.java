/*
 * Callback interface reporting decryption progress by index and total, and finished files.
 */
package com.cybezo.conceal;

public interface ConcealUtils$OnDecryptingStateUpdateListener {
    void onProgress(int index, int total);

    public void onFileDecrypted(String fileId);
}
