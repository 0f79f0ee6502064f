package com.raldeto.utils;

/**
 * Error handling abstraction.
 * <p>
 * Implemented by the top layers (activities/fragments/...) to handle error messages.
 */

public interface ErrorHandling {


    /**
     * Handles the given error message.
     */
    void handleError(String message);
}
