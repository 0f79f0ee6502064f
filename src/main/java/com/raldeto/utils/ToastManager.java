package com.raldeto.utils;

/**
 * Toast Manager Interface!
 *
 * Shows a toast with the given message.
 */

public interface ToastManager {

    void showToast(String message);

}
