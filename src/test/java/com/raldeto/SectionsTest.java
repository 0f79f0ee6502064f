/*
 * Opens each institute section through HomePage's drawer and checks what it shows against the
 * WebService data on port 8765, first with the server up and then after stopping it. HomePage is
 * launched before the server starts. open records whether the section raised a new ProgressDialog,
 * and shows uses that to tell a live load (spinner, data, spinner closed) from an offline one (no
 * spinner, stored data already there, then the connection toast). The toasts field carries the
 * toast count taken before each open into connectionToast. Other tests cover the courses dialog
 * for a major, the exam and holiday web pages, AboutActivity's cache and CustomDialogPolicy.
 */
package com.raldeto;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.gson.JsonArray;
import com.raldeto.models.EnrollModel;
import com.raldeto.models.Institute;
import com.raldeto.ui.CustomDialog;
import com.raldeto.ui.CustomDialogPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import webservice.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The institute's sections, opened from HomePage's drawer: first with an empty cache (spinner,
 * then the server's data), then with the server down (the stored copy, then the connection toast).
 */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    /**
     * Null until a test starts it, so tearDown stops only a server that this test started.
     */
    private WebService server;
    private HomePage home;
    /**
     * The ProgressDialog raised by the last open call, or null when that call showed no new one.
     */
    private Dialog spinner;
    /**
     * Toast count taken just before the last open or AboutActivity launch; connectionToast waits
     * for the count to pass this value.
     */
    private int toasts;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetPrefs();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Runs the same checks twice. On the first pass the server is up and the about, study and
     * administration screens load from it. On the second pass the server is stopped and each
     * screen must show the copy saved during the first pass.
     */
    @Test
    public void textSectionsLoadThenShowStoredCopyWhenServerDown() throws Exception {
        launchHome();
        for (boolean down : new boolean[] {false, true}) {
            if (down) {
                server.stop();
            }
            View about = open(R.id.about_college);
            shows(down, () -> text(about, R.id.description).contains("تأسس المعهد عام 1998"));
            assertEquals("عن معهد الرافدين التقني", text(about, R.id.title_college));
            View study = open(R.id.study);
            shows(down, () -> text(study, R.id.description).contains("مدة الدراسة سنتان"));
            View admin = open(R.id.administration);
            shows(down, () -> text(admin, R.id.phone).equals("07701112233"));
            assertEquals(Arrays.asList("أ.د. عبد الكريم حسن الجبوري", "م. فاطمة ناجي العبيدي", "م.م. رعد سلمان داود",
                    "م. هيثم عادل يوسف", "معهد الرافدين التقني"), texts(admin, R.id.administrator,
                    R.id.general_manager, R.id.theory_manager, R.id.lab_manager, R.id.instituteName));
            // Tapping the phone number starts ACTION_DIAL with a tel: URI built from the displayed
            // number, offline as well.
            admin.findViewById(R.id.phone).performClick();
            Intent dial = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:07701112233", dial.getDataString());
        }
    }

    /**
     * Teachers, top rankers, majors and enrolment load from the server on the first pass and from
     * the stored copy on the second.
     */
    @Test
    public void listSectionsLoadThenShowStoredCopyWhenServerDown() throws Exception {
        launchHome();
        for (boolean down : new boolean[] {false, true}) {
            if (down) {
                server.stop();
            }
            RecyclerView teachers = (RecyclerView) open(R.id.teachers);
            shows(down, () -> teachers.getChildCount() == 3);
            assertEquals(Arrays.asList("م.م. أحمد جاسم الربيعي", "برمجة الحاسوب", "الأحد والثلاثاء 9:00 - 12:00",
                    "07701234561"), texts(teachers.getChildAt(0), R.id.name, R.id.major, R.id.timing, R.id.id));
            RecyclerView rankers = (RecyclerView) open(R.id.top_rankers);
            shows(down, () -> rankers.getChildCount() == 4);
            assertEquals(Arrays.asList("حسين كريم عباس", "المحاسبة", "94.8"),
                    texts(rankers.getChildAt(1), R.id.name, R.id.major, R.id.average));
            // Ranker rows alternate background colours, with the tinted colour at position 0 and
            // white at position 1.
            assertEquals(0xFFDEF0F4, ((ColorDrawable) rankers.getChildAt(0).getBackground()).getColor());
            assertEquals(0xFFFFFFFF, ((ColorDrawable) rankers.getChildAt(1).getBackground()).getColor());
            RecyclerView majors = (RecyclerView) open(R.id.majors);
            // Six rows in one flat list, department headings and their majors together, each read
            // as a plain TextView.
            shows(down, () -> majors.getChildCount() == 6);
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                rows.add(((TextView) majors.getChildAt(i)).getText().toString());
            }
            assertEquals(Arrays.asList("القسم التقني", "تقنيات الحاسوب", "تقنيات الشبكات", "القسم الإداري",
                    "المحاسبة", "إدارة المواد"), rows);
            // The last element ("التقديم الإلكتروني") has no requirements and is left out.
            ExpandableListView enroll = (ExpandableListView) open(R.id.enroll);
            // The adapter is set only once the data is in, so its presence is the sign that
            // loading has finished.
            shows(down, () -> enroll.getExpandableListAdapter() != null);
            ExpandableListAdapter groups = enroll.getExpandableListAdapter();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < groups.getGroupCount(); i++) {
                names.add(((EnrollModel) groups.getGroup(i)).name);
            }
            assertEquals(Arrays.asList("الدراسة الصباحية", "الدراسة المسائية", "الدراسة الموازية",
                    "المستمسكات المطلوبة"), names);
            // getChildView is called directly with no convert view, so each row is inflated fresh
            // whether or not it is on screen.
            assertEquals(Arrays.asList("القسط السنوي", "750,000 دينار"),
                    texts(groups.getChildView(1, 1, false, null, enroll), R.id.title, R.id.money));
            assertEquals("صورة ملونة من شهادة الدراسة الإعدادية",
                    text(groups.getChildView(3, 0, false, null, enroll), R.id.required));
        }
    }

    @Test
    public void tappingChildMajorShowsItsCoursesOrNoPostsToast() throws Exception {
        launchHome();
        RecyclerView majors = (RecyclerView) open(R.id.majors);
        TestSupport.waitFor(() -> majors.getChildCount() == 6);
        // "تقنيات الحاسوب - 11": MajorID 11, two classes.
        tap(majors, 1);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog courses = ShadowDialog.getLatestDialog();
        assertTrue(courses.isShowing());
        ViewGroup classes = courses.findViewById(R.id.child);
        // Two class levels, each shown as a child with a title and a sub_major group that lists
        // its course names.
        assertEquals(2, classes.getChildCount());
        assertEquals("المرحلة الثانية", text(classes.getChildAt(1), R.id.title));
        ViewGroup second = classes.getChildAt(1).findViewById(R.id.sub_major);
        assertEquals(Arrays.asList("برمجة الحاسوب", "قواعد البيانات", "تصميم المواقع"),
                Arrays.asList(text(second.getChildAt(0), R.id.name), text(second.getChildAt(1), R.id.name),
                        text(second.getChildAt(2), R.id.name)));
        courses.dismiss();
        // "إدارة المواد - 22" has no courses.
        int before = ShadowToast.shownToastCount();
        tap(majors, 5);
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > before);
        assertEquals("No posts available", ShadowToast.getTextOfLatestToast());
        // The courses dialog dismissed earlier is still the latest dialog, so the tap on a major
        // without courses opened no new one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Exams and holidays are WebViews that load pages from the server's /pages path, and the
     * spinner is checked only for exams. Reopening exams after the server stops ends in the
     * connection toast.
     */
    @Test
    public void officialExamsAndHolidaysLoadTheServersPage() throws Exception {
        launchHome();
        WebView exams = (WebView) open(R.id.official_exams);
        assertTrue(spinner != null);
        TestSupport.waitFor(() -> "http://localhost:8765/pages/exams.html".equals(shadowOf(exams).getLastLoadedUrl()));
        WebView holidays = (WebView) open(R.id.vacations);
        TestSupport.waitFor(() -> "http://localhost:8765/pages/holidays.html".equals(shadowOf(holidays).getLastLoadedUrl()));
        server.stop();
        open(R.id.official_exams);
        connectionToast();
    }

    @Test
    public void leavingOfficialExamsBeforeAnEmptyReplyClosesTheSpinnerAndTheReplyIsDropped() throws Exception {
        launchHome();
        // Replaces properties entry "1" in the server's institute data with an empty array before
        // exams is opened.
        TestSupport.institute(server).getAsJsonObject("properties").add("1", new JsonArray());
        TestSupport.choose(home, R.id.official_exams);
        // executePendingTransactions commits the fragment switch at once, without idling the
        // looper.
        home.getSupportFragmentManager().executePendingTransactions();
        Dialog exams = ShadowDialog.getLatestDialog();
        assertTrue(exams.isShowing());
        TestSupport.choose(home, R.id.majors);
        home.getSupportFragmentManager().executePendingTransactions();
        // Switching to majors closes the exams spinner.
        assertFalse(exams.isShowing());
        // Nothing is asserted afterwards: settle only lets the late reply arrive, and the test
        // fails if handling it throws.
        TestSupport.settle(500);
    }

    /**
     * Three launches. The first, with an empty cache, shows a spinner; the second loads again
     * without one; the third, with the server stopped, shows the stored text and then the
     * connection toast.
     */
    @Test
    public void aboutActivityShowsNotesKeepsOneRowThenStoredCopyWhenServerDown() throws Exception {
        server = WebService.start(8765);
        for (int run = 0; run < 3; run++) {
            if (run == 2) {
                server.stop();
            }
            Dialog before = ShadowDialog.getLatestDialog();
            toasts = ShadowToast.shownToastCount();
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                    new Intent(app(), AboutActivity.class)).setup().get();
            // The spinner only with the empty cache.
            assertEquals(run == 0, ShadowDialog.getLatestDialog() != before);
            TestSupport.waitFor(() -> text(about.getWindow().getDecorView(), R.id.description).contains("يبدأ الدوام الرسمي"));
            // One row after every run means each save replaces the stored institute instead of
            // adding another row.
            assertEquals(1, new Select().from(Institute.class).execute().size());
            if (run == 2) {
                connectionToast();
            }
        }
    }

    @Test
    public void customDialogPolicyOpensAndCloseRunsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array so the lambda can set the flag.
        boolean[] closed = {false};
        CustomDialogPolicy dialog = new CustomDialogPolicy(activity, v -> closed[0] = true);
        dialog.show();
        assertTrue(dialog.isShowing());
        TextView close = dialog.findViewById(R.id.close);
        assertEquals(activity.getString(R.string.close), close.getText().toString());
        close.performClick();
        assertTrue(closed[0]);
    }

    /** HomePage launched while the server is down, so its home screen stores nothing; then the server starts. */
    private void launchHome() throws Exception {
        home = Robolectric.buildActivity(HomePage.class).setup().get();
        // Waiting for that first toast makes sure the failed load has finished before the server
        // comes up.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
        server = WebService.start(8765);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens a section through the drawer's menu and returns its view; spinner is the new dialog, if any. */
    private View open(int item) {
        Dialog before = ShadowDialog.getLatestDialog();
        toasts = ShadowToast.shownToastCount();
        TestSupport.choose(home, item);
        // Idling the main looper runs the drawer's fragment transaction and shows any dialog the
        // section opens.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only a dialog that is both new and a ProgressDialog counts as the section's spinner.
        spinner = latest != before && latest instanceof ProgressDialog ? latest : null;
        // The section's view is the view of the fragment now in R.id.frame.
        return home.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
    }

    /** Server up: the spinner, then the data. Server down: no spinner, the stored data, then the connection toast. */
    private void shows(boolean down, Callable<Boolean> data) throws Exception {
        if (down) {
            // Offline, the stored data must already be on screen when open returns, with no wait.
            assertTrue(spinner == null);
            assertTrue(data.call());
            connectionToast();
        } else {
            assertTrue(spinner != null);
            TestSupport.waitFor(data);
            // Once live data is shown, the spinner must already be closed.
            assertFalse(spinner.isShowing());
        }
    }

    private void connectionToast() throws Exception {
        // Passes only once a toast newer than the saved count has been shown and that toast is the
        // connection message.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(app().getString(R.string.internet_connection), ShadowToast.getTextOfLatestToast());
    }

    private static void tap(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // getX and getY are relative to the list, which is also the frame the events are
        // dispatched in.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View view, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(view, id));
        }
        return texts;
    }
}
