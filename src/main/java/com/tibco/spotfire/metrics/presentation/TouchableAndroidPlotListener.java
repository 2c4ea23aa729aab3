package com.tibco.spotfire.metrics.presentation;

import android.view.MotionEvent;

import com.androidplot.xy.XYPlot;

/**
 * This interface defines the required callbacks that this class uses to update the UI as a response to "scroll"-type
 * drag or pinch-and-zoom touch gestures.
 */
public interface TouchableAndroidPlotListener {
    /**
     * This interface describes the callback in response to a user's action of dragging their finger on the Plot.
     * <p>
     *     This will allow the consuming activity to update its UI accordingly.
     * </p>
     * @param ev This is the motion event that started the "drag" touch-gesture.
     * @param plot This is the AndroidPlot view that initiated the call.
     */
    void onDragPlotStart(final MotionEvent ev, final XYPlot plot);

    /**
     * This interface describes the callback in response to a user's action of dragging their finger on the
     * Plot.
     * <p>
     *     This will allow the consuming activity to update its UI accordingly.
     * </p>
     * @param ev This is the current motion event of the touch-gesture.
     * @param touchType This is used to inform the consuming activity of the type of touch gesture used, such as a
     *                  “one-finger drag”, “two-finger pinch”, or a tap.
     * @param plot This is the AndroidPlot view that initiated the call.
     */
    void onDragPlotMove(final MotionEvent ev, final TouchableAndroidPlot.TouchType touchType, final XYPlot plot);

    /**
     * This interface describes the callback in response to a user's action of ending a touch-gesture on the
     * Plot.
     * <p>
     *     This will allow the consuming activity to update its UI accordingly.
     * </p>
     * @param ev This is the motion event that ended the touch-gesture.
     * @param touchType This is used to inform the consuming activity of the type of touch gesture used, such as a
     *                  “one-finger drag”, “two-finger pinch”, or a tap.
     * @param plot This is the AndroidPlot view that initiated the call.
     */
    void onDragPlotStop(final MotionEvent ev, final TouchableAndroidPlot.TouchType touchType, final XYPlot plot);
}
