/*
 * Robolectric tests that launch HomePage through the manifest's launcher intent, against a
 * WebService replacement. The server is started on port 8765 before each test and stopped after,
 * and Prefs are reset first. Expected values come from entry "53" of the data.json bundled with
 * WebService, so the assertions follow that data. choose picks a drawer entry and idles the main
 * looper, so the fragment transaction and posted callbacks have run before frame reads R.id.frame.
 */
package com.raldeto;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldeto.fragments.AboutCollege;
import com.raldeto.fragments.Administration;
import com.raldeto.fragments.EducationSystem;
import com.raldeto.fragments.Enroll;
import com.raldeto.fragments.InstrctorsFragment;
import com.raldeto.fragments.Majors;
import com.raldeto.fragments.NotificationFragment;
import com.raldeto.fragments.OfficialWeb;
import com.raldeto.fragments.StudentFile;
import com.raldeto.fragments.StudentGrades;
import com.raldeto.fragments.TabFragment;
import com.raldeto.fragments.TopRankers;
import com.raldeto.local.Prefs;
import com.raldeto.services.NotificationReceived;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import webservice.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * HomePage launched as the launcher does, on the web-service replacement's data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Parsed once per test instance from the class's resource. Fields under "info", "ticker" and
     * "students" supply the expected texts.
     */
    private final JsonObject institute = JsonParser.parseReader(new InputStreamReader(
            WebService.class.getResourceAsStream("/webservice/data.json"), StandardCharsets.UTF_8))
            .getAsJsonObject().getAsJsonObject("53");
    private final String name = institute.getAsJsonObject("info").get("ArName").getAsString();
    private WebService server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetPrefs();
        // The port is fixed. tearDown stops the server so the next test can start one again.
        server = WebService.start(8765);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startShowsTheInstituteThenShowsItFromTheCacheWithTheServerDown() throws Exception {
        // The launch that gets checked is the second one; the first runs against the freshly reset
        // Prefs.
        start();
        HomePage a = start();
        JsonObject info = institute.getAsJsonObject("info");
        assertEquals(name, text(a, R.id.college_name));
        // Waits until the icon has turned into a circular bitmap, which happens only after
        // Picasso's load and crop.
        TestSupport.waitFor(() -> round(a.findViewById(R.id.college_icon)));
        // Prefs were reset, so there are no unread notifications and no badge.
        assertEquals(View.GONE, a.findViewById(R.id.number_notifications).getVisibility());
        assertEquals(info.get("ArDescription").getAsString(), text(a, R.id.description));
        assertSlider(a);
        assertTrue(ticker(a).contains(institute.getAsJsonObject("ticker").get("Ticker").getAsString()));
        // The coordinates are stored from the reply and compared to within 1e-4.
        assertEquals(33.3128, Prefs.getInstance(app).getLat(), 1e-4);
        assertEquals(44.3615, Prefs.getInstance(app).getLng(), 1e-4);
        // A guest's drawer header shows the institute.
        View header = ((NavigationView) a.findViewById(R.id.navigation)).getHeaderView(0);
        assertEquals(name, text(header, R.id.student_name));
        TestSupport.waitFor(() -> round(header.findViewById(R.id.profile_pic)));

        server.stop();
        // With the server down and English chosen, the relaunch must report no connection and
        // still show the earlier data.
        Prefs.getInstance(app).setLang("en");
        HomePage b = launch(main()).get();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.internet_connection), ShadowToast.getTextOfLatestToast());
        // The college name stays the ArName text, while the description switches to EnDescription.
        assertEquals(name, text(b, R.id.college_name));
        assertEquals(info.get("EnDescription").getAsString(), text(b, R.id.description));
        assertSlider(b);
    }

    @Test
    public void studentLoggedInThroughRegisterSeesNameAndPictureAndTheirSections() throws Exception {
        // The first student in the data supplies the UserID and passcode typed into Register.
        JsonObject student = institute.getAsJsonArray("students").get(0).getAsJsonObject();
        HomePage a = launch(main()).get();
        // As a guest, choosing the report card starts Register. started(a) takes that very intent
        // to build it.
        choose(a, R.id.report_card);
        ActivityController<Register> register = Robolectric.buildActivity(Register.class, started(a)).setup();
        ((TextView) register.get().findViewById(R.id.number)).setText(student.get("UserID").getAsString());
        ((TextView) register.get().findViewById(R.id.code)).setText(student.get("passcode").getAsString());
        register.get().findViewById(R.id.register).performClick();
        // Login is asynchronous, so the test waits for the flag before going on.
        TestSupport.waitFor(() -> Prefs.getInstance(app).getLogin());

        // HomePage is built from the intent Register started, the way the user returns after
        // logging in.
        HomePage b = Robolectric.buildActivity(HomePage.class, started(register.get())).setup().get();
        View header = ((NavigationView) b.findViewById(R.id.navigation)).getHeaderView(0);
        // No picture has been picked, so StudentFile's "-1" marker is still stored and the drawer
        // shows the bundled picture, cut to a circle.
        assertEquals("-1", Prefs.getInstance(app).getImage());
        assertEquals(student.getAsJsonObject("profile").get("Name").getAsString(), text(header, R.id.student_name));
        TestSupport.waitFor(() -> round(header.findViewById(R.id.profile_pic)));
        // Once logged in, the same entries that sent the guest to Register open the sections and
        // set the title.
        assertTrue(choose(b, R.id.report_card) instanceof StudentGrades);
        assertEquals(app.getString(R.string.report_card), text(b, R.id.college_name));
        assertTrue(choose(b, R.id.student_file) instanceof StudentFile);
        assertEquals(app.getString(R.string.student_file), text(b, R.id.college_name));
    }

    @Test
    public void eachDrawerEntryOpensItsSectionAndAGuestIsSentToRegister() throws Exception {
        start();
        HomePage a = start();
        // One entry per drawer menu item, in menu order. A null marks an item that sends a guest
        // to Register.
        Class<?>[] sections = {TabFragment.class, AboutCollege.class, Administration.class,
                EducationSystem.class, Majors.class, InstrctorsFragment.class, Enroll.class,
                OfficialWeb.class, OfficialWeb.class, TopRankers.class, null, NotificationFragment.class, null};
        Menu menu = ((NavigationView) a.findViewById(R.id.navigation)).getMenu();
        for (int i = 1; i <= sections.length; i++) {
            // i runs 1 to 13 over 13 entries, so at goes 1 to 12 and then 0 (13 % 13). The home
            // entry comes last, which leaves the activity on the tabs for the back check.
            int at = i % sections.length;
            String title = text(a, R.id.college_name);
            Fragment before = frame(a);
            Fragment shown = choose(a, menu.getItem(at).getItemId());
            if (sections[at] == null) {
                // report card and student file: a guest goes to Register, the screen stays as it was
                assertEquals(Register.class.getName(), started(a).getComponent().getClassName());
                assertEquals(title, text(a, R.id.college_name));
                assertSame(before, shown);
            } else {
                assertEquals(sections[at], shown.getClass());
                // The home entry's title is the institute name; every other entry shows its own
                // menu title.
                assertEquals(at == 0 ? name : menu.getItem(at).getTitle().toString(), text(a, R.id.college_name));
            }
            if (shown instanceof OfficialWeb) { // official exams 1, vacations 2
                // Menu items 7 and 8 give 1 and 2.
                assertEquals(at - 6, shown.getArguments().getInt("category"));
            }
        }
        // Back at the tabs, Register's detour leaves the flag as it was: back leaves.
        choose(a, R.id.report_card);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backClosesTheDrawerThenReturnsToTheTabsThenLeaves() throws Exception {
        start();
        HomePage a = start();
        choose(a, R.id.majors);
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // Opens the drawer through the toolbar's icon, not the drawer directly.
        a.findViewById(R.id.navigation_icon).performClick();
        // Robolectric draws no frames: the drawer's slide is stepped as each frame would.
        TestSupport.waitFor(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(GravityCompat.START); });
        // The first back only closes the drawer: Majors stays and the activity stays open.
        a.onBackPressed();
        idle();
        assertTrue(frame(a) instanceof Majors);
        assertFalse(a.isFinishing());
        TestSupport.waitFor(() -> { drawer.computeScroll(); return !drawer.isDrawerVisible(GravityCompat.START); });

        // The second back returns from a section to the tabs, restoring the title and checking the
        // home item.
        a.onBackPressed();
        idle();
        assertTrue(frame(a) instanceof TabFragment);
        assertEquals(name, text(a, R.id.college_name));
        assertTrue(((NavigationView) a.findViewById(R.id.navigation)).getMenu().getItem(0).isChecked());
        assertFalse(a.isFinishing());
        // The third back, already on the tabs, leaves.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backFromEnrolmentAndNotificationsReturnsToTheTabsAndBackAfterTheHomeEntryLeaves() throws Exception {
        HomePage a = launch(main()).get();
        for (int id : new int[]{R.id.enroll, R.id.notification}) {
            choose(a, id);
            a.onBackPressed();
            idle();
            assertTrue(frame(a) instanceof TabFragment);
            assertFalse(a.isFinishing());
        }
        // Going back to the tabs through the home entry means the next back leaves, not returning
        // to About College.
        choose(a, R.id.about_college);
        choose(a, R.id.home_page);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void launchFromTheNotificationOpensNotificationsButABlankExtraOpensTheTabs() throws Exception {
        // Runs the messaging service on a message, which posts the system notification.
        receive("خبر");
        Intent[] saved = shadowOf(shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(NotificationReceived.notificationID).contentIntent).getSavedIntents();
        // The last saved intent is the one the notification would launch on top. It must open the
        // notifications section.
        HomePage a = Robolectric.buildActivity(HomePage.class, saved[saved.length - 1]).setup().get();
        assertTrue(frame(a) instanceof NotificationFragment);
        assertEquals(app.getString(R.string.notifications), text(a, R.id.college_name));

        // A blank "notification" extra does not count as a notification launch.
        HomePage b = launch(main().putExtra("notification", " ")).get();
        assertTrue(frame(b) instanceof TabFragment);
    }

    @Test
    public void badgeShowsTheUnreadCountWheneverHomePageIsInFront() throws Exception {
        ActivityController<HomePage> c = launch(main());
        HomePage a = c.get();
        TextView badge = a.findViewById(R.id.number_notifications);
        receive("أول");
        idle();
        // The count is shown after the main looper has run the work queued by the new message.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // It is read in NotificationDetails, opened from the list, while HomePage is paused.
        choose(a, R.id.notification);
        RecyclerView list = a.findViewById(R.id.ranker_list);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        // Tapping the row starts NotificationDetails. Pausing HomePage before building it matches
        // the real order of the two activities.
        list.getChildAt(0).findViewById(R.id.layout_1).performClick();
        Intent details = started(a);
        c.pause();
        Robolectric.buildActivity(NotificationDetails.class, details).setup();
        // On resume the unread count is read again. Now that the only notification has been
        // opened, the badge hides.
        c.resume();
        idle();
        assertEquals(View.GONE, badge.getVisibility());

        // Another arrives while HomePage is paused.
        c.pause();
        // This arrives while HomePage is in the background, so only the recount on resume can show
        // it.
        receive("ثاني");
        c.resume();
        idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void missingTickerTextLeavesTheTickerEmpty() throws Exception {
        // Before launch, the ticker object is replaced by one without a Ticker field.
        TestSupport.institute(server).add("ticker", new JsonObject());
        assertFalse(ticker(start()).contains("null"));
    }

    @Test
    public void firstStartWithNoSliderImagesClosesTheSpinner() throws Exception {
        // With no slider images, nothing loads. The first start's ProgressDialog must still close.
        TestSupport.institute(server).add("images", new JsonArray());
        launch(main());
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof ProgressDialog);
        TestSupport.waitFor(() -> !spinner.isShowing());
    }

    private static Intent main() {
        // Limited to this app's package, so only its own launcher activity resolves.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Launches the manifest's launcher activity. */
    private ActivityController<HomePage> launch(Intent intent) {
        // The first activity resolving the launcher intent must be HomePage. This checks the
        // manifest, not just the class.
        String launcher = app.getPackageManager().queryIntentActivities(main(), 0).get(0).activityInfo.name;
        assertEquals(HomePage.class.getName(), launcher);
        return Robolectric.buildActivity(HomePage.class, intent).setup();
    }

    /** Launches and waits for the home screen's three requests to end with the ticker. */
    private HomePage start() throws Exception {
        HomePage a = launch(main()).get();
        // ticker stays null until the marquee has been given data, so this waits for the last of
        // the home screen's replies.
        TestSupport.waitFor(() -> a.findViewById(R.id.marquee) != null && ticker(a) != null);
        return a;
    }

    private static Fragment choose(HomePage a, int id) throws Exception {
        TestSupport.choose(a, id);
        // Idling lets the fragment transaction commit before frame reads the container.
        idle();
        return frame(a);
    }

    private void receive(String title) {
        // This is the intent action Firebase messaging delivers. The "m" extra carries JSON with a
        // title, a fixed body and type "1".
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("m", "{\"title\":\"" + title + "\",\"body\":\"نص\",\"type\":\"1\"}");
        // The service is created and started with flags 0 and start id 1.
        Robolectric.buildService(NotificationReceived.class, message).create().startCommand(0, 1);
    }

    private static Fragment frame(HomePage a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static Intent started(android.app.Activity a) {
        // Robolectric removes the intent from its queue when returning it, so each call gives the
        // next started activity.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(HomePage a, int id) {
        // Searching from the decor view also reaches the toolbar and the drawer, not only the
        // content.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String ticker(HomePage a) {
        WebView marquee = a.findViewById(R.id.marquee);
        // getLastLoadData is null until loadData has been called. start waits on that null.
        return shadowOf(marquee).getLastLoadData() == null ? null : shadowOf(marquee).getLastLoadData().data;
    }

    private static void assertSlider(HomePage a) {
        // Three slider pages and three indicator children: one indicator per page.
        assertEquals(3, ((ViewPager) a.findViewById(R.id.image_pager)).getAdapter().getCount());
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.indicator)).getChildCount());
    }

    /** True once the picture is a bitmap cut to a circle: clear corners, solid middle. */
    private static boolean round(ImageView view) {
        // Until Picasso delivers the result, the drawable is not a BitmapDrawable, so the check
        // keeps waiting.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The corner pixel (0, 0) lies outside the inscribed circle, while the centre, for example
        // (100, 100) in a 200x200 bitmap, lies inside it.
        return Color.alpha(b.getPixel(0, 0)) == 0 && Color.alpha(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)) == 255;
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as RestClient's posted callbacks and
        // pending fragment commits.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
