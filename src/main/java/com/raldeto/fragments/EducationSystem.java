/*
 * Shows the education system description as HTML, keeping it in Prefs rather than a database
 * table. When Prefs holds "-1", a spinner dialog waits; otherwise the stored text is shown at
 * once. A RestClient for the category 3 properties is then built. On success, the first returned
 * description is written to Prefs and shown only when it differs from the stored one; empty
 * answers or errors end in a toast. onDestroyView cancels the client and closes the dialog.
 */
package com.raldeto.fragments;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.raldeto.R;
import com.raldeto.local.Prefs;
import com.raldeto.models.PropertiesResult;
import com.raldeto.models.Property;
import com.raldeto.network.RestClient;
import com.raldeto.utils.ErrorHandling;
import com.raldeto.utils.StringConditions;
import com.raldeto.utils.ToastManager;
import com.raldeto.utils.UiProgress;

import java.util.List;

import org.json.JSONObject;

public class EducationSystem extends Fragment implements UiProgress, ToastManager, ErrorHandling {

    private RestClient client;
    private ProgressDialog pd;
    private Toast toast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.education_system, container, false);
        final TextView description = view.findViewById(R.id.description);
        // The value "-1" is treated as no stored description; any other value, even an empty one,
        // is rendered.
        if (Prefs.getInstance(getContext()).getDescription().equals("-1"))
            showProgress();
        else {
            description.setText(formatHtml(Prefs.getInstance(getContext()).getDescription()));
        }

        client = new RestClient<PropertiesResult>(getActivity().getApplicationContext(), getString(R.string.base_url),
                "getProperties.php?securitycode=123&InstituteID="
                        + getString(R.string.institute_id)
                        + "&category=3", PropertiesResult.class) {

            @Override
            public void jsonSuccess(JSONObject response) {

            }

            @Override
            public void onSuccess(Object response) {

                hideProgress();
                List<Property> properties = ((PropertiesResult) response).posts;
                if (properties != null && properties.size() > 0) {
                    // Comparing with the stored text avoids rewriting Prefs and rendering again
                    // when the server sends the same description.
                    if (!Prefs.getInstance(getContext()).getDescription().equals(properties.get(0).description)) {
                        Prefs.getInstance(getContext()).setDescription(properties.get(0).description);
                        description.setText(formatHtml(properties.get(0).description));
                    }
                } else {
                    // Null or empty posts count as an error; the stored description stays.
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

    /**
     * Cancels the client and dismisses any dialog once the view is gone, since the callbacks write
     * to this view's TextView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (client != null) {
            client.cancel();
        }
        hideProgress();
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
     * Reuses one Toast, so repeated messages replace its text; nothing shows on the first call
     * while no activity is attached.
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

    /**
     * On API 24 (N) and above, uses the two-argument fromHtml in legacy mode, which parses like
     * the one-argument form used on older versions.
     */
    private Spanned formatHtml(String input) {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(input, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(input);
    }
}
