/*
 * Handles taps on a voice-clip icon. Each tap stops any Speex playback. If the playing flag is
 * set, it resets the icon animation; otherwise it calls the subclass's startPlayback. The download
 * listener's onFinished passes the downloaded file path to playVoice, which starts a VoicePlayTask
 * thread to play it. That thread posts animation start and stop through the supplied Handler. The
 * playing flag and the animation field are shared between the click handler, the worker thread and
 * those posted runnables.
 */
package com.cybezo.media;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.cybezo.model.Review;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.zsyp.R;
import com.gauss.OnPlayListener;
import com.gauss.SpeexManager;
import com.renvanix.download.OnDownloadUpdateListener;

public abstract  class PlayVoiceListener implements View.OnClickListener,ExceptionHandleCallBack {

    /**
     * Holds the most recent playback thread; playVoice interrupts a live one and replaces it on
     * every call.
     */
    protected VoicePlayTask voicePlayTask;
    private ImageView iconView = null;
    Handler handler;
    AnimationDrawable animation = null;
    /**
     * Set true as soon as a VoicePlayTask runs, even for a null or empty path, which plays
     * nothing; the stop runnable or a click while playing clears it again.
     */
    protected boolean playing = false;
    protected Review review;



    class VoicePlayTask extends Thread{
        final PlayVoiceListener  listener ;
        private String path;
        public VoicePlayTask(PlayVoiceListener voiceListener,String path){
            this.listener = voiceListener;
            this.path = path;
        }
        @Override
        public void run() {
            listener.playing = true;
            if (path == null || "".equals(path)) {
              return;
            }else{
                SpeexManager.getInstance().startPlay(path, new OnPlayListener() {
                    @Override
                    public void onPlayStop(String path) {
                        if (listener.animation != null) {
                            // Animation changes are posted with a 100 ms delay on the handler's
                            // thread. Stopping rewinds to frame 0 and clears playing, but only
                            // when an animation exists.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listener.animation.stop();
                                    listener.animation.selectDrawable(0);
                                    listener.playing = false;
                                }
                            },100);
                        }
                    }

                    @Override
                    public void onPlayStart(String path) {
                        listener.playing = true;
                        if (listener.animation != null) {
                           handler.postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                   listener.animation.start();
                               }
                           },100);

                        }
                    }
                });
            }
        }
    };

    public PlayVoiceListener(Context context,ImageView imageView,Review r,Handler handler) {
        iconView = imageView;
        this.review = r;
        this.handler = handler;
    }

    protected abstract  void startPlayback();

    private void playVoice(String path){
        // Interrupts a still-running previous task before starting a new one, so only the latest
        // thread is tracked.
        if (voicePlayTask != null && voicePlayTask.isAlive()) {
            voicePlayTask.interrupt();
            voicePlayTask = null;
        }
        voicePlayTask = new VoicePlayTask(this,path);
        voicePlayTask.start();
    }

    @Override
    public boolean handleException(NetworkException exception) {
        return false;
    }

    public  OnDownloadUpdateListener getDownloadListener() {
        return downloadListener;
    }
    /**
     * Only onFinished acts. Cancel, failure and progress are ignored, so a failed download never
     * starts playback. alreadyExists is ignored too, so a cached file and a fresh download both
     * play.
     */
    private OnDownloadUpdateListener downloadListener = new OnDownloadUpdateListener() {
        @Override
        public void onCanceled() {

        }

        @Override
        public void onFinished(String path, boolean alreadyExists) {
            playVoice(path);
        }

        @Override
        public void onFailed(Exception ex) {

        }

        @Override
        public void onProgress(long current, long total) {

        }
    };

    @Override
    public void onClick(View v) {
        // Resetting the image resource on every click gives a fresh drawable. The cast assumes
        // bg_comment_voiceplay is an animation drawable; any other drawable type would throw
        // ClassCastException.
        iconView.setImageResource(R.drawable.bg_comment_voiceplay);
        animation = (AnimationDrawable) iconView.getDrawable();
        // Playback is stopped before the branch, so both toggling off and starting a new clip
        // begin from silence.
        SpeexManager.getInstance().stopPlay();
        if (playing) {
            if (animation != null) {
                animation.stop();
                animation.selectDrawable(0);
            }
            playing = false;
        }else{
            startPlayback();
        }
    }
}
