/*
 * Base for fragments hosted by a BaseActivity. On attach it keeps the host as baseActivity and, if
 * the host implements OnFragmentLoadedListener, as loadedListener. It forwards resume, pause and
 * destroy to an optional state listener, and saves and restores layoutId and loaderId so a
 * recreated fragment inflates the same layout. Uploads go through uploadFiles: it stops when there
 * is no network, and when the wifi-only rule applies to the total file size it posts a prompt
 * after a delay instead of queuing the tasks. runOnUiThread and runDelayed fall back through the
 * activity, the view and a main-looper Handler, so a task is still posted when the fragment has no
 * activity or view.
 */
package com.cybezo.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.CybezoApplication;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.utils.SystemHelper;
import com.renvanix.TransportManagerNew;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment implements ExceptionHandleCallBack {

    /**
     * Set only when the host implements the listener, and cleared in onDetach, so onActivityResult
     * notifies it only while the fragment is attached.
     */
    protected OnFragmentLoadedListener loadedListener;
    /**
     * Assigned in onAttach by an unchecked cast, so a host that is not a BaseActivity fails there
     * with ClassCastException.
     */
    public BaseActivity baseActivity;
    /**
     * A subclass must set this before onCreateView runs; it is saved under "layoutID" and read
     * back in onCreate.
     */
    protected int layoutId;
    /**
     * Saved under "LoaderID" and read back as 0 when the bundle lacks the key.
     */
    private int loaderId = 0;
    /**
     * onDestroy notifies this listener and then drops it, so it receives no later events.
     */
    private OnFragmentStateChangedListener stateListener;

    public void onPageHidden() {

    }

    /**
     * The same name goes to MobclickAgent on every resume and every pause of the page.
     */
    protected abstract String getPageName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result, whatever its codes, is reported to the loaded listener.
        super.onActivityResult(requestCode, resultCode, data);
        if (loadedListener != null)
            loadedListener.onFragmentLoaded();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        baseActivity = (BaseActivity) activity;
        if (activity instanceof OnFragmentLoadedListener)
            loadedListener = (OnFragmentLoadedListener) activity;
        this.getTag();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so a fragment recreated by the system inflates the layout it
        // had before.
        if (savedInstanceState != null)
            this.restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root LayoutParams are not resolved against
        // container.
        return inflater.inflate(layoutId, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stateListener != null)
            stateListener.onFragmentDestroyed();
        stateListener = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        loadedListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (stateListener != null)
            stateListener.onFragmentPaused();

        MobclickAgent.b(this.getPageName());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (stateListener != null)
            stateListener.onFragmentResumed();

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        MobclickAgent.a(this.getPageName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("layoutID", layoutId);
        outState.putInt("LoaderID", loaderId);
    }

    public boolean isTransparent() {
        return false;
    }

    /**
     * With a null bundle both fields stay unchanged, and each missing key falls back to 0.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            layoutId = savedInstanceState.getInt("layoutID", 0);
            loaderId = savedInstanceState.getInt("LoaderID", 0);
        }
    }

    public void setStateListener(OnFragmentStateChangedListener stateListener) {
        this.stateListener = stateListener;
    }

    protected void uploadFiles(long folderId, ArrayList<String> fileList) {
        // Nothing is queued when handleNoNetwork reports that there is no network.
        if (MessageBoxFactory.handleNoNetwork(baseActivity))
            return;
        long fileSize = SystemHelper.getFilesSize(fileList);
        // In the wifi-only case the prompt is posted 300 ms later through runDelayed and carries
        // the folder id and file list.
        if (SystemHelper.isWifiOnlyRestricted(getActivity(), fileSize)) {
            this.runDelayed(new WifiOnlyUploadPrompt(this, folderId, fileList), 300);
        } else
            TransportManagerNew.getInstance(getActivity()).addUploadTasks(fileList, folderId);
    }

    /**
     * Wraps the path in a one-element list so that it passes the same network and wifi-only
     * checks.
     */
    protected void uploadFile(long folderId, String filePath) {
        ArrayList<String> fileList = new ArrayList<String>();
        fileList.add(filePath);
        uploadFiles(folderId, fileList);
    }

    /**
     * The task runs inline on the thread named CybezoApplication.threadName. Otherwise it goes to
     * the live activity, then to the view, then to a main-looper Handler.
     */
    public void runOnUiThread(Runnable listener) {
        if (Thread.currentThread().getName().equals(CybezoApplication.threadName)) {
            listener.run();
        } else {
            Activity activity = this.getActivity();
            if ((activity != null) && (!activity.isFinishing())) {
                activity.runOnUiThread(listener);
            } else {
                View view = this.getView();
                if (view != null) {
                    view.post(listener);
                } else {
                    if (Looper.myLooper() == null)
                        Looper.prepare();
                    new Handler(Looper.getMainLooper()).post(listener);
                }
            }
        }
    }

    /**
     * Unlike runOnUiThread, this tries the view first, then a BaseActivity host, then a
     * main-looper Handler.
     */
    public void runDelayed(Runnable listener, long delay) {
        View view = this.getView();
        if (view != null)
            view.postDelayed(listener, delay);
        else {
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof BaseActivity) {
                ((BaseActivity) activity).runOnUiThreadDelayed(listener, delay);
            } else {
                if (Looper.myLooper() == null)
                    Looper.prepare();
                new Handler(Looper.getMainLooper()).postDelayed(listener, delay);
            }
        }
    }

    @Override
    public boolean handleException(NetworkException exception) {
        Activity activity = this.getActivity();
        // With no activity the exception counts as unhandled; otherwise the host, cast to
        // BaseActivity, decides.
        return activity != null && ((BaseActivity) activity).handleException(exception);
    }

    /**
     * Posted by uploadFiles; it sends MessageBoxFactory a wifi-only upload exception, with the
     * folder id under "FolderID" and the list under "fileList".
     */
    static class WifiOnlyUploadPrompt implements Runnable {

        WifiOnlyUploadPrompt(final BaseFragment fragment, final long folderId,
                             final ArrayList fileList) {
            super();
            this.folderId = folderId;
            this.fileList = fileList;
            this.fragment = fragment;
        }

        @Override
        public void run() {
            Bundle data = new Bundle();
            NetworkException networkException = new NetworkException(NetworkException.NetExcep.upload_wify_only);
            data.putSerializable("exception", networkException);
            data.putLong("FolderID", this.folderId);
            data.putSerializable("fileList", this.fileList);
            // The activity is looked up when the task runs, after the delay, not when the task is
            // built.
            BaseActivity activity = (BaseActivity) this.fragment.getActivity();
            MessageBoxFactory.handleNetworkException(activity, networkException, data);
        }

        final long folderId;
        final ArrayList fileList;
        final BaseFragment fragment;
    }

    public abstract interface OnFragmentLoadedListener
    {
      public abstract void onFragmentLoaded();
    }

    public abstract interface OnFragmentStateChangedListener
    {
      public abstract void onFragmentResumed();

      public abstract void onFragmentDestroyed();

      public abstract void onFragmentPaused();
    }
}
