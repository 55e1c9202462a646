/*
 * Shows the page whose address arrives in the "websites" extra inside a WebView, with a title bar,
 * a progress frame, and buttons to open the address in another app, reload and close. Links load
 * inside the same WebView through HelpClient, and back steps through its history before leaving
 * the activity. myWebChromeClient drives the progress frame and shows full-screen video by adding
 * the video view over the window's decor view. When the video ends it restores the saved UI flags
 * and orientation.
 */
package com.velrador.welcome.myapplication;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class webviewActivity extends AppCompatActivity {
    private WebView webView;
    private ImageView browser,refresh,close;
    private TextView textView;
    private String website;
    private ProgressBar progressBar;
    private FrameLayout frameOfProgress;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        textView = findViewById(R.id.text2);
        browser = findViewById(R.id.browser);
        webView = findViewById(R.id.webView);
        close = findViewById(R.id.close);
        frameOfProgress =findViewById(R.id.frameOfProgress);
        progressBar = findViewById(R.id.progress_bar);
        refresh = findViewById(R.id.refresh);
        webView.setWebViewClient(new HelpClient());
        // The browser button also uses this value, so it always opens the starting address, not
        // the page currently shown.
        website = getIntent().getStringExtra("websites");
        browser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openWebPage = new Intent(Intent.ACTION_VIEW,Uri.parse(website));
                startActivity(openWebPage);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads by running a JavaScript reload in the current page, which needs
                // JavaScript enabled as set below.
                webView.loadUrl("javascript:window.location.reload( true )");
            }
        });
        webView.setWebChromeClient(new myWebChromeClient());
        webView.setVerticalScrollBarEnabled(true);
        webView.loadUrl(website);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDisplayZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        progressBar.setProgress(0);
    }
    public class HelpClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            frameOfProgress.setVisibility(View.VISIBLE);
            return true;
        }

    }
    @Override
    public void onBackPressed() {
        // Back moves through the WebView's history first, and the activity closes only when there
        // is no history left.
        if(webView.canGoBack()) {
            webView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }
    public class myWebChromeClient extends WebChromeClient {

        protected FrameLayout mFullscreenContainer;
        private CustomViewCallback mCustomViewCallback;
        private View mCustomView;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        myWebChromeClient() { }
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Example: at 40 the bar shows 40 with "Loading...", and at 100 the frame hides and
            // the title bar gets the page title.
            textView.setText("Loading...");
            frameOfProgress.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
            if(newProgress == 100){
                textView.setText(view.getTitle());
                frameOfProgress.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
        /**
         * Overrides the WebChromeClient method by signature, and gives no poster unless a
         * full-screen view is up.
         */
        public Bitmap getDefaultVideoPoster()
        {
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.video_poster);
        }

        /**
         * Restores the UI flags and orientation saved by onShowCustomView, so it must follow a
         * show. The callback is told last and then dropped.
         */
        public void onHideCustomView()
        {
            ((FrameLayout)getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View view, CustomViewCallback callback)
        {
            // A second show request while a view is up closes the current one instead of replacing
            // it.
            if (this.mCustomView != null)
            {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            // The flags and orientation are saved before the view goes up so onHideCustomView can
            // put them back.
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();
            this.mCustomViewCallback = callback;
            ((FrameLayout)getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Immersive full-screen flags hide the status and navigation bars while the video
            // fills the window.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }
}
