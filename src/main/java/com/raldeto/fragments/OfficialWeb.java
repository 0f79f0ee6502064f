/*
 * Asks getProperties for the links of one category, taken from the fragment's int argument
 * "category", and opens the first returned entry's description as a URL in a WebView. The progress
 * dialog is shown before the request and closed when the page finishes, when the WebView reports
 * an error, when the reply is empty or when the request fails. Links tapped inside the page load
 * in the same WebView. onDestroyView cancels the request and closes the dialog.
 */
package com.raldeto.fragments;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.raldeto.R;
import com.raldeto.models.WebViewLink;
import com.raldeto.models.WebViewResult;
import com.raldeto.network.RestClient;
import com.raldeto.utils.ErrorHandling;
import com.raldeto.utils.StringConditions;
import com.raldeto.utils.ToastManager;
import com.raldeto.utils.UiProgress;

import java.util.List;

import org.json.JSONObject;

/**
 * This class loads the official page url of a category in a webview
 */

public class OfficialWeb extends Fragment implements UiProgress, ToastManager, ErrorHandling {
    private Toast toast;

    private ProgressDialog pd;

    private RestClient client;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.official_exams, container, false);
        final WebView webview = v.findViewById(R.id.view);
        // getArguments() must return a Bundle, since it is used without a check; a Bundle without
        // the key gives 0, which is then sent as the category.
        final int category = getArguments().getInt("category");
        showProgress();
        client = new RestClient<WebViewResult>(getActivity().getApplicationContext(), getString(R.string.base_url), "getProperties.php?securitycode=123&InstituteID=" + getString(R.string.institute_id) + "&category=" + category, WebViewResult.class) {
            @Override
            public void jsonSuccess(JSONObject response) {

            }

            @Override
            public void onSuccess(Object response) {
                List<WebViewLink> posts = ((WebViewResult) response).posts;
                if (posts != null && posts.size() > 0) {
                    // The WebViewClient is set only once a link has come back, so its callbacks
                    // cover this page and every page opened from it.
                    webview.setWebViewClient(new WebViewClient() {
                        // Both overloads load the link in this WebView and return true, so
                        // navigation stays inside the fragment; the other overload takes a
                        // WebResourceRequest instead of a string.
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }


                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
                            view.loadUrl(request.getUrl().toString());
                            return true;
                        }

                        // Runs after each finished page, including pages opened from links;
                        // hideProgress only dismisses, so calling it when nothing is shown does no
                        // harm.
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            hideProgress();
                        }


                        // Both error callbacks only close the spinner; the WebView keeps whatever
                        // it shows and no toast appears.
                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            hideProgress();
                        }

                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                            hideProgress();
                        }

                    });
                    // Only the first entry is used; any further links in the reply are ignored.
                    webview.loadUrl(posts.get(0).description);
                } else {
                    hideProgress();
                    // This path makes a fresh toast directly instead of going through showToast.
                    Toast.makeText(getActivity().getApplicationContext(), "Error Occured", Toast.LENGTH_SHORT).show();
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
        return v;
    }

    @Override
    public void showProgress() {
        // A dialog is created only when none is showing; it can't be cancelled, so the spinner
        // stays until one of the hideProgress calls.
        if (pd == null || !pd.isShowing()) {
            pd = new ProgressDialog(getActivity());
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.show();
        }
    }

    /**
     * A late reply finds no activity once the view is gone, so the request ends with it, and so
     * does the spinner.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        client.cancel();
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
        // An empty message, as StringConditions.notEmpty judges it, is taken as a connection
        // problem; anything else gives the general error text.
        showToast(!StringConditions.notEmpty(message) ? getString(R.string.internet_connection) : getString(R.string.error));
    }


    @Override
    public void showToast(String message) {
        // One Toast is reused for later messages; if no activity is attached on the first call,
        // nothing shows and the field stays null.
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
