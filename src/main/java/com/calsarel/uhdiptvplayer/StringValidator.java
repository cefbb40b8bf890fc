/*
 * Stateless static string checks built only on contains, length, trim and equals.
 */
package com.calsarel.uhdiptvplayer;

public class StringValidator {

    public static boolean isGmailAddress(String email) {
        return email.contains("@gmail.com")
                && !(email.contains("@hotmail.com") || email.contains("@outlook.com") || email.contains("@yahoo.com")
                || email.contains("@mail.com") || email.contains("@live.com") || email.contains("@yandex.com")
                || email.contains("@icloud.com"));
    }

    public static boolean isAtLeastSixChars(String str) {
        return str.length() >= 6;
    }

    public static boolean isAtLeastThreeChars(String str) {
        return str.length() >= 3;
    }

    public static boolean isAtLeastFifteenChars(String str) {
        return str.length() >= 15;
    }

    public static boolean isAtLeastTwoChars(String str) {
        return str.length() >= 2;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Also treats the literal text "null" as blank, which catches values made by String.valueOf on
     * a null reference, as App does for http.proxyHost.
     */
    public static boolean isNullOrBlank(String s) {
        return s == null || s.equals("null") || s.trim().isEmpty();
    }

    public static boolean isNullOrBlankOrNullText(String s) {
        return s == null || s.equals("null") || s.trim().isEmpty() || s.equals("");
    }

    public static boolean isNullBlankOrDefault(String s) {
        return s == null || s.equals("null") || s.trim().isEmpty() || s.equals("") || s.equals("default");
    }
}
