/*
 * Runs a chain of Modbus reads one after another behind a single progress dialog. add queues
 * requests, and execute takes the next one; each successful reply hands its bytes to that
 * request's callback and calls execute again, and an empty queue dismisses the dialog and runs the
 * success callback. Failed reads are retried from one retry budget shared by the whole task; once
 * it is spent, the dialog closes and the failure callback runs.
 */
package com.lanmevia.solarassist.device.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.solar.SolarDevice;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class SolarTask {
	private Queue<SolarMessage> mQueue;
	private Context mContext;
	private ProgressDialog mProgress;
	private Runnable mSuccessCallback;
	private Runnable mFailedCallback;
	private boolean isProgressShown = false;
	private boolean mInterupt;
	private int mRetryCount;

	public SolarTask(Context mContext, Runnable mSuccessCallback, Runnable mFailedCallback) {
		mQueue = new LinkedBlockingQueue<SolarMessage>();
		mInterupt = false;
		// One retry by default; the count is shared by all queued reads and is not reset per read.
		mRetryCount = 1;

		this.mContext = mContext;
		this.mSuccessCallback = mSuccessCallback;
		this.mFailedCallback = mFailedCallback;
	}

	public SolarTask add(int functionCode, int address, int count, OnDataCallback callback) {
		SolarMessage message = new SolarMessage();
		message.functionCode = functionCode;
		message.address = address;
		message.count = count;
		message.callback = callback;

		mQueue.add(message);

		return this;
	}

	public SolarTask setRetryCount(int retryCount) {
		mRetryCount = retryCount;
		return this;
	}

	public void execute() {
		// After cancel, the chain stops here without running either callback; a read already in
		// flight still reaches its own data callback.
		if (mInterupt) {
			return;
		}

		// Keeps one dialog for the whole chain, since execute is re-entered after each reply.
		if (!isProgressShown) {
			showProgress(mContext.getResources().getString(R.string.activity_loading));
		}

		SolarMessage message = mQueue.poll();
		if (message != null) {
			poll(message);
		} else {
			dismissProgress();
			if (mSuccessCallback != null) {
				mSuccessCallback.run();
			}
		}
	}

	private void poll(final SolarMessage message) {
		DeviceManager.getInstance().getDevice().readDataFromSlave(message.functionCode, message.address, message.count,
				new SolarDevice.OnReadDataFromSlaveListener() {

					@Override
					public void onDataRecieve(boolean isSuccess, int retryNo, byte[] buffer) {
						if (isSuccess) {
							// The callback runs before the next read is sent, so replies arrive in
							// queue order.
							message.callback.onDataRecieve(buffer);
							execute();
						} else {
							if (mRetryCount > 0) {
								// Re-sends the same request; the budget is decremented after the
								// call, and retries do not check the cancel flag.
								poll(message);
								mRetryCount--;
							} else {
								dismissProgress();
								if (mFailedCallback != null) {
									mFailedCallback.run();
								}
							}
						}
					}
				});
	}

	private void cancel() {
		mInterupt = true;
	}

	private void showProgress(String message) {
		isProgressShown = true;
		mProgress = new ProgressDialog(mContext);
		mProgress.setCancelable(false);
		mProgress.setMessage(message);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancel();
					}
				});
		mProgress.show();
	}

	private void dismissProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
			isProgressShown = false;
		}
	}

	private class SolarMessage {
		private int functionCode;
		public int address;
		public int count;
		public OnDataCallback callback;
	}

	public interface OnDataCallback {
		void onDataRecieve(byte[] data);
	}
}
