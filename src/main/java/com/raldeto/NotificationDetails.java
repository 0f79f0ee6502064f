/*
 * Shows one notification passed as a parcelable "notification" extra, marks it read, and lets the
 * user share its title. Marking it read updates every NotificationModel row with the same title. A
 * "NOW" broadcast with message "notification" is then sent both system-wide and through
 * LocalBroadcastManager, so HomePage's local receiver recounts its unread badge. Without the
 * extra, a toast reports an error and the activity finishes.
 */
package com.raldeto;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Update;
import com.raldeto.models.NotificationModel;

/**
 * التفاصيل الكاملة للإشعار
 */
public class NotificationDetails extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_details);
        final FloatingActionButton share = findViewById(R.id.share);
        int white = ContextCompat.getColor(this, R.color.white);
        // SRC_IN keeps the icon's shape and paints all its visible pixels white.
        share.getDrawable().setColorFilter(white, PorterDuff.Mode.SRC_IN);
        final NotificationModel notificationModel = getIntent().getParcelableExtra("notification");
        TextView title = findViewById(R.id.notification_title);
        TextView details = findViewById(R.id.long_text);
        if (notificationModel != null) {
            title.setText(notificationModel.title);
            details.setText(notificationModel.body);
            // Rows are matched by title, not by an id, so several notifications sharing one title
            // all become read at once.
            new Update(NotificationModel.class).set("isRead = 1").where("title = ?", notificationModel.title).execute();
            Intent in = new Intent();
            in.putExtra("message", "notification");
            in.setAction("NOW");
            sendBroadcast(in);
            // HomePage registers its receiver only with LocalBroadcastManager, so this local send
            // is the one that updates its badge.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(in);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            finish();
        }
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assert notificationModel != null;
                shareIntent(notificationModel.title);
            }
        });
    }

    // مشاركة المحتوى
    private void shareIntent(String title) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, title);
        // Only the title is shared, not the body, through the system chooser labelled "Share".
        startActivity(Intent.createChooser(sharingIntent, "Share"));
    }
}
