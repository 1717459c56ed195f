/*
 * Regex checks for mobile numbers, passwords and identity numbers. A null input fails every check.
 */
package com.sytanix.tejianyuan.utils;

public class Validator {

    public static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /** 8到20位 数字加字母组合 */
    public static boolean isPassWord(String password) {
        // The lookaheads require at least one digit and one letter, and any other character fails
        // the match.
        return password != null && password.matches("^(?=.*\\d)(?=.*[A-Za-z])[0-9A-Za-z]{8,20}$");
    }

    public static boolean isIDCard(String idCard) {
        return idCard != null && idCard.matches("^(\\d{15}|\\d{17}[\\dXx])$");
    }
}
