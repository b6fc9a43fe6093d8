/*
 * Gson model of a personal info reply: data carries one person's id, email, mobile, login name and
 * nick name, plus two verification flags.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 个人信息
 */
public class JsonPersonInfo extends JsonBase {

    @SerializedName("data")
    public Person data;

    public static class Person {

        @SerializedName("id")
        public String id;

        @SerializedName("email")
        public String email;

        @SerializedName("mobile")
        public String mobile;
        //邮箱是否已验证
        @SerializedName("emailValidated")
        public String emailValidated;
        //手机是否已验证
        @SerializedName("mobileValidated")
        public String mobileValidated;
        //登录名
        @SerializedName("loginName")
        public String loginName;
        //昵称
        @SerializedName("nickName")
        public String nickName;

    }
}
