/*
 * Lets a user sign in with a number and a code, then loads and stores their student profile before
 * opening the home screen. On a tap of the register button, the stored token picks one of two
 * request chains: a first-time register request or a login request that also sends the token. Both
 * chains work the same way after that. On success they save the returned ID, request the student
 * profile with that ID, replace the local Student rows with the first profile, mark the user
 * logged in and switch to HomePage. The progress dialog, toast and error handling are shared by
 * every callback through this activity's fields.
 */
package com.raldeto;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.raldeto.local.Prefs;
import com.raldeto.models.RegisterResult;
import com.raldeto.models.Student;
import com.raldeto.models.StudentResult;
import com.raldeto.network.RestClient;
import com.raldeto.utils.ErrorHandling;
import com.raldeto.utils.StringConditions;
import com.raldeto.utils.ToastManager;
import com.raldeto.utils.UiProgress;

import java.util.List;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Register extends BaseActivity implements UiProgress, ToastManager, ErrorHandling {

    /**
     * Only one dialog reference is kept; showProgress replaces it only when no dialog is showing,
     * so hideProgress always dismisses the most recent one.
     */
    private ProgressDialog pd;
    /**
     * A single Toast is reused so that quick messages replace each other instead of queuing up.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        // Sets the default font used for the whole app; it works together with the wrapped context
        // in attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/DroidKufi-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        TextView register = findViewById(R.id.register);
        TextView cancel = findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Declared final so the click listener below can read the fields when the button is
        // tapped.
        final EditText code = findViewById(R.id.code);
        final EditText number = findViewById(R.id.number);

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed first, so input made only of spaces counts as empty and
                // gets the required-fields toast.
                String numberString = number.getText().toString().trim();
                String codeString = code.getText().toString().trim();
                if (StringConditions.notEmpty(numberString) && StringConditions.notEmpty(codeString)) {
                    // A stored token equal to "-1" sends the user down the register path; any
                    // other token uses the login path, which sends that token as the gcmregid
                    // parameter.
                    if (Prefs.getInstance(getApplicationContext()).getToken().equals("-1")) {
                        // start first time register
                        showProgress();
                        // The request is sent by creating the RestClient; its overridden callbacks
                        // then decide what happens next.
                        new RestClient<RegisterResult>(getApplicationContext(), getString(R.string.base_url), "Register.php?passcode=" + codeString +
                                "&securitycode=123&UserID=" + numberString + "&InstituteID=" + getString(R.string.institute_id), RegisterResult.class) {

                            @Override
                            public void jsonSuccess(JSONObject response) {

                            }

                            @Override
                            public void onSuccess(Object response) {
                                RegisterResult registerResult = (RegisterResult)response;
                                // Only success == 1 counts as accepted; any other value is treated
                                // as a rejection, and the message is shown to the user.
                                if (registerResult.success == 1) {
                                    // On success the message field holds the user ID; it is saved
                                    // first because the profile request below reads it back from
                                    // Prefs.
                                    Prefs.getInstance(getApplicationContext()).setID(registerResult.message);
                                    // The profile request is chained inside the first success
                                    // callback, so it only runs after the ID has been stored.
                                    new RestClient<StudentResult>(getApplicationContext(), getString(R.string.base_url),
                                            "getStudentProfile.php?UserID=" + Prefs.getInstance(getApplicationContext()).getID() + "&securitycode=123&InstituteID=" + getString(R.string.institute_id), StudentResult.class) {
                                        @Override
                                        public void jsonSuccess(JSONObject response) {

                                        }

                                        @Override
                                        public void onSuccess(Object response) {
                                            // The dialog is hidden before checking the list, so it
                                            // is closed whether or not a profile came back.
                                            hideProgress();
                                            List<Student> sectionList = ((StudentResult)response).posts;
                                            if (sectionList != null && sectionList.size() > 0) {
                                                // Deleting every Student row before saving means
                                                // only the student loaded here stays stored locally.
                                                new Delete().from(Student.class).execute();
                                                Student student = sectionList.get(0);
                                                student.save();
                                                // The student row, student ID and login flag are all
                                                // written before HomePage is started.
                                                Prefs.getInstance(getApplicationContext()).setStudentID(student.studentID);
                                                hideSoftKeyboard();
                                                Prefs.getInstance(getApplicationContext()).setLogin(true);
                                                startActivity(new Intent(getApplicationContext(), HomePage.class));
                                                // Finishing stops the back button from returning to
                                                // this screen after a successful login.
                                                finish();
                                            } else {
                                                // An empty or missing profile list leaves the user
                                                // here with a generic error toast.
                                                showToast(getString(R.string.error));
                                            }
                                        }

                                        @Override
                                        public void onError(String message) {
                                            handleError(message);
                                        }

                                        @Override
                                        public void onAuthentication(String message) {

                                        }
                                    };
                                } else {
                                    // handle invalid number & code combination to allow the user to enter correct information
                                    hideProgress();
                                    showToast(registerResult.message);
                                }
                            }

                            @Override
                            public void onError(String message) {
                                // Network or server failures in either request go through
                                // handleError, which also hides the dialog.
                                handleError(message);
                            }

                            @Override
                            public void onAuthentication(String message) {

                            }
                        };

                    } else {
                        // start login with token entry
                        showProgress();

                        // Same flow as the register path, but against the login endpoint with the
                        // stored token attached.
                        new RestClient<RegisterResult>(getApplicationContext(), getString(R.string.base_url),
                                "login.php?securitycode=123&passcode=" + codeString + "&securitycode=123&UserID=" + numberString + "&gcmregid=" +
                                        Prefs.getInstance(getApplicationContext()).getToken() + "&InstituteID=" + getString(R.string.institute_id), RegisterResult.class) {
                            @Override
                            public void jsonSuccess(JSONObject response) {

                            }

                            @Override
                            public void onSuccess(Object response) {
                                RegisterResult registerResult = (RegisterResult) response;
                                if (registerResult.success == 1) {
                                    // As in the register path, the returned message is stored as
                                    // the ID used by the profile request.
                                    Prefs.getInstance(getApplicationContext()).setID(registerResult.message);
                                    new RestClient<StudentResult>(getApplicationContext(), getString(R.string.base_url),
                                            "getStudentProfile.php?UserID=" + Prefs.getInstance(getApplicationContext()).getID() + "&securitycode=123&InstituteID=" + getString(R.string.institute_id), StudentResult.class) {
                                        @Override
                                        public void jsonSuccess(JSONObject response) {

                                        }

                                        @Override
                                        public void onSuccess(Object response) {
                                            hideProgress();
                                            List<Student> sectionList = ((StudentResult)response).posts;
                                            if (sectionList != null && sectionList.size() > 0) {
                                                // Clears and replaces the local Student rows exactly
                                                // as the register path does.
                                                new Delete().from(Student.class).execute();
                                                Student student = sectionList.get(0);
                                                student.save();
                                                Prefs.getInstance(getApplicationContext()).setStudentID(student.studentID);
                                                hideSoftKeyboard();
                                                Prefs.getInstance(getApplicationContext()).setLogin(true);
                                                startActivity(new Intent(getApplicationContext(), HomePage.class));
                                                finish();
                                            } else {
                                                showToast(getString(R.string.error));
                                            }
                                        }

                                        @Override
                                        public void onError(String message) {
                                            handleError(message);
                                        }

                                        @Override
                                        public void onAuthentication(String message) {

                                        }
                                    };
                                } else {
                                    hideProgress();
                                    showToast(registerResult.message);
                                }
                            }

                            @Override
                            public void onError(String message) {
                                handleError(message);
                            }

                            @Override
                            public void onAuthentication(String message) {

                            }
                        };
                    }
                } else {
                    // show toast that fields can't be empty
                    showToast(getString(R.string.required_fields));
                }
            }
        });
    }

    @Override
    public void showProgress() {
        // A new dialog is built only when none is showing, so back-to-back calls do not stack
        // dialogs.
        if (pd == null || !pd.isShowing()) {
            pd = new ProgressDialog(this);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage(getString(R.string.please_wait));
            // Not cancelable, so the user cannot dismiss it while a request is still running.
            pd.setCancelable(false);
            pd.show();
        }
    }

    @Override
    public void hideProgress() {
        // The null check covers hideProgress being called before any dialog was ever created.
        if (pd != null) {
            pd.dismiss();
        }
    }

    @Override
    public void handleError(String message) {
        hideProgress();
        // An empty or null message shows the internet-connection text; any non-empty message shows
        // the generic error text.
        showToast(!StringConditions.notEmpty(message) ? getString(R.string.internet_connection) : getString(R.string.error));
    }

    @Override
    public void showToast(String message) {
        // The first call creates and shows the toast; later calls reuse it and only change its
        // text.
        if (toast == null) {
            if (getApplicationContext() != null) {
                toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            toast.setText(message);
            toast.show();
        }
    }

    private void hideSoftKeyboard() {
        // The keyboard can only be hidden through a focused view's window token, so nothing
        // happens when no view has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the font set in onCreate is applied to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
