/* Stand-in for the Getui push SDK (see com.igexin.sdk.PushManager): a notification message. */
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private final String messageId;

    public GTNotificationMessage(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }
}
