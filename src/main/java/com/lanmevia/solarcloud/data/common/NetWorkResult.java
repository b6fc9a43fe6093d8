/*
 * Status codes carried by network replies, grouped by range. -1 marks a parse failure, 0 success,
 * and 1 a request accepted whose result comes later. 10000 is a system error, the 2xxxx codes
 * cover request and input problems (21000 not logged in, 22000 an expired link), and the 3xxxx
 * codes cover permission and data problems. ResponseCode lists every constant for the IntDef lint
 * check, and its SOURCE retention means it has no effect at run time.
 */
package com.lanmevia.solarcloud.data.common;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NetWorkResult {
    // error code of network response
    public static final int NULL_ERROR = -1;          // 解析出错
    public static final int OK = 0;                  // 请求正常
    public static final int WAITING = 1;             // 请求正常，结果稍后返回
    public static final int SYSTEM_ERROR = 10000;       // 系统错误
    public static final int ILLEGAL_REQUEST = 20000;       // 非法请求
    public static final int INVALID_NAME_OF_PASSWORD = 20001;       // 无效的用户名或密码
    public static final int INVALID_VERIFY_CODE = 20002;       // 无效的验证码
    public static final int INVALID_LENGTH = 20003;       // 长度无效
    public static final int DIFFERENT_INPUT = 20004;       // 两次输入不一致
    public static final int INVALID_PASSWORD = 20005;       // 密码格式无效
    public static final int INVALID_FORMAT = 20006;       // 格式无效
    public static final int NOT_LOGIN = 21000;       // 没有登录
    public static final int NO_AUTHORITY = 30000;       // 没有权限
    public static final int NO_HIS_CHILD = 30001;       // 不存在此子项
    public static final int UNAVAILABLE = 30002;       // 无法获取
    public static final int INVALID_DATA = 30003;       // 数据无效
    public static final int NAME_OCCUPIED = 30004;       // 名称被占用
    public static final int SEND_FAILED = 30005;       // 发送失败
    public static final int SAVE_FAILED = 30006;       // 保存失败
    public static final int BE_OCCUPIED = 30007;       // 已被占用
    public static final int UNVERIFIED = 30008;       // 未验证
    public static final int INVALID_LINK = 22000;       // 失效链接
    /**
     * A new code must also be added to this list, or lint flags it when it is assigned to a value
     * annotated with ResponseCode.
     */
    @IntDef({NULL_ERROR, OK, WAITING ,SYSTEM_ERROR, ILLEGAL_REQUEST, INVALID_NAME_OF_PASSWORD,
            INVALID_VERIFY_CODE, INVALID_LENGTH, DIFFERENT_INPUT, INVALID_PASSWORD, INVALID_FORMAT,
            NOT_LOGIN, NO_AUTHORITY, NO_HIS_CHILD, UNAVAILABLE, INVALID_DATA, NAME_OCCUPIED,
            SEND_FAILED,SAVE_FAILED , BE_OCCUPIED, UNVERIFIED,INVALID_LINK})

    @Retention(RetentionPolicy.SOURCE)
    public @interface ResponseCode {
    }
}
