/*
 * Covers signing in through Register, the student file and the report card. Before each test
 * TestSupport resets preferences and a WebService starts on port 8765, and after each test the
 * server is stopped. A guest reaches Register from HomePage's report_card drawer entry; submit
 * fills in the number and code, waits for Register to finish and builds the HomePage it started,
 * whose drawer header then carries the student's name. Fragments are opened through the drawer and
 * awaited until a new instance of the wanted type has a view. shown flattens the report card into
 * one text line per term, which is compared with card's expected text both online and from the
 * copy kept after the server stops.
 */
package com.raldeto;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.raldeto.adapters.GradeListAdapter;
import com.raldeto.fragments.StudentFile;
import com.raldeto.fragments.StudentGrades;
import com.raldeto.local.Prefs;
import com.raldeto.models.GradeChild;
import com.raldeto.models.GradeParent;
import com.raldeto.models.Student;
import com.raldeto.services.GetToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import webservice.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register and log in, the student file and the report card, on the web-service replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudentTest {

    /**
     * The name the server returns for user 1001; compared with the saved Student row, the drawer
     * header and the file screen.
     */
    private static final String ALI = "علي حسين كاظم";
    private WebService server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetPrefs();
        server = WebService.start(8765);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * With no device token, registering stores the ID, the StudentID and the login flag and saves
     * one Student row, and the server records no token.
     */
    @Test
    public void registerWithoutTokenOpensHomePageWithStudentName() throws Exception {
        Register register = openRegister(launch());
        HomePage home = submit(register, "1001", "4821");
        assertEquals("1001", prefs().getID());
        assertEquals("2023011", prefs().getStudentID());
        assertTrue(prefs().getLogin());
        List<Student> students = new Select().from(Student.class).execute();
        assertEquals(1, students.size());
        assertEquals(ALI, students.get(0).name);
        assertEquals(ALI, header(home, R.id.student_name, TextView.class).getText().toString());
        assertTrue(server.tokens().isEmpty());
    }

    @Test
    public void registerChecksFieldsAndShowsServerReasonOrConnectionError() throws Exception {
        Register register = openRegister(launch());
        Dialog before = ShadowDialog.getLatestDialog();
        // An empty number, or a code made only of spaces, fails locally with the required_fields
        // toast. The unchanged latest dialog shows that no request was started.
        enter(register, "", "4821");
        assertEquals(register.getString(R.string.required_fields), ShadowToast.getTextOfLatestToast());
        enter(register, "1001", "   ");
        TestSupport.settle(300);
        assertEquals(register.getString(R.string.required_fields), ShadowToast.getTextOfLatestToast());
        assertSame("nothing is sent", before, ShadowDialog.getLatestDialog());

        // A wrong code brings the server's own message as the toast. With the server stopped, the
        // connection toast appears, Register stays open, login stays false and the ID stays at
        // "-1".
        enter(register, "1001", "1111");
        TestSupport.waitFor(() -> "رقم المستخدم أو الرمز غير صحيح".equals(ShadowToast.getTextOfLatestToast()));
        server.stop();
        enter(register, "1001", "4821");
        TestSupport.waitFor(() -> register.getString(R.string.internet_connection).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        assertFalse(prefs().getLogin());
        assertEquals("-1", prefs().getID());
    }

    /**
     * GetToken runs first so a token is stored and sent once. The login then adds a second record,
     * at index 1, that pairs the same token with the UserID.
     */
    @Test
    public void loginWithDeviceTokenSendsItToServer() throws Exception {
        Robolectric.buildService(GetToken.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, prefs().getToken());
        TestSupport.waitFor(() -> server.tokens().size() == 1);

        HomePage home = submit(openRegister(launch()), "1002", "7390");
        Map<String, String> login = server.tokens().get(1);
        assertEquals(token, login.get("gcmregid"));
        assertEquals("1002", login.get("UserID"));
        assertEquals("2023027", prefs().getStudentID());
        assertTrue(prefs().getLogin());
        assertEquals("زينب عبد الله جاسم", header(home, R.id.student_name, TextView.class).getText().toString());
    }

    @Test
    public void studentFilePicksPictureOnlyOnceStoragePermissionIsGranted() throws Exception {
        HomePage home = submit(openRegister(launch()), "1001", "4821");
        StudentFile file = open(home, R.id.student_file, StudentFile.class);
        View v = file.getView();
        assertEquals(ALI, ((TextView) v.findViewById(R.id.name)).getText().toString());
        assertEquals("07709876541", ((TextView) v.findViewById(R.id.phone)).getText().toString());
        assertEquals("ali.hussein@example.com", ((TextView) v.findViewById(R.id.email)).getText().toString());
        assertEquals("تقنيات الحاسوب", ((TextView) v.findViewById(R.id.major)).getText().toString());
        ImageView picture = v.findViewById(R.id.profile_pic);
        ImageView headerPicture = header(home, R.id.profile_pic, ImageView.class);
        TestSupport.waitFor(() -> picture.getDrawable() != null && headerPicture.getDrawable() != null);
        // Before any pick, the header picture is not the red test image.
        assertFalse(isRed(headerPicture));

        ShadowActivity shadow = shadowOf(home);
        picture.performClick();
        // answerPermission consumes the permission request intent, so the next started activity is
        // whatever the app started after the answer.
        answerPermission(home, PackageManager.PERMISSION_DENIED);
        assertNull("a refused permission picks nothing", shadow.getNextStartedActivity());

        picture.performClick();
        // Granting in the shadow application as well as in the result means a permission check
        // made by the app also finds the permission granted.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        answerPermission(home, PackageManager.PERMISSION_GRANTED);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A 64x64 solid red PNG in the app's files directory; isRed checks its centre pixel.
        File image = new File(home.getFilesDir(), "picked.png");
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked file's path is saved in Prefs, and both the file screen and the header load
        // the picture from it.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals(image.getPath(), prefs().getImage());
        TestSupport.waitFor(() -> isRed(headerPicture) && isRed(picture));
    }

    @Test
    public void reportCardLoadsProfileThenGradesAndKeepsThemForOfflineUse() throws Exception {
        // Logged in, with no StudentID stored.
        prefs().setID("1001");
        prefs().setLogin(true);
        HomePage home = launch();
        StudentGrades grades = open(home, R.id.report_card, StudentGrades.class);
        // The profile reply fills in the missing StudentID before the grades appear.
        TestSupport.waitFor(() -> list(grades).getExpandableListAdapter() != null);
        assertEquals("2023011", prefs().getStudentID());
        // card pairs each term title with its average and its grade line, and a '*' marks a grade
        // shown in red.
        String ali = card(home, "67.9", "34 18* 29.5", "67.8", "51 27* 44", "74.2", "36 22 31", "78.1", "55 38 47.5");
        assertEquals(ali, shown(grades));

        // A reply without averages shows the error and keeps the stored card.
        TestSupport.institute(server).getAsJsonArray("students").get(0).getAsJsonObject()
                .getAsJsonObject("grades").add("المعدل العام", new JsonArray());
        // With that array emptied on the server, reloading shows the error toast and keeps the
        // card already stored.
        StudentGrades empty = open(home, R.id.report_card, StudentGrades.class);
        TestSupport.waitFor(() -> home.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ali, shown(empty));

        server.stop();
        // Offline, the stored card is shown at once and is still shown after the connection toast.
        StudentGrades again = open(home, R.id.report_card, StudentGrades.class);
        assertEquals(ali, shown(again));
        TestSupport.waitFor(() -> home.getString(R.string.internet_connection).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ali, shown(again));
    }

    @Test
    public void storedReportCardShowsLatestAveragesWithLatestGrades() throws Exception {
        HomePage ali = submit(openRegister(launch()), "1001", "4821");
        StudentGrades first = open(ali, R.id.report_card, StudentGrades.class);
        TestSupport.waitFor(() -> list(first).getExpandableListAdapter() != null);

        // Another student logs in on the same phone; the averages change.
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        // A second login on the same phone replaces the stored student and the averages.
        HomePage zainab = submit(register, "1002", "7390");
        StudentGrades second = open(zainab, R.id.report_card, StudentGrades.class);
        String expected = card(zainab, "70.8", "37 15* 33", "68.3", "56 41 26*", "77.1", "38 19.5* 35", "79.4", "57 34 52");
        // waitFor polls until the second student's card is shown, since something else may be on
        // screen first.
        TestSupport.waitFor(() -> expected.equals(shown(second)));

        server.stop();
        StudentGrades offline = open(zainab, R.id.report_card, StudentGrades.class);
        // With the server stopped, the stored copy is the second student's card.
        assertEquals(expected, shown(offline));
    }

    /**
     * Each grade is compared with half its total: 20/40 and 30/60 are exactly half and black,
     * while 19.5/40 and 29.9/60 fall below half and are red, giving BRBR.
     */
    @Test
    public void gradeBelowHalfOfItsTotalIsRedAndHalfOrMoreIsBlack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GradeListAdapter adapter = new GradeListAdapter(activity, Arrays.asList(
                new GradeParent("t", Arrays.asList(grade("20", "40"), grade("19.5", "40"), grade("30", "60"),
                        grade("29.9", "60")))));
        ExpandableListView parent = new ExpandableListView(activity);
        StringBuilder colors = new StringBuilder();
        // Child 0 is skipped, as in shown; the grades start at child 1.
        for (int c = 1; c < adapter.getChildrenCount(0); c++) {
            TextView grade = adapter.getChildView(0, c, false, null, parent).findViewById(R.id.grade);
            colors.append(grade.getCurrentTextColor() == Color.RED ? "R" : grade.getCurrentTextColor() == Color.BLACK ? "B" : "?");
        }
        assertEquals("BRBR", colors.toString());
    }

    // --- helpers

    private static Prefs prefs() {
        // Prefs for Robolectric's application; each test starts from the values setUp reset.
        return Prefs.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Opens the launcher activity as the start command does. */
    private static HomePage launch() {
        // HomePage is built directly; the MAIN/LAUNCHER intent only supplies what a launcher would
        // pass to it.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(HomePage.class, main).setup().get();
    }

    /** A guest's drawer entry opens Register. */
    private static Register openRegister(HomePage home) {
        // For a guest, the report_card entry starts Register instead of showing grades.
        TestSupport.choose(home, R.id.report_card);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Register.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Register.class, intent).setup().get();
    }

    /**
     * Sets both fields and clicks register; any check or request happens in Register's click
     * handling.
     */
    private static void enter(Register register, String number, String code) {
        ((EditText) register.findViewById(R.id.number)).setText(number);
        ((EditText) register.findViewById(R.id.code)).setText(code);
        register.findViewById(R.id.register).performClick();
    }

    /** Enters a right number and code, waits for Register to finish and opens the HomePage it started. */
    private static HomePage submit(Register register, String number, String code) throws Exception {
        enter(register, number, code);
        // Register finishes on success; waitFor polls for that because the request is
        // asynchronous.
        TestSupport.waitFor(register::isFinishing);
        Intent intent = shadowOf(register).getNextStartedActivity();
        assertEquals(HomePage.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HomePage.class, intent).setup().get();
    }

    private static <T extends Fragment> T open(HomePage home, int id, Class<T> type) throws Exception {
        // The fragment already in the frame is remembered so the wait skips it until the drawer
        // replaces it, even when the same type is opened again.
        Fragment before = home.getSupportFragmentManager().findFragmentById(R.id.frame);
        TestSupport.choose(home, id);
        TestSupport.waitFor(() -> {
            Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.frame);
            return f != before && type.isInstance(f) && f.getView() != null;
        });
        return type.cast(home.getSupportFragmentManager().findFragmentById(R.id.frame));
    }

    private static <T extends View> T header(HomePage home, int id, Class<T> type) {
        NavigationView navigation = home.findViewById(R.id.navigation);
        // Header 0 of the NavigationView holds the student's name and picture.
        return type.cast(navigation.getHeaderView(0).findViewById(id));
    }

    /** Answers the storage permission request as the system's dialog does. */
    private static void answerPermission(HomePage home, int result) {
        // Robolectric records a permission request as a started activity carrying the permission
        // names, and the answer is fed back through receiveResult, as the system dialog does.
        Intent request = shadowOf(home).getNextStartedActivity();
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(names));
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    private static boolean isRed(ImageView view) {
        // A drawable that is not a bitmap counts as not red.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Only the centre pixel is checked, and it must be exactly opaque red.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == Color.RED;
    }

    private static ExpandableListView list(StudentGrades grades) {
        return grades.getView().findViewById(R.id.lvExp);
    }

    /** Each group as shown: its label, then its grades, those in red marked with '*'. */
    private static String shown(StudentGrades grades) {
        // Rows are built through the adapter directly, so every group is read whether or not it is
        // expanded on screen.
        ExpandableListView parent = list(grades);
        ExpandableListAdapter adapter = parent.getExpandableListAdapter();
        StringBuilder out = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            out.append(((TextView) adapter.getGroupView(g, false, null, parent).findViewById(R.id.name)).getText()).append(':');
            // Child 0 is skipped; the grades start at child 1.
            for (int c = 1; c < adapter.getChildrenCount(g); c++) {
                TextView grade = adapter.getChildView(g, c, false, null, parent).findViewById(R.id.grade);
                out.append(' ').append(grade.getText()).append(grade.getCurrentTextColor() == Color.RED ? "*" : "");
            }
            out.append('\n');
        }
        return out.toString();
    }

    /** The expected card: for each term in parentTitle's order, its average and its grades. */
    private static String card(Activity a, String... averagesAndGrades) {
        // String ids for the four terms, in the order the card shows them.
        int[] titles = {R.string.first_term, R.string.first_semster, R.string.second_term, R.string.second_semester};
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Entries 2i and 2i+1 hold term i's average and its grades; for i = 1 that is indices
            // 2 and 3.
            out.append(a.getString(titles[i])).append(' ').append(averagesAndGrades[2 * i]).append(": ")
                    .append(averagesAndGrades[2 * i + 1]).append('\n');
        }
        return out.toString();
    }

    /**
     * Only grade and total are set, the two fields the colour check compares.
     */
    private static GradeChild grade(String grade, String total) {
        GradeChild child = new GradeChild();
        child.grade = grade;
        child.total = total;
        return child;
    }
}
