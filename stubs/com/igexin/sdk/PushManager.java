/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: there is no push
 * cloud here. initialize gives this install a client id (kept in its own preferences), and the
 * registered GTIntentService receives it, then every push handed to deliverTransmit /
 * deliverNotification / clickNotification, and the receipt of each feedback, as the SDK would
 * deliver them: by starting that service.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    static final String APP_ID = "standin";
    private static final PushManager INSTANCE = new PushManager();

    private Context mContext;
    private String mClientId;
    private Class<?> mIntentService;
    private int mBadgeNum;
    private int mTaskSeq;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<?> pushService) {
        mContext = context.getApplicationContext();
        SharedPreferences sp = mContext.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
        mClientId = sp.getString("cid", null);
        if (mClientId == null) {
            mClientId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("cid", mClientId).apply();
        }
        if (mIntentService != null) {
            send(build(GTIntentService.EVENT_CID, null));
        }
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        mIntentService = service;
        if (mClientId != null) {
            send(build(GTIntentService.EVENT_CID, null));
        }
    }

    public synchronized String getClientid(Context context) {
        return mClientId;
    }

    public synchronized boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        if (mClientId == null || taskid == null || messageid == null) {
            return false;
        }
        Intent intent = build(GTIntentService.EVENT_FEEDBACK, messageid);
        if (intent != null) {
            send(intent.putExtra(GTIntentService.EXTRA_TASK, taskid).putExtra(GTIntentService.EXTRA_ACTION, actionid));
        }
        return true;
    }

    public synchronized boolean setHwBadgeNum(Context context, int num) {
        mBadgeNum = num;
        return true;
    }

    /** The badge number last set (the launcher's badge). */
    public synchronized int getHwBadgeNum() {
        return mBadgeNum;
    }

    /** A pass-through message from the push cloud. */
    public synchronized void deliverTransmit(byte[] payload) {
        Intent intent = build(GTIntentService.EVENT_TRANSMIT, "msg" + (mTaskSeq + 1));
        if (intent != null) {
            send(intent.putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
        }
    }

    /** A notification shown by the push cloud. */
    public synchronized void deliverNotification(String messageId) {
        send(build(GTIntentService.EVENT_ARRIVED, messageId));
    }

    /** The user taps a notification. */
    public synchronized void clickNotification(String messageId) {
        send(build(GTIntentService.EVENT_CLICKED, messageId));
    }

    private Intent build(String event, String messageId) {
        if (mContext == null || mIntentService == null) {
            return null;
        }
        Intent intent = new Intent(mContext, mIntentService)
                .putExtra(GTIntentService.EXTRA_EVENT, event)
                .putExtra(GTIntentService.EXTRA_CID, mClientId)
                .putExtra(GTIntentService.EXTRA_MESSAGE, messageId)
                .putExtra(GTIntentService.EXTRA_TASK, "task" + (++mTaskSeq))
                .putExtra(GTIntentService.EXTRA_TIME, System.currentTimeMillis());
        return intent;
    }

    private void send(Intent intent) {
        if (intent != null) {
            mContext.startService(intent);
        }
    }
}
