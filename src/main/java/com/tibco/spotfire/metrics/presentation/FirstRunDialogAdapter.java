package com.tibco.spotfire.metrics.presentation;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tibco.spotfire.metrics.R;

/**
 * Pager adapter whose pages are the child views of R.id.pager in the given layout. Each page is
 * taken from a freshly inflated copy of that layout.
 */
public class FirstRunDialogAdapter extends PagerAdapter {
    /**
     * Resource id for the layout to use.
     */
    private int mLayoutResourceId = 0;

    /**
     * Activity hosting the First Run dialog.
     */
    private MainActivity mMainActivity = null;

    /**
     * Number of pages this adapter is holding.
     */
    private int mPages = -1;

    /**
     * Object that will be notified when a button is pressed.
     */
    private FirstRunDialogAdapterProtocol mDelegate = null;
    
    /**
     * Constructor. Sets up the contained data.
     * @param activity the activity that this pager is running in.
     * @param layoutResourceId the resource id of the layout to use for this dialog.
     */
    public FirstRunDialogAdapter(final MainActivity activity, final int layoutResourceId) {
        mMainActivity = activity;
        mLayoutResourceId = layoutResourceId;
    }

    /**
     * Implementation of setDelegate.
     * @param delegate The delegate object.
     */
    public void setDelegate(final FirstRunDialogAdapterProtocol delegate) {
        mDelegate = delegate;
    }

    /**
     * Returns the page view at the given position, taken from the First Run layout.
     * @param collection the view group collection object that will be populated with instances.
     * @param position the page position (index) of that instance in the pager. This is basically 
     * the ordinal number of the instance.
     * @return an object instantiated for this First Run popover.
     */
    @Override
    public Object instantiateItem(final ViewGroup collection, final int position) {
        // Every call inflates the whole layout and keeps only the child at position. null is
        // returned when any lookup fails or the position is out of range.
        View pageViewFound = null;
        
        final LayoutInflater inflater = (LayoutInflater) mMainActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            final ViewGroup firstRunLayout = (ViewGroup) inflater
                    .inflate(mLayoutResourceId, null);
            if (firstRunLayout != null) {
                final ViewGroup pagerLayout = (ViewGroup) firstRunLayout
                        .findViewById(R.id.pager);
                if (pagerLayout != null) {
                    pageViewFound = pagerLayout.getChildAt(position);
                    // The page is removed from its inflated parent before it is added to
                    // collection, because a view can have only one parent.
                    if (pageViewFound != null) {
                        // Detach it from its pager.
                        pagerLayout.removeView(pageViewFound);
                        // Hook the button (if any) to some action.
                        final Button button = (Button) pageViewFound
                                .findViewWithTag(mMainActivity.
                                        getString(R.string.firstrun_dialog_exitbutton_tag));
                        // Only a page holding a view tagged with this string gets the handler. The
                        // tag in the layout must equal the string resource.
                        if (button != null) {
                            // Map the button call to the completion callback.
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMainActivity.runOnUiThread(new Runnable() {
                                        /**
                                         * Performs the work on the UI thread.
                                         */
                                        @Override
                                        public void run() {
                                            // The delegate is read at click time, so one set after
                                            // the page was created is still used.
                                            if (mDelegate != null) {
                                                mDelegate.onGetStartedButtonPressed();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                        // Append it to the provided view group collection, and return it.
                        collection.addView(pageViewFound, position);
                    }
                }
            }
        }
        
        // This may be null, and isViewFromObject then matches no view.
        return pageViewFound;
    }

    /**
     * Returns the number of pages in this pager.
     * @return the number of pages in this pager.
     */
    @Override
    public int getCount() {
        // mPages is -1 until it is first computed. It is set to 0 before inflating, so a failed
        // inflation caches 0 pages permanently.
        if (mPages >= 0) {
            return mPages;
        }

        // We haven't pre-calculated the count of pages yet.
        mPages = 0;
        final LayoutInflater inflater = (LayoutInflater) mMainActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            final ViewGroup firstRunLayout = (ViewGroup) inflater
                    .inflate(mLayoutResourceId, null);
            if (firstRunLayout != null) {
                final ViewGroup pagerLayout = (ViewGroup) firstRunLayout
                        .findViewById(R.id.pager);
                if (pagerLayout != null) {
                    mPages = pagerLayout.getChildCount();
                }
            }
        }
        
        return mPages;
    }
    
    /**
     * Returns a flag describing whether two view objects are the same instance.
     * @param view the left view.
     * @param object the right view.
     * @return true if they are the same, and false otherwise.
     */
    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // Pages are their own key objects, so identity comparison is enough.
        return view == object;
    }

    /**
     * Removes a given view from its container.
     * @param container the container this view is part of.
     * @param position the position of this view in that container.
     * @param view the view to destroy.
     */
    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object view) {
        container.removeView((View) view); 
    }
}
