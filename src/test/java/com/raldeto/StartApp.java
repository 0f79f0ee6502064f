package com.raldeto;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.raldeto.local.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import webservice.WebService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the web-service replacement, opens the manifest's
 * launcher activity with the app's own Application, lets the home screen load, prints the texts it
 * shows and saves a screenshot as target/home.png. As on a phone, the first launch fills the cache
 * and the header shows the institute from the second launch on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        WebService server = WebService.start(8765);
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
            Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
            TestSupport.resetPrefs();
            // The first launch fills the cache that the header reads; the second shows it.
            Robolectric.buildActivity(type, main).setup();
            TestSupport.waitFor(() -> Prefs.getInstance(RuntimeEnvironment.getApplication()).getLat() != 0);
            TestSupport.settle(1000);
            Activity activity = Robolectric.buildActivity(type, main).setup().get();
            System.out.println("Application: " + activity.getApplication().getClass().getName());
            System.out.println("Launcher activity: " + type.getName());
            TestSupport.waitFor(() -> shadowOf((WebView) activity.findViewById(R.id.marquee)).getLastLoadData() != null);
            TestSupport.settle(1000);
            View root = activity.getWindow().getDecorView();
            print(root);
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/home.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screenshot: " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println("Ticker: " + shadowOf((WebView) view).getLastLoadData().data);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
