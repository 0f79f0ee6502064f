/*
 * Fills the landing screen with the institute description, an image slider and a scrolling ticker.
 * onCreateView first draws the description and images from the Institute and Image tables, showing
 * a spinner only when no institute is cached. It then chains three requests: the institute
 * callback saves the institute and its coordinates and builds the image client, the image callback
 * refreshes the Image table and slider and builds the ticker client, and the ticker callback fills
 * the marquee. Each step reassigns the shared client field, so onDestroyView cancels whichever
 * request was built last.
 */
package com.raldeto.fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.raldeto.R;
import com.raldeto.adapters.ImagePagerAdapter;
import com.raldeto.local.Prefs;
import com.raldeto.models.Image;
import com.raldeto.models.ImageResult;
import com.raldeto.models.Institute;
import com.raldeto.models.InstituteResult;
import com.raldeto.models.Ticker;
import com.raldeto.models.TickerResult;
import com.raldeto.network.RestClient;
import com.raldeto.ui.ViewPagerRTL;
import com.raldeto.utils.ErrorHandling;
import com.raldeto.utils.StringConditions;
import com.raldeto.utils.ToastManager;
import com.raldeto.utils.UiProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONObject;

public class MainListingFragment extends Fragment implements UiProgress, ToastManager, ErrorHandling {

