package com.raldeto.utils;

/**
 * Ui Progress Abstraction!
 * <p>
 * Shows and hides a progress indicator.
 */

public interface UiProgress {

    void showProgress();

    void hideProgress();

}
