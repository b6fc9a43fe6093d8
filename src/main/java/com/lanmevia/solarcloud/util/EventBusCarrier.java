/*
 * Mutable holder that pairs an event type string and an area code with an untyped payload;
 * receivers must cast getObject() back to whatever type the sender stored.
 */
package com.lanmevia.solarcloud.util;

public class EventBusCarrier {
    private String eventType;
    private String areaCode;
    private Object object;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
