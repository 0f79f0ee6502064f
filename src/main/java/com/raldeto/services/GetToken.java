/*
 * Handles a refresh of the Firebase registration token. The new token is saved in Prefs, then
 * reported with the app's version name and the institute id from resources to the
 * setDeviceToken.php path under base_url, through an anonymous RestClient typed to
 * InstituteResult.
 */
package com.raldeto.services;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.raldeto.R;
import com.raldeto.local.Prefs;
import com.raldeto.models.InstituteResult;
import com.raldeto.network.RestClient;

import org.json.JSONObject;

public class GetToken extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Prefs.getInstance(getApplicationContext()).setToken(refreshedToken);
        PackageInfo pInfo = null;
        // Fallback version that is sent when the package lookup fails and pInfo stays null.
        String version = "1.0";
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pInfo != null) {
            version = pInfo.versionName;
        }
        // The token and version are concatenated into the query string as they are. No method is
        // called on the client after it is built, and all four callbacks are empty, so nothing
        // here reacts to the server's reply or to an error.
        new RestClient<InstituteResult>(getApplicationContext(), getString(R.string.base_url),
                "setDeviceToken.php?securitycode=123&gcmregid=" + refreshedToken + "&type=a&ver=" + version + "&institute=" + getString(R.string.institute_id)
                , InstituteResult.class) {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onAuthentication(String message) {

            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void jsonSuccess(JSONObject results) {

            }
        };
    }


}
