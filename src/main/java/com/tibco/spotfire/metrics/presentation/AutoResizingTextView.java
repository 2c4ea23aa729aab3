package com.tibco.spotfire.metrics.presentation;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.tibco.spotfire.metrics.R;

/**
 * Text view that auto adjusts text size to fit within the view. If the text
 * size equals the minimum text size and still does not fit, append with an
 * ellipsis unless mAddEllipsis set to false
 */
public class AutoResizingTextView extends TextView {

    /**
     * Listener used for reporting onTextResize.
     */
    public interface OnTextResizeListener {
        /**
         * Called when the text has been resized from oldSize to newSize.
         *
         * @param textView The TextView
         * @param oldSize  Old size in px
         * @param newSize  New size in px
         */
        void onTextResize(TextView textView, float oldSize, float newSize);
    }

    /*
     * Constants representing default values for fields in this class.
     */
    public static final boolean DEFAULT_ADD_ELLIPSIS = true;
    /**
     * The size defaults are used as pixels, because they are compared with getTextSize().
     */
    public static final float DEFAULT_LINE_SPACING_MULTIPLIER = 1.0F;
    public static final float DEFAULT_ADDITIONAL_LINE_SPACING = 0.0F;
    public static final float MAX_TEXT_SIZE = 128F;
    public static final float MIN_TEXT_SIZE = 8F;

    /**
     * Resizing granularity
     */
    private static final int RESIZING_DELTA = 2;

    /**
     * The listener for reporting onTextResize.
     */
    private OnTextResizeListener mTextResizeListener;

    /**
     * The maximum text size.
     */
    private float mMaxTextSize = MAX_TEXT_SIZE;

    /**
     * The minimum text size.
     */
    private float mMinTextSize = MIN_TEXT_SIZE;

    /**
     * The multiplying factor
     */
    private float mSpacingMult = DEFAULT_LINE_SPACING_MULTIPLIER;

    /**
     * The text spacing to be added
     */
    private float mSpacingAdd = DEFAULT_ADDITIONAL_LINE_SPACING;

    /**
     * String will be appended when text size is minimal and text still does
     * not fit
     */
    private String mEllipsis;

    /**
     * If true, append string define in strings.xml:autoresizetextview_ellipsis
     */
    private boolean mAddEllipsis = DEFAULT_ADD_ELLIPSIS;
    /**
     * Text size that is set initially and at the end of a resizing operation
     */
    private float mTextSize;

    /**
     * Available height for this view, excluding padding, margins and drawables
     */
    private int mHeightLimit = 0;

    /**
     * Available width for this view, excluding padding, margins and drawables
     */
    private int mWidthLimit = 0;

    /**
     * Flag used to suppress resizing while the text is being set by the
     * resizing operation itself.
     */
    private boolean mAllowAutoResizing = false;

    /**
     * Constructor.
     *
     * @param context The context.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public AutoResizingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor.
     *
     * @param context The context.
     */
    public AutoResizingTextView(Context context) {
        this(context, null);
    }

