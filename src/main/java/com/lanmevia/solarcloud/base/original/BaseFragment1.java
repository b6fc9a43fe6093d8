/*
 * Fragment base built around a layout id. onCreateView inflates getContentViewId, binds
 * ButterKnife and calls initView; onActivityCreated then calls initData, so views are set up
 * before data loading starts. It checks JsonBase responses either with or without toasting the
 * server message, and shows a non-cancelable re-login dialog on NOT_LOGIN. Toasts are skipped
 * while the fragment has no view. The dialog is dismissed in onStop and the bindings released in
 * onDestroyView.
 */
package com.lanmevia.solarcloud.base.original;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.data.common.NetWorkResult;
import com.lanmevia.solarcloud.feature.person.authorization.login.LoginActivity;
import com.lanmevia.solarcloud.util.ToastUtil;

public abstract class BaseFragment1 extends Fragment {
    private AlertDialog mAlertDialog;//login timeout dialog
    private Unbinder mUnbinder;
    protected View mView;
    /**
     * Captured in onAttach, so subclasses have a context before their views exist; nothing here
     * clears it.
     */
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

    }

    /**
     * get view content layout,being called in onCreateView()
     *
     * @return contentView id
     */
    @LayoutRes
    public abstract int getContentViewId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container only supplies layout params; the fragment
        // manager adds the returned view itself.
        mView = inflater.inflate(getContentViewId(), container, false);
        // Binding happens before initView so subclasses can use bound fields there; the Unbinder
        // is kept for onDestroyView.
        mUnbinder = ButterKnife.bind(this, mView);
        initView(savedInstanceState);
        return mView;
    }

    public abstract void initView(Bundle savedInstanceState);

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has finished, so views prepared in initView exist when initData
        // starts.
        initData();
    }

    /**
     * Empty by default; subclasses override it to start loading.
     */
    protected void initData() {

    }

    /**
     * Base:check response state
     *
     * @param json JsonBase
     * @return false if response is invalid
     */
    protected boolean checkResponseState(Context context, JsonBase json) {
        // Null yields a server error toast. OK returns true, NOT_LOGIN opens the login prompt, and
        // any other status toasts the server message. Every non-OK path returns false.
        if (json == null) {
            showToastLong(R.string.server_error);// server fault
        } else {
            if (json.status == NetWorkResult.OK) {
                return true;
            } else if (json.status == NetWorkResult.NOT_LOGIN) {//login timeout
                gotoLogin(context);//ask user to log in again
            } else {
                showToastLong(json.message);
            }
        }

        return false;
    }

    /**
     * Differs from checkResponseState only for non-OK statuses other than NOT_LOGIN: it returns
     * false without toasting the server message. A null response still toasts a server error, and
     * NOT_LOGIN still opens the prompt.
     */
    protected boolean checkResponseNoMesState(Context context, JsonBase json) {
        if (json == null) {
            showToastLong(R.string.server_error);// server fault
        } else {
            if (json.status == NetWorkResult.OK) {
                return true;
            } else if (json.status == NetWorkResult.NOT_LOGIN) {//login timeout
                gotoLogin(context);//ask user to log in again
            }
        }

        return false;
    }

    private void gotoLogin(final Context context) {
        // Skips while the previous prompt is visible, so several timed-out responses show one
        // dialog.
        if (mAlertDialog != null && mAlertDialog.isShowing()) return;
        mAlertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.tip)
                .setMessage(R.string.login_timeout)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // getActivity is read when the button is clicked; the host activity is
                        // finished and login started with CLEAR_TOP.
                        getActivity().finish();
                        context.startActivity(intent);
                    }
                })
                .create();
        mAlertDialog.show();
    }

    public void showToastLong(@StringRes int resId) {
        // getView is null before onCreateView and after onDestroyView, so responses arriving
        // outside that span produce no toast.
        if (getView() == null) {
            return;
        }

        ToastUtil.showToastLong(getActivity(), resId);
    }

    public void showToastLong(String msg) {
        if (getView() == null) {
            return;
        }

        ToastUtil.showToastLong(getActivity(), msg);
    }

    public void showToastShort(@StringRes int resId) {
        if (getView() == null) {
            return;
        }

        ToastUtil.showToastShort(getActivity(), resId);
    }

    /**
     * jump Activity
     *
     * @param jumpActivity Activity that will be jumped
     */
    protected void jumpActivity(Class<?> jumpActivity) {
        // Starts the target through the fragment; the host activity keeps running.
        Intent intent = new Intent(getActivity(), jumpActivity);
        startActivity(intent);
    }

    /**
     * dismiss dialog when login timeout
     */
    private void dismissAlertDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissed on stop, so a prompt left open while the fragment goes to the background is
        // gone on return; a later NOT_LOGIN response can show it again.
        dismissAlertDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife view references when the view is torn down, since the fragment
        // object may live on and build a new view.
        mUnbinder.unbind();
    }
}
