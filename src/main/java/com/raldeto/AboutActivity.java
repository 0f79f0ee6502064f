/*
 * Shows the institute's notes as HTML on the about screen, first from the Institute rows cached
 * locally through ActiveAndroid, then from a RestClient response for the configured institute id.
 * When the cache is empty, a spinner that cannot be cancelled stays up until the client reports
 * success or an error. On a non-empty result the cached Institute rows are replaced by the first
 * returned institute, which is then displayed. An empty result or an error is reported through one
 * reused toast, and onDestroy cancels the client and dismisses the spinner.
 */
package com.raldeto;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.raldeto.models.Institute;
import com.raldeto.models.InstituteResult;
import com.raldeto.network.RestClient;
import com.raldeto.utils.ErrorHandling;
import com.raldeto.utils.StringConditions;
import com.raldeto.utils.ToastManager;
import com.raldeto.utils.UiProgress;

import java.util.List;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class AboutActivity extends AppCompatActivity implements UiProgress, ToastManager, ErrorHandling {

    private RestClient client;
    private Institute institute;
    private Toast toast;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/DroidKufi-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        TextView description = findViewById(R.id.description);
        // Only the first cached row is used. A non-empty list means there is text to show before
        // the network answers, so no spinner is needed in that case.
        final List<Institute> instituteList = new Select().from(Institute.class).execute();
        if (instituteList != null && instituteList.size() > 0) {
            institute = instituteList.get(0);
            // Blank or null notes leave the description with whatever text the layout gives it.
            if (institute.notes != null && !institute.notes.trim().isEmpty()) {
                description.setText(Html.fromHtml(institute.notes));
            }
        } else {
            showProgress();
        }
        client = new RestClient<InstituteResult>(getApplicationContext(), getString(R.string.base_url),
                "GetInstituteInfo.php?InstituteID=" + getString(R.string.institute_id) + "&securitycode=YOUR_SECURITY_CODE", InstituteResult.class) {
            @Override
            public void jsonSuccess(JSONObject response) {

            }

            @Override
            public void onSuccess(final Object response) {
                // The spinner is dismissed before the result is checked, so it closes whether or
                // not the result holds any institutes.
                hideProgress();
                InstituteResult result = (InstituteResult) response;
                List<Institute> sectionList = result.institutes;
                if (sectionList != null && sectionList.size() > 0) {
                    if (instituteList == null || instituteList != sectionList) {
                        // The whole Institute table is cleared before saving, so the cache keeps
                        // one row, which is the row read back at index 0 on the next launch.
                        new Delete().from(Institute.class).execute();
                        institute = sectionList.get(0);
                        institute.save();
                        if (institute.notes != null && !institute.notes.trim().isEmpty()) {
                            description.setText(Html.fromHtml(institute.notes));
                        }
                    }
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
    }

    // عرض البروغرس ديالغ
    @Override
    public void showProgress() {
        // A new dialog is built only when none is showing, so a second call while it spins does
        // not stack dialogs. It cannot be cancelled by the user, so only hideProgress, reached
        // from the callbacks or onDestroy, removes it.
        if (pd == null || !pd.isShowing()) {
            pd = new ProgressDialog(this);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.show();
        }
    }

    // اخفاء البروغرس ديالغ
    @Override
    public void hideProgress() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    // ايقاف الاكتفيتي
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (client != null) {
            client.cancel();
        }
        // The spinner may still be up if neither callback has arrived, so it is dismissed here as
        // well.
        hideProgress();
    }

    // معالجة الاخطاء
    @Override
    public void handleError(String message) {
        hideProgress();
        // A message that StringConditions.notEmpty rejects is reported as a connection problem,
        // and any other message as a generic error. The message text itself is never shown.
        if (!StringConditions.notEmpty(message)) {
            showToast(getString(R.string.internet_connection));
        } else {
            showToast(getString(R.string.error));
        }
    }

    // عرض التوست
    @Override
    public void showToast(String message) {
        // One Toast is kept per activity. Later calls change its text and show it again, so quick
        // successive messages reuse the same toast.
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast.setText(message);
            toast.show();
        }
    }
}