    /**
     * Constructor.
     *
     * @param context  The context.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a reference to a
     *                 style resource that supplies default values for the view.  Can be
     *                 0 to not look for defaults.
     */
    public AutoResizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The flag stays false while the TextView constructor runs, so any text it sets there
        // cannot start a resize before the fields and limits exist.
        mAllowAutoResizing = true;
        mEllipsis = context.getString(R.string.autoresizetextview_ellipsis);
        setAttributes(context, attrs);
        // The starting size for resizing is whatever size the XML or style applied.
        mTextSize = getTextSize();
    }

    /**
     * Parse the attribute set for the ones declared in {@link R.styleable#AutoResizingTextView}
     * and update the values accordingly. If not provided, use default ones.
     *
     * @param context The context.
     * @param attrs   The attribute set.
     */
    private void setAttributes(Context context, AttributeSet attrs) {
        // Indices 0 to 4 are positions in R.styleable.AutoResizingTextView, so they must follow
        // the order of the declared attributes.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AutoResizingTextView, 0, 0);
        if (typedArray != null) {
            try {
                mMinTextSize = typedArray.getDimension(0, MIN_TEXT_SIZE);
                mMaxTextSize = typedArray.getDimension(1, MAX_TEXT_SIZE);
                mAddEllipsis = typedArray.getBoolean(2, DEFAULT_ADD_ELLIPSIS);
                mSpacingMult = typedArray.getFloat(3, DEFAULT_LINE_SPACING_MULTIPLIER);
                mSpacingAdd = typedArray.getFloat(4, DEFAULT_ADDITIONAL_LINE_SPACING);
            } finally {
                // In finally, so the TypedArray is recycled even if a getter throws.
                typedArray.recycle();
            }
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        // Both branches resize, so every text change runs resizeText.
        if (before > after || after == 1) {
            resizeText();
        } else {
            resizeText();
        }
    }

    /**
     * Set the listener for mTextSize changes.
     *
     * @param onTextResizeListener The listener for captured events.
     */
    public void setOnResizeListener(OnTextResizeListener onTextResizeListener) {
        mTextResizeListener = onTextResizeListener;
    }

    /**
     * Set the text size of the TextView.
     * <p/>
     * size is in units of sp.
     *
     * @param size The scalable pixel size.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // Keep mTextSize in pixels, matching getTextSize(), so the next resize starts from the new
        // size.
        mTextSize = getTextSize();
    }

    /**
     * Set the text size to a given unit and value. See TypedValue for the possible dimension
     * units.
     *
     * @param unit The desired dimension scaleable pixel units.
     * @param size The scalable pixel size.
     */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mTextSize = getTextSize();
    }

    /**
     * Set the space between lines, as well as the extra space added after
     * the last line so that the lines will have the same space above as below.
     *
     * @param add  The value in pixels that should be added to each line other
     *             than the last line. This will be applied after the multiplier
     * @param mult The value by which each line's natural height should be multiplied
     *             to get its actual height.
     */
    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        // Stored so the measuring StaticLayouts use the same spacing as the view.
        mSpacingMult = mult;
        mSpacingAdd = add;
    }

    /**
     * Initialize the width and height limits from the layout bounds if they
     * have not been set yet.
     *
     * @param changed Indicates whether or not the layout has been modified.
     * @param left    Left position for the sides of the view.
     * @param top     Top position for the sides of the view.
     * @param right   Right position for the sides of the view.
     * @param bottom  Bottom position for the sides of the view.
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // Only the first layout sets the limits. Later size changes come through onSizeChanged.
        // Compound paddings also exclude drawables.
        if (mWidthLimit == 0 && mHeightLimit == 0) {
            mWidthLimit = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
            mHeightLimit = bottom - top - getCompoundPaddingBottom() - getCompoundPaddingTop();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Update the width and height limits and resize the text when the size of
     * the view changes.
     *
     * @param newWidth  New width.
     * @param newHeight New height.
     * @param oldWidth  Old width.
     * @param oldHeight Old height.
     */
    @Override
    protected void onSizeChanged(final int newWidth, final int newHeight, final int oldWidth, final int oldHeight) {
        if (newWidth != oldWidth || newHeight != oldHeight) {
            mHeightLimit = newHeight - getPaddingBottom() - getPaddingTop();
            mWidthLimit = newWidth - getPaddingLeft() - getPaddingRight();
            resizeText();
        }
    }

    /**
     * Resize the text size with default width and height.
     */
    public void resizeText() {

        // This is false while resizeText sets the text itself, so the onTextChanged that setText
        // triggers does not start a nested resize.
        if (mAllowAutoResizing) {
            CharSequence text = getText();

            // Do not resize if the view does not have dimensions yet or there is no text
            if (text == null || text.length() == 0 || mHeightLimit <= 0 || mWidthLimit <= 0 || mTextSize == 0) {
                return;
            }

            // Get the TextView paint
            TextPaint textPaint = getPaint();

            // Store the current text size to report it when the operation is completed
            float oldTextSize = textPaint.getTextSize();

            // Initialize the text height and get the height difference
            int textHeight = getTextHeight(text, textPaint, mWidthLimit, mTextSize);
            // A negative difference means the text overflows the height and must shrink.
            int textHeightDiff = mHeightLimit - textHeight;

            // Resize the text and its height until there is no difference anymore
            if (textHeightDiff < 0) {
                // The text size needs to shrink
                while (textHeight > mHeightLimit && mTextSize > mMinTextSize) {
                    // Clamped to the minimum, for example 9 with a minimum of 8 gives 8, not 7, so
                    // the ellipsis check below can match mMinTextSize exactly.
                    mTextSize = Math.max(mTextSize - RESIZING_DELTA, mMinTextSize);
                    textHeight = getTextHeight(text, textPaint, mWidthLimit, mTextSize);
                }
            } else {
                // The text size needs to grow
                if (mMaxTextSize != 0) {
                    // Limit by a maximum size
                    while (textHeight < mHeightLimit && mTextSize < mMaxTextSize) {
                        // Each step is clamped to the maximum, so the size never goes past it.
                        mTextSize = Math.min(mTextSize + RESIZING_DELTA, mMaxTextSize);
                        textHeight = getTextHeight(text, textPaint, mWidthLimit, mTextSize);
                    }
                } else {
                    // Grow without a limit
                    while (textHeight < mHeightLimit) {
                        // A maximum of 0 means no upper bound, so this loop stops only when the
                        // text reaches the height limit.
                        mTextSize += RESIZING_DELTA;
                        textHeight = getTextHeight(text, textPaint, mWidthLimit, mTextSize);
                    }
                }
                // Remove one step if we went over the height
                mTextSize = (textHeight > mHeightLimit) ? mTextSize - RESIZING_DELTA : mTextSize;
            }

            // Append ellipsis to text if overflow occurs
            if (mAddEllipsis && mEllipsis != null && !mEllipsis.isEmpty() && mTextSize == mMinTextSize && textHeight > mHeightLimit) {
                // Copy the text view paint and measure at the minimum text size
                TextPaint paint = new TextPaint(textPaint);
                paint.setTextSize(mTextSize);

                // Construct a static layout with the text to auto fit
                StaticLayout staticLayout = new StaticLayout(text, paint, mWidthLimit, Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, false);

                // Get how many lines we can show
                if (staticLayout.getLineCount() > 0) {
                    // Get last line
                    int lastLine = staticLayout.getLineForVertical(mHeightLimit) - 1;

                    // A negative line means not even the first line fits the height, so the text
                    // is cleared instead of ellipsized.
                    if (lastLine < 0) {
                        mAllowAutoResizing = false;
                        setText("");
                        mAllowAutoResizing = true;
                    } else {
                        // Get start and end of line to determine string index
                        int start = staticLayout.getLineStart(lastLine);
                        int end = staticLayout.getLineEnd(lastLine);

                        // Get line width
                        float lineWidth = staticLayout.getLineWidth(lastLine);

                        // Get ellipsis width
                        float ellipseWidth = paint.measureText(mEllipsis);

                        // Remove letters until all characters fit
                        while (mWidthLimit < lineWidth + ellipseWidth) {
                            // Drop characters from the end of the last visible line until the line
                            // plus the ellipsis fits the width.
                            end--;
                            lineWidth = paint.measureText(text.subSequence(start, end + 1).toString());
                        }

                        mAllowAutoResizing = false;
                        // end is exclusive, so everything before it is kept and the ellipsis
                        // follows.
                        setText(text.subSequence(0, end) + mEllipsis);
                        mAllowAutoResizing = true;
                    }
                }
            }

            // Reset the text size and its spacing
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            // Arguments are add, then mult, matching the setLineSpacing signature.
            setLineSpacing(mSpacingAdd, mSpacingMult);

            // Notify the text size change listener of the new text size to allow subsequent
            // operations on it/
            if (mTextResizeListener != null) {
                // Both sizes are in pixels. oldTextSize is the paint size before this pass.
                mTextResizeListener.onTextResize(AutoResizingTextView.this, oldTextSize, mTextSize);
            }

        }

    }

    /**
     * Get the text height for a specific width and text size.
     *
     * @param source       The text to measure.
     * @param originalPaint The text view original paint.
     * @param width        The width limit.
     * @param textSize     The mTextSize to be used.
     * @return The measured text height.
     */
    private int getTextHeight(final CharSequence source, final TextPaint originalPaint, final int width, final float textSize) {
        // Measure on a copy, so trial sizes never change the view's own paint.
        TextPaint paint = new TextPaint(originalPaint);
        paint.setTextSize(textSize);
        // This measurement uses include padding true, while the ellipsis layout uses false.
        StaticLayout layout = new StaticLayout(source, paint, width, Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, true);
        return layout.getHeight();
    }

}
