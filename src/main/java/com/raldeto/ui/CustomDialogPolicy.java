/*
 * Shows a title-less dialog built from the custom_dialog_policy layout, whose close view runs the
 * listener supplied by the caller. The dialog never dismisses itself here, so that listener
 * decides what closing does.
 */
package com.raldeto.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.raldeto.R;

public class CustomDialogPolicy extends Dialog {

    private View.OnClickListener onClickListener;

    public CustomDialogPolicy(Activity a, View.OnClickListener onClickListener) {
        super(a);
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_policy);
        TextView close = findViewById(R.id.close);
        close.setOnClickListener(onClickListener);
    }
}
