package com.tibco.spotfire.metrics.presentation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.simplecontainer.Inject;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimpleDialogFragment;
import com.tibco.spotfire.metrics.util.Log;

/**
 * This class encapsulates a webview useful for displaying web pages.
 */
public class WebViewDialog extends SimpleDialogFragment {
    //region Private Fields
    /**
     * This is the key for the url of the item to show in this dialog when launched.
     */
    private static final String KEY_URL = "webview_url";
    /**
     * This is the url to display in the dialog.
     */
    private String mUrl;
    /**
     * This is a reference to the main view in the fragment dialog.
     */
    private View mRootView;
    /**
     * This is a reference to the progress view in the webview dialog.
     */
    private View mProgressView;
    /**
     * This is a reference to the animated progress bar used to show the progress of loading the webview.
     */
    private ProgressBar mProgress;
    /**
     * This is a reference to a log instance used to log diagnostics.
     */
    @Inject
    Log mLog;
    //endregion

    //region Public Methods
    /**
     * This method sets the url this web view will contain.
     * @param url This is the URL this webview will display.
     */
    public void setUrl(final String url)
    {
        mUrl = url;
    }
    //endregion

    //region Public Override Methods
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The URL is saved so it can be restored in onCreate when the fragment has no arguments.
        outState.putString(KEY_URL, mUrl);
    }
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (mLog == null)
        {
            // mLog is injected, and injection must be done before onCreate runs.
            throw new IllegalArgumentException("log");
        }
        mLog.info(this.getClass(), "Created");


        final Bundle arguments = getArguments();

        // Arguments take priority over saved state. Arguments without the key clear the URL even
        // if saved state holds one. When neither bundle exists, the value from setUrl is kept.
        if (arguments != null) {
            if (arguments.containsKey(KEY_URL)) {
                mUrl = arguments.getString(KEY_URL);
            } else {
                mUrl = null;
            }
        } else if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_URL)) {
                mUrl = savedInstanceState.getString(KEY_URL);
            } else {
                mUrl = null;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        mRootView = inflater.inflate(R.layout.fragment_webviewdialog, null);
        if (mRootView != null) {
            mProgressView = mRootView.findViewById(R.id.webviewdialog_progressview);
            mProgress = (ProgressBar) mRootView.findViewById(R.id.webviewdialog_progress);
            // A maximum of 100 matches the 0–100 progress that WebChromeClient reports, so the
            // progress view hides once a page is fully loaded.
            mProgress.setMax(100);
        }
        // update() uses mProgressView and mProgress, so it must run after they have been looked
        // up.
        update();
        builder.setView(mRootView);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public void setProgressValue(final int value) {
        if (mProgress != null) {
            mProgress.setProgress(value);
            if (value >= mProgress.getMax()) {
                mProgressView.setVisibility(View.GONE);
            }
        }
    }
    //endregion

    //region Private Methods
    private boolean validateUrl(final String url) {
        // Only the "://" separator is checked, so any scheme passes.
        return (url != null
                && !url.isEmpty()
                && url.contains("://"));
    }

    private boolean isNetworkOnline() {
        boolean status = false;
        try{
            final ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // Being connected on mobile or Wi-Fi counts as online. Any exception is logged and
                // reported as offline.
                final NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                    status= true;
                } else {
                    final NetworkInfo netInfo2 = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if(netInfo2 != null && netInfo2.getState()==NetworkInfo.State.CONNECTED) {
                        status = true;
                    }
                }
            }
        } catch(final Exception ex) {
            mLog.error(this.getClass(), ex, "failed to determine device connectivity status.");
        }

        return status;
    }
    //endregion

    private void update() {
        if (mRootView != null) {
            final View offlineView = mRootView.findViewById(R.id.webviewdialog_offlineview);
            final View brokenView = mRootView.findViewById(R.id.webviewdialog_brokenview);
            final WebView webView = (WebView)mRootView.findViewById(R.id.webviewdialog_webview);

            webView.setWebChromeClient(new MyWebChromeClient());
            webView.setWebViewClient(new MyWebViewClient());

            // Exactly one of three states is shown: the page with its progress bar, the broken
            // view for an invalid URL, or the offline view.
            if (isNetworkOnline()) {
                if (validateUrl(mUrl)) {
                    offlineView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    brokenView.setVisibility(View.GONE);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.loadUrl(mUrl);

                    // enable animated progress bar while page is loading.
                    mProgressView.setVisibility(View.VISIBLE);
                    mProgress.setProgress(0);
                } else {
                    offlineView.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    brokenView.setVisibility(View.VISIBLE);
                    mProgressView.setVisibility(View.GONE);
                }
            } else {
                offlineView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                brokenView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.GONE);
            }
        }
    }

    //region Private Classes
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(final WebView view, final int progress) {

            setProgressValue(progress);
            super.onProgressChanged(view, progress);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        private boolean mWasOverridden = false;

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            final Uri uri = Uri.parse(url);

            if (uri != null) {
                // Only the first link followed from inside the page is handed to an external
                // activity. Any later link loads inside the WebView.
                if (mWasOverridden) {
                    return false;
                }

                // The flag is set before startActivity, so even if no activity handles the URL,
                // the next link loads in place.
                mWasOverridden = true;
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(browserIntent);
                    dismiss();
                } catch(final ActivityNotFoundException ex) {
                    mLog.error(KpiInformationDialog.class, ex, String.format("couldn't find an activity for url: '%1$s'", url));
                }

            }

            // Returning true stops the WebView from loading the URL itself, because it was handed
            // to an external activity.
            return true;
        }
    }
    //endregion
}
