/*
 * Plays a video item in a WebView by loading embed HTML built from a string resource with the
 * item's video id. The YouTube template is loaded with the url_youtube resource as base URL, and
 * the Coub template as plain data. The item arrives as a serializable intent extra under
 * PARAM_ITEM; without it the activity closes at once. Back tears the WebView down and deletes its
 * database files before closing.
 */
package ua.selvevel.crazypicture.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import ua.selvevel.crazypicture.R;
import ua.selvevel.crazypicture.struct.str_struct_images_list;
import ua.selvevel.crazypicture.utils.Const;

public class ActivityVideo extends AppCompatActivity {

    /**
     * Intent extra key for the str_struct_images_list item to play.
     */
    public static final String PARAM_ITEM = "p_item";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video);

        str_struct_images_list item = (str_struct_images_list) getIntent().getSerializableExtra(PARAM_ITEM);
        // Missing item: close before any view work, leaving webView null.
        if (item == null) {
            finish();
            return;
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        LinearLayout llContent = findViewById(R.id.CONTENT);

        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Makes the player square by setting its height to the screen width in pixels; for
        // example, a 1080 px wide screen gives a 1080 px tall view.
        webView.getLayoutParams().height = displayMetrics.widthPixels;
        // JavaScript is on for the embedded players, while app cache, database, DOM storage,
        // geolocation and saved form data are turned off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDatabaseEnabled(false);
        webView.getSettings().setDomStorageEnabled(false);
        webView.getSettings().setGeolocationEnabled(false);
        webView.getSettings().setSaveFormData(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        // The second setPluginState call overrides this one, leaving ON_DEMAND.
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // Any other image type leaves the WebView blank.
        switch (item.getItem().getImage_type()) {
            // youtube
            case Const.IMAGE_TYPE_YOUTUBE:
                // The video id is HTML-escaped before it goes into the template; the base URL
                // gives the page the origin of the url_youtube resource.
                String html_youtube = getString(R.string.ifream_youtube, TextUtils.htmlEncode(String.valueOf(item.getItem().getVideo_id())));
                Log.i("ifream", html_youtube);
                webView.loadDataWithBaseURL(getString(R.string.url_youtube), html_youtube, "text/html", "UTF-8", null);
                break;
            // coub
            case Const.IMAGE_TYPE_COUB:
                String html_coub = getString(R.string.ifream_coub, TextUtils.htmlEncode(String.valueOf(item.getItem().getVideo_id())));
                Log.i("ifream", html_coub);
                // The Coub page is loaded without a base URL.
                webView.loadData(html_coub, "text/html", "UTF-8");
                break;
        }

        llContent.addView(webView);
    }

    @Override
    public void onBackPressed() {
        // Blank the page to stop playback, clear cache and form data, then destroy and null the
        // view so onDestroy skips it.
        webView.loadUrl("about:blank");
        webView.clearCache(true);
        webView.clearFormData();
        webView.destroy();
        webView = null;

        // Remove the WebView database files by name from the app's storage.
        getApplicationContext().deleteDatabase("webview.db");
        getApplicationContext().deleteDatabase("webviewCache.db");

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // closed other than by back, e.g. by rotation: the WebView is freed here
        if (webView != null)
            webView.destroy();
        super.onDestroy();
    }
}
