package com.tibco.spotfire.metrics.presentation;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.XYPlot;
import com.tibco.spotfire.metrics.util.Log;

import java.util.Calendar;

/**
 * This class supports pinch-zoom and one-finger drag gestures in an Androidplot's XYPlot.
 * <p>
 *     In order to support these gestures, one must provide calculated values for the minimum and maximum Domain (X) and
 *     Range (Y) values in order to calculate scrolling and zooming.
 * </p>
 */
public class TouchableAndroidPlot extends XYPlot implements View.OnTouchListener {
    //region Private Constants
    /**
     * This constant describes the maximum duration that can be considered part of a tap (the duration of the touch
     * between down-up events to be considered a tap)
     */
    private final static int MAX_TAP_DURATION = 300;
    //endregion

    //region Private Fields
    /** This value is the minimum horizontal distance between the two fingers for the touch to be considered a
     * pinch-zoom.
     */
    private final static float TWO_FINGER_DISTANCE_THRESHOLD = 5;
    /**
     * This is the minimum Domain value from all of the series.
     */
    private Number mMinXSeriesValue;
    /**
     * This is the maximum Domain value from all of the series.
     */
    private Number mMaxXSeriesValue;
    /**
     * This is the minimum Range value from all of the series.
     */
    private Number mMinYSeriesValue;
    /**
     * This is the maximum Range value from all of the series.
     */
    private Number mMaxYSeriesValue;
    /**
     * This field contains the distance, along the X-axis, between the two fingers on a touch event that contains at
     * least two fingers.
     */
    private float mDistanceBetweenFingers;
    /**
     * This contains the coordinate of the location of the first finger on a touch event.
     */
    private PointF mFirstFingerPoint;
    /**
     * This field is the calculated starting-tap (ACTION_DOWN on a touch event) time.
     */
    private long startTapTime;
    /**
     * This enumeration defines different types of touch events.
     */
    public enum TouchType { NONE, ONE_FINGER_DRAG, PINCH_AND_ZOOM, TAP };
    /**
     * This field describes the type of the current touch action.
     */
    private TouchType mTouchType = TouchType.NONE;
    /**
     * This is the calculated new minimum Domain value (the smallest X-value) in response to a scroll or zoom touch
     * -gesture.
     */
    private Number mNewMinX;
    /**
     * This is the calculated new maximum Domain value (the largest X-value) in response to a scroll or zoom touch
     * -gesture.
     */
    private Number mNewMaxX;
    /**
     * This field holds onto the last scroll distance used in the last call to the scroll() method.
     */
    private float mLastScrollHorizontalDistance;
    /**
     * This reference to a log instance is used to log diagnostics.
     */
    private Log mLog;
    /**
     * This reference to an instance of the consuming activity is
     * used to send updates to the UI (in response to the user interaction
     * with valid touch-gestures).
     */
    private TouchableAndroidPlotListener mListener;
    //endregion

    //region Constructor(s)
    /**
     * This constructor allows the creation of a new instance of {@link com.tibco.spotfire.metrics.presentation.TouchableAndroidPlot}.
     * <p>
     *     It instantiates a Plot that's able to deal with user touch-gestures.
     * </p>
     *
     * @param context
     * @param attrs
     */
    public TouchableAndroidPlot(final Context context, final AttributeSet attrs) {
        // Every constructor ends by registering this view as its own touch listener, so gestures
        // work whichever inflation path created the plot.
        super(context, attrs);

        initTouchHandling();
    }

    /**
     * This constructor allows the creation of a new instance of {@link com.tibco.spotfire.metrics.presentation.TouchableAndroidPlot}.
     * <p>
     *     It instantiates a Plot that's able to deal with user touch-gestures.
     * </p>
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public TouchableAndroidPlot(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        initTouchHandling();
    }

    /**
     * This constructor allows the creation of a new instance of {@link com.tibco.spotfire.metrics.presentation.TouchableAndroidPlot}.
     * <p>
     *     It instantiates a Plot that's able to deal with user touch-gestures.
     * </p>
     *
     * @param context
     * @param title The title to display in this plot.
     */
    public TouchableAndroidPlot(final Context context, final String title) {
        super(context, title);

        initTouchHandling();
    }

    private void initTouchHandling() {
        this.setOnTouchListener(this);
    }
    //endregion

    //region Public Methods
    /**
     * This method allows setting an external log instance for logging diagnostics.
     */
    public void setLog(final Log log) {
        mLog = log;
    }

    /**
     * This method allows setting an external listener instance to receive callbacks when this class needs to update the
     * UI (usually as the result of a touch-event).
     */
    public void setListener(final TouchableAndroidPlotListener listener) {
        mListener = listener;
    }

