/*
 * Builds dialog fragments, toasts and system-alert activities, and turns network exceptions into
 * the matching user feedback. Each factory method fills a serializable Creater and extra Bundle
 * keys, and the inner dialog classes read them back when they inflate their content. The loading,
 * success and fault helpers all act on one static progress dialog. Showing a loading dialog stores
 * it, state changes reuse it, and every auto-close path ends in dismissProgressDialog, which
 * clears it. Other static fields keep the wifi-only and no-space alerts to one of each on screen.
 */
package com.cybezo.dialog;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.CybezoApplication;
import com.cybezo.comments.FileCommentListActivity;
import com.cybezo.comments.FileCommentMessageActivity;
import com.cybezo.framework.BaseActivity;
import com.cybezo.getui.MessageNotifyDialog;
import com.cybezo.model.Message;
import com.cybezo.model.item.LocalItem;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.NetExcep;
import com.cybezo.network.NetworkManager;
import com.cybezo.review.ReviewDetailNewActivity;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.AppStateManager;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so the dialog references below are shared by all callers in the process.
 */
public class MessageBoxFactory {

	/**
	 * Stored in Creater.type. INFO is the default, and the no-space family of network errors uses
	 * ERROR.
	 */
	public enum ALERT_TYPE {
		INFO, ERROR
	}

	/**
	 * What a box or system alert shows. It travels under "creater" in the arguments or the intent.
	 */
	public static class Creater implements Serializable {
		/**
		 * The factories set these public fields directly. Unset texts stay null and content_id
		 * stays 0, while type, cancelable and cancelOnTouchOutside keep the defaults given here.
		 */
		public String mTitle;
		public String okText;
		public String cancelText;
		public String subTitle;
		public String content;
		public ALERT_TYPE type = ALERT_TYPE.INFO;
		/**
		 * Layout of a tips box's content.
		 */
		public int content_id;
		/**
		 * createTipsBox writes one flag into both cancelable and cancelOnTouchOutside. The other
		 * factories leave both true.
		 */
		public boolean cancelable = true;
		public boolean cancelOnTouchOutside = true;
	}

	/**
	 * Runs when an auto-closing state dialog finishes. The factory's wrapper calls it before
	 * clearing its own progress reference.
	 */
	public interface OnLoadingDialogDismissedListener {
		void onDismissed();
	}

	/**
	 * Holds the wifi-only dialog while it is shown. Null means none is open, and its dismiss
	 * listener resets the field.
	 */
	protected static BaseMessageBox createEditTextBox;

	/**
	 * The one progress dialog that the helpers act on. Each new loading dialog replaces it, and
	 * dismissProgressDialog sets it to null.
	 */
	protected static BaseProgressDialog progressDialog;

	/**
	 * Non-null while the shared error alert from handleNetworkException is on screen.
	 */
	protected static BaseMessageBox noSpaceDialog;

	/**
	 * Class names of activities over which showSystemAlert stays silent. The static block below
	 * fills it once, and it is compared with the top activity's class name.
	 */
	private static ArrayList<String> ignoredActivityNames = new ArrayList<>();

	static {
		ignoredActivityNames.add(FileCommentMessageActivity.class.getName());
		ignoredActivityNames.add(FileCommentListActivity.class.getName());
		ignoredActivityNames.add(ReviewDetailNewActivity.class.getName());
		ignoredActivityNames.add(MessageNotifyDialog.class.getName());
	}

