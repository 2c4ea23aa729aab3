/*
 * ScrollView for the KPI detail screen that can turn scrolling off, caps how far it overscrolls,
 * and reports overscroll at the top or bottom to a listener. onScrollChanged sets top and bottom
 * edge flags on each scroll. onOverScrolled uses them to pick the listener callback. At the bottom
 * edge, touches are no longer intercepted, so a scrolling child can take them.
 */
package com.tibco.spotfire.metrics.presentation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class KpiDetailScrollView extends ScrollView{
	
	/**
	 * Only one of the two methods is called per overscroll, top taking precedence.
	 */
	public interface KpiDetailScrollViewListener {
		abstract void onOverScrollTop (int scrollX, int scrollY, boolean clampedX, boolean clampedY);
		
		abstract void onOverScrollBottom (int scrollX, int scrollY, boolean clampedX, boolean clampedY);
	}
	
	private KpiDetailScrollViewListener mKpiDetailScrollViewListener = null;
	
	/**
	 * When false, touches are not intercepted and a touch that starts here is not handled, so the
	 * view does not scroll.
	 */
	private boolean mScrollable = true;
	private boolean mHitTop;
	private boolean mHitBottom; 
	private boolean mAllowChildScrolling;
	
	private Context mContext;
	
	private int mOverscrollPoints;
	
	public KpiDetailScrollView(Context context) {
		super(context);
		init(context);
	}

	public KpiDetailScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public KpiDetailScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setScrollingEnabled(boolean scrollable){
		mScrollable = scrollable;
	}
	
	public boolean isScrollable(){
		return mScrollable;
	}
	
	private void init(Context context){
		if(context == null){
			IllegalArgumentException argumentException = new IllegalArgumentException("context");
			throw argumentException;
		}
		
		mContext = context;
		
		mHitTop = false;
		mHitBottom = false;
		mAllowChildScrolling = false;
		mOverscrollPoints = 0;
		// Overscroll is always allowed, so overScrollBy and onOverScrolled keep running at the
		// edges.
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}
	
	public void setAllowChildScrolling(boolean allow){
		mAllowChildScrolling = allow;
	}
	
	public void setOverscrollPoints(int points){
		mOverscrollPoints = points;
		
		// Negative values are clamped to zero, which turns vertical overscroll off.
		if(mOverscrollPoints < 0){
			mOverscrollPoints = 0;
		}
	}
	
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {		
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		float density = metrics.density;
		// Points are turned into pixels with the screen density; 20 points at density 2.0 allow 40
		// pixels. The horizontal limit is passed on unchanged.
		int maxOverscrollDistance = (int)(mOverscrollPoints * density);
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverscrollDistance, isTouchEvent);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		// The flags come from the last onScrollChanged, so a view that has not scrolled yet
		// reports neither edge.
		if(mKpiDetailScrollViewListener != null){
			if(mHitTop){
				mKpiDetailScrollViewListener.onOverScrollTop(scrollX, scrollY, clampedX, clampedY);
			}else if(mHitBottom){
				mKpiDetailScrollViewListener.onOverScrollBottom(scrollX, scrollY, clampedX, clampedY);
			}
		}
		
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		//Check scroll position
		mHitTop = false;
		mHitBottom = false;
		mAllowChildScrolling = false;
		
		//Top Scroll
		View view = (View) getChildAt(0);
		if(view != null){
			// At the top the child's top equals the scroll offset; with a child top of 0, diff is
			// 0 only when getScrollY() is 0.
			int diff = (view.getTop() - getScrollY());
			if(diff == 0){
				mHitTop = true;
			}
		}
		
		//Bottom Scroll
		View viewBottom = (View) getChildAt(getChildCount() - 1);
		if(viewBottom != null){
			// With a child bottom of 1500 and a height of 500, diff is 0 when the scroll offset is
			// 1000.
			int diff = (viewBottom.getBottom() - (getHeight() + getScrollY()));
			if(diff == 0){
				mHitBottom = true;
				mAllowChildScrolling = true;
			}
		}
		
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches go to children when scrolling is off or the view sits at its bottom edge.
		if(mScrollable && !mAllowChildScrolling){
			return super.onInterceptTouchEvent(ev);
		}
		
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = false;
		
		switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Declining ACTION_DOWN when scrolling is off means the rest of that gesture is
                // not sent here.
                handled = mScrollable ? super.onTouchEvent(ev) : mScrollable;
                break;

            default:
                handled = super.onTouchEvent(ev);
                break;
		}
		
        return handled;
	}
}
