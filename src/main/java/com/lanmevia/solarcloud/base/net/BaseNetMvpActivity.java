/*
 * Adds a re-login prompt to the MVP activity base, for callers that detect an expired session and
 * call gotoLoginActivity. The prompt is kept in mAlertDialog and dismissed in onDestroy.
 */
package com.lanmevia.solarcloud.base.net;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.original.BaseMvpActivity;
import com.lanmevia.solarcloud.base.original.IBasePresenter;
import com.lanmevia.solarcloud.feature.person.authorization.login.LoginActivity;

public abstract class BaseNetMvpActivity<V, T extends IBasePresenter<V>> extends BaseMvpActivity<V, T> {
    protected static final int PARAMETERS_ERROR_DEFAULT_VALUE = -1;// when arguments of page jump are invalid, set -1 as default value
    private AlertDialog mAlertDialog;//login timeout dialog

    /**
     * Builds and shows a non-cancelable dialog unless one is already showing.
     */
    public void gotoLoginActivity() {
        // Skips while the previous prompt is still visible, so repeated timeouts from several
        // requests show one dialog.
        if (mAlertDialog != null && mAlertDialog.isShowing()) return;
        final Context context = this;
        mAlertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.tip)
                .setMessage(R.string.login_timeout)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing removes this activity before login starts. CLEAR_TOP also pops
                        // any activities above an existing LoginActivity.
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
        // Dismissed before super.onDestroy so the dialog does not outlive its window.
        dismissAlertDialog();
        super.onDestroy();
    }
}