	/**
	 * 创建一个带有editText控件的messagebox
	 */
	public static BaseEditTextMessageBox createEditTextBox(String mTitle, String okText, String cancelText,
														   String defaultContent, String textHint, int inputType, int maxLenght, TextWatcher textWatcher, View.OnClickListener okListener, View.OnClickListener cancelListener) {
		// Only the title and the button texts go into the Creater. Everything else travels as
		// separate Bundle keys.
		Creater creater = new Creater();
		creater.mTitle = mTitle;
		creater.okText = okText;
		creater.cancelText = cancelText;
		Bundle args = new Bundle();
		args.putSerializable("creater", creater);
		// Each optional key is stored only when it is meaningful: a non-empty hint, an inputType
		// other than -1, non-empty default text and a maxLength above 0. The box applies only keys
		// that are present, so absent ones keep the layout's defaults.
		if (textHint != null && !"".equals(textHint))
			args.putString("textHint", textHint);
		if (inputType != -1)
			args.putInt("inputType", inputType);
		if (defaultContent != null && !"".equals(defaultContent))
			args.putString("defaultContent", defaultContent);
		if (maxLenght > 0)
			args.putInt("maxLength", maxLenght);
		SimpleEditTextMessageBox messageBox = new SimpleEditTextMessageBox();
		messageBox.setArguments(args);
		// Passing a watcher here also stops the box from adding its own watcher, which enables OK
		// only after the text changes.
		if (textWatcher != null)
			messageBox.addTextWatcher(textWatcher);
		if (okListener != null)
			messageBox.setOkClickListener(okListener);
		if (cancelListener != null)
			messageBox.setCancelClickListener(cancelListener);
		return messageBox;
	}

	/**
	 * 创建一个提示用messagebox
	 */
	public static BaseMessageBox createAlertBox(String mTitle, String content, ALERT_TYPE alert_type, String okText) {
		return createTipsBox(mTitle, null, alert_type, content, null, R.layout.simple_dialog_tips, okText, true, null, null);
	}

	/**
	 * 创建一个带ok按钮监听的提示用messagebox
	 */
	public static BaseMessageBox createAlertBoxWithListener(String mTitle, String okText, ALERT_TYPE alert_type, String content, View.OnClickListener okListener) {
		return createTipsBox(mTitle, null, alert_type, okText, null, R.layout.simple_dialog_tips, content, true, okListener, null);
	}

	/**
	 * 创建一个提示用messagebox
	 */
	public static BaseMessageBox createInfoBox(String mTitle, String content, String okText) {
		return createTipsBox(mTitle, null, ALERT_TYPE.INFO, content, null, R.layout.simple_dialog_tips, okText, true, null, null);
	}

	public static BaseMessageBox createInfoBoxWithLayout(String mTitle, String content, String okText, int id, boolean cancelable) {
		return createTipsBox(mTitle, content, ALERT_TYPE.INFO, okText, null, id, null, cancelable, null, null);

	}

	/**
	 * 创建一个提示用messagebox
	 */
	public static BaseMessageBox createInfoBoxWithListener(String mTitle, String subTitle, String okText, View.OnClickListener okListener) {
		return createTipsBox(mTitle, null, ALERT_TYPE.INFO, subTitle, null, R.layout.simple_dialog_tips, okText, true, okListener, null);
	}

	/**
	 * 创建一个可设置取消按钮及监听的提示messagebox
	 */
	public static BaseMessageBox createAlertBoxFull(String mTitle, String content, String subTitle, ALERT_TYPE alert_type, String okText, boolean cancelable, final View.OnClickListener okListener, final View.OnClickListener cancelListner) {
		return createTipsBox(mTitle, null, alert_type, content, subTitle, R.layout.simple_dialog_tips, okText, cancelable, okListener, cancelListner);
	}

	/**
	 * 创建有ok和cancel按钮的messagebox
	 */
	public static BaseMessageBox createDualButtonBox(String mTitle, String content, String okText, String cancelText, View.OnClickListener confirmListener) {
		return createTextViewBox(mTitle, content, okText, cancelText, confirmListener, null);
	}

	/**
	 * 创建有ok和cancel按钮的提示用messagebox
	 */
	public static BaseMessageBox createTipsBoxWithCancel(String mTitle, String okText, String cancelText, String content, View.OnClickListener okListener) {
		return createTipsBox(mTitle, null, ALERT_TYPE.INFO, okText, cancelText, R.layout.simple_dialog_tips, content, true, okListener, null);
	}

