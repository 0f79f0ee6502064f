/*
 * Shows the institute's About text. The first About row stored through ActiveAndroid fills the
 * title and the HTML description at once; with no stored row, a spinner dialog waits instead. A
 * RestClient for the category 5 properties is then built. On success it hides the dialog, replaces
 * the stored About rows with the first returned one and shows that row; an empty answer or an
 * error ends in a toast. The dialog, the toast and the client are held in fields so that
 * onDestroyView can cancel the client and close the dialog.
 */
package com.raldeto.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.raldeto.R;
import com.raldeto.models.About;
import com.raldeto.models.AboutResult;
import com.raldeto.network.RestClient;
import com.raldeto.utils.ErrorHandling;
import com.raldeto.utils.StringConditions;
import com.raldeto.utils.ToastManager;
import com.raldeto.utils.UiProgress;

import java.util.List;

import org.json.JSONObject;

public class AboutCollege extends Fragment implements UiProgress, ToastManager, ErrorHandling {

    private RestClient client;
    private ProgressDialog pd;
    private Toast toast;
    /**
     * First stored About found when the view is created; stays null when the table is empty.
     */
    private About storedAbout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.about_college, container, false);
        final TextView title = view.findViewById(R.id.title_college);
        final TextView description = view.findViewById(R.id.description);
        List<About> abouts = new Select().from(About.class).execute();
        if (abouts != null && abouts.size() > 0) {
            storedAbout = abouts.get(0);
            // A missing or blank stored value leaves the layout's own text in place.
            if (storedAbout.title != null && !storedAbout.title.trim().isEmpty())
                title.setText(storedAbout.title);
            if (storedAbout.description != null && !storedAbout.description.trim().isEmpty())
                description.setText(Html.fromHtml(storedAbout.description));
        } else {
            showProgress();
        }

        client = new RestClient<AboutResult>(getContext(), getString(R.string.base_url),
                "getProperties.php?securitycode=123&InstituteID="
                        + getString(R.string.institute_id)
                        + "&category=5", AboutResult.class) {

            @Override
            public void jsonSuccess(JSONObject response) {

            }

            @Override
            public void onSuccess(Object response) {
                hideProgress();
                AboutResult result = (AboutResult) response;
                List<About> aboutList = result.posts;
                if (aboutList != null && aboutList.size() > 0) {
                    About about = aboutList.get(0);
                    if (storedAbout == null || storedAbout != about) {
                        // Clears the whole table before saving, so only the latest fetched row is
                        // left for the next view creation to read.
                        new Delete().from(About.class).execute();
                        about.save();
                        // A failure while setting the texts only shows the short error toast; the
                        // new row has already been saved by then.
                        try {
                            title.setText(about.title);
                            description.setText(Html.fromHtml(about.description));
                        } catch (Exception e) {
                            Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Null or empty posts count as an error, and the stored row is kept.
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
        // A new dialog is made only when none is showing. It cannot be cancelled, so it stays
        // until success, an error or the view's end hides it.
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

    /**
     * Cancels the client and dismisses any dialog once the view is gone, since the client's
     * callbacks write to this view's TextViews.
     */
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
     * any other message gets the generic error text, so server text is never shown.
     */
    @Override
    public void handleError(String message) {
        hideProgress();
        showToast(!StringConditions.notEmpty(message) ? getString(R.string.internet_connection)
                : getString(R.string.error));
    }

    /**
     * Reuses one Toast, so later messages replace its text instead of stacking; the first call
     * shows nothing while no activity is attached.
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
