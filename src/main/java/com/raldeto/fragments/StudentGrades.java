/*
 * Shows a student's grades in four expandable groups, each labelled with a term title followed by
 * that term's average. On opening, grade rows and averages stored with ActiveAndroid are shown at
 * once; when no grade rows are stored, a blocking progress dialog appears instead. A RestClient
 * then fetches fresh grades, first looking up the student ID from the profile service when the
 * stored ID is "-1". A parsed grades response replaces the stored grades and averages and feeds
 * the list adapter. Failures go through handleError or an error toast, and onDestroyView cancels
 * whichever request the client field holds.
 */
package com.raldeto.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.raldeto.R;
import com.raldeto.adapters.GradeListAdapter;
import com.raldeto.local.Prefs;
import com.raldeto.models.Average;
import com.raldeto.models.GradeChild;
import com.raldeto.models.GradeParent;
import com.raldeto.models.GradeResult;
import com.raldeto.models.Student;
import com.raldeto.models.StudentResult;
import com.raldeto.network.RestClient;
import com.raldeto.utils.ErrorHandling;
import com.raldeto.utils.SaveData;
import com.raldeto.utils.StringConditions;
import com.raldeto.utils.ToastManager;
import com.raldeto.utils.UiProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Student Result Fragment contains student marks for his/her school lectures.
 */
public class StudentGrades extends Fragment implements UiProgress, ToastManager, ErrorHandling {

    /**
     * Holds only the group most recently built by the loop over the stored grades; each group is
     * also added to gradeParents.
     */
    private GradeParent gradeParent;

    // Web service client.
    private RestClient client;

    // Toast dialog
    private Toast toast;

    // Progress dialog indicates that loading is still in progress.
    private ProgressDialog pd;

    /**
     * Created from stored data or from the first parsed response; after that, responses call
     * update on it instead of replacing it.
     */
    private GradeListAdapter adapter;

    /**
     * Scratch value holding the average of the group the stored-data loop is currently building.
     */
    private String average;

    /**
     * This field outlives onDestroyView, so it can still hold the groups built when the view was
     * last created.
     */
    private List<GradeParent> gradeParents = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Get View.
        View v = inflater.inflate(R.layout.grades, container, false);

        // Order matters: index 0 to 3 pairs with avarage1 to avarage4 and with the response lists
        // firstCourse, firstSemester, secondCourse and secondSemester.
        final String[] parentTitle = new String[]{
                getString(R.string.first_term),
                getString(R.string.first_semster),
                getString(R.string.second_term),
                getString(R.string.second_semester)
        };

        // Final so the response callbacks can set the adapter on it after this method has
        // returned.
        final ExpandableListView expListView = v.findViewById(R.id.lvExp);

        final List<GradeChild> childs = new Select().from(GradeChild.class).execute();

        // Any stored grade row at all selects the stored-data path; the group averages come from
        // the first stored Average row.
        if (childs != null && childs.size() > 0) {
            // The one stored Average row supplies the four group averages.
            final List<Average> averages = new Select().from(Average.class).execute();
            // Cleared because a recreated view would otherwise append four more groups to those
            // kept from the previous view.
            gradeParents.clear();
            for (int i = 0; i < 4; i++) {
                if (i == 0) {
                    average = averages.get(0).avarage1;
                } else if (i == 1) {
                    average = averages.get(0).avarage2;
                } else if (i == 2) {
                    average = averages.get(0).avarage3;
                } else {
                    average = averages.get(0).avarage4;
                }
                // Selects the stored rows whose term column equals the full group label, so a
                // group is found only when its average matches the stored one. For example, if
                // avarage2 is "85", group 1 reads the first_semster string, a space, then "85",
                // and only rows with that term are loaded.
                List<GradeChild> grades = new Select().from(GradeChild.class).where("term = ?", parentTitle[i] + " " + average).execute();
                gradeParent = new GradeParent(parentTitle[i] + " " + average, grades);
                gradeParents.add(gradeParent);
            }

            // A new adapter for each created view, since the list view inflated above is new as
            // well.
            adapter = new GradeListAdapter(getContext(), gradeParents);
            expListView.setAdapter(adapter);

        } else {

            // Only shown when there is nothing stored to display; the response and error callbacks
            // hide it.
            showProgress();

        }

