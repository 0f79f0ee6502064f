/*
 * Builds a title-less dialog that lists courses. Each Course becomes one inflated child_major row
 * showing its name. Inside that row's sub_major container goes one centred child_sub_major entry
 * per string in the course's names list. Each finished row is then appended to the child
 * container. All rows are built in onCreate from the list given to the constructor.
 */
package com.raldeto.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldeto.R;
import com.raldeto.models.Course;

import java.util.List;

public class CustomDialog extends Dialog {
    private List<Course> courses;
    /**
     * The activity supplies the LayoutInflater used for every row and entry.
     */
    private Activity activity;

    public CustomDialog(Activity activity, List<Course> courses) {
        super(activity);
        this.courses = courses;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        LinearLayout child = findViewById(R.id.child);
        int size = courses.size();
        for (int i = 0; i < size; i++) {
            // With a null parent, the layout_ attributes on the row's root are ignored and addView
            // supplies default params.
            View childe = activity.getLayoutInflater().inflate(R.layout.child_major, null);
            LinearLayout subMajor = childe.findViewById(R.id.sub_major);
            TextView title = childe.findViewById(R.id.title);
            title.setText(courses.get(i).name);

            // An empty names list leaves the course row with only its title.
            for (int j = 0; j < courses.get(i).names.size(); j++) {
                View childSub = activity.getLayoutInflater().inflate(R.layout.child_sub_major, null);
                TextView name = childSub.findViewById(R.id.name);
                name.setText(courses.get(i).names.get(j));
                name.setGravity(Gravity.CENTER);
                subMajor.addView(childSub);
            }

            child.addView(childe);
        }
    }
}