    /**
     * This method accepts values for the minimum and maximum Domain and Range values with which to calculate scroll and
     * zoom, as well as setting the current domain and range boundaries.
     * @param minXSeriesValue This is the minimum domain value.
     * @param maxXSeriesValue This is the maximum domain value.
     * @param minYSeriesValue This is the minimum range value;
     * @param maxYSeriesValue This is the maximum range value;
     */
    public void setBoundaryValues(
        final Number minXSeriesValue,
        final Number maxXSeriesValue,
        final Number minYSeriesValue,
        final Number maxYSeriesValue) {
        // If any bound is null, the call is ignored entirely: the stored bounds and the current
        // plot boundaries stay as they were.
        if (   minXSeriesValue == null || maxXSeriesValue == null
            || minYSeriesValue == null || maxYSeriesValue == null) {
            return;
        }

        // Drag and zoom read these fields when clamping, so this method must have succeeded before
        // the first move gesture.
        mMinXSeriesValue = minXSeriesValue;
        mMaxXSeriesValue = maxXSeriesValue;
        mMinYSeriesValue = minYSeriesValue;
        mMaxYSeriesValue = maxYSeriesValue;

        setDomainBoundaries(mMinXSeriesValue, BoundaryMode.FIXED, mMaxXSeriesValue, BoundaryMode.FIXED);
        setRangeBoundaries(mMinYSeriesValue, BoundaryMode.FIXED, mMaxYSeriesValue, BoundaryMode.FIXED);
    }
    //endregion

