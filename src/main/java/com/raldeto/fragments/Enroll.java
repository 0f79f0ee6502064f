/*
 * Shows enrollment sections as an expandable list, each section a group whose children are
 * requirement strings. onCreateView first fills the list from the local EnrollModel and
 * EnrollChild tables, which are linked through their shared name column, and shows a spinner only
 * when nothing is cached. It then builds a RestClient whose jsonSuccess callback replaces both
 * tables with the server data and hands the new sections to the same adapter. The progress, toast
 * and error methods at the end serve both the cache path and the callbacks.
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
import com.raldeto.adapters.EnrollListAdapter;
import com.raldeto.models.EnrollChild;
import com.raldeto.models.EnrollModel;
import com.raldeto.network.RestClient;
import com.raldeto.utils.ErrorHandling;
import com.raldeto.utils.StringConditions;
import com.raldeto.utils.ToastManager;
import com.raldeto.utils.UiProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Enroll extends Fragment implements UiProgress, ToastManager, ErrorHandling {

    private RestClient client;
    private ProgressDialog pd;
    private Toast toast;
    private EnrollListAdapter enrollListAdapter;

    /**
     * Positions in the cached section list whose section has no saved children; filled and used up
     * within one onCreateView call.
     */
    private List<Integer> values = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grades, container, false);

        ExpandableListView expandableListView = view.findViewById(R.id.lvExp);

        List<EnrollModel> enrollModelsList = new Select().from(EnrollModel.class).execute();
        if (enrollModelsList != null && enrollModelsList.size() > 0) {

            values.clear();
            for (int i = 0; i < enrollModelsList.size(); i++) {
                EnrollModel enrollModel = enrollModelsList.get(i);
                // Children are matched to their section by name, so a section that was saved
                // without children comes back with an empty result here.
                List<EnrollChild> enrollChildren = new Select().from(EnrollChild.class).where("name = ?", enrollModel.name).execute();
                if (enrollChildren != null && enrollChildren.size() > 0) {
                    enrollModel.requirements = enrollChildren;
                } else {
                    values.add(i);
                }
            }

            // For example, with five cached sections where positions 1 and 3 have no children,
            // values is [1, 3]; removing 3 first and then 1 leaves the sections that were at 0, 2
            // and 4.
            if (values.size() > 0) {
                // remove from the end so earlier indices stay valid
                for (int i = values.size() - 1; i >= 0; i--) {
                    // intValue() selects List.remove(int), which removes by position; passing the
                    // Integer itself would pick remove(Object) and look for an element equal to
                    // it.
                    enrollModelsList.remove(values.get(i).intValue());
                }
            }

            enrollListAdapter = new EnrollListAdapter(getContext(), enrollModelsList);
            expandableListView.setAdapter(enrollListAdapter);
        } else {
            showProgress();
        }

        client = new RestClient(getContext(), getString(R.string.base_url), "getregistrationinfo.php?securitycode=123&InstituteID=" + getString(R.string.institute_id)) {
            @Override
            public void jsonSuccess(JSONObject response) {

                List<EnrollModel> enrollModels = new ArrayList<>();

                EnrollModel enrollModel = new EnrollModel();

                // Hidden before any parsing, so the spinner also goes away for a null response or
                // one that fails to parse.
                hideProgress();
                if (response != null) {
                    try {
                        // Section names arrive as one pipe-separated string under Elements, and
                        // each name is also a key holding that section's requirement array. A
                        // missing Elements key throws here, is caught below, and leaves the cached
                        // list on screen.
                        String elements = response.getString("Elements");

                        if (elements != null && !elements.trim().isEmpty()) {

                            String[] elementsArray = elements.split("\\|");

                            // Both tables are emptied only once a non-blank Elements string is
                            // seen, so a response without sections keeps the old cache.
                            new Delete().from(EnrollModel.class).execute();
                            new Delete().from(EnrollChild.class).execute();

                            if (elementsArray.length > 0) {
                                // loop through all elements
                                for (String element : elementsArray) {
                                    // Failures are caught per section, so a section whose key is
                                    // missing or not an array is skipped while the rest still
                                    // load. Its EnrollModel row is already saved, and the next
                                    // onCreateView drops it because it has no children.
                                    try {
                                        enrollModel = new EnrollModel();
                                        enrollModel.name = element;
                                        enrollModel.save();

                                        // collect SubjectRequirements
                                        JSONArray subjectRequirements = response.getJSONArray(element);

                                        List<EnrollChild> enrollChildren = new ArrayList<>();

                                        EnrollChild enrollChild;

                                        for (int i = 0; i < subjectRequirements.length(); i++) {

                                            enrollChild = new EnrollChild();
                                            // Each array entry is stored as its string form, so a
                                            // nested object or a number becomes its JSON text.
                                            enrollChild.requirements = subjectRequirements.get(i).toString();
                                            enrollChild.name = element;
                                            enrollChild.save();

                                            enrollChildren.add(enrollChild);
                                        }

                                        enrollModel.requirements = enrollChildren;
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }

                                    // Only sections with at least one requirement reach the
                                    // adapter, matching the filter applied to the cache in
                                    // onCreateView.
                                    if (enrollModel.requirements != null && enrollModel.requirements.size() > 0) {
                                        enrollModels.add(enrollModel);
                                    }
                                }

                                if (enrollModelsList != null && enrollModelsList.size() > 0) {
                                    if (enrollModelsList != enrollModels) {
                                        // Updating the adapter built from the cache keeps the list
                                        // view attached; a new adapter is made only when the cache
                                        // path created none.
                                        if (enrollListAdapter != null) {
                                            enrollListAdapter.update(enrollModels);
                                        } else {
                                            enrollListAdapter = new EnrollListAdapter(getContext(), enrollModels);
                                            expandableListView.setAdapter(enrollListAdapter);
                                        }
                                    }
                                } else {
                                    if (enrollListAdapter != null) {
                                        enrollListAdapter.update(enrollModels);
                                    } else {
                                        enrollListAdapter = new EnrollListAdapter(getContext(), enrollModels);
                                        expandableListView.setAdapter(enrollListAdapter);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(getString(R.string.error));
                }
            }

            @Override
            public void onSuccess(Object response) {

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
        // later calls replace its text and show it again.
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
