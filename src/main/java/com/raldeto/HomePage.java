/*
 * Main screen: a navigation drawer whose items swap fragments into one frame and set the header
 * title, plus a badge counting unread NotificationModel rows. onCreate fills the title, the
 * college logo and the drawer header from the first cached Institute. When logged in, it uses the
 * first cached Student and the profile image path in Prefs instead. The showing flag records
 * whether the home tabs are in the frame: selectItem clears it for other pages, and onBackPressed
 * uses it to return to the tabs before leaving. The badge is recounted on resume, on a local "NOW"
 * broadcast, and when deleted or cleared is called.
 */
package com.raldeto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.raldeto.adapters.NotificationListingAdapter;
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
import com.raldeto.models.Institute;
import com.raldeto.models.NotificationModel;
import com.raldeto.models.Student;
import com.raldeto.utils.CircularTransformation;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * الصفحة الرئيسية
 */
public class HomePage extends BaseActivity implements StudentFile.ProfileImage, NotificationListingAdapter.DeleteNotification, NotificationFragment.Deleted {

    /**
     * This is true while the home tabs are shown. Back leaves the activity only while it is true.
     */
    private boolean showing = true;
    /**
     * Read once in onCreate. Every later use takes index 0 and checks for null or empty first, so
     * the title stays unchanged when nothing is cached.
     */
    private List<Institute> institutes;
    private TextView title;
    private TextView numberNotifications;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ImageView profilePic;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/DroidKufi-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        numberNotifications = findViewById(R.id.number_notifications);
        // Unread rows are those whose isRead column is "0", and NotificationDetails sets it to 1.
        // Only the count is shown, for example 3 unread rows show "3". With none, the badge is
        // hidden.
        List<NotificationModel> notificationModels = new Select().from(NotificationModel.class).where("isRead = ?", "0").execute();
        if (notificationModels != null && notificationModels.size() > 0) {
            numberNotifications.setText(String.valueOf(notificationModels.size()));
        } else {
            numberNotifications.setVisibility(View.GONE);
        }
        institutes = new Select().from(Institute.class).execute();
        title = findViewById(R.id.college_name);
        ImageView collegePic = findViewById(R.id.college_icon);
        if (institutes != null && institutes.size() > 0) {
            title.setText(institutes.get(0).arabicName);
            // The logo is loaded by Picasso and cut to a circle by CircularTransformation.
            Picasso.with(getApplicationContext()).load(institutes.get(0).logo).transform(new CircularTransformation()).into(collegePic);
        }
        ImageView navigationIcon = findViewById(R.id.navigation_icon);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon toggles the drawer: it closes the drawer if open and otherwise opens it
                // from the start edge.
                if (isNavDrawerOpen()) {
                    closeNavDrawer();
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        navigationView = findViewById(R.id.navigation);
        TextView studentName = navigationView.getHeaderView(0).findViewById(R.id.student_name);
        profilePic = navigationView.getHeaderView(0).findViewById(R.id.profile_pic);
        // When logged in, the header shows the first Student's name and picture; with no Student
        // rows the header keeps its layout contents. A guest sees the institute's name and logo
        // here instead, the same as in the toolbar.
        if (Prefs.getInstance(getApplicationContext()).getLogin()) {
            List<Student> students = new Select().from(Student.class).execute();
            if (students != null && students.size() > 0) {
                studentName.setText(students.get(0).name);
                File f = new File(Prefs.getInstance(getApplicationContext()).getImage());
                // A stored image value of "-1" selects the bundled profile_pic drawable; any other
                // value is loaded as a file path. The File is built first but used only in the
                // file branch.
                if (!Prefs.getInstance(getApplicationContext()).getImage().equals("-1")) {
                    Picasso.with(getApplicationContext()).load(f).fit().centerCrop().transform(new CircularTransformation()).into(profilePic);
                } else {
                    Picasso.with(getApplicationContext()).load(R.drawable.profile_pic).fit().centerCrop().transform(new CircularTransformation()).into(profilePic);
                }
            }
        } else {
            if (institutes != null && institutes.size() > 0) {
                studentName.setText(institutes.get(0).arabicName);
                Picasso.with(getApplicationContext()).load(institutes.get(0).logo).transform(new CircularTransformation()).into(profilePic);
            }
        }
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(
                    @NonNull MenuItem menuItem) {
                final int id = menuItem.getItemId();
                // The item is checked before selectItem runs, so it stays highlighted even when
                // selectItem sends a guest to Register instead of changing the page.
                navigationView.setCheckedItem(id);
                drawerLayout.closeDrawers();
                selectItem(id);
                return true;
            }
        });
        String notification = getIntent().getStringExtra("notification");
        // A non-blank "notification" extra opens the drawer item at index 11 through the same
        // selectItem path as a tap. The index is positional, so reordering the menu changes which
        // page opens. Otherwise the home tabs load.
        if (notification != null && !notification.trim().isEmpty()) {
            MenuItem menuItem = navigationView.getMenu().getItem(11);
            navigationView.setCheckedItem(menuItem.getItemId());
            selectItem(menuItem.getItemId());
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, new TabFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each case sets showing and the header title, then replaces the fragment in R.id.frame; an id
     * with no case changes nothing. Only home_page sets showing to true, so Back from any other
     * page returns to the tabs first.
     */
    private void selectItem(int id) {
        switch (id) {
            case R.id.about_college:
                showing = false;
                title.setText(getString(R.string.about));
                getSupportFragmentManager().beginTransaction().replace(R.id.frame, new AboutCollege()).commit();
                break;
            case R.id.home_page:
                showing = true;
                if (institutes != null && institutes.size() > 0) {
                    title.setText(institutes.get(0).arabicName);
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.frame, new TabFragment()).commit();
                break;
            case R.id.enroll:
                showing = false;
                title.setText(getString(R.string.enroll));
                getSupportFragmentManager().beginTransaction().replace(R.id.frame, new Enroll()).commit();
                break;
            case R.id.study:
                showing = false;
                title.setText(getString(R.string.study));
                getSupportFragmentManager().beginTransaction().replace(R.id.frame, new EducationSystem()).commit();
                break;
            case R.id.majors:
                showing = false;
                title.setText(getString(R.string.majors));
                getSupportFragmentManager().beginTransaction().replace(R.id.frame, new Majors()).commit();
                break;
            case R.id.administration:
                showing = false;
                title.setText(getString(R.string.administration));
                getSupportFragmentManager().beginTransaction().replace(R.id.frame, new Administration()).commit();
                break;
            case R.id.teachers:
                showing = false;
                title.setText(getString(R.string.teachers));
                getSupportFragmentManager().beginTransaction().replace(R.id.frame, new InstrctorsFragment()).commit();
                break;
            case R.id.report_card:
                // A guest is sent to Register instead, and the title and showing flag stay as
                // they were.
                if (Prefs.getInstance(getApplicationContext()).getLogin()) {
                    showing = false;
                    title.setText(getString(R.string.report_card));
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame, new StudentGrades()).commit();
                } else {
                    startActivity(new Intent(getApplicationContext(), Register.class));
                }
                break;
            case R.id.official_exams:
                showing = false;
                title.setText(getString(R.string.official_exams));
                // OfficialWeb serves two pages, chosen by its "category" argument: 1 here for
                // official exams, 2 below for vacations.
                Bundle bundle = new Bundle();
                bundle.putInt("category", 1);
                OfficialWeb officialWeb = new OfficialWeb();
                officialWeb.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame, officialWeb).commit();
                break;
            case R.id.vacations:
                showing = false;
                title.setText(getString(R.string.official_vacations));
                Bundle bundle1 = new Bundle();
                bundle1.putInt("category", 2);
                OfficialWeb officialWeb1 = new OfficialWeb();
                officialWeb1.setArguments(bundle1);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame, officialWeb1).commit();
                break;
            case R.id.top_rankers:
                title.setText(getString(R.string.materials));
                showing = false;
                getSupportFragmentManager().beginTransaction().replace(R.id.frame, new TopRankers()).commit();
                break;
            case R.id.student_file:
                // As with report_card, a guest is sent to Register and the title and showing flag
                // stay as they were.
                if (Prefs.getInstance(getApplicationContext()).getLogin()) {
                    showing = false;
                    title.setText(getString(R.string.student_file));
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame, new StudentFile()).commit();
                } else {
                    startActivity(new Intent(getApplicationContext(), Register.class));
                }
                break;
            case R.id.notification:
                showing = false;
                title.setText(getString(R.string.notifications));
                getSupportFragmentManager().beginTransaction().replace(R.id.frame, new NotificationFragment()).commit();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise, on any non-home page it restores the tabs,
        // checks menu item 0 and the institute title, and only on the tabs does it pass to super.
        // For example, home, then majors, then Back shows the tabs, and a second Back leaves.
        if (isNavDrawerOpen()) {
            closeNavDrawer();
        } else {
            if (!showing) {
                showing = true;
                navigationView.getMenu().getItem(0).setChecked(true);
                if (institutes != null && institutes.size() > 0) {
                    title.setText(institutes.get(0).arabicName);
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.frame, new TabFragment()).commit();
            } else {
                super.onBackPressed();
            }
        }
    }

    protected boolean isNavDrawerOpen() {
        // The null check covers calls made before onCreate has assigned the drawer.
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    protected void closeNavDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so the badge is recounted
        // here for what changed while this screen was not visible.
        deleted();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, new IntentFilter("NOW"));
    }

    @Override
    protected void onPause() {
        // A failing unregister is caught and printed, so pausing the activity carries on.
        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver acts only when the "message" extra equals "notification", as
            // NotificationDetails sends. It re-queries the database for the count instead of
            // reading it from the broadcast.
            if (intent.getStringExtra("message").equals("notification")) {
                List<NotificationModel> notificationModels = new Select().from(NotificationModel.class).where("isRead = ?", "0").execute();
                if (notificationModels != null && notificationModels.size() > 0) {
                    numberNotifications.setText(String.valueOf(notificationModels.size()));
                    numberNotifications.setVisibility(View.VISIBLE);
                } else {
                    numberNotifications.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the default font configured in onCreate
        // to the views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void change() {
        File f = new File(Prefs.getInstance(getApplicationContext()).getImage());
        if (!Prefs.getInstance(getApplicationContext()).getImage().equals("-1")) {
            Picasso.with(getApplicationContext()).load(f).fit().centerCrop().transform(new CircularTransformation()).into(profilePic);
        } else {
            Picasso.with(getApplicationContext()).load(R.drawable.profile_pic).fit().centerCrop().transform(new CircularTransformation()).into(profilePic);
        }
    }

    @Override
    public void deleted() {
        List<NotificationModel> notificationModels = new Select().from(NotificationModel.class).where("isRead = ?", "0").execute();
        if (notificationModels != null && notificationModels.size() > 0) {
            numberNotifications.setText(String.valueOf(notificationModels.size()));
            numberNotifications.setVisibility(View.VISIBLE);
        } else {
            numberNotifications.setVisibility(View.GONE);
        }
    }

    @Override
    public void cleared() {
        // Recounts unread rows and updates the badge text, hiding the badge when none remain.
        List<NotificationModel> notificationModels = new Select().from(NotificationModel.class).where("isRead = ?", "0").execute();
        if (notificationModels != null && notificationModels.size() > 0) {
            numberNotifications.setText(String.valueOf(notificationModels.size()));
        } else {
            numberNotifications.setVisibility(View.GONE);
        }
    }
}