	/**
	 * Shared builder behind the tips-box factories. The Creater carries titles, button texts,
	 * alert type, the content layout id and the cancel flags. defaultString becomes the text of
	 * the layout's boldText view, if the layout has one. Listeners are set on the instance rather
	 * than stored in the Bundle, so they are not part of the saved arguments.
	 */
	private static BaseMessageTips createTipsBox(String mTitle, final String subTitle, ALERT_TYPE alert_type, String okText, String cancelText, int id, String defaultString, boolean cancelable, final View.OnClickListener okListener, final View.OnClickListener cancelListner) {
		Creater creater = new Creater();
		creater.mTitle = mTitle;
		creater.okText = okText;
		creater.cancelText = cancelText;
		creater.subTitle = subTitle;
		creater.type = alert_type;
		creater.content_id = id;
		creater.cancelOnTouchOutside = cancelable;
		creater.cancelable = cancelable;
		SimpleBaseMessageTips tips = new SimpleBaseMessageTips();
		if (okListener != null)
			tips.setOkClickListener(okListener);
		if (cancelListner != null)
			tips.setCancelClickListener(cancelListner);
		Bundle args = new Bundle();
		args.putSerializable("creater", creater);
		// Stored even when null, so the key is always present and SimpleBaseMessageTips always
		// tries to set the text.
		args.putString("defaultContent", defaultString);
		tips.setArguments(args);
		return tips;
	}


	/**
	 * The title travels under "Title", while cancelable is set on the fragment itself.
	 */
	private static BaseProgressDialog createProgressDialog(String title, boolean cancelable) {
		BaseProgressDialog progressDialog = new BaseProgressDialog();
		Bundle bundle = new Bundle();
		bundle.putString("Title", title);
		progressDialog.setArguments(bundle);
		progressDialog.setCancelable(cancelable);
		return progressDialog;
	}

	/**
	 * Always inflates simple_dialog_tips through SimpleTextViewMessageBox. defaultContent becomes
	 * the body text.
	 */
	public static BaseTextViewMessageBox createTextViewBox(String mTitle, String okText, String cancelText, String defaultContent, final View.OnClickListener okListener, final View.OnClickListener cancelListner) {
		Creater creater = new Creater();
		creater.mTitle = mTitle;
		creater.okText = okText;
		creater.cancelText = cancelText;
		SimpleTextViewMessageBox messageBox = new SimpleTextViewMessageBox();
		if (okListener != null)
			messageBox.setOkClickListener(okListener);
		if (cancelListner != null)
			messageBox.setCancelClickListener(cancelListner);
		Bundle args = new Bundle();
		args.putSerializable("creater", creater);
		args.putString("defaultContent", defaultContent);
		messageBox.setArguments(args);
		return messageBox;
	}

