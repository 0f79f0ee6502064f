/*
 * Gson shape of a registration reply: a message string and an integer success code.
 */
package com.raldeto.models;

public class RegisterResult {
    public String message;
    public int success;
}
