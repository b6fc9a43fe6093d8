/*
 * Validates login form input: usernames and passwords against fixed inclusive length bounds,
 * verification codes for non-emptiness, and lists for holding at least one element.
 */
package com.lanmevia.solarcloud.util;

import java.util.List;

public class CheckUtil {
    public static final int USERNAME_MIN_LENGTH = 2;
    public static final int USERNAME_MAX_LENGTH = 50;
    public static final int PASSWORD_MIN_LENGTH = 6;
    public static final int PASSWORD_MAX_LENGTH = 100;

    public static final int PARAMETERS_ERROR_DEFAULT_VALUE = -1;
    public static final int EMPTY_STRING = 0;

    /**
     * True only when the length lies in the inclusive range [minLength, maxLength]; for example, a
     * 6-character password passes, and a 5- or 101-character one fails.
     */
    private static boolean check(String string, int minLength, int maxLength){
        return !"".equals(string) && string.length() >= minLength &&
                string.length() <= maxLength;
    }

    public static boolean checkUserName(String username){
        return check(username, USERNAME_MIN_LENGTH, USERNAME_MAX_LENGTH);
    }

    public static boolean checkPassword(String password){
        return check(password, PASSWORD_MIN_LENGTH, PASSWORD_MAX_LENGTH);
    }

    public static boolean checkVerificationCode(String verificationCode){
        return !"".equals(verificationCode);
    }

    /**
     * Both a null list and an empty list yield false.
     */
    public static boolean checkListNotNull(List<?> list){
        return list != null && list.size() > 0;
    }

}
