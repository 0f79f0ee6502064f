/*
 * Shows the institute's staff names, its name and its phone number, first from the first stored
 * Institute row and then from a GetInstituteInfo request built with a RestClient. With no stored
 * row, a spinner dialog waits for the request; on success the stored Institute rows are replaced
 * by the first returned one and all six TextViews are refilled. The institute field links the
 * three parts: the stored load and the success callback set it, and the phone's click handler
 * reads it to open the dialer. Errors and empty answers end in a toast, and onDestroyView cancels
 * the client and closes the dialog.
 */
package com.raldeto.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.raldeto.R;
import com.raldeto.models.Institute;
import com.raldeto.models.InstituteResult;
import com.raldeto.network.RestClient;
import com.raldeto.utils.ErrorHandling;
import com.raldeto.utils.StringConditions;
import com.raldeto.utils.ToastManager;
import com.raldeto.utils.UiProgress;

import java.util.List;

import org.json.JSONObject;

public class Administration extends Fragment implements UiProgress, ToastManager, ErrorHandling {

    private RestClient client;
    private ProgressDialog pd;
    private Toast toast;
    /**
     * Row currently shown; it is null until a stored or fetched row exists, and while it is null a
     * tap on the phone does nothing.
     */
    private Institute institute;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.administration, container, false);
        final TextView administrator = view.findViewById(R.id.administrator);
        final TextView generalManager = view.findViewById(R.id.general_manager);
        final TextView theoryManager = view.findViewById(R.id.theory_manager);
        final TextView labManager = view.findViewById(R.id.lab_manager);
        final TextView name = view.findViewById(R.id.instituteName);
        final TextView phone = view.findViewById(R.id.phone);
        // Underlines the phone number so it reads as tappable; the flag is ORed in to keep the
        // existing paint flags.
        phone.setPaintFlags(phone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Final so the success callback can reach it; it holds the rows found when the view was
        // created.
        final List<Institute> instituteList = new Select().from(Institute.class).execute();
        if (instituteList != null && instituteList.size() > 0) {
            institute = instituteList.get(0);
            administrator.setText(institute.administrator);
            generalManager.setText(institute.generalManager);
            // The theory_manager view shows the courseManager field.
            theoryManager.setText(institute.courseManager);
            labManager.setText(institute.labManager);
            // The institute name shown is the arabicName field.
            name.setText(institute.arabicName);
            phone.setText(institute.phone);
        } else {
            showProgress();
        }

        client = new RestClient<InstituteResult>(getContext(), getString(R.string.base_url),
                "GetInstituteInfo.php?InstituteID="
                        + getString(R.string.institute_id)
                        + "&securitycode=123", InstituteResult.class) {

            @Override
            public void jsonSuccess(JSONObject response) {

            }

            @Override
            public void onSuccess(Object response) {
                hideProgress();
                List<Institute> sectionList = ((InstituteResult) response).institutes;
                if (sectionList != null && sectionList.size() > 0) {
                    if (instituteList == null || instituteList != sectionList) {
                        // Clears every stored Institute row first, so the table keeps only the
                        // latest fetched one.
                        new Delete().from(Institute.class).execute();
                        institute = sectionList.get(0);
                        institute.save();
                        administrator.setText(institute.administrator);
                        generalManager.setText(institute.generalManager);
                        theoryManager.setText(institute.courseManager);
                        labManager.setText(institute.labManager);
                        name.setText(institute.arabicName);
                        phone.setText(institute.phone);
                    }
                } else {
                    // Null or empty institutes count as an error; the fields keep what they
                    // already showed.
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
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null, empty or blank phone number makes the tap do nothing.
                if (institute != null && institute.phone != null && !institute.phone.trim().isEmpty()) {
                    // ACTION_DIAL only opens the dialer with the number filled in, so the user
                    // still places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + institute.phone));
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public void showProgress() {
        // A new dialog is made only when none is showing. It cannot be cancelled and stays until
        // success, an error or the view's end hides it.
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
    public void onDestroyView() {
        super.onDestroyView();
        if (client != null) {
            client.cancel();
        }
        hideProgress();
    }

    /**
     * A message that StringConditions.notEmpty treats as empty gets the internet_connection text;
     * any other message gets the generic error text.
     */
    @Override
    public void handleError(String message) {
        hideProgress();
        showToast(!StringConditions.notEmpty(message) ? getString(R.string.internet_connection)
                : getString(R.string.error));
    }

    /**
     * Reuses one Toast, so new messages replace its text instead of queueing; the first call shows
     * nothing while the fragment is detached from an activity.
     */
    @Override
    public void showToast(String message) {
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
