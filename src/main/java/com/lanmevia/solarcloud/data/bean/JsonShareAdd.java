/*
 * Plain holder pairing a user and station with a group id and name.
 */
package com.lanmevia.solarcloud.data.bean;

public class JsonShareAdd {

    public String userName;

    public String stationName;

    public int stationId;

    public int groupId;

    public String groupName;

}
