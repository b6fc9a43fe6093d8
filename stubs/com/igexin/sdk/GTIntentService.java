/*
 * Stand-in for the Getui push SDK (see PushManager): the service the app subclasses to receive its
 * client id, pass-through messages, notifications and command results. PushManager starts it with
 * one event per start; it hands the event to the matching callback on the main thread.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    static final String EXTRA_EVENT = "getui_event";
    static final String EXTRA_CID = "getui_cid";
    static final String EXTRA_TASK = "getui_task";
    static final String EXTRA_MESSAGE = "getui_message";
    static final String EXTRA_PAYLOAD = "getui_payload";
    static final String EXTRA_ACTION = "getui_action";
    static final String EXTRA_TIME = "getui_time";
    static final String EVENT_CID = "cid";
    static final String EVENT_TRANSMIT = "transmit";
    static final String EVENT_ARRIVED = "arrived";
    static final String EVENT_CLICKED = "clicked";
    static final String EVENT_FEEDBACK = "feedback";

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getStringExtra(EXTRA_EVENT) != null) {
            dispatch(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void dispatch(Intent intent) {
        String cid = intent.getStringExtra(EXTRA_CID);
        String task = intent.getStringExtra(EXTRA_TASK);
        String messageId = intent.getStringExtra(EXTRA_MESSAGE);
        switch (intent.getStringExtra(EXTRA_EVENT)) {
            case EVENT_CID:
                onReceiveServicePid(this, android.os.Process.myPid());
                onReceiveClientId(this, cid);
                // Fixed to true and sent only alongside the client id in this stub, unlike the
                // Getui SDK, which calls onReceiveOnlineState whenever its connection goes online
                // or offline, so false never arrives here.
                onReceiveOnlineState(this, true);
                break;
            case EVENT_TRANSMIT:
                onReceiveMessageData(this, new GTTransmitMessage(PushManager.APP_ID, task, messageId,
                        intent.getByteArrayExtra(EXTRA_PAYLOAD), getPackageName(), cid));
                break;
            case EVENT_ARRIVED:
                onNotificationMessageArrived(this, new GTNotificationMessage(messageId));
                break;
            case EVENT_CLICKED:
                onNotificationMessageClicked(this, new GTNotificationMessage(messageId));
                break;
            case EVENT_FEEDBACK:
                onReceiveCommandResult(this, new FeedbackCmdMessage(PushManager.APP_ID, task,
                        String.valueOf(intent.getIntExtra(EXTRA_ACTION, 0)), "ok",
                        intent.getLongExtra(EXTRA_TIME, 0), cid));
                break;
            default:
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
