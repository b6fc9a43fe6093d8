/*
 * Checks the server for a newer Android build and, when one exists, offers an update dialog that
 * sends the user to an app store or starts an in-app download. checkUpdate fires the request.
 * mUpdateCallBack parses the reply and hands the Android entry to onFinishCheck, which compares
 * version codes against the installed package and builds the dialog. mIsShowDialog decides whether
 * the spinner, toasts, network-error and up-to-date dialogs appear, but a found update is offered
 * either way. mProgressDialog is shared by the check spinner and the download bar, and
 * mUpdateDialog is rebuilt on every offer.
 */
package com.lanmevia.solarcloud.application.update;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.data.bean.JsonUpdate;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.ConvertUtil;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.lanmevia.solarcloud.util.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class UpdateManager {
    private static final String TAG = UpdateManager.class.getSimpleName();
    private static final String FILE_NAME = "SolarCloud.apk";
    private static final String GOOGLE_PLAY_STORE = "com.android.vending";
    private static final String APPLICATION_OF_TREASURE = "com.tencent.android.qqdownloader";
    private static final String PRODUCT_FLAVOR_USER_CHINA = "china";
    private static final String PRODUCT_FLAVOR_USER_GOOGLE = "google";
    /**
     * Holds either the indeterminate check spinner or the download progress bar, whichever was
     * created last; dismissProgressDialog and the download listener both act on the current one.
     */
    private ProgressDialog mProgressDialog;
    /**
     * When false the check runs quietly: no spinner, no one-argument toasts, no network-error or
     * up-to-date dialog.
     */
    private boolean mIsShowDialog;
    private Context mContext;
    private AlertDialog mUpdateDialog;

    public UpdateManager(Context context, boolean isShowDialog) {
        this.mContext = context;
        this.mIsShowDialog = isShowDialog;
    }

    /**
     * Result handler for SolarAPI.CheckUpdate. A reply is usable only when it parses, has status 0
     * and carries a data entry under the key Android; each other case ends in a toast that appears
     * only in dialog mode.
     */
    private final StringCallback mUpdateCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // A transport failure shows the network-error dialog only in dialog mode; in quiet
            // mode it is dropped.
            if (mIsShowDialog) {
                showFailedDialog();
            }
        }

        @Override
        public void onResponse(String response, int id) {
            JsonUpdate update = GsonUtils.toBean(JsonUpdate.class, response);
            if (update != null) {
                if (update.status == 0) {
                    if (update.data != null && update.data.get("Android") != null) {
                        JsonUpdate.UpdateData data = update.data.get("Android");
                        // Passes the server's versionCode, download url and force flag on; for
                        // example, versionCode 13 against an installed 12 leads to the update
                        // dialog.
                        onFinishCheck(data.versionCode, data.url, data.force);
                    } else {
                        showToast(mContext.getString(R.string.not_data));
                    }
                } else {
                    showToast(update.message);
                    Log.e(TAG, "onResponse: update.message : " + update.message);
                }
            } else {
                showToast(mContext.getString(R.string.not_data));
                Log.e(TAG, "decodeResponse: null");
            }
        }

        @Override
        public void onAfter(int id) {
            dismissProgressDialog();
            super.onAfter(id);
        }
    };

    /**
     * Shows the spinner first so it is up before the asynchronous request can answer.
     */
    public void checkUpdate() {
        if (mIsShowDialog)
            showCheckDialog();
        SolarAPI.CheckUpdate(mUpdateCallBack);
    }

    /**
     * Gated on mIsShowDialog, so failed or empty quiet checks produce no message.
     */
    private void showToast(String s) {
        if (mIsShowDialog)
            ToastUtil.showToastLong(mContext, s);
    }

    private void showFailedDialog() {
        new AlertDialog
                .Builder(mContext)
                .setMessage(mContext.getResources().getString(R.string.network_error))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void showCheckDialog() {
        // Uses the indeterminate, cancelable overload, then the next line turns cancel off so the
        // back key cannot close the spinner while the request is pending.
        mProgressDialog = ProgressDialog.show(
                mContext,
                null,
                mContext.getResources().getString(R.string.update_check_version),
                true,
                true,
                null);
        mProgressDialog.setCancelable(false);
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    /**
     * Closes the spinner before any follow-up dialog opens, then offers the update or, in dialog
     * mode only, reports that the app is current.
     */
    private void onFinishCheck(int newVersionCode, final String url, final boolean isForceUpdate) {
        dismissProgressDialog();
        if (haveNewVersion(newVersionCode))
            showUpdateDialog(url, isForceUpdate);
        else if (mIsShowDialog)
            showNotUpdateDialog();
    }

    /**
     * 检查是否有新版本
     */
    private boolean haveNewVersion(int newVersionCode) {
        // Stays 0 if the package lookup throws, so any positive server version then counts as
        // newer.
        int versionCode = 0;
        try {
            versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The server code must be strictly greater: installed 12 against server 12 gives false,
        // against 13 gives true.
        return versionCode < newVersionCode;
    }

    private void showNotUpdateDialog() {
        new AlertDialog
                .Builder(mContext)
                .setMessage(mContext.getResources().getString(R.string.update_latest_version))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Order matters: buttons must be added before show, while getButton only returns the button
     * views after show, so the click listeners are attached last.
     */
    private void showUpdateDialog(final String url, final boolean isForceUpdate) {
        initUpdateDialog(isForceUpdate);
        setUpdateDialogTouchCancelable(isForceUpdate);
        setDialogPositionButtonByFlavor(url);
        showUpdateDialog();
        setDialogButtonClickListener(isForceUpdate);
    }

    /**
     * A forced update replaces the default message with the update_tip template filled with the
     * forced-update text, rendered as HTML. Negative and neutral buttons get null listeners here
     * because their handlers are set on the button views after showing.
     */
    private void initUpdateDialog(boolean isForce) {
        String text = mContext.getResources().getString(R.string.update_find_version);
        if (isForce) {
            text = String.format(
                    mContext.getResources().getString(R.string.update_tip),
                    mContext.getString(R.string.forced_to_update));
        }
        mUpdateDialog = new AlertDialog
                .Builder(mContext)
                .setTitle(mContext.getString(R.string.tip))
                .setMessage(ConvertUtil.textFromHtml(text))
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton(R.string.app_store_update, null)
                .create();
    }

    private void setUpdateDialogTouchCancelable(boolean isForce) {
        // A forced dialog ignores both back and outside touches; an optional one only ignores
        // outside touches and can still be closed with back.
        if (isForce) {
            mUpdateDialog.setCancelable(false);
        } else {
            mUpdateDialog.setCanceledOnTouchOutside(false);
        }
    }

    private void setDialogPositionButtonByFlavor(final String url) {
        // When taken, adds the positive button that starts the in-app download through
        // UpdateService; it has to exist before the dialog is shown.
        if (!PRODUCT_FLAVOR_USER_GOOGLE.equals(PRODUCT_FLAVOR_USER_GOOGLE)) {
            mUpdateDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.update), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDownload(url);
                }
            });
        }
    }

    private void showUpdateDialog() {
        mUpdateDialog.show();
    }

    /**
     * Setting View listeners directly replaces the dialog's own button handling, so these buttons
     * no longer close the dialog by themselves; that is how a forced dialog survives Cancel, which
     * only shows a toast.
     */
    private void setDialogButtonClickListener(final boolean isForce) {
        mUpdateDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isForce) {
                    Toast.makeText(mContext, mContext.getString(R.string.install_force), Toast.LENGTH_LONG).show();
                } else {
                    mUpdateDialog.dismiss();
                }
            }
        });

        mUpdateDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadByAppMarket(isForce);
            }
        });
    }

    /**
     * The early returns still run finally; what keeps a forced dialog open is the isForce test
     * there, while an optional dialog is closed after any outcome.
     */
    private void downloadByAppMarket(boolean isForce) {
        try {
            jumpToMarket(getPackageName(), getDownloadMarket());
            if (isForce)return;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            exceptionHandle(isForce);
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure only shows a toast, without the web fallback.
            Toast.makeText(mContext, mContext.getString(R.string.install_app_store), Toast.LENGTH_LONG).show();
            if (isForce)return;
        } finally {
            if (!isForce)
                mUpdateDialog.dismiss();
        }
    }

    /**
     * Falls back to com.lanmevia.solarcloud if the package name is empty.
     */
    private String getPackageName() {
        String packageName = mContext.getPackageName();
        if (TextUtils.isEmpty(packageName))
            packageName = "com.lanmevia.solarcloud";
        return packageName;
    }

    /**
     * Gives the store package that jumpToMarket pins the intent to.
     */
    private String getDownloadMarket() {
        return PRODUCT_FLAVOR_USER_GOOGLE.equals(PRODUCT_FLAVOR_USER_GOOGLE) ? GOOGLE_PLAY_STORE
                : APPLICATION_OF_TREASURE;
    }

    /**
     * Opens the app's page in the given store app.
     *
     * @param pkgName name of app package
     * @param market  name of store package
     */
    private void jumpToMarket(String pkgName, String market) {
        // setPackage restricts the market URI to that one store app, so startActivity throws
        // ActivityNotFoundException when it is absent.
        Uri marketUri = Uri.parse("market://details?id=" + pkgName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        marketIntent.setPackage(market);

        // NEW_TASK lets the launch work even when mContext is not an Activity.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(marketIntent);
    }

    /**
     * Opens the store listing in a browser through a web URL; if that launch also fails, the toast
     * text depends on whether the update is forced.
     */
    private void exceptionHandle(boolean isForce) {
        if (PRODUCT_FLAVOR_USER_GOOGLE.equals(PRODUCT_FLAVOR_USER_GOOGLE)) {
            try {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + "com.lanmevia.solarcloud");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (Exception ignored) {
                showToast(mContext.getString(R.string.install_google_play_force), mContext.getString(R.string.install_google_play), isForce);
            }
        } else if (PRODUCT_FLAVOR_USER_CHINA.equals(PRODUCT_FLAVOR_USER_GOOGLE)) {
            try {
                Uri uri = Uri.parse("http://sj.qq.com/myapp/detail.htm?apkName=" + "com.lanmevia.solarcloud");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (Exception ignored) {
                showToast(mContext.getString(R.string.install_ying_yong_bao_force), mContext.getString(R.string.install_ying_yong_bao), isForce);
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.install_app_store), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike the one-argument showToast, this ignores mIsShowDialog, since it only runs after the
     * user pressed a dialog button.
     */
    private void showToast(String forceText, String toastText, boolean isForce) {
        if (isForce)
            Toast.makeText(mContext, forceText, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(mContext, toastText, Toast.LENGTH_LONG).show();
    }


    /**
     * Replaces mProgressDialog with a horizontal bar and starts the service download of url into
     * FILE_NAME; the listener's callbacks come from the service's worker thread, and the bar is
     * closed when the download ends, whatever the result.
     */
    private void startDownload(String url) {
        initProgress();
        UpdateService.startUpdateService(
                mContext,
                url,
                FILE_NAME,
                new UpdateService.OnProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                        mProgressDialog.setProgress(progress);
                    }

                    @Override
                    public void onSuccess(boolean isSuccess) {
                        //download finish
                        mProgressDialog.dismiss();
                    }
                });
    }

    private void initProgress() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Max 100 matches the percent values the service reports.
        mProgressDialog.setMax(100);
        mProgressDialog.setTitle(mContext.getResources().getString(R.string.update_progress));
        mProgressDialog.setCancelable(false);
        // The empty handler still lets the button close the dialog, as AlertDialog buttons do by
        // default, so the download goes on with only the notification showing progress;
        // setCancelable(false) above leaves this button as the only way out.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                mContext.getResources().getString(R.string.update_background),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        mProgressDialog.setProgress(0);
        mProgressDialog.show();
    }
}
