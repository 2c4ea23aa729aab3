package com.tibco.spotfire.metrics.presentation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

/**
 * KpiListView is a custom ListView intended for UI interaction
 * events for the KPIs View Control, such as over scrolling events.
 * A KPI list view controller may use this as a component in method to determine
 * when a top or bottom over scroll has occured and then appropriately
 * attempt to refresh the data.
 */
public class KpiListView extends ListView
{
	/**
	 * KpiListViewListener is a custom interface used to implement behavior
	 * when KPI List View events occur. 
	 */
    public interface KpiListViewListener 
    {
    	/**
    	 * On a gesture causing top the top overscroll
    	 */
        public void onOverScrollTop(
        	int scrollX, int scrollY, 
        	boolean clampedX, boolean clampedY
        );
        
    	/**
    	 * On a gesture causing a bottom overscroll
    	 */
        public void onOverScrollBottom(
        	int scrollX, int scrollY, 
        	boolean clampedX, boolean clampedY
        );
    }
    
	/**
	 * Local reference to the context
	 */
	private Context mContext;
	    	
	/**
	 * Indicates whether the list has hit the top of the view
	 * area with a given scroll down operation. 
	 */
	private boolean mHitTop;
	
	/**
	 * Indicates whether the list has hit the bottom of the view
	 * area with a given scroll up operation. 
	 */
	private boolean mHitBottom;
	
	/**
	 * Reference to a KPI List View Listener
	 */
	private KpiListViewListener mKpiListViewListener;
	
	/**
	 * Overscroll points to grant
	 */
	private int mOverscrollPoints;
	    
	/**
	 * KpiListView
	 * 
	 * @param context
	 * 		the context
	 */
	public KpiListView(Context context) 
	{
		super(context);
		init(context);
	}
	
	/**
	 * KpiListView
	 * 
	 * @param context
	 * 		the context
	 * @param attrs
	 * 		the attribute set
	 */
	public KpiListView(Context context, AttributeSet attrs) 
	{
	    super(context, attrs);
		init(context);
	}

	/**
	 * Initialize the list view
	 */
	private void init(Context context)
	{
		// ensure the context provided is not null
		if (context == null)
		{
			IllegalArgumentException illegalArgumentException = new IllegalArgumentException("context");
			throw illegalArgumentException;
		}
		// remember the context and reset state
		mContext = context;
		mHitTop = false;
		mHitBottom = false;
		mKpiListViewListener = null;
		mOverscrollPoints = 0;
		// configure the overscroll mode to be always scrollable 
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}
	
	/**
	 * Set the overscroll points for the list
	 * 
	 * @param overscrollPoints
	 * 		the overscroll points to grant
	 */
	public void setOverscrollPoints(int overscrollPoints)
	{
		this.mOverscrollPoints = overscrollPoints;
		if (this.mOverscrollPoints < 0)
		{
			this.mOverscrollPoints = 0;
		}
	}
	
	/**
	 * Sets the KPI list view listener
	 * 
	 * @param kpiListViewListener
	 * 		the KPI list view listener
	 */
	public void setKpiListViewListener(KpiListViewListener kpiListViewListener)
	{
		this.mKpiListViewListener = kpiListViewListener;
	}
	
	/**
	 * Overscroll the view
	 */
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, 
		int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
	{
		// convert the maximum over scroll to pixels 
		final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		final float density = metrics.density;
		int maxOverscrollDistance = (int)(mOverscrollPoints * density);
		// only allow vertical over scrolling, limited to the computed distance
		return super.overScrollBy(0, deltaY, 0, scrollY, 
			0, scrollRangeY, 0, maxOverscrollDistance, isTouchEvent);
	}
	
	/**
	 * Called on over scroll events
	 */
	@Override 
	protected void onOverScrolled(int scrollX, int scrollY, 
		boolean clampedX, boolean clampedY) 
	{
		if (mKpiListViewListener != null)
		{
			if (mHitTop)
			{
				mKpiListViewListener.onOverScrollTop(
					scrollX, scrollY, clampedX, clampedY
				);
			}
			else if (mHitBottom)
			{
				mKpiListViewListener.onOverScrollBottom(
					scrollX, scrollY, clampedX, clampedY
				);
			}		
		}
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
	
	/**
	 * Override called when scroll changes
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) 
	{
		// initially assume that we have not hit the bottom or the top
		// based on scrolling action
		mHitTop = false;
		mHitBottom = false;
		// if the first visible item is reaching the top of the screen
		View topChild = getChildAt(0);
		if (topChild != null)
		{
			int topDiff = topChild.getTop() - getScrollY();
			if (topDiff == 0) 
			{
				mHitTop = true;
			}
		}
		// if the last visible item is reaching the bottom of the screen
		View bottomChild = getChildAt(getChildCount() - 1);
		if (bottomChild != null)
		{
			int bottomDiff = bottomChild.getBottom() - (getHeight() + getScrollY());
			if (bottomDiff == 0) 
			{
				mHitBottom = true;
			}
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
