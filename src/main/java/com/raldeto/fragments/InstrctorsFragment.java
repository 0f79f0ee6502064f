/*
 * Lists instructors in a vertical RecyclerView. onCreateView shows the cached Instructor rows
 * straight away, or a spinner when there are none, and builds a RestClient typed to
 * InstructorResult. Its onSuccess replaces the Instructor table with a non-empty result through
 * SaveData and pushes that result into the adapter, creating one if the cache was empty.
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
import com.raldeto.adapters.InstructorListAdapter;
import com.raldeto.models.Instructor;
import com.raldeto.models.InstructorResult;
import com.raldeto.network.RestClient;
import com.raldeto.utils.ErrorHandling;
import com.raldeto.utils.SaveData;
import com.raldeto.utils.StringConditions;
import com.raldeto.utils.ToastManager;
import com.raldeto.utils.UiProgress;

import java.util.List;

import org.json.JSONObject;

public class InstrctorsFragment extends Fragment implements UiProgress, ToastManager, ErrorHandling {

    private RestClient client;
    private ProgressDialog pd;
    private Toast toast;
    private InstructorListAdapter instructorListAdapter;
    private List<Instructor> instructors;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.top_rankers, container, false);

        final RecyclerView list = view.findViewById(R.id.ranker_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        // The list's own size does not depend on how many instructors the adapter holds, which
        // lets RecyclerView skip resizing itself when items change.
        list.setHasFixedSize(true);

        instructors = new Select().from(Instructor.class).execute();
        if (instructors != null && instructors.size() > 0) {
            instructorListAdapter = new InstructorListAdapter(instructors);
            list.setAdapter(instructorListAdapter);
        } else {
            showProgress();
        }

        // The InstructorResult class passed here matches the cast in onSuccess; this fragment does
        // its work only in onSuccess, so jsonSuccess stays empty.
        client = new RestClient<InstructorResult>(getActivity().getApplicationContext(), getString(R.string.base_url), "getInstructorsInfo.php?securitycode=123&InstituteID=" + getString(R.string.institute_id), InstructorResult.class) {
            @Override
            public void jsonSuccess(JSONObject response) {

            }

            @Override
            public void onSuccess(Object response) {

                // Hidden first so the spinner ends for both a filled and an empty result.
                hideProgress();
                InstructorResult instructorResult = (InstructorResult) response;
                List<Instructor> posts = instructorResult.posts;
                if (posts != null && posts.size() > 0) {

                    if (instructors == null || instructors != posts) {

                        // cleanup data from db
                        new Delete().from(Instructor.class).execute();

                        // Deleting before saving leaves the table holding only the latest server
                        // list, not a mix of old and new rows.
                        SaveData.saveDataInstructors(posts);

                        if (instructorListAdapter != null) {
                            // The adapter built from the cache is updated in place; a new one is
                            // attached only when the cache was empty at start.
                            instructorListAdapter.update(posts);
                        } else {
                            instructorListAdapter = new InstructorListAdapter(posts);
                            list.setAdapter(instructorListAdapter);
                        }
                    }
                } else {
                    // An empty or missing list leaves the cached instructors and the table
                    // untouched and only shows the error toast.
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
        return view;
    }

    @Override
    public void showProgress() {
        // A dialog is created only when none is showing, so repeated calls don't stack spinners;
        // it is not cancelable and stays until hideProgress.
        if (pd == null || !pd.isShowing()) {
            pd = new ProgressDialog(getActivity());
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (client != null) {
            client.cancel();
        }
        hideProgress();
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
        // A message that StringConditions.notEmpty rejects is shown as a connection problem, and
        // any other text as the generic error.
        showToast(!StringConditions.notEmpty(message) ? getString(R.string.internet_connection) : getString(R.string.error));
    }

    @Override
    public void showToast(String message) {
        // One Toast is reused: the first call creates it only while the fragment is attached, and
        // later calls change its text and show it again, so messages replace each other.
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
}
