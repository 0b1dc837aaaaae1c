package com.ecology.view.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.util.LogUtils;

import java.util.concurrent.Callable;

import weaver.fw.com.util.WeaverUtil;

/**
 * 后台任务：Callable在工作线程执行，结果或异常回到主线程交给Callback。
 * message不为null时，执行期间显示加载框（message为提示文字）。
 */
public class EMobileTask<T> extends AsyncTask<Void, Void, T> {

	private Context context;
	private CharSequence title;
	private CharSequence message;
	private Callable<T> callable;
	private Callback<T> callback;
	private Callback<Exception> exceptionCallback;
	private boolean indeterminate;
	private boolean cancelable;
	private Dialog progressDialog;
	private Exception exception;

	private EMobileTask(Context context, CharSequence title, CharSequence message, Callable<T> callable, Callback<T> callback,
			Callback<Exception> exceptionCallback, boolean indeterminate, boolean cancelable) {
		this.context = context;
		this.title = title;
		this.message = message;
		this.callable = callable;
		this.callback = callback;
		this.exceptionCallback = exceptionCallback;
		this.indeterminate = indeterminate;
		this.cancelable = cancelable;
	}

	public static <T> void doAsync(Context context, CharSequence title, CharSequence message, Callable<T> callable,
			Callback<T> callback) {
		doAsync(context, title, message, callable, callback, null, false, false);
	}

	/**
	 * 没有异常回调，cancelable为加载框能否取消
	 */
	public static <T> void doAsync(Context context, CharSequence title, CharSequence message, Callable<T> callable,
			Callback<T> callback, boolean cancelable) {
		doAsync(context, title, message, callable, callback, null, false, cancelable);
	}

	public static <T> void doAsync(Context context, CharSequence title, CharSequence message, Callable<T> callable,
			Callback<T> callback, Callback<Exception> exceptionCallback) {
		doAsync(context, title, message, callable, callback, exceptionCallback, false, false);
	}

	public static <T> void doAsync(Context context, CharSequence title, CharSequence message, Callable<T> callable,
			Callback<T> callback, Callback<Exception> exceptionCallback, boolean indeterminate, boolean cancelable) {
		doAsyncReturnAsyTask(context, title, message, callable, callback, exceptionCallback, indeterminate, cancelable);
	}

	public static <T> void doAsyncWithMessage(Context context, CharSequence title, CharSequence message, Callable<T> callable,
			Callback<T> callback, Callback<Exception> exceptionCallback, boolean indeterminate, boolean cancelable) {
		doAsyncReturnAsyTask(context, title, message, callable, callback, exceptionCallback, indeterminate, cancelable);
	}

	public static <T> AsyncTask doAsyncReturnAsyTask(Context context, CharSequence title, CharSequence message,
			Callable<T> callable, Callback<T> callback, Callback<Exception> exceptionCallback) {
		return doAsyncReturnAsyTask(context, title, message, callable, callback, exceptionCallback, false, false);
	}

	public static <T> AsyncTask doAsyncReturnAsyTask(Context context, CharSequence title, CharSequence message,
			Callable<T> callable, Callback<T> callback, Callback<Exception> exceptionCallback, boolean indeterminate,
			boolean cancelable) {
		EMobileTask<T> task = new EMobileTask<T>(context, title, message, callable, callback, exceptionCallback,
				indeterminate, cancelable);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return task;
	}

	@Override
	protected void onPreExecute() {
		// 没有提示文字时不显示加载框
		if (message == null || !canShowDialog()) {
			return;
		}
		try {
			progressDialog = WeaverUtil.createProgressDialog(context, title, message, indeterminate, cancelable);
			progressDialog.setCancelable(cancelable);
			if (cancelable) {
				progressDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(android.content.DialogInterface dialog) {
						cancel(true);
					}
				});
			}
			progressDialog.show();
		} catch (Exception e) {
			LogUtils.showErrorLog("EMobileTask", "show progress failed: " + e);
			progressDialog = null;
		}
	}

	@Override
	protected T doInBackground(Void... params) {
		try {
			return callable.call();
		} catch (Exception e) {
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(T result) {
		dismissDialog();
		if (exception != null) {
			LogUtils.showErrorLog("EMobileTask", "task failed: " + exception);
			if (exceptionCallback != null) {
				exceptionCallback.onCallback(exception);
			} else {
				// 没有传异常回调时，按统一方式提示
				ExceptionWorkAndToast.ExceptionToast(context, exception);
			}
			return;
		}
		if (callback != null) {
			callback.onCallback(result);
		}
	}

	@Override
	protected void onCancelled(T result) {
		dismissDialog();
	}

	private boolean canShowDialog() {
		if (context instanceof Activity) {
			return !((Activity) context).isFinishing();
		}
		return false;
	}

	private void dismissDialog() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				LogUtils.showErrorLog("EMobileTask", "dismiss progress failed: " + e);
			}
			progressDialog = null;
		}
	}
}
