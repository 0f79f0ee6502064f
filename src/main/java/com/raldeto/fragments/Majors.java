/*
 * Shows a flat list in which each major is followed by its child majors, first from the local
 * ActiveAndroid tables and then from a getMajors request whose reply replaces those tables and the
 * list. The field majorList is the single list the adapter is built on, so a tapped position in
 * onItemClick indexes the same row the user sees. Tapping a child major starts a getCourses
 * request for it and opens the returned courses in a CustomDialog. Both requests share the client
 * field, the progress dialog and the toast, and onDestroyView cancels the request and closes the
 * dialog.
 */
package com.raldeto.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.raldeto.R;
import com.raldeto.adapters.MajorListAdapter;
import com.raldeto.models.ChildMajor;
import com.raldeto.models.Course;
import com.raldeto.models.CoursesResult;
import com.raldeto.models.Major;
import com.raldeto.models.MajorModel;
import com.raldeto.models.MajorResult;
import com.raldeto.network.RestClient;
import com.raldeto.ui.CustomDialog;
import com.raldeto.utils.ErrorHandling;
import com.raldeto.utils.RecyclerItemClickListener;
import com.raldeto.utils.SaveData;
import com.raldeto.utils.StringConditions;
import com.raldeto.utils.ToastManager;
import com.raldeto.utils.UiProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * This class represent the majors fragment showing all
 * majors together with their child majors
 */


public class Majors extends Fragment implements UiProgress, ToastManager, ErrorHandling,
        RecyclerItemClickListener.OnItemClickListener {
    private Toast toast;
    private RestClient client;
    /**
     * Flat display list: a Major, then each of its ChildMajor rows, then the next Major. Positions
     * in the RecyclerView are positions in this list.
     */
    private List<MajorModel> majorList = new ArrayList<>();
    private MajorListAdapter majorListAdapter;
    /**
     * Major rows read from the cache when the view is made; the reply handler in onSuccess checks
     * this field before rewriting the tables.
     */
    private List<Major> majorsList;
    private ProgressDialog pd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.top_rankers, container, false);
        final RecyclerView list = v.findViewById(R.id.ranker_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(true);
        // Cached rows are shown at once so the screen is filled before the request returns; with
        // an empty cache the spinner is shown instead.
        majorsList = new Select().from(Major.class).execute();
        if (majorsList != null && majorsList.size() > 0) {
            for (Major major : majorsList) {
                // Children are found by parentName matching the major's name, the same key
                // onSuccess writes when it saves them. For a major with two children the list
                // gains three rows: the major, then both children.
                List<ChildMajor> childMajorList = new Select().from(ChildMajor.class)
                        .where("parentName = ?", major.name)
                        .execute();
                majorList.add(major);
                if (childMajorList != null && childMajorList.size() > 0) {
                    List<String> names = new ArrayList<>();
                    for (ChildMajor c : childMajorList) {
                        names.add(c.name);
                    }
                    majorList.addAll(childMajorList);
                    // The child names are put back on the major object from the stored child rows.
                    major.majors = names;
                }
            }
        }
        if (majorsList != null && majorsList.size() > 0) {
            majorListAdapter = new MajorListAdapter(majorList);
            list.setAdapter(majorListAdapter);
        } else {
            showProgress();
        }
        // Only onSuccess and onError do work here; jsonSuccess and onAuthentication are left
        // empty.
        client = new RestClient<MajorResult>(getActivity().getApplicationContext(),
                getString(R.string.base_url),
                "getMajors.php?Instituteid=" + getString(R.string.institute_id) + "&securitycode=123", MajorResult.class) {
            @Override
            public void jsonSuccess(JSONObject response) {

            }

            @Override
            public void onSuccess(Object response) {
                List<MajorModel> majorModels = new ArrayList<>();
                List<Major> majors = ((MajorResult) response).posts;
                // An empty or missing posts list keeps the cache and the current list, and only
                // reports an error.
                if (majors != null && majors.size() > 0) {
                    if (majorsList == null || majorsList != majors) {
                        // Both tables are emptied before saving, so rows from an earlier reply
                        // don't pile up beside the new ones.
                        new Delete().from(Major.class).execute();
                        new Delete().from(ChildMajor.class).execute();
                        SaveData.saveDataMajor(majors);
                        int size = majors.size();
                        for (int i = 0; i < size; i += 1) {
                            majorModels.add(majors.get(i));
                            List<String> names = majors.get(i).majors;
                            for (String name : names) {
                                ChildMajor childMajor = new ChildMajor();
                                childMajor.name = name;
                                // The parent's name is stored as parentName, which is what the
                                // cached read in onCreateView matches on.
                                childMajor.parentName = majors.get(i).name;
                                childMajor.save();
                                majorModels.add(childMajor);
                            }
                        }

                        // The adapter exists when the cache had rows; otherwise it is created
                        // here, the first time the list gets one.
                        if (majorListAdapter != null) {
                            majorListAdapter.update(majorModels);
                        } else {
                            majorListAdapter = new MajorListAdapter(majorModels);
                            list.setAdapter(majorListAdapter);
                        }
                        // majorList is swapped for the new list so that onItemClick indexes the
                        // rows the adapter now holds.
                        majorList = majorModels;
                    }
                    hideProgress();
                } else {
                    hideProgress();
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
        list.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), this)
        );
        return v;
    }

    @Override
    public void showProgress() {
        // A new dialog is made only when none is on screen, so repeated calls don't stack
        // spinners; the user can't cancel it, so only hideProgress ends it.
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
        if (pd != null) {
            pd.dismiss();
        }
    }

    @Override
    public void handleError(String message) {
        hideProgress();
        // A message that StringConditions.notEmpty reports as empty is shown as a connection
        // problem; any other message gives the general error text.
        showToast(!StringConditions.notEmpty(message) ? getString(R.string.internet_connection) : getString(R.string.error));
    }

    @Override
    public void showToast(String message) {
        // One Toast is reused so a new message replaces the shown text; with no activity on the
        // first call nothing is shown and the field stays null.
        if (toast == null) {
            if (getActivity() != null) {
                toast = Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            toast.setText(message);
            toast.show();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // client holds whichever request was started last, the majors list or a courses lookup.
        if (client != null) {
            client.cancel();
        }
        hideProgress();
    }

    @Override
    public void onItemClick(View childView, int position) {
        // Only child major rows react; tapping a major row does nothing.
        if (majorList.get(position) instanceof ChildMajor) {
            showProgress();
            // The MajorID is the child's name with every run of non-digits removed, so a name like
            // "Unit 12" sends 12 and a name with no digits sends an empty value.
            client = new RestClient<CoursesResult>(getActivity().getApplicationContext(),
                    getString(R.string.base_url),
                    "getCourses.php?Instituteid=" + getString(R.string.institute_id) + "&securitycode=123&MajorID=" + ((ChildMajor) majorList.get(position)).name.replaceAll("\\D+", "").trim(), CoursesResult.class) {
                @Override
                public void jsonSuccess(JSONObject response) {

                }

                @Override
                public void onSuccess(Object response) {
                    hideProgress();
                    List<Course> courses = ((CoursesResult) response).posts;
                    // An empty course list gives a toast instead of an empty dialog.
                    if (courses != null && courses.size() > 0) {
                        CustomDialog c = new CustomDialog(getActivity(), courses);
                        c.show();
                    } else {
                        showToast("No posts available");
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
    }

    @Override
    public void onItemLongPress(View childView, int position) {

    }
}
