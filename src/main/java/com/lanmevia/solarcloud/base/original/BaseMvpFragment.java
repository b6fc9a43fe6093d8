/*
 * MVP layer over BaseFragment1. After the base has inflated and bound the layout, it creates the
 * presenter through createPresenter and attaches this fragment as the view; the presenter is
 * detached in onDestroy. It also offers gotoLoginActivity for callers that detect an expired
 * session.
 */
package com.lanmevia.solarcloud.base.original;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.feature.person.authorization.login.LoginActivity;

public abstract class BaseMvpFragment<V,T extends IBasePresenter<V>> extends BaseFragment1 {
    protected T mPresenter;
    /**
     * Separate from BaseFragment1's private dialog of the same name, so this one is dismissed in
     * onDestroy here, not in the base onStop.
     */
    private AlertDialog mAlertDialog;//login timeout dialog

    public abstract T createPresenter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // super.onCreateView has already run initView, so on first creation mPresenter is still
        // null during initView. The unchecked cast requires the subclass to implement V.
        mPresenter = createPresenter();
        mPresenter.attachView((V)this);
        return rootView;
    }

    public void gotoLoginActivity() {
        // Skips while the previous prompt is still visible, so only one dialog shows at a time.
        if (mAlertDialog != null && mAlertDialog.isShowing()) return;
        final Context context = getActivity();
        mAlertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.tip)
                .setMessage(R.string.login_timeout)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
     * dismiss dialog when login timeout
     */
    private void dismissAlertDialog() {
        if (mAlertDialog != null)
            mAlertDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        dismissAlertDialog();
        super.onDestroy();
        // Runs after the base teardown and drops the presenter's reference to this fragment; the
        // presenter was created in onCreateView.
        mPresenter.detachView();
    }
}
