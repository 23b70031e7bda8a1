/*
 * Stand-in for the Speex voice SDK's SpeexManager (recording and playing voice files). There is
 * no microphone or speaker here: a recording is written as a WAV file of silence (8 kHz, 16-bit
 * mono) as long as the recording lasted, and playing reads the file and waits for its length
 * (0 when it is not such a WAV file) unless stopped.
 */
package com.gauss;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SpeexManager {
    private static final int RATE = 8000;
    private static final SpeexManager instance = new SpeexManager();
    private String recordPath;
    private long recordStart;
    private final Object playLock = new Object();
    private boolean playStopped;

    public static SpeexManager getInstance() {
        return instance;
    }

    /**
     * Starts recording into path.
     */
    public synchronized void a(String path) {
        recordPath = path;
        recordStart = System.currentTimeMillis();
        VolumeChange.a().level = 1;
    }

    /**
     * Whether a recording is going on.
     */
    public synchronized boolean d() {
        return recordPath != null;
    }

    /**
     * Ends the recording and writes its file.
     */
    public synchronized void c() {
        if (recordPath == null) {
            return;
        }
        int bytes = (int) ((System.currentTimeMillis() - recordStart) * RATE / 1000) * 2;
        try {
            File file = new File(recordPath);
            file.getParentFile().mkdirs();
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
            try {
                out.writeBytes("RIFF");
                out.writeInt(Integer.reverseBytes(36 + bytes));
                out.writeBytes("WAVEfmt ");
                out.writeInt(Integer.reverseBytes(16));
                out.writeShort(Short.reverseBytes((short) 1));
                out.writeShort(Short.reverseBytes((short) 1));
                out.writeInt(Integer.reverseBytes(RATE));
                out.writeInt(Integer.reverseBytes(RATE * 2));
                out.writeShort(Short.reverseBytes((short) 2));
                out.writeShort(Short.reverseBytes((short) 16));
                out.writeBytes("data");
                out.writeInt(Integer.reverseBytes(bytes));
                out.write(new byte[bytes]);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        recordPath = null;
        VolumeChange.a().level = 0;
    }

    /**
     * Drops the recording; no file is left.
     */
    public synchronized void b() {
        if (recordPath != null) {
            new File(recordPath).delete();
        }
        recordPath = null;
        VolumeChange.a().level = 0;
    }

    /**
     * Plays the file on the calling thread: returns after its length or when stopPlay is called.
     */
    public void startPlay(String path, OnPlayListener listener) {
        long duration;
        try {
            duration = wavDuration(path);
        } catch (IOException e) {
            listener.onPlayStop(path);
            return;
        }
        synchronized (playLock) {
            playStopped = false;
            listener.onPlayStart(path);
            long end = System.currentTimeMillis() + duration;
            long left;
            while (!playStopped && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    playLock.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        listener.onPlayStop(path);
    }

    public void stopPlay() {
        synchronized (playLock) {
            playStopped = true;
            playLock.notifyAll();
        }
    }

    /**
     * Milliseconds of sound in a plain WAV file (data size / byte rate), 0 for other files.
     */
    private static long wavDuration(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            byte[] header = new byte[44];
            if (file.read(header) < 44 || !new String(header, 0, 4, "US-ASCII").equals("RIFF")) {
                return 0;
            }
            int byteRate = le(header, 28);
            return byteRate > 0 ? le(header, 40) * 1000L / byteRate : 0;
        } finally {
            file.close();
        }
    }

    private static int le(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }
}
