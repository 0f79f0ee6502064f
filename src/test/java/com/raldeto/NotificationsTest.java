/*
 * Drives the notification flow end to end under Robolectric. Messages arriving through the
 * messaging service declared in the manifest are checked in the NotificationModel table, in the
 * NotificationManager shadow and in the local "NOW" broadcasts. HomePage's list, delete, clear-all
 * and open paths are then run against rows saved directly by store. setUp resets preferences and
 * collects every "NOW" broadcast into now, so counts in that list cover only the current test.
 * Screens are built with Robolectric controllers and given time through TestSupport.settle before
 * their rows are read, and the token test stops its WebService in finally.
 */
package com.raldeto;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.firebase.iid.FirebaseInstanceId;
import com.raldeto.local.Prefs;
import com.raldeto.models.NotificationModel;
import com.raldeto.services.NotificationReceived;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import webservice.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notifications: received through the Firebase stand-in, listed, deleted and opened in HomePage,
 * and the device token registered with the web-service replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class NotificationsTest {

    /**
     * Robolectric's application for the current test; every service lookup, broadcast and
     * preference read in this class goes through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** The local "NOW" broadcasts, the ones HomePage listens to. */
    private final List<Intent> now = new ArrayList<>();

    /**
     * Preferences are reset so the notification setting and token start from their defaults. The
     * receiver is registered before any test step runs, so no "NOW" broadcast sent during a test
     * is missed.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetPrefs();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents are kept in arrival order, so now.get(0) is the first broadcast of the
                // test.
                now.add(intent);
            }
        }, new IntentFilter("NOW"));
    }

    /**
     * With the notification setting off, only the JSON message of type "1" is stored, broadcast
     * and posted. After the setting is turned on, a type "2" message goes through the same way.
     */
    @Test
    public void receivedMessageIsStoredBroadcastAndPostedTypesOneAndSixEvenWithTheSettingOff() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A body that does not parse as JSON and a type "2" message sent while the setting is off
        // both leave no row, no posted notification and no broadcast.
        receive("not json");
        receive(message("Sports day", "2"));
        assertEquals(0, all().size());
        assertEquals(0, shadowOf(manager).size());
        assertTrue(now.isEmpty());

        // Type "1" is saved with the message's title, body and type, today's date as an ISO
        // string, and isRead "0".
        receive(message("Results", "1"));
        NotificationModel stored = all().get(0);
        assertEquals(Arrays.asList("Results", "body Results", "1", LocalDate.now().toString(), "0"),
                Arrays.asList(stored.title, stored.body, stored.type, stored.date, stored.isRead));
        assertEquals(1, now.size());
        // The broadcast's "message" extra names the notification list as its source.
        assertEquals("notification", now.get(0).getStringExtra("message"));
        // Every post uses the single NotificationReceived.notificationID, so a later message
        // replaces this one, as the last assertion of the test checks.
        Notification posted = shadowOf(manager).getNotification(NotificationReceived.notificationID);
        assertEquals("Results", String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("body Results", String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Tapping it opens HomePage on the notification list.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        // The tap intent carries notification="notification", the same extra that openList passes,
        // and HomePage reads it as a request to show the list.
        assertEquals("notification", open.getStringExtra("notification"));
        // settle(200) gives the list time to load before titles reads its rows.
        HomePage home = Robolectric.buildActivity(HomePage.class, open).setup().get();
        TestSupport.settle(200);
        assertEquals(Arrays.asList("Results"), titles(home));

        // Once the setting is on, the type "2" message that was dropped before is stored and
        // broadcast, which raises both counts to 2.
        Prefs.getInstance(app).setNotification(true);
        receive(message("Sports day", "2"));
        assertEquals(2, all().size());
        assertEquals(2, now.size());
        assertEquals("Sports day", String.valueOf(shadowOf(manager)
                .getNotification(NotificationReceived.notificationID).extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    /**
     * Rows come back newest first whatever their read state. The unread row has a white background
     * and the read one light grey, and the icon follows the type: "1" news, "2" sport, "5" job.
     */
    @Test
    public void listIsNewestFirstWithReadRowsGreyAndIconsByTypeOnOpenRefreshAndReturn() throws Exception {
        store("A", "1", "1");
        store("B", "2", "0");
        ActivityController<HomePage> controller = openList();
        HomePage home = controller.get();
        assertEquals(Arrays.asList("B", "A"), titles(home));
        assertEquals(Color.WHITE, ((ColorDrawable) row(home, 0).getBackground()).getColor());
        assertEquals(Color.LTGRAY, ((ColorDrawable) row(home, 1).getBackground()).getColor());
        assertEquals(R.drawable.sport, icon(row(home, 0)));
        assertEquals(R.drawable.news, icon(row(home, 1)));

        store("C", "5", "0");
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener, so
        // reflection is used to fire onRefresh the way a swipe gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.swipeContainer))).onRefresh();
        TestSupport.settle(200);
        assertEquals(Arrays.asList("C", "B", "A"), titles(home));
        assertEquals(R.drawable.job, icon(row(home, 0)));

        // Stored while the list is hidden; its type has no icon, so the row it reuses shows none.
        controller.pause().stop();
        store("D", "9", "0");
        // Going through stop and then restart and resume is the lifecycle path that reloads the
        // list; settle lets that reload finish.
        controller.restart().start().resume();
        TestSupport.settle(200);
        assertEquals(Arrays.asList("D", "C", "B", "A"), titles(home));
        assertEquals(0, icon(row(home, 0)));
    }

    /**
     * Three rows are stored, and two of them share the title A; the badge counts all three.
     */
    @Test
    public void deleteIconRemovesTheRowFromTableAndListAndUpdatesTheBadge() throws Exception {
        store("A", "1", "0");
        store("B", "2", "0");
        store("A", "3", "0");
        HomePage home = openList().get();
        TextView badge = home.findViewById(R.id.number_notifications);
        assertEquals("3", badge.getText().toString());

        // Only the row tapped goes, not the other one with its title.
        row(home, 0).findViewById(R.id.delete_notification).performClick();
        TestSupport.settle(200);
        assertEquals(Arrays.asList("B", "A"), titles(home));
        assertEquals(Arrays.asList("A1", "B2"), Arrays.asList(all().get(0).title + all().get(0).type, all().get(1).title + all().get(1).type));
        assertEquals("2", badge.getText().toString());
    }

    /**
     * Clear all goes through an AlertDialog. The negative button leaves the table, the adapter and
     * the badge untouched, and the positive button empties them and hides the badge.
     */
    @Test
    public void clearAllAsksFirstAndOnYesEmptiesTableListAndBadge() throws Exception {
        store("A", "1", "0");
        store("B", "2", "0");
        ActivityController<HomePage> controller = openList();
        HomePage home = controller.get();
        TextView badge = home.findViewById(R.id.number_notifications);

        answerClearAll(home, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, all().size());
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.ranker_list)).getAdapter().getItemCount());
        assertEquals("2", badge.getText().toString());

        answerClearAll(home, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, all().size());
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.ranker_list)).getAdapter().getItemCount());
        // With nothing left, the badge is GONE rather than showing "0".
        assertEquals(View.GONE, badge.getVisibility());
        // The emptied list still shows what comes in while it is hidden.
        controller.pause().stop();
        // This row is saved after the list was emptied and hidden, so showing it proves the list
        // reloads from the table on return.
        store("C", "1", "0");
        controller.restart().start().resume();
        TestSupport.settle(200);
        assertEquals(Arrays.asList("C"), titles(home));
    }

    /**
     * Each of the three areas of a row (layout_1, body and date) starts NotificationDetails. The
     * intent from the last click is kept and used to build the screen.
     */
    @Test
    public void openingOneShowsItMarksItReadBroadcastsAndSharesTheTitle() throws Exception {
        store("A", "1", "0");
        HomePage home = openList().get();
        Intent open = null;
        for (int area : new int[]{R.id.layout_1, R.id.body, R.id.date}) {
            row(home, 0).findViewById(area).performClick();
            open = shadowOf(home).getNextStartedActivity();
            assertEquals(NotificationDetails.class.getName(), open.getComponent().getClassName());
        }
        // Building the details screen marks the row read and sends one "NOW" broadcast. now holds
        // only that one entry, so opening the list and clicking the row sent none.
        NotificationDetails details = Robolectric.buildActivity(NotificationDetails.class, open).setup().get();
        TestSupport.settle(50);
        assertEquals("A", ((TextView) details.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("body A", ((TextView) details.findViewById(R.id.long_text)).getText().toString());
        assertEquals("1", all().get(0).isRead);
        assertEquals(1, now.size());

        // Share wraps an ACTION_SEND text/plain intent, whose text is only the title, inside a
        // chooser.
        details.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("A", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Built with no extras, NotificationDetails shows the error string as a toast and is already
     * finishing once setup returns.
     */
    @Test
    public void detailsWithoutANotificationShowTheErrorAndFinish() {
        NotificationDetails details = Robolectric.buildActivity(NotificationDetails.class).setup().get();
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertTrue(details.isFinishing());
    }

    /**
     * The token service is found through the manifest by its INSTANCE_ID_EVENT action. Prefs must
     * hold the token that FirebaseInstanceId reports, and the server must record exactly one
     * registration with gcmregid, ver and institute.
     */
    @Test
    public void tokenRefreshStoresTheTokenAndRegistersItWithVersionAndInstitute() throws Exception {
        // The server listens on port 8765, the same port the other test classes use, and finally
        // stops it even when an assertion fails.
        WebService server = WebService.start(8765);
        try {
            startService(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
            String token = FirebaseInstanceId.getInstance().getToken();
            assertEquals(token, Prefs.getInstance(app).getToken());
            // Registration reaches the server asynchronously, so waitFor polls until the server
            // has recorded it.
            TestSupport.waitFor(() -> !server.tokens().isEmpty());
            Map<String, String> expected = new LinkedHashMap<>();
            expected.put("gcmregid", token);
            // ver is the app's versionName, read from its own package info.
            expected.put("ver", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
            expected.put("institute", app.getString(R.string.institute_id));
            assertEquals(Arrays.asList(expected), server.tokens());
        } finally {
            server.stop();
        }
    }

    /** Starts the service the manifest declares for the intent's action, as the system does. */
    private void startService(Intent intent) throws Exception {
        // setPackage limits the query to this app. get(0) takes the first match, so the call
        // throws if the manifest declares no service for the action.
        String name = app.getPackageManager().queryIntentServices(intent.setPackage(app.getPackageName()), 0)
                .get(0).serviceInfo.name;
        // The service is created and given one start command with startId 1, then settle lets any
        // work it posted run.
        Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1);
        TestSupport.settle(50);
    }

    private void receive(String m) throws Exception {
        // The raw text goes in the "m" extra of a MESSAGING_EVENT intent, whether or not it is
        // valid JSON.
        startService(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("m", m));
    }

    private static String message(String title, String type) throws Exception {
        // The body is always "body " plus the title, and the assertions on stored rows and posted
        // text rely on that.
        return new JSONObject().put("title", title).put("body", "body " + title).put("type", type).toString();
    }

    private static void store(String title, String type, String isRead) {
        // Rows are saved directly with a fixed date, so no service runs and nothing is broadcast
        // or posted.
        new NotificationModel(title, type, "body " + title, "2024-05-01", isRead).save();
    }

    private static List<NotificationModel> all() {
        // Rows are returned in the table's default order, which the delete test reads as insertion
        // order.
        return new Select().from(NotificationModel.class).execute();
    }

    private ActivityController<HomePage> openList() throws Exception {
        // The notification extra makes HomePage open on the list; setup runs the activity through
        // create, start and resume.
        ActivityController<HomePage> controller = Robolectric.buildActivity(HomePage.class,
                new Intent(app, HomePage.class).putExtra("notification", "notification")).setup();
        TestSupport.settle(200);
        return controller;
    }

    private static View row(Activity activity, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out. The
        // class's h1000dp qualifier makes the screen tall enough for every row these tests store
        // to be bound.
        return ((RecyclerView) activity.findViewById(R.id.ranker_list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> titles(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.ranker_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(activity, i).findViewById(R.id.notification_title)).getText().toString());
        }
        return titles;
    }

    private static int icon(View row) {
        Drawable drawable = ((ImageView) row.findViewById(R.id.notification_icon)).getDrawable();
        // Gives the resource id the drawable was created from, or 0 when the ImageView has no
        // drawable, so rows can be compared with R.drawable ids.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    private static void answerClearAll(Activity activity, int button) throws Exception {
        // The dialog is the newest one Robolectric recorded after the clear_all click; settle(50)
        // gives it time to show before its button is pressed.
        activity.findViewById(R.id.clear_all).performClick();
        TestSupport.settle(50);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestSupport.settle(200);
    }
}
