/*
 * Returns true only for non-null strings that are not empty after trim().
 */
package com.raldeto.utils;

public class StringConditions {

    public static boolean notEmpty(String message) {
        return message != null && !message.trim().isEmpty();
    }


}