	/**
	 * Clears the static reference even when the dialog was never added, so the next
	 * showLoadingState call builds a fresh one.
	 */
	public static void dismissProgressDialog() {
		if (isProgressShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/**
	 * Opens MessageNotifyDialog as an activity with both the Message and a Creater whose body is
	 * the message content. NEW_TASK lets a non-activity context start it, and CLEAR_TOP brings an
	 * existing instance in the task forward instead of stacking another.
	 */
	public static void showNewMessageNotification(Context context, Message message) {
		Intent dialogIntent = new Intent(context, MessageNotifyDialog.class);
		Creater creater = new Creater();
		creater.mTitle = context.getString(R.string.new_message);
		creater.okText = context.getString(R.string.look_over);
		creater.cancelText = context.getString(R.string.cancel);
		creater.content = message.getMessage_content();
		dialogIntent.putExtra("message", message);
		dialogIntent.putExtra("creater", creater);
		dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(dialogIntent);
	}

	public static void showInfoToast(Context context, String content) {
		showToastOfType(context, content, ToastType.info);
	}

	/**
	 * Types other than info and error, including null, show nothing.
	 */
	public static void showToastOfType(Context context, String content, ToastType type) {
		if (type == ToastType.info) {
			MessageToast.showMessage(context, content);
		} else if (type == ToastType.error) {
			MessageToast.showMessageWithIcon(context, content, R.drawable.sharelinkerror);
		}
	}

	/**
	 * Skipped when the foreground task's top activity is in ignoredActivityNames. Otherwise a
	 * SystemAlertDialog activity starts with only a title, an OK text and the content.
	 */
	public static void showSystemAlert(Context context, String title, String content) {
		if (!isInIgnoredActivity(context)) {
			Intent dialogIntent = new Intent(context, SystemAlertDialog.class);
			Creater creater = new Creater();
			creater.mTitle = title;
			creater.okText = context.getString(R.string.ok);
			creater.content = content;
			dialogIntent.putExtra("creater", creater);
			dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(dialogIntent);
		}
	}


	/**
	 * Cancelable loading dialog with no cancel listener.
	 */
	public static void showLoading(final FragmentActivity activity, String loadingText) {
		showLoadingDialog(activity, loadingText, true);
	}


	/**
	 * With no shared dialog, it creates one directly in the success state; otherwise it switches
	 * the existing one. If the stored dialog exists but is not added, showStateDialog does nothing
	 * and the listener never runs.
	 */
	public static void showSuccessLoading(FragmentActivity activity, String loadingText, final OnLoadingDialogDismissedListener listener) {
		if (progressDialog == null) {
			showLoadingState(activity, "state_success", loadingText, listener);
		} else {
			showStateDialog("state_success", loadingText, listener);
		}
	}

	/**
	 * Does nothing while a shared dialog exists. The new dialog cannot be cancelled. After 1200 ms
	 * it runs the caller's listener first and then dismissProgressDialog, which dismisses the
	 * dialog and clears the field.
	 */
	private static void showLoadingState(FragmentActivity activity, final String state, String title, final OnLoadingDialogDismissedListener listener) {
		if (progressDialog == null) {
			final FragmentManager manager = activity.getSupportFragmentManager();
			progressDialog = createProgressDialog(title, false);
			//1.2秒之后自动关闭
			progressDialog.showWithState(manager, title, state, true, 1200L, new OnLoadingDialogDismissedListener() {
				@Override
				public void onDismissed() {
					if (listener != null) {
						listener.onDismissed();
					}
					dismissProgressDialog();
				}
			});
		}
	}

	public static void showLoadingDialog(final FragmentActivity activity, String message, boolean cancelable) {
		showCancellableLoadingDialog(activity, message, cancelable, null);
	}

	/**
	 * Any earlier fragment tagged "loading" is dismissed first, so only one stays on screen. The
	 * static field is then replaced whether or not the old fragment was the stored dialog. The
	 * cancel listener may be null.
	 */
	public static void showCancellableLoadingDialog(final FragmentActivity activity, String message, boolean cancelable, DialogInterface.OnCancelListener listener) {
		final FragmentManager manager = activity.getSupportFragmentManager();
		Fragment dialog = manager.findFragmentByTag("loading");
		if (dialog != null && dialog instanceof BaseProgressDialog) {
			((BaseProgressDialog) dialog).dismiss();
		}
		progressDialog = createProgressDialog(message, cancelable);
		progressDialog.setCancelListener(listener);
		progressDialog.show(manager, "loading");
	}


	/**
	 * 统一的异常处理机制，以后有新类型的异常的时需要在这里添加相应的处理
	 */
	public static void handleNetworkException(final BaseActivity callerContext, final NetworkException exception, Bundle arguments) {
		// Returns at once for a null or no longer alive activity, since every branch below needs
		// its window, resources or application.
		if (callerContext == null || !AppStateManager.isActivityAlive(callerContext))
			return;
		//如果是unknow异常，则不弹出异常提示
		if (exception == null || exception.getExceptionType() == NetworkException.NetExcep.exception_unknow
				|| NetworkException.NetExcep.share_link_expired.equals(exception.getExceptionType()))
			return;

		// Authentication failure runs confirmLogout inside a TaskBuilder task. Errors it reports
		// re-enter this method with null arguments, so they can never open the wifi-only dialog.
		if (exception.getExceptionType() == NetworkException.NetExcep.authentication_failed) {
			TaskBuilder.getInstance().startTask(new BaseProcessable() {

				@Override
				protected Object process(Bundle arg) {
					NetworkManager.initInstance(callerContext).confirmLogout(new ExceptionHandleCallBack() {
						@Override
						public boolean handleException(NetworkException e) {
							//错误情况
							handleNetworkException(callerContext, e, null);
							return true;
						}
					});
					// Always true, so deliverResult logs out whenever the activity is not
					// finishing, whatever confirmLogout reported.
					return true;
				}

				@Override
				protected void deliverResult(Object result) {
					if (callerContext != null && !callerContext.isFinishing()) {
						// A demo user is logged out with demo_aentication_failed instead of the
						// original exception.
						if ((Boolean) result) {
							callerContext.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((CybezoApplication) callerContext.getApplication()).logout(SettingProvider.getContact(callerContext).isIs_demo_user() ? new NetworkException(NetExcep.demo_aentication_failed) : exception);
								}
							});

						}
					}
				}
			});
		} else if (exception.getExceptionType() == NetworkException.NetExcep.enterprise_expired) {
			((CybezoApplication) callerContext.getApplication()).logout(exception);
		} else if (exception.getExceptionType() == NetworkException.NetExcep.upload_wify_only) {
			// Shown only when arguments are supplied and no wifi-only dialog is open. The
			// arguments carry what the dialog needs, as built in handleWifiOnlyUpload.
			if (createEditTextBox == null && arguments != null) {
				createEditTextBox = new WifyOnlyDialog();
				createEditTextBox.setArguments(arguments);
				createEditTextBox.show(callerContext.getSupportFragmentManager(), "wifyonly");
				// The listener is attached after show(). On dismissal the field returns to null,
				// so a later restriction can show the dialog again.
				createEditTextBox.setDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						createEditTextBox = null;
					}
				});
			}
		} else if (exception.getExceptionType() == NetworkException.NetExcep.nomore_free_space
				|| exception.getExceptionType() == NetworkException.NetExcep.cannot_delete_union_admin
				|| exception.getExceptionType() == NetworkException.NetExcep.cannot_delete_department_director
				|| exception.getExceptionType() == NetworkException.NetExcep.cannot_delete_admin) {
			final Resources resource = callerContext.getResources();
			// Guards against stacking the same alert. The field is cleared when the alert is
			// dismissed, so later alerts can appear again.
			if (noSpaceDialog == null) {
				noSpaceDialog = createAlertBox(resource.getString(R.string.tips), resource.getString(R.string.ok), ALERT_TYPE.ERROR, exception.getMessage());
				// OK dismisses the alert and clears the field itself. The dismiss listener below
				// also clears it when the alert closes by back press or an outside touch.
				noSpaceDialog.setOkClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						noSpaceDialog.dismiss();
						noSpaceDialog = null;
					}
				});
				noSpaceDialog.show(callerContext.getSupportFragmentManager(), "nospace");
				noSpaceDialog.setDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						noSpaceDialog = null;
					}
				});
			}
		} else if (exception.getExceptionType() == NetworkException.NetExcep.exception_know_host) {
			// With a network present the toast suggests a timeout and a retry; without one it
			// shows the host error text.
			if (SystemHelper.isNetworkAvailable(callerContext)) {
				showToastOfType(callerContext, callerContext.getString(R.string.exception_time_out_and_retry), ToastType.error);
			} else {
				showToastOfType(callerContext, callerContext.getString(R.string.exception_exception_know_host), ToastType.error);
			}
		} else {
			// Every remaining type shows the exception's own message as an error toast.
			// MessageToast ignores an empty message.
			showToastOfType(callerContext, exception.getMessage(), ToastType.error);
		}
	}

	/**
	 * Has no effect when no shared dialog exists.
	 */
	public static void updateProgressMessage(String message) {
		if (progressDialog != null) {
			progressDialog.setTitle(message);
		}
	}


	public static void showSuccessMessage(String message) {
		showSuccessState(message, null);
	}

	/**
	 * Needs the shared dialog to be added. Otherwise nothing shows and the listener is never
	 * called.
	 */
	public static void showSuccessState(String message, OnLoadingDialogDismissedListener listener) {
		if (isProgressShowing()) {
			showStateDialog("state_success", message, listener);
		}
	}

	/**
	 * Switches the open dialog to the given state and title, then closes it after 1200 ms. The
	 * wrapper calls the caller's listener before clearing the shared field.
	 */
	private static void showStateDialog(final String state, String title, final OnLoadingDialogDismissedListener listener) {
		if (isProgressShowing()) {
			progressDialog.updateState(title, state, true, 1200L, new OnLoadingDialogDismissedListener() {
				@Override
				public void onDismissed() {
					if (listener != null) {
						listener.onDismissed();
					}
					dismissProgressDialog();
				}
			});
		}
	}


	public static void showFaultMessage(String message) {
		showFaultState(message, null);
	}

	/**
	 * Same flow as showSuccessLoading, but with the fault state.
	 */
	public static void showFaultLoading(FragmentActivity activity, String loadingText, final OnLoadingDialogDismissedListener listener) {
		if (progressDialog == null) {
			showLoadingState(activity, "state_fault", loadingText, listener);
		} else {
			showStateDialog("state_fault", loadingText, listener);
		}
	}

	public static void showFaultState(String message, OnLoadingDialogDismissedListener listener) {
		if (isProgressShowing()) {
			showStateDialog("state_fault", message, listener);
		}
	}

	/**
	 * Checks isAdded, not just non-null, so a dialog that was created but never attached, or
	 * already removed, counts as not showing.
	 */
	public static boolean isProgressShowing() {
		return progressDialog != null && progressDialog.isAdded();
	}

	/**
	 * Asks ActivityManager for a single running task and compares its top activity's class name
	 * with the ignore list.
	 */
	public static boolean isInIgnoredActivity(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
		String className = runningTaskInfo.get(0).topActivity.getClassName();
		return ignoredActivityNames.contains(className);
	}

	/**
	 * Returns true when no network is available and routes an exception_know_host error through
	 * handleNetworkException, which shows the offline toast. Returns false when a network is
	 * present.
	 */
	public static boolean handleNoNetwork(final BaseActivity activity) {
		if (!SystemHelper.isNetworkAvailable(activity)) {
			handleNetworkException(activity, new NetworkException(NetExcep.exception_know_host),
					activity.getIntent().getExtras());
			return true;
		}
		return false;
	}

	/**
	 * Checks the wifi-only rule against the local file's size. When it applies, the bundle becomes
	 * the wifi-only dialog's arguments: the exception, the LocalItem and isNewVersion under
	 * "flag". It then returns true; false means the upload is not restricted.
	 */
	public static boolean handleWifiOnlyUpload(BaseActivity callerContext, LocalItem local, boolean isNewVersion) {
		if (SystemHelper.isWifiOnlyRestricted(callerContext, SystemHelper.getFileSize(local.getPath()))) {
			Bundle arguments = new Bundle();
			NetworkException exception = new NetworkException(NetExcep.upload_wify_only);
			arguments.putSerializable("exception", exception);
			arguments.putSerializable("LocalContentItem", local);
			arguments.putBoolean("flag", isNewVersion);
			handleNetworkException(callerContext, exception, arguments);
			return true;
		}
		return false;
	}

	/**
	 * Receivers registered for the com.cybezo.comment.add action get the Message as a serializable
	 * extra under "message".
	 */
	public static void broadcastCommentAdded(Context context, Message message) {
		Intent intent = new Intent("com.cybezo.comment.add");
		Bundle bundle = new Bundle();
		bundle.putSerializable("message", message);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}


	/**
	 * Reads its settings from the arguments that createEditTextBox sets.
	 */
	public static class SimpleEditTextMessageBox extends BaseEditTextMessageBox {
		private EditText editText;
		/**
		 * Watchers handed in before the view exists. Each is attached when the content is created,
		 * and the list is emptied on detach.
		 */
		private ArrayList<TextWatcher> textWatchers = new ArrayList<TextWatcher>();

		@Override
		public View createContentView(LayoutInflater mInflater) {
			View dialog = mInflater.inflate(R.layout.dlg_edittext, null);
			editText = (EditText) dialog.findViewById(R.id.edit_name);
			Bundle bundle = getArguments();
			if (bundle.containsKey("textHint")) {
				editText.setHint(bundle.getString("textHint"));
			}
			if (bundle.containsKey("inputType"))
				editText.setInputType(bundle.getInt("inputType"));
			if (bundle.containsKey("maxLength")) {
				InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(bundle.getInt("maxLength"));
				editText.setFilters(new InputFilter[]{lengthFilter});
			}
			String defaultText = "";
			if (bundle.containsKey("defaultContent")) {
				defaultText = bundle.getString("defaultContent", "");
				editText.setText(defaultText);
				editText.setSelection(editText.getEditableText().length());
			}
			// Only when the caller supplied no watcher, this adds one that enables OK once the
			// trimmed text differs from the default. With default "abc", typing "abc " trims back
			// to "abc" and keeps OK disabled, while "abcd" enables it.
			if (textWatchers.size() <= 0) {
				final String finalText = defaultText;
				textWatchers.add(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						if ((s != null) && (!s.toString().trim().equals(finalText))) {
							setOkButtonEnabled(true);
						} else {
							setOkButtonEnabled(false);
						}
					}
				});
			}
			for (TextWatcher textWatcher : textWatchers) {
				editText.addTextChangedListener(textWatcher);
			}
			return dialog;
		}

		@Override
		public EditText getEditText() {
			return editText;
		}

		public void addTextWatcher(TextWatcher textWatcher) {
			textWatchers.add(textWatcher);
		}

		@Override
		public void onDetach() {
			super.onDetach();
			// Because of this clear, a view created after a later attach gets only the default
			// watcher, since caller watchers are not added again.
			textWatchers.clear();
		}

		@Override
		public void onResume() {
			super.onResume();
			// Every resume starts with OK disabled until the text changes.
			setOkButtonEnabled(false);
		}
	}

	//只有文字提示的messagebox
	public static class SimpleTextViewMessageBox extends BaseTextViewMessageBox {

		@Override
		public View createContentView(LayoutInflater mInflater) {
			// Always inflates simple_dialog_tips. The boldText view shows defaultContent, and a
			// layout without that view is left as inflated.
			View dialog = mInflater.inflate(R.layout.simple_dialog_tips, null);
			TextView textView = (TextView) dialog.findViewById(R.id.boldText);
			if (textView != null) {
				textView.setText(getArguments().getString("defaultContent"));
			}
			return dialog;
		}

	}

	public static class SimpleBaseMessageTips extends BaseMessageTips {

		@Override
		public View createContentView(LayoutInflater mInflater) {
			// Inflates whichever layout the Creater names in content_id, so
			// createInfoBoxWithLayout can supply its own. The text goes only into a boldText view,
			// if the layout has one.
			View dialog = mInflater.inflate(creater.content_id, null);
			Bundle bundle = getArguments();
			if (bundle.containsKey("defaultContent")) {
				TextView textView = (TextView) dialog.findViewById(R.id.boldText);
				if (textView != null) {
					textView.setText(bundle.getString("defaultContent"));
				}
			}
			return dialog;
		}

	}

}