    private ImagePagerAdapter imagePagerAdapter;
    private ViewPagerRTL viewPager;
    /**
     * Image strings shown by the slider when they came from the cache; stays null when nothing was
     * cached.
     */
    private List<String> imagesList;
    private TextView description;
    private ProgressDialog pd;
    private Toast toast;
    private WebView marquee;
    private RestClient client;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.main_listing_fragment, container, false);
        viewPager = v.findViewById(R.id.image_pager);
        marquee = v.findViewById(R.id.marquee);
        marquee.setBackgroundColor(Color.parseColor("#158AB6"));
        CircleIndicator indicator = v.findViewById(R.id.indicator);
        description = v.findViewById(R.id.description);

        // gather data from cache
        List<Institute> instituteList = new Select().from(Institute.class).execute();
        if (instituteList != null && instituteList.size() > 0) {

            // set description
            Institute i = instituteList.get(0);

            // Any language other than "en" counts as right-to-left and selects both the Arabic
            // description and the RTL slider orientation.
            boolean rtl = !Prefs.getInstance(getContext()).getLang().equals("en");
            if (rtl) {
                description.setText(i.arabicDescription);
            } else {
                description.setText(i.englishDescription);
            }

            // Images are read from the cache only when an institute row exists, so cached images
            // alone are never shown.
            List<Image> images = new Select().from(Image.class).execute();
            if (images != null && images.size() > 0) {
                // convert list of images
                imagesList = new ArrayList<>();
                for (Image image : images) {
                    imagesList.add(image.image);
                }

                // Reverses the list in place by swapping mirrored positions up to the middle; for
                // [a, b, c, d, e] it swaps 0 with 4 and 1 with 3, giving [e, d, c, b, a] with c
                // unmoved.
                for (int j = 0; j < imagesList.size() / 2; j++) {
                    Collections.swap(imagesList, j, imagesList.size() - 1 - j);
                }

                imagePagerAdapter = new ImagePagerAdapter(getContext(), imagesList);
                viewPager.setAdapter(imagePagerAdapter);
                viewPager.setRtlOriented(rtl);
                // After the reversal the last position holds the image that was first, so the
                // slider opens on it.
                viewPager.setCurrentItem(imagesList.size() - 1);
                indicator.setViewPager(viewPager);
            }
        } else {
            // nothing cached yet
            showProgress();
        }

        // Only the institute request is built here; the image and ticker clients are created
        // inside the success callbacks, so each exists only after the previous step succeeded.
        client = new RestClient<InstituteResult>(getContext(), getString(R.string.base_url), "GetInstituteInfo.php?InstituteID=" + getString(R.string.institute_id) + "&securitycode=123", InstituteResult.class) {
            @Override
            public void jsonSuccess(JSONObject response) {

            }

            @Override
            public void onSuccess(Object response) {

                InstituteResult instituteResult = (InstituteResult) response;

                List<Institute> sectionList = instituteResult.institutes;
                if (sectionList != null && sectionList.size() > 0) {
                    Institute institute = sectionList.get(0);
                    // Only the first institute in the response is saved and used.
                    institute.save();

                    // parseDouble needs both coordinates to be decimal number strings; it throws
                    // NumberFormatException for other text and NullPointerException for null.
                    Prefs.getInstance(getContext()).setLat(Double.parseDouble(institute.latitude));
                    Prefs.getInstance(getContext()).setLng(Double.parseDouble(institute.longitude));

                    // load slider
                    client = new RestClient<ImageResult>(getContext(), getString(R.string.base_url), "getInstituteImages.php?InstituteID=" + getString(R.string.institute_id) + "&securitycode=123", ImageResult.class) {
                        @Override
                        public void jsonSuccess(JSONObject response) {

                        }

                        @Override
                        public void onSuccess(Object response) {

                            ImageResult imageResult = (ImageResult) response;
                            List<Image> images = imageResult.imageList;
                            if (images != null && images.size() > 0) {

                                // The slider images arrive as the images list of the first entry;
                                // any further entries are ignored.
                                List<String> imageStrings = images.get(0).images;

                                if (imagesList == null || imagesList != imageStrings) {

                                    // clear cached images
                                    new Delete().from(Image.class).execute();

                                    // save images
                                    Image image = new Image();
                                    // The strings are saved in the order received, before the
                                    // in-place reversal below changes that same list.
                                    image.saveImages(imageStrings);

                                    // Reversed after saving, as the cached list is when read.
                                    for (int j = 0; j < imageStrings.size() / 2; j++) {
                                        Collections.swap(imageStrings, j, imageStrings.size() - 1 - j);
                                    }
                                    // An adapter from the cache is updated in place; otherwise the
                                    // pager is set up as in the cache path, with the same
                                    // orientation rule and last-item start.
                                    if (imagePagerAdapter != null) {
                                        imagePagerAdapter.update(imageStrings);
                                    } else {

                                        imagePagerAdapter = new ImagePagerAdapter(getContext(), imageStrings);
                                        viewPager.setAdapter(imagePagerAdapter);
                                        viewPager.setRtlOriented(!Prefs.getInstance(getContext()).getLang().equals("en"));
                                        viewPager.setCurrentItem(imageStrings.size() - 1);
                                        indicator.setViewPager(viewPager);
                                    }
                                }

                                // Built only when the image response had entries; with none, the
                                // else branch below hides the spinner and no ticker is requested.
                                client = new RestClient<TickerResult>(getContext(), getString(R.string.base_url), "getTicker.php?InstituteID=" + getString(R.string.institute_id) + "&securitycode=123", TickerResult.class) {
                                    @Override
                                    public void jsonSuccess(JSONObject response) {

                                    }

                                    @Override
                                    public void onSuccess(Object response) {

                                        // The ticker is the last step of the chain, so the spinner
                                        // is hidden here on success whatever the ticker holds.
                                        hideProgress();

                                        TickerResult t = (TickerResult) response;

                                        List<Ticker> tickers = t.posts;
                                        if (tickers != null && tickers.size() > 0) {

                                            Ticker ticker = tickers.get(0);

                                            // htmlEncode escapes <, >, &, and quotes so ticker
                                            // text can't break the surrounding markup. A null
                                            // ticker shows an empty marquee.
                                            String tickerText = ticker.ticker != null ? TextUtils.htmlEncode(ticker.ticker) : "";
                                            // Wraps the encoded text in a marquee that scrolls to
                                            // the right with white text on the blue background.
                                            String summary = "<html><FONT color='#ffffff' FACE='courier'><marquee behavior='scroll' direction='right' scrollamount=10>" + tickerText + "</marquee></FONT></html>";

                                            // The charset in the MIME type tells the WebView to
                                            // read the page as UTF-8, so non-Latin ticker text is
                                            // kept.
                                            marquee.loadData(summary, "text/html; charset=utf-8", "UTF-8");
                                            marquee.setBackgroundColor(Color.parseColor("#158AB6"));

                                        } else {
                                            hideProgress();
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
                            } else {
                                hideProgress();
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

                    // set description
                    boolean rtl = false;
                    // The description is set right after the image client is built, whatever the
                    // image and ticker requests later return.
                    if (!Prefs.getInstance(getContext()).getLang().equals("en")) {
                        rtl = true;
                    }
                    if (rtl) {
                        description.setText(institute.arabicDescription);
                    } else {
                        description.setText(institute.englishDescription);
                    }
                } else {
                    // With no institute in the response, no image or ticker request follows; a
                    // separate Toast is shown rather than the shared one used by showToast.
                    hideProgress();
                    Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String message) {
                // A failure at any step ends the chain there: each step's onError goes to
                // handleError, which hides the spinner and shows a toast.
                handleError(message);
            }

            @Override
            public void onAuthentication(String message) {

            }
        };
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the client held in the field is cancelled, which is the most recently built step of
        // the chain.
        if (client != null) {
            client.cancel();
        }
        hideProgress();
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
        // One Toast is reused: it is created on the first call only while an activity is attached,
        // and later calls just replace its text and show it again.
        if (toast == null) {
            if (getActivity() != null) {
                toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            toast.setText(message);
            toast.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