    //region Event Handlers
    @Override
    public boolean onTouch(final View v, final MotionEvent ev) {
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // the user has started a pinch-zoom gesture. Now, take the starting distance between the two fingers,
                // and begin calculating the changing distance, to scroll.
                mDistanceBetweenFingers = this.getDistanceX(ev);
                // The threshold applies to the absolute horizontal gap, because getDistanceX is
                // signed. If the fingers are within 5 px horizontally, the type left by
                // ACTION_DOWN stays and movement is still handled as a one-finger drag.
                if (mDistanceBetweenFingers > TWO_FINGER_DISTANCE_THRESHOLD || mDistanceBetweenFingers < -TWO_FINGER_DISTANCE_THRESHOLD) {
                    // this is a two-finger drag gesture
                    mTouchType = TouchType.PINCH_AND_ZOOM;
                }

                // mLog is used without a null check throughout onTouch, so setLog must be called
                // before the plot receives touches.
                mLog.info(this.getClass(), String.format("TOUCHPLOT: ACTION_POINTER_DOWN for %s", mTouchType == TouchType.ONE_FINGER_DRAG ? "ONE_FINGER_DRAG" : mTouchType == TouchType.PINCH_AND_ZOOM ? "PINCH_AND_ZOOM" : "NONE"));

                break;
            case MotionEvent.ACTION_DOWN:
                // the user has pressed down on the plot.
                // capture the starting point of the gesture and calculate the changing distance in order to scroll and
                // zoom between and within the plot.
                startTapTime = Calendar.getInstance().getTimeInMillis();
                // Each move compares against this point and then replaces it, so scrolling follows
                // per-event deltas rather than the total distance from the start.
                mFirstFingerPoint = new PointF(ev.getX(), ev.getY());
                mTouchType = TouchType.ONE_FINGER_DRAG;
                if (mListener != null) {
                    mListener.onDragPlotStart(ev, this);
                }
                mLog.info(this.getClass(), String.format("TOUCHPLOT: ACTION_DOWN for %s", mTouchType == TouchType.ONE_FINGER_DRAG ? "ONE_FINGER_DRAG" : mTouchType == TouchType.PINCH_AND_ZOOM ? "PINCH_AND_ZOOM" : "NONE"));

                break;
            case MotionEvent.ACTION_MOVE:
                mLog.info(this.getClass(), String.format("TOUCHPLOT: ACTION_MOVE for %s", mTouchType == TouchType.ONE_FINGER_DRAG ? "ONE_FINGER_DRAG" : mTouchType == TouchType.PINCH_AND_ZOOM ? "PINCH_AND_ZOOM" : "NONE"));
                if (mTouchType == TouchType.ONE_FINGER_DRAG) {
                    // Refreshes the plot's calculated domain bounds, which scroll() and zoom()
                    // read as the current window.
                    calculateMinMaxVals();
                    final PointF oldFirstFinger = mFirstFingerPoint;
                    mFirstFingerPoint = new PointF(ev.getX(), ev.getY());
                    // Moving the finger left gives a positive distance, which shifts the window
                    // toward larger X values.
                    mLastScrollHorizontalDistance = oldFirstFinger.x - mFirstFingerPoint.x;
                    scroll(mLastScrollHorizontalDistance);
                    fixBoundariesForScroll();

                    mLog.info(this.getClass(), String.format("TOUCHPLOT: scroll amount: " + mLastScrollHorizontalDistance + ", minX: " + mNewMinX + ", maxX: " + mNewMaxX));

                    setDomainBoundaries(mNewMinX, BoundaryMode.FIXED, mNewMaxX, BoundaryMode.FIXED);
                    // The range is reset to the full series on every move, so gestures only ever
                    // change the horizontal window.
                    setRangeBoundaries(mMinYSeriesValue, BoundaryMode.FIXED, mMaxYSeriesValue, BoundaryMode.FIXED);

                    invalidate();
                } else if (mTouchType == TouchType.PINCH_AND_ZOOM) {
                    calculateMinMaxVals();
                    final float oldDist = mDistanceBetweenFingers;
                    final float newDist = this.getDistanceX(ev);
                    // The distance is signed, so a sign change means the fingers crossed
                    // horizontally. The move is skipped and the stored distance is kept.
                    if ((oldDist > 0 && newDist < 0)
                            || (oldDist < 0 && newDist > 0)) {
                        // we've had a direction change, ignore this move
                        break;
                    }
                    mDistanceBetweenFingers = newDist;

                    // Spreading the fingers makes the ratio fall below 1 and narrows the window.
                    // For example, 100 px to 200 px gives 0.5, so a span of 40 becomes 20 around
                    // the same midpoint. A new distance of 0 gives infinity or NaN, which zoom()
                    // ignores.
                    final float zoomAmount = oldDist / mDistanceBetweenFingers;
                    zoom(zoomAmount);
                    fixBoundariesForZoom();

                    mLog.info(this.getClass(), String.format("TOUCHPLOT: zoom amount: " + mDistanceBetweenFingers + ", minX: " + mNewMinX + ", maxX: " + mNewMaxX));

                    setDomainBoundaries(mNewMinX, BoundaryMode.FIXED, mNewMaxX, BoundaryMode.FIXED);
                    setRangeBoundaries(mMinYSeriesValue, BoundaryMode.FIXED, mMaxYSeriesValue, BoundaryMode.FIXED);

                    invalidate();
                }

                if (mListener != null) {
                    mListener.onDragPlotMove(ev, mTouchType, this);
                }

                break;
            case MotionEvent.ACTION_UP:
                // A tap is decided by duration alone: any release within 300 ms of ACTION_DOWN
                // counts, however far the finger moved. Snapping still runs either way.
                if (Calendar.getInstance().getTimeInMillis() - startTapTime < MAX_TAP_DURATION) {
                    // this is a tap event
                    mTouchType = TouchType.TAP;
                    mLog.info(this.getClass(), String.format("TOUCHPLOT: tap detected."));
                } else {
                    // the user is no longer pressing down.  We should disallow fractional domain values and snap to
                    // integers.
                    mLog.info(this.getClass(), String.format("TOUCHPLOT: ACTION_UP for %s", mTouchType == TouchType.ONE_FINGER_DRAG ? "ONE_FINGER_DRAG" : mTouchType == TouchType.PINCH_AND_ZOOM ? "PINCH_AND_ZOOM" : "NONE"));
                }
                snapToDomainStep();

                if (mListener != null) {
                    mListener.onDragPlotStop(ev, mTouchType, this);
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the user has taken one finger off of the multi-touch drag, but there's still another finger
                // that's pressed down.

                mLog.info(this.getClass(), String.format("TOUCHPLOT: ACTION_POINTER_UP for %s", mTouchType == TouchType.ONE_FINGER_DRAG ? "ONE_FINGER_DRAG" : mTouchType == TouchType.PINCH_AND_ZOOM ? "PINCH_AND_ZOOM" : "NONE"));

                // for now, we'll treat this as a one-finger drag
                mTouchType = TouchType.ONE_FINGER_DRAG;
                mFirstFingerPoint = new PointF(ev.getX(ev.getActionIndex() == 0 ? 1 : 0), ev.getY(ev.getActionIndex() == 0 ? 1 : 0));
                snapToDomainStep();

                if (mListener != null) {
                    mListener.onDragPlotStop(ev, mTouchType, this);
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                // the gesture was cancelled; do the same thing as in the ACTION_UP case.

                mLog.info(this.getClass(), String.format("TOUCHPLOT: ACTION_CANCEL for %s", mTouchType == TouchType.ONE_FINGER_DRAG ? "ONE_FINGER_DRAG" : mTouchType == TouchType.PINCH_AND_ZOOM ? "PINCH_AND_ZOOM" : "NONE"));

                snapToDomainStep();

                if (mListener != null) {
                    mListener.onDragPlotStop(ev, mTouchType, this);
                }

                break;
        }

        // Consuming every event, including ACTION_DOWN, is what keeps Android delivering the rest
        // of the gesture to this listener.
        return true;
    }

    private void snapToDomainStep() {
        // Both values stay null until a scroll or zoom has run, so a tap before any movement
        // leaves the boundaries untouched.
        if (mNewMinX == null || mNewMaxX == null) {
            return;
        }

        // Math.round(double) returns a long, so both bounds become whole numbers; for example,
        // 10.4 and 110.6 become 10 and 111. The span can therefore change by one.
        mNewMinX = Math.round(mNewMinX.doubleValue());
        mNewMaxX = Math.round(mNewMaxX.doubleValue());

        // Rounding can push a bound past a non-integer series limit, so the bounds are clamped
        // again. Each bound is clamped on its own.
        fixBoundariesForZoom();

        mLog.info(this.getClass(), String.format("TOUCHPLOT: snapping domain boundaries to: minX= " + mNewMinX + ", maxX= " + mNewMaxX));

        setDomainBoundaries(mNewMinX, BoundaryMode.FIXED, mNewMaxX, BoundaryMode.FIXED);
        setRangeBoundaries(mMinYSeriesValue, BoundaryMode.FIXED, mMaxYSeriesValue, BoundaryMode.FIXED);

        invalidate();
    }
    //endregion

    //region One-Finger Drag Methods
    private void scroll(final float pan) {
        final float calculatedMinX = getCalculatedMinX().floatValue();
        final float calculatedMaxX = getCalculatedMaxX().floatValue();
        final float domainSpan = calculatedMaxX - calculatedMinX;
        // This is the number of domain units per pixel of view width. For example, a span of 100
        // over 500 px gives 0.2, so a 50 px pan shifts [0,100] to [10,110].
        final float step = domainSpan / getWidth();
        final float offset = pan * step;
        mNewMinX = calculatedMinX + offset;
        mNewMaxX = calculatedMaxX + offset;
    }

    private void fixBoundariesForScroll() {
        // The span is measured first so that clamping shifts the window instead of resizing it.
        // For example, with series [0,200], a window of [-5,95] becomes [0,100]. If the span is
        // wider than the series, the max check runs last, so the max is pinned and the min falls
        // below the series minimum.
        final float diff = mNewMaxX.floatValue() - mNewMinX.floatValue();
        if (mNewMinX.floatValue() < mMinXSeriesValue.floatValue()) {
            mNewMinX = mMinXSeriesValue;
            mNewMaxX = mNewMinX.floatValue() + diff;
        }
        if (mNewMaxX.floatValue() > mMaxXSeriesValue.floatValue()) {
            mNewMaxX = mMaxXSeriesValue;
            mNewMinX = mNewMaxX.floatValue() - diff;
        }
    }
    //endregion

    //region Pinch-Zoom Methods
    private float getDistanceX(final MotionEvent ev) {
        // TODO: we may need to figure out the true distance between the two touch points, not just the X-difference.
        return ev.getX(0) - ev.getX(1);
    }

    private void zoom(final float zoomAmount) {
        // Infinity or NaN arise from dividing by a new finger distance of zero.
        if (Float.isInfinite(zoomAmount) || Float.isNaN(zoomAmount)) {
            return;
        }

        // A ratio near zero, which happens when the previous distance was 0, would collapse the
        // window to a single point.
        if (zoomAmount > -0.001 && zoomAmount < 0.001) {
            return;
        }

        final float calculatedMinX = getCalculatedMinX().floatValue();
        final float calculatedMaxX = getCalculatedMaxX().floatValue();
        final float domainSpan = calculatedMaxX - calculatedMinX;
        // Zooming keeps the window centred. offset is half of the new span, so with [0,40] and 0.5
        // the result is [10,30].
        final float domainMidPoint = calculatedMaxX - (domainSpan / 2.0f);
        final float offset = domainSpan * zoomAmount / 2.0f;

        mNewMinX = domainMidPoint - offset;
        mNewMaxX = domainMidPoint + offset;

        mLog.info(this.getClass(), String.format("ZOOM - scale: " + zoomAmount + ", calculatedMinX: " + calculatedMinX + ", calculatedMaxX: " + calculatedMaxX + ", domainSpan: " + domainSpan + ", mNewMinX: " + mNewMinX + ", mNewMaxX: " + mNewMaxX));
    }

    /**
     * Unlike fixBoundariesForScroll, each bound is clamped independently, so zooming out past the
     * series edge shrinks the span rather than shifting it.
     */
    private void fixBoundariesForZoom() {
        // TODO: This needs to be calculated correctly to prevent zooming outside of the grid boundaries.
        if (mNewMinX.floatValue() < mMinXSeriesValue.floatValue()) {
            mNewMinX = mMinXSeriesValue;
        }
        if (mNewMaxX.floatValue() > mMaxXSeriesValue.floatValue()) {
            mNewMaxX = mMaxXSeriesValue;
        }
    }
    //endregion
}
