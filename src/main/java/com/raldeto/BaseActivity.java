package com.raldeto;

import android.support.v7.app.AppCompatActivity;

/**
 * The AppCompatActivity that HomePage, Register and NotificationDetails share.
 */
public class BaseActivity extends AppCompatActivity {
}
