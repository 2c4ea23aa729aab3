/*
 * Shows a web view dialog at most once per process. setFeedId and setTreeInfoId remember a target
 * while showing is allowed, and showNurtureAppEvaluatorsDialog opens the dialog on the UI thread
 * only when a later call matches that target. The shown flag and the remembered ids are static and
 * shared by all instances, while the permission flag belongs to each instance. The ids must be set
 * before a show call can succeed, because a null remembered feed id blocks the dialog.
 */
package com.tibco.spotfire.metrics.presentation;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shows the nurture app evaluators web view dialog at most once, when it is allowed and
 * the given feed id (and tree info id, if both are known) matches the one remembered earlier.
 *
 */
public class NurtureAppEvaluators {

    /**
     * Only ever set to true in this class, so once the dialog has been shown, no new ids are
     * accepted and no show call passes.
     */
    private static boolean mShowedNurtureAppEvaluatorsDialog = false;
    private static String mFeedIdNurtureAppEvaluatorsDialog = null;
    private static String mTreeInfoIdNurtureAppEvaluatorsDialog = null;
    /**
     * Per instance, unlike the static fields above; it stays false until
     * setCanShowNurtureAppEvaluatorsDialog(true) is called.
     */
    private AtomicBoolean mCanShowNurtureAppEvaluatorsDialog = new AtomicBoolean(false);


    public void setCanShowNurtureAppEvaluatorsDialog(boolean canShowNurtureAppEvaluatorsDialog) {
        mCanShowNurtureAppEvaluatorsDialog.set(canShowNurtureAppEvaluatorsDialog);
    }

    public boolean canShowNurtureAppEvaluatorsDialog() {
        return mCanShowNurtureAppEvaluatorsDialog.get();
    }

    private static void setHasShownNurtureAppEvaluatorsDialog(boolean hasShownNurtureAppEvaluatorsDialog) {
        mShowedNurtureAppEvaluatorsDialog = hasShownNurtureAppEvaluatorsDialog;
    }

    private static boolean hasShownNurtureAppEvaluatorsDialog() {
        return mShowedNurtureAppEvaluatorsDialog;
    }

    public void showNurtureAppEvaluatorsDialog(final MainActivity mainActivity, Log log, String feedId, String treeInfoId) {
        // The feed id match ignores case, so "a" matches a remembered "A". The tree id only
        // narrows the match when both sides are non-null. Nothing happens while the activity is
        // being recreated for a configuration change.
        if(    mainActivity != null && log != null
            && !mainActivity.isChangingConfigurations()
            && !hasShownNurtureAppEvaluatorsDialog() && canShowNurtureAppEvaluatorsDialog()
            && feedId != null && mFeedIdNurtureAppEvaluatorsDialog != null && feedId.equalsIgnoreCase(mFeedIdNurtureAppEvaluatorsDialog)
            && (treeInfoId == null || mTreeInfoIdNurtureAppEvaluatorsDialog == null || treeInfoId.equalsIgnoreCase(mTreeInfoIdNurtureAppEvaluatorsDialog))) {
            // The flag and ids are cleared before the runnable is posted, so a second call
            // arriving before the dialog appears already fails the check.
            setHasShownNurtureAppEvaluatorsDialog(true);
            mFeedIdNurtureAppEvaluatorsDialog = null;
            mTreeInfoIdNurtureAppEvaluatorsDialog = null;
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewDialog dialog = new WebViewDialog();
                    dialog.setUrl(mainActivity.getString(R.string.fragment_nurtureappevaluators_dialog_url));
                    dialog.show(mainActivity.getFragmentManager(), mainActivity.getString(R.string.fragment_nurtureappevaluators_dialog_tag));
                }
            });
        }
    }

    /**
     * With a null tree id, only the feed id has to match.
     */
    public void showNurtureAppEvaluatorsDialog(final MainActivity mainActivity, Log log, String feedId) {
        showNurtureAppEvaluatorsDialog(mainActivity, log, feedId, null);
    }

    /**
     * The first id wins: later calls are ignored until a successful show clears it, and after that
     * the shown flag blocks any new id.
     */
    public void setFeedId(String feedId) {
        if(mFeedIdNurtureAppEvaluatorsDialog == null && !hasShownNurtureAppEvaluatorsDialog() && canShowNurtureAppEvaluatorsDialog()) {
            mFeedIdNurtureAppEvaluatorsDialog = feedId;
        }
    }

    public void setTreeInfoId(String treeInfoId) {
        if(mTreeInfoIdNurtureAppEvaluatorsDialog == null && !hasShownNurtureAppEvaluatorsDialog() && canShowNurtureAppEvaluatorsDialog()) {
            mTreeInfoIdNurtureAppEvaluatorsDialog = treeInfoId;

        }
    }
}
