/*
 * Receives callbacks from the push SDK and passes them on. Pass-through payloads and the client id
 * are wrapped in an android.os.Message and handed to AppContext.sendMessage, with what 0 for
 * payload text and 1 for the client id. When a notification arrives, the static message counter
 * goes up, is passed to setHwBadgeNum as the badge number, and an arrive intent is broadcast. A
 * click resets the counter and broadcasts a different intent. Command results for tag setting and
 * feedback are only turned into log lines.
 */
package com.lanmevia.solarcloud.application.service;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lanmevia.solarcloud.AppContext;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.orhanobut.logger.Logger;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class DemoIntentService extends GTIntentService {

    private static final String TAG = "GetuiSdkDemo";
    /**
     * Static, so the suffix count carries across service instances in the same process; it only
     * advances for the exact test payload.
     */
    private static int cnt = 0;
    private String clickMessageId;
    /**
     * Number of notifications that arrived since the last click: raised in
     * onNotificationMessageArrived, reset to 0 in onNotificationMessageClicked, and used as the
     * badge count.
     */
    public static int message =0;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG, "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();
        Logger.i("推送消息被点击了:333333333");
        // Reports the message back to the push service with action id 90001; the boolean result is
        // only logged, and processing continues either way.
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        Log.d(TAG, "call sendFeedbackMessage = " + (result ? "success" : "failed"));
        Log.d(TAG, "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = "
                + messageid + "\npkg = " + pkg + "\ncid = " + cid);
        if (payload == null) {
            Log.e(TAG, "receiver payload = null");
        } else {
            // Decoded with the platform default charset.
            String data = new String(payload);
            Log.d(TAG, "receiver payload = " + data);
            // Only the exact test text gets a counter suffix: the first such message becomes
            // text-0, the next text-1.
            if (data.equals("收到一条透传测试消息")) {
                data = data + "-" + cnt;
                cnt++;
            }
            sendMessage(data, 0);

        }
        Log.d(TAG,
                "----------------------------------------------------------------------------------------------");
    }

    @Override
    public void onReceiveClientId(Context context, String cid) {
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + cid);

        sendMessage(cid, 1);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);

        int action = cmdMessage.getAction();

        // The cast relies on the action code: 10009 carries a SetTagCmdMessage and 10006 a
        // FeedbackCmdMessage; any other action is only logged above.
        if (action == 10009) {
            setTagResult((SetTagCmdMessage) cmdMessage);
        } else if ((action == 10006)) {
            feedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        String text = "设置标签失败, 未知异常";
        // The code string must parse as an int, or Integer.valueOf throws; codes not listed, such
        // as 20007, keep the initial unknown-error text.
        switch (Integer.valueOf(code)) {
            case 0:
                text = "设置标签成功";
                break;

            case 20001:
                text = "设置标签失败, tag数量过大, 最大不能超过200个";
                break;

            case 20002:
                text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
                break;

            case 20003:
                text = "设置标签失败, 标签重复";
                break;

            case 20004:
                text = "设置标签失败, 服务未初始化成功";
                break;

            case 20005:
                text = "设置标签失败, 未知异常";
                break;

            case 20006:
                text = "设置标签失败, tag 为空";
                break;

            case 20008:
                text = "还未登陆成功";
                break;

            case 20009:
                text = "该应用已经在黑名单中,请联系售后支持!";
                break;

            case 20010:
                text = "已存 tag 超过限制";
                break;

            default:
                break;
        }

        Log.d(TAG, "settag result sn = " + sn + ", code = " + code + ", text = " + text);
    }

    private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        Log.d(TAG, "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = "
                + actionid + "\nresult = " + result + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }

    /**
     * Takes a pooled Message, tags it with what (0 for payload, 1 for client id) and carries the
     * string in obj.
     */
    private void sendMessage(String data, int what) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = data;
        AppContext.sendMessage(msg);
    }



    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {

        clickMessageId = msg.getMessageId();
        Logger.i("推送消息被点击了:"+clickMessageId);
        message = 0;
        // Sent as a global broadcast only, unlike the arrival intent below.
        Intent intent =new Intent("com.lanmevia.solarcloud.getui");
        sendBroadcast(intent);


    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        // Three arrivals without a click give a badge of 3; the next click sets it back to 0.
        message++;
        Logger.i("推送消息到达了:");
        PushManager.getInstance().setHwBadgeNum(getApplicationContext(),message);
        Intent intent =new Intent("com.lanmevia.solarcloud.getui.arrive");
        // The same intent goes out twice: once to in-process receivers through
        // LocalBroadcastManager, once as a global broadcast.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        sendBroadcast(intent);
    }

}
