/*
 * Fragment counterpart of the network base. It keeps one progress dialog whose cancellation aborts
 * the request in mRequest, and it turns each JsonBase response into success, a toast or a re-login
 * dialog. Both dialogs are dismissed in onDestroy. Dialogs and toasts use the host activity from
 * getActivity, so they rely on calls made while the fragment is attached.
 */
package com.lanmevia.solarcloud.base.original;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.data.common.NetWorkResult;
import com.lanmevia.solarcloud.feature.person.authorization.login.LoginActivity;
import com.lanmevia.solarcloud.util.ToastUtil;
import com.zhy.http.okhttp.request.RequestCall;

/**
 * BaseFragment with basic network functions
 */
public abstract class BaseFragment extends Fragment {
    protected static final int PARAMETERS_ERROR_DEFAULT_VALUE = -1;// when arguments of page jump are invalid, set -1 as default value
    /**
     * Created on the first showPDialog call with the host activity as context, then reused.
     */
    private ProgressDialog mPDialog;
    /**
     * Subclasses assign this; it is cancelled when the user backs out of the progress dialog.
     */
    protected RequestCall mRequest;// current http request
    private AlertDialog mAlertDialog;//login timeout dialog

    /**
     * show progress  dialog
     */
    protected void showPDialog(String message) {
        if (mPDialog != null)
            mPDialog.setMessage(message);
        else {
            // The dialog keeps the activity that hosted the fragment at creation time as its
            // context.
            mPDialog = new ProgressDialog(getActivity());
            mPDialog.setMessage(message);
            // Cancelling with back aborts the pending request; outside touches are ignored below.
            mPDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancelCurrentRequest();
                }
            });
            mPDialog.setCanceledOnTouchOutside(false);
        }
        mPDialog.show();
    }

    /**
     * dismiss progress dialog
     */
    protected void dismissPDialog() {
        if (mPDialog != null)
            mPDialog.dismiss();
    }

    /**
     * cancel current request
     */
    protected void cancelCurrentRequest() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    /**
     * Base:check response state
     *
     * @param json JsonBase
     * @return false if response is invalid
     */
    protected boolean checkResponseState(Context context, JsonBase json) {
        // Null yields a server error toast. OK returns true, NOT_LOGIN opens the login prompt, and
        // any other status toasts the server message. All paths except OK return false.
        if (json == null) {
            showToastLong(R.string.server_error);// server fault
        } else {
            if (json.status == NetWorkResult.OK)
                return true;
            else if (json.status == NetWorkResult.NOT_LOGIN) {//login timeout
                gotoLogin(context);//ask user to log in again
            } else
                showToastLong(json.message);
        }
        return false;
    }

    private void gotoLogin(final Context context) {
        // Unlike the activity version, an existing prompt is dismissed and replaced rather than
        // skipped, so each NOT_LOGIN response shows a fresh dialog.
        dismissAlertDialog();
        mAlertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.tip)
                .setMessage(R.string.login_timeout)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog is dismissed first so it does not stay over the
                        // closing host. The host activity is then finished and login started with
                        // CLEAR_TOP.
                        dismissPDialog();
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().finish();
                        context.startActivity(intent);
                    }
                })
                .create();
        mAlertDialog.show();
    }

    /**
     * Passes getActivity straight to ToastUtil, with no check on the fragment's state.
     */
    public void showToastLong(@StringRes int resId) {
        ToastUtil.showToastLong(getActivity(), resId);
    }

    public void showToastLong(String msg) {
        ToastUtil.showToastLong(getActivity(), msg);
    }

    public void showToastShort(@StringRes int resId) {
        ToastUtil.showToastShort(getActivity(), resId);
    }

    /**
     * jump Activity
     *
     * @param jumpActivity Activity that will be jumped
     */
    protected void jumpActivity(Class<?> jumpActivity) {
        // Starts the target through the fragment and leaves the host activity running.
        Intent intent = new Intent(getActivity(), jumpActivity);
        startActivity(intent);
    }

    /**
     * dismiss dialog when login timeout
     */
    private void dismissAlertDialog() {
        if (mAlertDialog != null)
            mAlertDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        // Both dialogs are dismissed when the fragment is destroyed, before the base teardown.
        dismissPDialog();
        dismissAlertDialog();
        super.onDestroy();
    }
}
