package com.tibco.spotfire.metrics.presentation;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.simplecontainer.Inject;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimpleDialogFragment;
import com.tibco.spotfire.metrics.util.Log;

/**
 * Full-screen paged First Run tour. It locks the orientation while it is created and resets it to
 * sensor orientation when dismissed, then notifies its delegate.
 */
public class FirstRunDialog extends SimpleDialogFragment implements FirstRunDialogAdapterProtocol {
    /**
     * Injected field containing a reference to a Log object.
     */
    @Inject
    Log mLog;

    /**
     * Index of the currently selected first run page.
     */
    private int mFirstRunPage = 0;

    /**
     * A reference to the root view for this fragment.
     */
    private ViewGroup mRootView;

    /**
     * Object that will be notified when this dialog is dismissed.
     */
    private FirstRunDialogProtocol mDelegate = null;

    /**
     * Implementation of setDelegate.
     * @param delegate the delegate object.
     */
    public void setDelegate(final FirstRunDialogProtocol delegate) {
        mDelegate = delegate;
    }

    /**
     * OnSaveInstanceState saves the provided bundle.
     * @param state The output bundle.
     */
    @Override
    public void onSaveInstanceState(final Bundle state) {
        // The page index is saved so that a recreated dialog reopens on the same page.
        super.onSaveInstanceState(state);

        // Save First Run page index in the provided state bundle.
        state.putInt("firstrun_page", mFirstRunPage);
    }
    
    /**
     * OnCreate sets up the dialog fragment.
     * @param savedInstanceState State. Allows for instantiating this dialog in a previous state.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The logger is required, and it is used right below.
        if (mLog == null) {
            throw new IllegalArgumentException("log");
        }

        mLog.info(getClass(), "Created");

        // Use the full screen dialog style.
        setStyle(STYLE_NORMAL, R.style.MyFullScreenDialog);

        // Arguments take precedence over saved state. A page given at creation therefore wins over
        // the page reached before recreation. The default is page 0.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            mFirstRunPage = arguments.containsKey("firstrun_page")
                    ? arguments.getInt("firstrun_page", 0) : 0;
        } else if (savedInstanceState != null) {
            mFirstRunPage = savedInstanceState.containsKey("firstrun_page")
                    ? savedInstanceState.getInt("firstrun_page", 0) : 0;
        }

        // Lock the orientation: landscape on tablets, portrait on phones.
        final MainActivity mainActivity = (MainActivity) getActivity();
        // The orientation lock is released in onStop.
        if (mainActivity != null) {
            if (mainActivity.isTablet()) {
                mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }
    
    /**
     * Creates the First Run pager view.
     * @param inflater to inflate the view with.
     * @param container the parent view that this view is to be attached to.
     * @param savedInstanceState bundle used for restoring serialized state (if any).
     * @return the root view of this dialog.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // The same layout id is passed to the adapter, so the pager and its pages both come from
        // the phone layout or both from the tablet layout.
        final MainActivity mainActivity = (MainActivity) getActivity();
        // Pick the layout, depending on whether the device is a phone or tablet.
        final int layoutResourceId = mainActivity.isTablet() ? R.layout.fragment_firstrun_popover
                : R.layout.fragment_firstrun_popover_phone;

        // Inflate the root View hierarchy.
        mRootView = (ViewGroup) inflater.inflate(layoutResourceId, container, false);
        
        final ViewPager pager = (ViewPager) mRootView.findViewById(R.id.pager);
        pager.setPageTransformer(true, new FirstRunDialogPageTransformer());

        final FirstRunDialogAdapter adapter = new FirstRunDialogAdapter(mainActivity,
                layoutResourceId);
        adapter.setDelegate(this);
        pager.setAdapter(adapter);

        // This is set before the listener is attached, so restoring the page does not go through
        // onPageSelected.
        pager.setCurrentItem(mFirstRunPage);
        
        // Set up a Page Change Listener so its pageIndex can be updated whenever the view page
        // gets flicked.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             * Stores the current page index.
             * @param position the new current page position.
             */
            @Override
            public void onPageSelected(final int position) {
                // This keeps mFirstRunPage current for onSaveInstanceState.
                mFirstRunPage = position;
            }
            
            /**
             * Does nothing.
             * @param position ignored.
             * @param positionOffset ignored.
             * @param positionOffsetPixels ignored.
             */
            @Override
            public void onPageScrolled(final int position, final float positionOffset,
                final int positionOffsetPixels) {
            }
            
            /**
             * Does nothing.
             * @param state ignored.
             */
            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });

        return mRootView;
    }

    /**
     * OnStart configures the dialog after it has been shown.
     */
    @Override
    public void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();
        if (dialog != null) {
            // This stretches the window to the full screen. ColorDrawable(0) is fully transparent,
            // so only the layout's own background shows.
            final int width = ViewGroup.LayoutParams.MATCH_PARENT;
            final int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    /**
     * OnStop allows notifying the delegate object that this dialog was dismissed.
     */
    @Override
    public void onStop() {
        // onStop also runs when the host activity stops, not only on dismissal. The delegate
        // callback and the orientation reset fire only when the dialog is removed or its activity
        // finishes, so the tour keeps its lock while the app is away.
        super.onStop();

        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null && (isRemoving() || mainActivity.isFinishing())) {
            mainActivity.runOnUiThread(new Runnable() {
                /**
                 * Notifies the delegate.
                 */
                @Override
                public void run() {
                    if (mDelegate != null) {
                        mDelegate.onDismiss();
                    }
                    // Set the requested orientation back to SENSOR.
                    mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            });
        }
    }

    /**
     * Method called when the user presses the Get Started button in the last page of the First Run
     * dialog.
     */
    @Override
    public void onGetStartedButtonPressed() {
        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.runOnUiThread(new Runnable() {
                /**
                 * Performs the work on the UI thread.
                 */
                @Override
                public void run() {
                    // dismiss() is posted to the UI thread whatever thread the delegate call
                    // arrives on.
                    dismiss();
                }
            });
        }
    }
}
