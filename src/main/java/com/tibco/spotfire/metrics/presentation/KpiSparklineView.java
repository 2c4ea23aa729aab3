package com.tibco.spotfire.metrics.presentation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.tibco.spotfire.metrics.R;

/**
 * Sparkline view that draws a line through a series of points.
 */
public class KpiSparklineView extends View {
    /**
     * Null until setPoints is called. With fewer than two points nothing is drawn.
     */
    private double[] mPoints; // point collection maintained. these points are drawn when onDraw is invoked.

	/**
	 * Sparkline drawing instance, used for rendering sparkline view.
	 */
	private Paint mSparklinePaint;

	/**
	 * Color to use for drawing sparkline, see {@link KpiSparklineView#mSparklinePaint} instance.
	 */
	private int mSparklineColor;

    /**
     * Default size of bitmap drawn by this view.
     */
    private final int mDrawBitmapWidth = 100, mDrawBitmapHeight = 100;

    /**
     * Extents of context used for sparklining draws.
     */
    private Rect mDrawRect;

    private final static double EPSILON = 0.00001;

    /**
	 * Constructor required by the layout inflater.
	 *
	 * @param context - desired context.
	 * @param attributeSet - attribute set.
	 */
	public KpiSparklineView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		TypedArray attributes = context.getTheme()
				.obtainStyledAttributes(attributeSet, R.styleable.KpiSparklineView, 0, 0);

		if (attributes != null) {
			try {
				// Index 0 is the first attribute of R.styleable.KpiSparklineView. When it is
				// absent, R.color.kpi_sparkline_white is used.
				mSparklineColor = attributes.getColor(0, context.getResources().getColor(R.color.kpi_sparkline_white));
			} finally {
				// TypedArray must be recycled after use, so this runs even if reading the color
				// throws.
				attributes.recycle();
			}
		}

		// Must follow the color lookup, since init copies mSparklineColor into the paint.
		init(context);
	}

	/**
	 * Helper method to initialize the {@link KpiSparklineView} component.
	 *
	 * @param context - The {@link android.content.Context} in which the
	 *            {@link KpiSparklineView} is running.
	 */
	private void init(final Context context) {
		mSparklinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSparklinePaint.setColor(mSparklineColor);
		mSparklinePaint.setStrokeWidth(2.0f);

        mDrawRect = new Rect(0, 0, mDrawBitmapWidth, mDrawBitmapHeight);
	}

    /**
     * Direct method for setting supported points for sparkline.
     * @param points - as above, copied locally.
     */
    public void setPoints(double[] points) {
        // Cloned so that later changes to the caller's array do not alter the drawing. A null
        // array throws here.
        mPoints = points.clone();

        invalidate();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // best size for spark line.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        //Measure Width
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
            /*
             * Must be this size
            */
                width = widthSize;
                break;
            case MeasureSpec.AT_MOST:
            /*
             * Can't be bigger than....
             */

                width = Math.min(mDrawBitmapWidth, widthSize);

                break;

            default:
            /*
             * Be whatever you want
             */
                width = mDrawBitmapWidth;
                break;
        }

        //Measure Height
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
            /*
             * Must be this size
             */
                height = heightSize;

                break;
            case MeasureSpec.AT_MOST:
            /*
             * Can't be bigger than...
             */
                height = Math.min(mDrawBitmapHeight, heightSize);

                break;

            default:
            /*
             * Be whatever you want
             */

                height = mDrawBitmapHeight;

                break;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Drawing follows the real size; the 100 x 100 rectangle only applies until the first size
        // change.
        mDrawRect.set(0, 0, w, h);
    }

	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int pointsLength = mPoints != null ? mPoints.length : 0;

		if (pointsLength >= 2) {
            // Example: width 100 with 5 points gives 25 px spacing, so x is 0, 25, 50, 75 and 100.
            double xStep = mDrawRect.width() / (double)(pointsLength - 1); // compute series distance between points on xAxis.
			// maxValue starts at 0, so the top of the scale is never below 0. For example, points
			// -5 and -3 are scaled between -5 and 0.
			double maxValue = 0, minValue = Double.MAX_VALUE;

            // PRECONDITION: mPoints are set. inclusive of more than one entry.

            for (double value : mPoints) {
                maxValue = Math.max(maxValue, value);
                minValue = Math.min(minValue, value);
            }

            // ensure that there is some kind of band in the sparkline.
            if (Math.abs(maxValue - minValue) < EPSILON) {
                minValue -= 1.0;
                maxValue += 1.0;
            }

            // solve for y-axis scale.
            double spanOfSeries = maxValue - minValue;
            double boxHeight = mDrawRect.height();
            double yScale = boxHeight / spanOfSeries;

			// clear all previously drawn lines.
			canvas.drawColor(Color.TRANSPARENT);

			double lastX = 0;
			// Canvas y grows downward, so minValue maps to the bottom and maxValue to the top.
			// Example: height 100, range 3 to 5, value 4 gives y 50.
			double lastY = boxHeight - ((mPoints[0] - minValue) * yScale);

			for (int i = 1, limit = mPoints.length; i < limit; i++) {
				double value = mPoints[i];

                // draw line from last point to current coordinates.
				double newX = xStep * i;
				double newY = boxHeight - ((value - minValue) * yScale);

				canvas.drawLine((float) lastX, (float) lastY, (float) newX, (float) newY, mSparklinePaint);

				// assign up last x and y coordinates.
				lastX = newX;
				lastY = newY;
			}
		}
	}
}
