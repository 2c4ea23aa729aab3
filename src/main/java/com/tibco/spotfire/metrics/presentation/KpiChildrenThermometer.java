/*
 * Draws a horizontal bar split into red, yellow, grey and green segments whose widths are
 * proportional to how many child KPIs have each status, together with a message formatted from the
 * total count. The constructor reads counts, layout mode and sizes from XML attributes with
 * dimension resources as fallbacks, then init builds the paints, message format and tile
 * background. The count setters store new totals and call invalidate so onDraw repaints. onMeasure
 * picks a size bounded by the 300x30 defaults, onSizeChanged copies the final size into mDrawRect,
 * and onDraw lays out message and bar in either list mode (message on the top half, bar on the
 * bottom half) or grid mode (message and bar side by side).
 */
package com.tibco.spotfire.metrics.presentation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.model.KpiStatus;

/**
 * KpiChildrenThermometer is the thermometer displaying the childKPI statuses.
 */
public class KpiChildrenThermometer extends View {

    /**
     * Default size in pixels, used by onMeasure when the parent gives no exact size and by the
     * initial drawing rect in init.
     */
    private static final int DEFAULT_DRAW_BITMAP_WIDTH = 300;
    private static final int DEFAULT_DRAW_BITMAP_HEIGHT = 30;
    /**
     * Area drawn into; starts at the default size and is replaced by the real view size in
     * onSizeChanged.
     */
    private Rect mDrawRect;
    private Paint mRedPaint, mGreenPaint, mGreyPaint, mYellowPaint;
    /**
     * Horizontal gap before the bar: from the left edge in list mode, after the message in grid
     * mode.
     */
    private float mThermometerLeftOffset;

    /**
     * Left inset of the message, applied only in grid mode; list mode uses zero.
     */
    private float mMessageTextOffset;
    /**
     * Text size for the message; onDraw lowers it to fit the available height and keeps the
     * lowered value.
     */
    private float mMessageTextHeight;
    private String mMessageFormatString;
    private Drawable mBackgroundDrawableForTile;
    private TextPaint mTextDrawingPaint;
    /**
     * Chooses list layout (two stacked rows) when true, grid layout (one row with tile background)
     * when false.
     */
    private boolean mIsListFormat;

    /**
     * Child counts per status; their sum drives both the message and each segment's share of the
     * bar.
     */
    private int mRedChildren;
    private int mGreenChildren;
    private int mGreyChildren;
    private int mYellowChildren;
    /**
     * Bar height; like the text height, onDraw clamps it to the available height and stores the
     * clamped value.
     */
    private float mThermometerHeight;

