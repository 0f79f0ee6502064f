/*
 * Shows the institute's top students in a vertical RecyclerView. Ranker rows stored locally are
 * displayed at once, and a progress dialog is shown when none exist. A RestClient request for the
 * top students then replaces the stored rows and the list contents when the response holds at
 * least one ranker; otherwise an error toast is shown. onDestroyView cancels the request and hides
 * the dialog, and showToast reuses one Toast for every message.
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
import com.raldeto.adapters.TopRankerListAdapter;
import com.raldeto.models.Ranker;
import com.raldeto.models.RankerResult;
import com.raldeto.network.RestClient;
import com.raldeto.utils.ErrorHandling;
import com.raldeto.utils.SaveData;
import com.raldeto.utils.StringConditions;
import com.raldeto.utils.ToastManager;
import com.raldeto.utils.UiProgress;

import java.util.List;

import org.json.JSONObject;

public class TopRankers extends Fragment implements UiProgress, ToastManager, ErrorHandling {

    /**
     * Kept so onDestroyView can cancel the request.
     */
    private RestClient client;

    // Progress dialog indicates that loading is still in progress.
    private ProgressDialog pd;

    // Toast dialog
    private Toast toast;

    /**
     * Set only on the stored-data path; responses shown without stored data get an adapter that is
     * not kept in this field.
     */
    private TopRankerListAdapter topRankerListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Get View.
        View v = inflater.inflate(R.layout.top_rankers, container, false);

        // Get ranker recylcer view list.
        final RecyclerView topRanker = v.findViewById(R.id.ranker_list);
        // Vertical, not reversed: the first ranker in the list is at the top.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        topRanker.setLayoutManager(layoutManager);
        topRanker.setHasFixedSize(true);

        // Final so the response callback can tell whether stored rows were shown.
        final List<Ranker> rankerList = new Select().from(Ranker.class).execute();

        if (rankerList != null && rankerList.size() > 0) {
            topRankerListAdapter = new TopRankerListAdapter(rankerList);
            topRanker.setAdapter(topRankerListAdapter);
        } else {
            // The response and error callbacks dismiss it.
            showProgress();
        }

        // Built with the application context rather than the activity.
        client = new RestClient<RankerResult>(getActivity().getApplicationContext(),
                getString(R.string.base_url),
                "GetTopStudents.php?InstituteID=" + getString(R.string.institute_id) + "&securitycode=123",
                RankerResult.class) {
            @Override
            public void jsonSuccess(JSONObject response) {

            }

            @Override
            public void onSuccess(Object response) {

                // Stop waiting for a web service response.
                hideProgress();

                // Get posts from RankerResult.
                List<Ranker> rankers = ((RankerResult) response).posts;

                // A null or empty list of posts counts as a failed response.
                if (rankers != null && rankers.size() > 0) {

                    if (rankerList != null && rankerList.size() > 0) {

                        // rankers comes from the response, so it is never the same list object as
                        // rankerList, and the stored rows are replaced on each successful
                        // response.
                        if (rankerList != rankers) {

                            //Delete old rankers
                            new Delete().from(Ranker.class).execute();

                            SaveData.saveData(rankers);

                            // This branch requires stored rows, and the stored-data path sets the
                            // adapter whenever they exist, so update is the path taken here.
                            if (topRankerListAdapter != null) {

                                topRankerListAdapter.update(rankers);

                            } else {

                                topRanker.setAdapter(new TopRankerListAdapter(rankers));

                            }
                        }

                    } else {

                        // With nothing stored there are no old rows to delete; the new list is
                        // shown and then saved.
                        topRanker.setAdapter(new TopRankerListAdapter(rankers));

                        SaveData.saveData(rankers);

                    }
                } else {

                    // Only the progress dialog was hidden, so stored rankers, if any, stay on
                    // screen.
                    showToast(getString(R.string.error));

                }

            }


            // handleError also dismisses the progress dialog.
            @Override
            public void onError(final String message) {

                // Handle errors.
                handleError(message);

            }

            // Authentication callbacks are ignored.
            @Override
            public void onAuthentication(final String message) {

            }
        };
        return v;
    }

    @Override
    public void showProgress() {
        // No new dialog is made while one is already showing; it cannot be cancelled by the user.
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
    public void handleError(final String message) {

        hideProgress();

        // A non-empty message gives the general error; a null or empty one gives the internet
        // connection message.
        String msg = StringConditions.notEmpty(message) ? getString(R.string.error) : getString(R.string.internet_connection);
        showToast(msg);

    }

    @Override
    public void onDestroyView() {
        // Cancelling stops a late response from touching the destroyed view.
        super.onDestroyView();

        // Stop web service request.
        if (client != null) {
            client.cancel();
        }
        hideProgress();
    }

    @Override
    public void showToast(String message) {
        // The Toast is created once, while an activity is attached, and then reused with new text.
        if (toast == null) {
            if (getActivity() != null) {
                toast = Toast.makeText(getActivity().getApplicationContext(),
                        message, Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            toast.setText(message);
            toast.show();
        }
    }
}
