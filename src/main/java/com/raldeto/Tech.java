/*
 * Initializes the ActiveAndroid database layer once when the application process starts.
 */
package com.raldeto;

import android.app.Application;

import com.activeandroid.ActiveAndroid;

public class Tech extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }
}
