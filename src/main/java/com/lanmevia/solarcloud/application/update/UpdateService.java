/*
 * Downloads an APK in a background IntentService into the app's external files directory, reports
 * progress to a static listener and a status-bar notification, then launches the system installer.
 * startUpdateService stores the listener in a static field and starts the service with the URL and
 * file name as extras. onHandleIntent runs on the worker thread and calls downloadApp, which
 * creates the notification, streams the file, reports onSuccess, then installs or posts a failure
 * notice. The listener is cleared after each download and again when the service is destroyed.
 */
package com.lanmevia.solarcloud.application.update;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.lanmevia.solarcloud.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends IntentService {
    private static final String TAG = UpdateService.class.getSimpleName();
    private static final String ACTION_UPDATE = "com.lanmevia.solarcloud.service.action.update";
    private static final String EXTRA_URL = "com.lanmevia.solarcloud.service.extra.url";
    private static final String EXTRA_FILE_NAME = "com.lanmevia.solarcloud.service.extra.fileName";
    /**
     * Static because the caller sets it before any service instance exists; queued downloads share
     * it, so a later start replaces the listener of one still running.
     */
    private static OnProgressListener sProgressListener;
    private NotificationManager mNotificationManager;
    /**
     * One fixed id, so each notify call updates the same status-bar entry instead of adding new
     * ones.
     */
    private static final int NOTIFICATION_ID = 4421;
    /**
     * Created in initNotification and reused by every later notification update of the same
     * download.
     */
    private NotificationCompat.Builder builder;

    public UpdateService() {
        // The name is given to the IntentService worker thread.
        super(TAG);
    }

    /**
     * The listener must be stored before startService, since the download reads it only through
     * the static field.
     */
    public static void startUpdateService(Context context, String httpUrl, String fileName, OnProgressListener listener) {
        sProgressListener = listener;
        Intent intent = new Intent(context, UpdateService.class);
        intent.setAction(ACTION_UPDATE);
        intent.putExtra(EXTRA_URL, httpUrl);
        intent.putExtra(EXTRA_FILE_NAME, fileName);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand: ");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time; intents with another action
     * are ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPDATE.equals(action)) {
                final String url = intent.getStringExtra(EXTRA_URL);
                final String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
                downloadApp(url, fileName);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops the static reference so the caller's listener is not held after the service stops.
        if (sProgressListener != null)
            sProgressListener = null;
        super.onDestroy();
    }

    private void downloadApp(String url, String fileName) {
        // The builder and manager must exist before startDownLoad, which calls updateNotification
        // inside its read loop.
        initNotification();
        final boolean isSuccess = startDownLoad(url, fileName);
        // onSuccess fires before installing, so the caller's progress bar closes whether or not
        // the download completed.
        if (sProgressListener != null) {
            sProgressListener.onSuccess(isSuccess);
        }

        if (isSuccess) {
            inStallApk(fileName);
        } else {
            downloadFailed();
        }
        sProgressListener = null;
    }

    /**
     * Reuses the builder, so the failure notice replaces the progress notification under the same
     * id.
     */
    private void downloadFailed() {
        builder.setContentTitle(getString(R.string.download_failed));
        builder.setContentText(getString(R.string.download_app_failed));
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private void installApk(String fileName) {
        // get the Uri for the file to install
        File file = new File(getExternalFilesDir(null), fileName);

        // if it does not exist, just return
        if (!file.exists()) {
            Toast.makeText(getApplicationContext(), R.string.file_exist_can_not_install, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent i = new Intent();
        // set the action to view
        i.setAction("android.intent.action.INSTALL_PACKAGE");
        // set the uri and its MIME type
        i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // set the flag
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, i, 0);

        // update progress in status bar
        builder.setContentTitle(getString(R.string.finish_download));
        builder.setProgress(100, 100, false);
        builder.setContentText(getString(R.string.complete_have_download));
        builder.setContentIntent(mPendingIntent);
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());

        // Vibrates the device for 100 milliseconds
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(100);

        startActivity(i);
    }

    /**
     * download successfully and install
     * @param fileName
     */
    private void inStallApk(String fileName) {
        // get the Uri for the file to install
        File file = new File(getExternalFilesDir(null), fileName);
        // From Android N on, a plain file URI cannot be handed to another app, so the file is
        // shared through FileProvider with a temporary read grant.
        Intent install = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.v(TAG, "7.0以上，正在安装apk...");
            // The authority must match a FileProvider declared in the manifest, with a path
            // covering the external files directory.
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.lanmevia.solarcloud.fileprovider", file);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 给目标应用一个临时授权
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            Log.v(TAG, "7.0以下，正在安装apk...");
            // set the action to view
            install.setAction("android.intent.action.INSTALL_PACKAGE");
            // set the uri and its MIME type
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // set the flag
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Attached to the finished notification so tapping it reopens the installer after the
        // direct launch below is dismissed.
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, install, 0);

        // update progress in status bar
        builder.setContentTitle(getString(R.string.finish_download));
        builder.setProgress(100, 100, false);
        builder.setContentText(getString(R.string.complete_have_download));
        builder.setContentIntent(mPendingIntent);
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());

        // Vibrates the device for 100 milliseconds
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(100);

        startActivity(install);
    }

    private void initNotification() {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Determinate bar at 0 of 100; auto-cancel removes the notification once it is tapped.
        builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setProgress(100, 0, false);
        builder.setNumber(0);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.logo);
        builder.setTicker(getString(R.string.download_latest_app));
        builder.setContentTitle(getString(R.string.download_app));
        builder.setContentText(getString(R.string.wait_download_app));
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private void updateNotification(int percent) {
        // For 42 the text is have_downloaded, then 42, then percent_unit.
        builder.setContentText(getString(R.string.have_downloaded) + percent + getString(R.string.percent_unit));
        builder.setProgress(100, percent, false);
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Returns true only if at least Content-Length bytes arrived; any exception returns false
     * after the streams are closed.
     */
    private boolean startDownLoad(String httpUrl, String fileName) {
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection con = null;

        try {
            URL url = new URL(httpUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(8 * 1000);
            con.connect();
            // getContentLength returns -1 when the server sends no length; then the first read
            // already sets isSuccess and the reported percent is negative.
            long length = con.getContentLength();
            is = con.getInputStream();

            // The same location inStallApk reads from; FileOutputStream truncates any earlier file
            // of that name.
            File file = new File(getApplicationContext().getExternalFilesDir(null), fileName);
            fos = new FileOutputStream(file);
            long totalSize = 0;
            int count = 0;
            byte[] tempBytes = new byte[1024];
            boolean isSuccess = false;
            int offset;
            // 循环读取
            while ((offset = is.read(tempBytes)) != -1) {
                fos.write(tempBytes, 0, offset);
                totalSize += offset;
                // 当percent大于之前的percent时执行
                if (count == 0 || (int) (totalSize * 100 / length) - 1 > count) {
                    count += 1;
                    // The notification is updated only while a listener is set, together with the
                    // listener call.
                    if (sProgressListener != null) {
                        // Float division keeps the fraction before scaling: 5120 of 10240 gives
                        // 50.
                        int percent = (int) ((float) totalSize / length * 100);
                        sProgressListener.onProgress(percent);
                        updateNotification(percent);
                    }
                }
                // Marks success once the byte count reaches the advertised length; a stream ending
                // short, such as 5000 of 10240 bytes, leaves it false.
                if (totalSize >= length) isSuccess = true;
            }
            fos.flush();

            return isSuccess;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Both callbacks are called on the service's worker thread; onProgress gets whole percents,
     * and onSuccess is called once per download with its result.
     */
    public interface OnProgressListener {
        void onProgress(int progress);

        void onSuccess(boolean isSuccess);
    }
}