    /**
     * KpiChildrenThermometer constructor.
     *
     * @param context
     * @param attrs
     */
    public KpiChildrenThermometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mIsListFormat still holds its default false here, so these are the grid-mode dimensions,
        // kept only if no styled attributes are obtained below.
        mMessageTextHeight = mIsListFormat ? context.getResources().getDimension(
                R.dimen.kpi_thermometer_message_text_height_list_mode) : context.getResources()
                .getDimension(R.dimen.kpi_thermometer_message_text_height_grid_mode);
        mThermometerHeight = mIsListFormat ? context.getResources().getDimension(
                R.dimen.kpi_thermometer_height_list_mode) : context.getResources().getDimension(
                R.dimen.kpi_thermometer_height_grid_mode);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.KpiChildrenThermometer, 0, 0);
        if (null != a) {
            try {
                // The mode flag is read first because the text and bar heights below pick their
                // list or grid attribute from it.
                mIsListFormat = a.getBoolean(R.styleable.KpiChildrenThermometer_isListFormat,
                        false);
                mRedChildren = a.getInteger(R.styleable.KpiChildrenThermometer_redChildren, 0);
                mGreenChildren = a.getInteger(R.styleable.KpiChildrenThermometer_greenChildren, 0);
                mGreyChildren = a.getInteger(R.styleable.KpiChildrenThermometer_greyChildren, 0);
                mYellowChildren = a.getInteger(R.styleable.KpiChildrenThermometer_yellowChildren, 0);
                mThermometerLeftOffset = a.getDimension(
                        R.styleable.KpiChildrenThermometer_thermometerLeftOffset,
                        context.getResources().getDimension(R.dimen.kpi_thermometer_left_offset));
                mMessageTextOffset = a
                        .getDimension(
                                R.styleable.KpiChildrenThermometer_messageTextOffset,
                                context.getResources().getDimension(
                                        R.dimen.kpi_thermometer_message_text_offset));
                // Attribute value wins; the matching dimension resource is the fallback when the
                // attribute is absent.
                mMessageTextHeight = mIsListFormat ? a.getDimension(
                        R.styleable.KpiChildrenThermometer_messageTextSizeListMode, context
                                .getResources().getDimension(
                                        R.dimen.kpi_thermometer_message_text_height_list_mode)) : a
                        .getDimension(R.styleable.KpiChildrenThermometer_messageTextSizeGridMode,
                                context.getResources().getDimension(
                                        R.dimen.kpi_thermometer_message_text_height_grid_mode));
                mThermometerHeight = mIsListFormat ? a.getDimension(
                        R.styleable.KpiChildrenThermometer_thermometerHeightListMode, context
                                .getResources().getDimension(
                                        R.dimen.kpi_thermometer_height_list_mode)) : a
                        .getDimension(R.styleable.KpiChildrenThermometer_thermometerHeightGridMode,
                                context.getResources().getDimension(
                                        R.dimen.kpi_thermometer_height_grid_mode));
            } finally {
                // release the TypedArray so that it can be reused.
                a.recycle();
            }
        }
        // Runs after attributes are read; it sets up paints and the drawing rect, which onDraw
        // needs to be non-null.
        init(context);
    }

    /**
     * @param isListFormat Is KpiChildrenThermometer for list format or not
     */
    public void setListFormat(boolean isListFormat) {
        // Only stores the flag: it does not request a redraw and does not reload the heights
        // chosen for the other mode in the constructor.
        mIsListFormat = isListFormat;
    }

    /**
     * @return Is KpiChildrenThermometer for list format or not
     */
    public boolean getListFormat() {
        return mIsListFormat;
    }

    /**
     * @param redChildren
     * @param greenChildren
     * @param greyChildren
     * @param yellowChildren
     */
    public void setChildrenTotals(int redChildren, int greenChildren, int greyChildren,
            int yellowChildren) {
        // Replaces all four counts at once and triggers a single redraw.
        mRedChildren = redChildren;
        mGreenChildren = greenChildren;
        mGreyChildren = greyChildren;
        mYellowChildren = yellowChildren;
        invalidate();
    }

    /**
     * @param kpiStatus
     * @param childrenTotal
     */
    public void setChildrenTotalForStatus(KpiStatus kpiStatus, int childrenTotal) {
        // Switching on a null status throws NullPointerException; any status other than the four
        // listed leaves the counts unchanged but still redraws.
        switch (kpiStatus) {
        case RED:
            mRedChildren = childrenTotal;
            break;
        case GREEN:
            mGreenChildren = childrenTotal;
            break;
        case GRAY:
            mGreyChildren = childrenTotal;
            break;
        case YELLOW:
            mYellowChildren = childrenTotal;
            break;
        default:
            break;
        }

        invalidate();
    }

    /**
     * @param kpiStatus
     * @return the children kpi total in a provided status
     */
    public int getChildrenTotalsOfStatus(KpiStatus kpiStatus) {

        // Stays 0 for any status not matched below.
        int children = 0;

        switch (kpiStatus) {
        case RED:
            children = mRedChildren;
            break;
        case GREEN:
            children = mGreenChildren;
            break;
        case GRAY:
            children = mGreyChildren;
            break;
        case YELLOW:
            children = mYellowChildren;
            break;
        default:
            break;
        }

        return children;
    }

    /*
     * Do set-up
     */
    private void init(Context context) {

        mMessageFormatString = context.getResources().getString(R.string.kpi_thermometer_message);
        mBackgroundDrawableForTile = context.getResources().getDrawable(
                R.drawable.kpi_tile_thermometer_background);

        // Text drawing
        mTextDrawingPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        mTextDrawingPaint.setColor(context.getResources().getColor(android.R.color.white));

        // Bar painting
        mRedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRedPaint.setColor(context.getResources().getColor(R.color.kpi_title_color_red));

        mGreenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGreenPaint.setColor(context.getResources().getColor(R.color.kpi_title_color_green));

        mGreyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGreyPaint.setColor(context.getResources().getColor(R.color.kpi_title_color_grey));

        mYellowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mYellowPaint.setColor(context.getResources().getColor(R.color.kpi_title_color_yellow));

        // Gives onDraw a usable area if it runs before onSizeChanged has supplied the real size.
        mDrawRect = new Rect(0, 0, DEFAULT_DRAW_BITMAP_WIDTH, DEFAULT_DRAW_BITMAP_HEIGHT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call's measured size is overwritten by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int chosenWidth = DEFAULT_DRAW_BITMAP_WIDTH;
        int chosenHeight = DEFAULT_DRAW_BITMAP_HEIGHT;

        switch (widthMode) {
        case MeasureSpec.AT_MOST:
            // AT_MOST caps the default: a 200px limit gives 200, a 500px limit gives 300.
            chosenWidth = Math.min(DEFAULT_DRAW_BITMAP_WIDTH, widthSize);
            break;
        case MeasureSpec.EXACTLY:
            chosenWidth = widthSize;
            break;
        case MeasureSpec.UNSPECIFIED:
            chosenWidth = DEFAULT_DRAW_BITMAP_WIDTH;
            break;
        }

        switch (heightMode) {
        case MeasureSpec.AT_MOST:
            // Same rule for height: an AT_MOST limit of 50 gives 30, a limit of 20 gives 20.
            chosenHeight = Math.min(DEFAULT_DRAW_BITMAP_HEIGHT, heightSize);
            break;
        case MeasureSpec.EXACTLY:
            chosenHeight = heightSize;
            break;
        case MeasureSpec.UNSPECIFIED:
            chosenHeight = DEFAULT_DRAW_BITMAP_HEIGHT;
            break;
        }

        // Required before onMeasure returns; the values are the chosen width and height.
        setMeasuredDimension(chosenWidth, chosenHeight);
    }

    /**
     * onSizeChanged()
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Keeps mDrawRect in step with the laid-out size so onDraw scales text and bars to the
        // real view.
        super.onSizeChanged(w, h, oldw, oldh);
        // re-configure the drawing rect
        mDrawRect.set(0, 0, w, h);
    }

    /**
     * Draw the thermometer
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no children at all nothing is drawn, which also keeps the divisions by
        // totalChildren below from dividing by zero.
        int totalChildren = mRedChildren + mGreenChildren + mGreyChildren + mYellowChildren;
        if (totalChildren > 0) {
            canvas.drawColor(Color.TRANSPARENT);

            // draw the background for the whole tile, only if in grid mode.
            if (!mIsListFormat) {
                // The tile background is stretched over the whole view, only in grid mode.
                mBackgroundDrawableForTile.setBounds(mDrawRect);
                mBackgroundDrawableForTile.draw(canvas);
            }

            // List mode measures the message from the right edge with no inset; grid mode indents
            // it by mMessageTextOffset.
            int textLeftOffset = mIsListFormat ? 0 : (int) mMessageTextOffset;

            // draw the message
            String messageToDraw = String.format(mMessageFormatString, totalChildren);// re-construct the
            // message
            // based on totals.

            float textHeightMax = 0;
            if (mIsListFormat) {
                // List mode splits the height in two: the top half holds the message and the
                // bottom half the bar.
                textHeightMax = mDrawRect.height() / 2f;
            } else {
                textHeightMax = mDrawRect.height();// max
                // height
                // for
                // the
                // text.
            }
            // Shrinks the text to the row height; because the field is overwritten, a later larger
            // view keeps the reduced size.
            if (mMessageTextHeight > textHeightMax) {// If more, adjust it.
                mMessageTextHeight = textHeightMax;
            }

            // Half the spare row height, used as the vertical margin for the text: row 30, text 20
            // gives a margin of 5.
            float textLeftOffsetInListFormat = (textHeightMax - mMessageTextHeight) / 2f;
            // vertical offset for the text

            mTextDrawingPaint.setTextSize(mMessageTextHeight);
            // Message width at the chosen text size; it right-aligns the text in list mode and
            // sets where the bar starts in grid mode.
            float measuredMessageLength = Layout.getDesiredWidth(messageToDraw, mTextDrawingPaint);

            // List mode puts the baseline at text height plus margin (20 + 5 = 25) with the text
            // right-aligned; grid mode puts it at the bottom minus the margin (30 - 5 = 25) at the
            // inset.
            canvas.drawText(
                    messageToDraw,
                    mIsListFormat ? (mDrawRect.width() - (textLeftOffset + measuredMessageLength))// right-aligned
                            : mDrawRect.left + textLeftOffset,
                    mIsListFormat ? mMessageTextHeight + textLeftOffsetInListFormat// if
                                                                                   // list
                                                                                   // format,
                                                                                   // it's
                                                                                   // centered
                            // vertically.
                            : mDrawRect.bottom - textLeftOffsetInListFormat, mTextDrawingPaint);// offset
            // at
            // the bottom.

            // set the left and right offsets for bar drawing
            float leftBoundaryForBarDrawing = mDrawRect.left;
            // In grid mode the bar shares the row with the message and gets the width left after
            // the offset, the message and the gap. List mode gives it the width after the left offset.
            float rightBoundaryForBarDrawing = leftBoundaryForBarDrawing
                    + (mIsListFormat ? mDrawRect.width() - mThermometerLeftOffset : mDrawRect.width()
                            - (textLeftOffset + measuredMessageLength + mThermometerLeftOffset));
            // if list format, use the width after the left offset; otherwise subtract the offsets.
            float thermometerWidth = rightBoundaryForBarDrawing - leftBoundaryForBarDrawing;

            // Each segment gets its share of the bar width, rounded: red 1, green 2, yellow 1 of 4
            // over 200px gives 50, 100 and 50. Rounding can leave the total a pixel or so off, as
            // three equal counts over 100px give 33 each.
            float redBarRight = mRedChildren > 0 ? Math.round(mRedChildren / (float) totalChildren
                    * thermometerWidth) : 0;
            float greenBarRight = mGreenChildren > 0 ? Math.round(mGreenChildren
                    / (float) totalChildren * thermometerWidth) : 0;
            float grayBarRight = mGreyChildren > 0 ? Math.round(mGreyChildren
                    / (float) totalChildren * thermometerWidth) : 0;
            float yellowBarRight = mYellowChildren > 0 ? Math.round(mYellowChildren
                    / (float) totalChildren * thermometerWidth) : 0;

            // set bars' top and bottom
            float maxBarHeight = 0;
            if (mIsListFormat) {
                // Bars use the same row height as the text: half the view in list mode, the whole
                // view in grid mode.
                maxBarHeight = mDrawRect.height() / 2f;// max height for bars.
            } else {
                maxBarHeight = mDrawRect.height();// max height for
                // bars.
            }

            // As with the text, the clamp is written back into the field and persists.
            if (mThermometerHeight > maxBarHeight) {
                mThermometerHeight = maxBarHeight;
            }
            float topBoundaryForThermometer = 0;
            float bottomBoundaryForThermometer = 0;
            if (mIsListFormat) {// list mode
                // List mode centres the bar within the lower half: height 60, bar 10 gives top 30
                // + 10 = 40 and bottom 50.
                topBoundaryForThermometer = textHeightMax
                        + (textHeightMax - mThermometerHeight) / 2f;
                bottomBoundaryForThermometer = topBoundaryForThermometer + mThermometerHeight;
            } else {// grid mode
                // Grid mode centres the bar vertically in the full height.
                topBoundaryForThermometer = (textHeightMax - mThermometerHeight) / 2f;
                bottomBoundaryForThermometer = topBoundaryForThermometer + mThermometerHeight;
            }

            // Bars start after the left offset in list mode, or after inset, message and offset in
            // grid mode.
            int barLeft = mIsListFormat ? (int) mThermometerLeftOffset : Math
                    .round(textLeftOffset + measuredMessageLength + mThermometerLeftOffset);
            // Segments are laid left to right in the fixed order red, yellow, grey, green; each
            // advances barLeft by its width so the next begins where it ends.
            if (redBarRight > 0) {
                canvas.drawRect(new Rect(barLeft, Math
                        .round(topBoundaryForThermometer), Math.round(redBarRight)
                        + barLeft, Math.round(bottomBoundaryForThermometer)),
                        mRedPaint);
                // Adding a float to the int barLeft narrows the result back to int; the widths are
                // already whole numbers from Math.round.
                barLeft += redBarRight;
            }

            if (yellowBarRight > 0) {
                canvas.drawRect(new Rect(barLeft, Math
                        .round(topBoundaryForThermometer), Math.round(yellowBarRight)
                        + barLeft, Math.round(bottomBoundaryForThermometer)),
                        mYellowPaint);
                barLeft += yellowBarRight;
            }

            // Zero-width segments are skipped entirely, so a status with no children leaves no
            // gap.
            if (grayBarRight > 0) {
                canvas.drawRect(new Rect(barLeft, Math
                        .round(topBoundaryForThermometer), Math.round(grayBarRight)
                        + barLeft, Math.round(bottomBoundaryForThermometer)),
                        mGreyPaint);
                barLeft += grayBarRight;
            }

            // Green is last, so barLeft is not advanced after it.
            if (greenBarRight > 0) {
                canvas.drawRect(new Rect(barLeft, Math
                        .round(topBoundaryForThermometer), Math.round(greenBarRight)
                        + barLeft, Math.round(bottomBoundaryForThermometer)),
                        mGreenPaint);
            }
        }
    }
}