        // "-1" marks a student ID not yet known. The profile request supplies it, and only then is
        // the grades request made.
        if (Prefs.getInstance(getContext()).getStudentID().equals("-1")) {
            //Get student ID to get grades
            client = new RestClient<StudentResult>(getContext(), getString(R.string.base_url),
                    "getStudentProfile.php?UserID=" + Prefs.getInstance(getContext()).getID() + "&securitycode=123&InstituteID=" + getString(R.string.institute_id), StudentResult.class) {
                @Override
                public void jsonSuccess(JSONObject response) {
                }

                @Override
                public void onSuccess(Object response) {

                    // Get posts from StudentResult.
                    List<Student> sectionList = ((StudentResult) response).posts;

                    // Check if response list is empty.
                    if (sectionList != null && sectionList.size() > 0) {

                        // Get first student.
                        Student student = sectionList.get(0);

                        // Store student id for the getgrades.php request.
                        Prefs.getInstance(getContext()).setStudentID(student.studentID);

                        // Get result.
                        client = new RestClient<GradeResult>(getContext(),
                                getString(R.string.base_url),
                                "getgrades.php?securitycode=123&StudentID=" + Prefs.getInstance(getContext()).getStudentID() + "&InstituteID=" + getString(R.string.institute_id),
                                GradeResult.class) {
                            // Assigning the nested grades request to client lets onDestroyView
                            // cancel it. jsonSuccess is left empty because only the typed
                            // onSuccess result is used.
                            @Override
                            public void jsonSuccess(JSONObject response) {
                            }

                            @Override
                            public void onSuccess(Object response) {
                                // Dismissed before parsing, so the dialog also closes when the
                                // response turns out to be unusable.
                                hideProgress();
                                // A response with no or an empty averages list ends in the catch
                                // below with an error toast. In that case the stored grades and
                                // the shown list stay as they were.
                                try {
                                    final List<Average> averages = ((GradeResult) response).averages;
                                    // Each group joins one title, one average and one course list
                                    // in the same index order that the stored-data loop uses.
                                    GradeParent gradeParent1 = new GradeParent(parentTitle[0] + " " + averages.get(0).avarage1, ((GradeResult) response).firstCourse);
                                    GradeParent gradeParent2 = new GradeParent(parentTitle[1] + " " + averages.get(0).avarage2, ((GradeResult) response).firstSemester);
                                    GradeParent gradeParent3 = new GradeParent(parentTitle[2] + " " + averages.get(0).avarage3, ((GradeResult) response).secondCourse);
                                    GradeParent gradeParent4 = new GradeParent(parentTitle[3] + " " + averages.get(0).avarage4, ((GradeResult) response).secondSemester);

                                    List<GradeParent> gradeParentList = new ArrayList<>();
                                    gradeParentList.add(gradeParent1);
                                    gradeParentList.add(gradeParent2);
                                    gradeParentList.add(gradeParent3);
                                    gradeParentList.add(gradeParent4);

                                    // gradeParentList was created just above, so this reference
                                    // comparison passes on every parsed response and the stored
                                    // data is replaced each time.
                                    if (gradeParents == null || gradeParents != gradeParentList) {

                                        //Delete old grades
                                        new Delete().from(GradeChild.class).execute();
                                        // The stored averages are replaced like the grades, so the
                                        // next opening can rebuild the group labels from stored data.
                                        new Delete().from(Average.class).execute();
                                        // Only the first Average is kept, which is the one the
                                        // stored-data path reads.
                                        averages.get(0).save();

                                        // Runs after the old grade rows are deleted, so rows from
                                        // an earlier response are not mixed into the groups.
                                        SaveData.saveDataGrades(gradeParentList);

                                        // The adapter already exists when stored data was shown on
                                        // opening; otherwise this is the first display.
                                        if (adapter != null) {

                                            adapter.update(gradeParentList);

                                        } else {

                                            adapter = new GradeListAdapter(getContext(), gradeParentList);
                                            expListView.setAdapter(adapter);

                                        }
                                    }
                                } catch (NullPointerException | IndexOutOfBoundsException npe) {
                                    // Builds a separate toast instead of reusing the toast field
                                    // that showToast manages.
                                    Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                                }
                            }

                            // handleError also dismisses the progress dialog.
                            @Override
                            public void onError(final String message) {
                                // Handle errors.
                                handleError(message);
                            }

                            // Authentication callbacks are ignored here.
                            @Override
                            public void onAuthentication(final String message) {
                            }
                        };
                    } else {

                        // Handle errors.
                        hideProgress();
                        // The grades request is not made and the stored ID stays "-1", so the next
                        // opening asks for the profile again.
                        showToast(getString(R.string.error));

                    }
                }


                @Override
                public void onError(final String message) {
                    // Handle errors.
                    handleError(message);
                }

                @Override
                public void onAuthentication(final String message) {
                }
            };

        } else {

            // Get result.
            client = new RestClient<GradeResult>(getContext(),
                    getString(R.string.base_url),
                    "getgrades.php?securitycode=123&StudentID=" + Prefs.getInstance(getContext()).getStudentID() + "&InstituteID=" + getString(R.string.institute_id),
                    GradeResult.class) {
                // Used when a student ID was stored by an earlier profile lookup. The handling
                // below matches the nested grades request.
                @Override
                public void jsonSuccess(JSONObject response) {
                }

                @Override
                public void onSuccess(Object response) {
                    // Hidden first, so an unusable response does not leave the dialog up.
                    hideProgress();
                    // A missing or empty averages list, or missing grade lists, end in the catch
                    // below, and the stored data and the shown list stay unchanged.
                    try {
                        final List<Average> averages = ((GradeResult) response).averages;
                        GradeParent gradeParent1 = new GradeParent(parentTitle[0] + " " + averages.get(0).avarage1, ((GradeResult) response).firstCourse);
                        GradeParent gradeParent2 = new GradeParent(parentTitle[1] + " " + averages.get(0).avarage2, ((GradeResult) response).firstSemester);
                        GradeParent gradeParent3 = new GradeParent(parentTitle[2] + " " + averages.get(0).avarage3, ((GradeResult) response).secondCourse);
                        GradeParent gradeParent4 = new GradeParent(parentTitle[3] + " " + averages.get(0).avarage4, ((GradeResult) response).secondSemester);

                        List<GradeParent> gradeParentList = new ArrayList<>();
                        gradeParentList.add(gradeParent1);
                        gradeParentList.add(gradeParent2);
                        gradeParentList.add(gradeParent3);
                        gradeParentList.add(gradeParent4);

                        // A fresh list never equals gradeParents by reference, so this branch runs
                        // on each parsed response.
                        if (gradeParents == null || gradeParents != gradeParentList) {

                            //Delete old grades
                            new Delete().from(GradeChild.class).execute();
                            // The stored averages are replaced like the grades, so the next opening
                            // can rebuild the group labels from stored data.
                            new Delete().from(Average.class).execute();
                            // Keeps one Average row, matching the single row the stored-data path
                            // reads.
                            averages.get(0).save();

                            SaveData.saveDataGrades(gradeParentList);

                            if (adapter != null) {

                                // Reached when stored data or an earlier response already built
                                // the adapter.
                                adapter.update(gradeParentList);

                            } else {

                                adapter = new GradeListAdapter(getContext(), gradeParentList);
                                expListView.setAdapter(adapter);

                            }

                        }
                    } catch (NullPointerException | IndexOutOfBoundsException npe) {
                        // This toast is separate from the reused toast field.
                        Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }

                // Delegates so the dialog is hidden and the message chosen in one place.
                @Override
                public void onError(final String message) {
                    // Handle errors.
                    handleError(message);
                }

                @Override
                public void onAuthentication(final String message) {
                }
            };
        }

        // Returned before either response arrives; the callbacks update the captured list view
        // later.
        return v;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops callbacks from reaching a view that no longer exists, and hiding keeps
        // the dialog from staying on screen after it.
        super.onDestroyView();

        // Stop web service request.
        if (client != null) {
            client.cancel();
        }
        hideProgress();
    }

    @Override
    public void showProgress() {
        // A new dialog is made only when none is showing, so repeated calls don't stack dialogs.
        // It cannot be cancelled, so it stays until hideProgress.
        if (pd == null || !pd.isShowing()) {
            pd = new ProgressDialog(getActivity());
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.show();
        }
    }

    @Override
    public void hideProgress() {
        // pd keeps its reference after dismissal; the next showProgress sees it is not showing and
        // builds a new dialog.
        if (pd != null) {
            pd.dismiss();
        }
    }

    @Override
    public void handleError(final String message) {

        // Hidden first so the toast is not shown behind a blocking dialog.
        hideProgress();

        // Check if message string is null or empty.
        // Then it is an internet connection error, otherwise general error.
        String msg = StringConditions.notEmpty(message) ? getString(R.string.error) : getString(R.string.internet_connection);
        showToast(msg);

    }

    @Override
    public void showToast(String message) {
        // The first call makes the Toast only while an activity is attached; later calls change
        // its text and show it again, so messages replace each other instead of queueing.
        if (toast == null) {
            if (getActivity() != null) {
                toast = Toast.makeText(getContext(),
                        message, Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            toast.setText(message);
            toast.show();
        }
    }
}
