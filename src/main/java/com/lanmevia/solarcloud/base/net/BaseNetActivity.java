/*
 * Adds network helpers to the shared activity base. It keeps one progress dialog; cancelling that
 * dialog aborts the request held in mRequest. It checks each JsonBase response and turns it into
 * success, a toast or a re-login prompt, and it dismisses both dialogs when the activity is
 * destroyed. Subclasses store their HTTP call in mRequest, call showPDialog before it and
 * dismissPDialog after it, and pass each parsed response through checkResponseState before using
 * it.
 */
package com.lanmevia.solarcloud.base.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.original.BaseActivity;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.data.common.NetWorkResult;
import com.lanmevia.solarcloud.feature.person.authorization.login.LoginActivity;
import com.zhy.http.okhttp.request.RequestCall;

/**
 * BaseActivity with basic network functions
 */
public abstract class BaseNetActivity extends BaseActivity {

    protected static final int PARAMETERS_ERROR_DEFAULT_VALUE = -1;// when arguments of page jump are invalid, set -1 as default value
    /**
     * Created on the first showPDialog call and reused afterwards, so an activity has at most one
     * progress dialog.
     */
    private ProgressDialog mPDialog;
    /**
     * Subclasses assign the request in flight here; cancelCurrentRequest acts on whatever
     * reference is stored.
     */
    protected RequestCall mRequest;
    private AlertDialog mAlertDialog;//login timeout dialog

    /**
     * show progress dialog
     */
    protected void showPDialog(String message) {
        // A dialog that already exists only gets its message swapped; the cancel listener set up
        // below is kept.
        if (mPDialog != null)
            mPDialog.setMessage(message);
        else {
            mPDialog = new ProgressDialog(this);
            mPDialog.setMessage(message);
            // Outside touches are disabled below, but the back button still cancels a
            // ProgressDialog, and that cancel also aborts the pending request.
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
        // A null response shows a generic server error toast. Status OK returns true, NOT_LOGIN
        // opens the re-login prompt, and any other status toasts the server's message. Every path
        // except OK returns false, so callers stop processing the response.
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


    /**
     * Returns early while an earlier timeout prompt is still showing, so several failing responses
     * in a row produce a single dialog.
     */
    private void gotoLogin(final Context context) {
        if (mAlertDialog != null && mAlertDialog.isShowing()) return;
        mAlertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.tip)
                .setMessage(R.string.login_timeout)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog cannot be cancelled, so this button is its only way out. It
                        // clears the progress dialog, finishes this activity and starts login with
                        // CLEAR_TOP, which removes activities stacked above an existing
                        // LoginActivity.
                        dismissPDialog();
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finish();
                        context.startActivity(intent);
                    }
                })
                .create();
        mAlertDialog.show();
    }

    /**
     * dismiss dialog when login timeout
     */
    private void dismissAlertDialog() {
        if (mAlertDialog != null)
            mAlertDialog.dismiss();

    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before super.onDestroy so neither stays attached to a
        // destroyed window.
        dismissPDialog();
        dismissAlertDialog();
        super.onDestroy();
    }
}
