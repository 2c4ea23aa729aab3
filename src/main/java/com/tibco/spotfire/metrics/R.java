package com.tibco.spotfire.metrics;

public final class R {
    public static final class styleable {
        public static final int[] AutoResizingTextView = {
                0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005
        };
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#addEllipsis}
         * attribute's value can be found in the {@link #AutoResizingTextView} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#AutoResizingTextView_addEllipsis
         */
        public static final int AutoResizingTextView_addEllipsis = 2;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#additionalLineSpacing}
         * attribute's value can be found in the {@link #AutoResizingTextView} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#AutoResizingTextView_additionalLineSpacing
         */
        public static final int AutoResizingTextView_additionalLineSpacing = 4;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#lineSpacingMultiplier}
         * attribute's value can be found in the {@link #AutoResizingTextView} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#AutoResizingTextView_lineSpacingMultiplier
         */
        public static final int AutoResizingTextView_lineSpacingMultiplier = 3;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#maxTextSize}
         * attribute's value can be found in the {@link #AutoResizingTextView} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#AutoResizingTextView_maxTextSize
         */
        public static final int AutoResizingTextView_maxTextSize = 1;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#minTextSize}
         * attribute's value can be found in the {@link #AutoResizingTextView} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#AutoResizingTextView_minTextSize
         */
        public static final int AutoResizingTextView_minTextSize = 0;
        public static final int[] KpiChildrenThermometer = {
                0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
                0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
                0x7f010010
        };
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#greenChildren}
         * attribute's value can be found in the {@link #KpiChildrenThermometer} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#KpiChildrenThermometer_greenChildren
         */
        public static final int KpiChildrenThermometer_greenChildren = 2;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#greyChildren}
         * attribute's value can be found in the {@link #KpiChildrenThermometer} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#KpiChildrenThermometer_greyChildren
         */
        public static final int KpiChildrenThermometer_greyChildren = 3;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#isListFormat}
         * attribute's value can be found in the {@link #KpiChildrenThermometer} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#KpiChildrenThermometer_isListFormat
         */
        public static final int KpiChildrenThermometer_isListFormat = 0;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#messageTextOffset}
         * attribute's value can be found in the {@link #KpiChildrenThermometer} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#KpiChildrenThermometer_messageTextOffset
         */
        public static final int KpiChildrenThermometer_messageTextOffset = 9;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#messageTextSizeGridMode}
         * attribute's value can be found in the {@link #KpiChildrenThermometer} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#KpiChildrenThermometer_messageTextSizeGridMode
         */
        public static final int KpiChildrenThermometer_messageTextSizeGridMode = 6;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#messageTextSizeListMode}
         * attribute's value can be found in the {@link #KpiChildrenThermometer} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#KpiChildrenThermometer_messageTextSizeListMode
         */
        public static final int KpiChildrenThermometer_messageTextSizeListMode = 5;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#redChildren}
         * attribute's value can be found in the {@link #KpiChildrenThermometer} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#KpiChildrenThermometer_redChildren
         */
        public static final int KpiChildrenThermometer_redChildren = 1;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#thermometerHeightGridMode}
         * attribute's value can be found in the {@link #KpiChildrenThermometer} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#KpiChildrenThermometer_thermometerHeightGridMode
         */
        public static final int KpiChildrenThermometer_thermometerHeightGridMode = 8;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#thermometerHeightListMode}
         * attribute's value can be found in the {@link #KpiChildrenThermometer} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#KpiChildrenThermometer_thermometerHeightListMode
         */
        public static final int KpiChildrenThermometer_thermometerHeightListMode = 7;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#thermometerLeftOffset}
         * attribute's value can be found in the {@link #KpiChildrenThermometer} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#KpiChildrenThermometer_thermometerLeftOffset
         */
        public static final int KpiChildrenThermometer_thermometerLeftOffset = 10;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#yellowChildren}
         * attribute's value can be found in the {@link #KpiChildrenThermometer} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#KpiChildrenThermometer_yellowChildren
         */
        public static final int KpiChildrenThermometer_yellowChildren = 4;
        public static final int[] KpiSparklineView = {
                0x7f010011
        };
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#sparkineColor}
         * attribute's value can be found in the {@link #KpiSparklineView} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#KpiSparklineView_sparkineColor
         */
        public static final int KpiSparklineView_sparkineColor = 0;
        public static final int[] PagerSlidingTabStrip = {
                0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
                0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b,
                0x7f01001c
        };
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#pstsDividerColor}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#PagerSlidingTabStrip_pstsDividerColor
         */
        public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#pstsDividerPadding}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#PagerSlidingTabStrip_pstsDividerPadding
         */
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#pstsIndicatorColor}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#PagerSlidingTabStrip_pstsIndicatorColor
         */
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#pstsIndicatorHeight}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#PagerSlidingTabStrip_pstsIndicatorHeight
         */
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#pstsScrollOffset}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#PagerSlidingTabStrip_pstsScrollOffset
         */
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#pstsShouldExpand}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#PagerSlidingTabStrip_pstsShouldExpand
         */
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#pstsTabBackground}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#PagerSlidingTabStrip_pstsTabBackground
         */
        public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#pstsTabPaddingLeftRight}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#PagerSlidingTabStrip_pstsTabPaddingLeftRight
         */
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#pstsTextAllCaps}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#PagerSlidingTabStrip_pstsTextAllCaps
         */
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#pstsUnderlineColor}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#PagerSlidingTabStrip_pstsUnderlineColor
         */
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#pstsUnderlineHeight}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#PagerSlidingTabStrip_pstsUnderlineHeight
         */
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
        public static final int[] Plot = {
                0x7f01001d, 0x7f01001e
        };
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#plotLabel}
         * attribute's value can be found in the {@link #Plot} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#Plot_plotLabel
         */
        public static final int Plot_plotLabel = 0;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#plotLabelTextSize}
         * attribute's value can be found in the {@link #Plot} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#Plot_plotLabelTextSize
         */
        public static final int Plot_plotLabelTextSize = 1;
        public static final int[] TwoWayView = {
                0x01010063, 0x01010064, 0x01010065, 0x01010066, 0x01010067,
                0x01010068, 0x01010069, 0x0101007f, 0x010100c4, 0x010100d0,
                0x010100d1, 0x010100d2, 0x010100d3, 0x010100d4, 0x010100d5,
                0x010100d6, 0x010100d7, 0x010100d8, 0x010100d9, 0x010100da,
                0x010100db, 0x010100dc, 0x010100dd, 0x010100de, 0x010100df,
                0x010100e0, 0x010100e1, 0x010100e2, 0x010100e3, 0x010100e4,
                0x010100e5, 0x010100e6, 0x010100e7, 0x010100e8, 0x010100e9,
                0x010100fb, 0x010100fc, 0x0101012b, 0x0101013f, 0x01010140,
                0x01010215, 0x01010216, 0x0101024e, 0x0101025e, 0x0101026f,
                0x01010273, 0x010102a8, 0x010102a9, 0x010102aa, 0x010102c1,
                0x010102c4, 0x0101031f, 0x01010320, 0x01010321, 0x01010322,
                0x01010323, 0x01010324, 0x01010325, 0x01010326, 0x01010327,
                0x01010328, 0x01010334, 0x0101033c, 0x01010354, 0x010103a5,
                0x010103b0, 0x010103b1, 0x010103b2, 0x010103b3, 0x010103b4
        };
        public static final int TwoWayView_android_alpha = 51;
        public static final int TwoWayView_android_background = 13;
        public static final int TwoWayView_android_choiceMode = 37;
        public static final int TwoWayView_android_clickable = 30;
        public static final int TwoWayView_android_contentDescription = 45;
        public static final int TwoWayView_android_drawSelectorOnTop = 36;
        public static final int TwoWayView_android_drawingCacheQuality = 33;
        public static final int TwoWayView_android_duplicateParentState = 34;
        public static final int TwoWayView_android_fadeScrollbars = 48;
        public static final int TwoWayView_android_fadingEdge = 24;
        public static final int TwoWayView_android_fadingEdgeLength = 25;
        public static final int TwoWayView_android_filterTouchesWhenObscured = 50;
        public static final int TwoWayView_android_fitsSystemWindows = 22;
        public static final int TwoWayView_android_focusable = 19;
        public static final int TwoWayView_android_focusableInTouchMode = 20;
        public static final int TwoWayView_android_hapticFeedbackEnabled = 43;
        public static final int TwoWayView_android_id = 9;
        public static final int TwoWayView_android_isScrollContainer = 42;
        public static final int TwoWayView_android_keepScreenOn = 41;
        public static final int TwoWayView_android_layerType = 63;
        public static final int TwoWayView_android_layoutDirection = 67;
        public static final int TwoWayView_android_listSelector = 35;
        public static final int TwoWayView_android_longClickable = 31;
        public static final int TwoWayView_android_minHeight = 39;
        public static final int TwoWayView_android_minWidth = 38;
        public static final int TwoWayView_android_nextFocusDown = 29;
        public static final int TwoWayView_android_nextFocusForward = 62;
        public static final int TwoWayView_android_nextFocusLeft = 26;
        public static final int TwoWayView_android_nextFocusRight = 27;
        public static final int TwoWayView_android_nextFocusUp = 28;
        public static final int TwoWayView_android_onClick = 44;
        public static final int TwoWayView_android_orientation = 8;
        public static final int TwoWayView_android_overScrollMode = 49;
        public static final int TwoWayView_android_padding = 14;
        public static final int TwoWayView_android_paddingBottom = 18;
        public static final int TwoWayView_android_paddingEnd = 69;
        public static final int TwoWayView_android_paddingLeft = 15;
        public static final int TwoWayView_android_paddingRight = 17;
        public static final int TwoWayView_android_paddingStart = 68;
        public static final int TwoWayView_android_paddingTop = 16;
        public static final int TwoWayView_android_requiresFadingEdge = 64;
        public static final int TwoWayView_android_rotation = 58;
        public static final int TwoWayView_android_rotationX = 59;
        public static final int TwoWayView_android_rotationY = 60;
        public static final int TwoWayView_android_saveEnabled = 32;
        public static final int TwoWayView_android_scaleX = 56;
        public static final int TwoWayView_android_scaleY = 57;
        public static final int TwoWayView_android_scrollX = 11;
        public static final int TwoWayView_android_scrollY = 12;
        public static final int TwoWayView_android_scrollbarAlwaysDrawHorizontalTrack = 5;
        public static final int TwoWayView_android_scrollbarAlwaysDrawVerticalTrack = 6;
        public static final int TwoWayView_android_scrollbarDefaultDelayBeforeFade = 47;
        public static final int TwoWayView_android_scrollbarFadeDuration = 46;
        public static final int TwoWayView_android_scrollbarSize = 0;
        public static final int TwoWayView_android_scrollbarStyle = 7;
        public static final int TwoWayView_android_scrollbarThumbHorizontal = 1;
        public static final int TwoWayView_android_scrollbarThumbVertical = 2;
        public static final int TwoWayView_android_scrollbarTrackHorizontal = 3;
        public static final int TwoWayView_android_scrollbarTrackVertical = 4;
        public static final int TwoWayView_android_scrollbars = 23;
        public static final int TwoWayView_android_soundEffectsEnabled = 40;
        public static final int TwoWayView_android_tag = 10;
        public static final int TwoWayView_android_textAlignment = 66;
        public static final int TwoWayView_android_textDirection = 65;
        public static final int TwoWayView_android_transformPivotX = 52;
        public static final int TwoWayView_android_transformPivotY = 53;
        public static final int TwoWayView_android_translationX = 54;
        public static final int TwoWayView_android_translationY = 55;
        public static final int TwoWayView_android_verticalScrollbarPosition = 61;
        public static final int TwoWayView_android_visibility = 21;
        public static final int[] xy_XYPlot = {
                0x7f010000, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
                0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027,
                0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c,
                0x7f01002d, 0x7f01002e, 0x7f01002f
        };
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#domainLabel}
         * attribute's value can be found in the {@link #xy_XYPlot} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#xy_XYPlot_domainLabel
         */
        public static final int xy_XYPlot_domainLabel = 1;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#domainLabelTextSize}
         * attribute's value can be found in the {@link #xy_XYPlot} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#xy_XYPlot_domainLabelTextSize
         */
        public static final int xy_XYPlot_domainLabelTextSize = 2;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#legendAnchorPosition}
         * attribute's value can be found in the {@link #xy_XYPlot} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#xy_XYPlot_legendAnchorPosition
         */
        public static final int xy_XYPlot_legendAnchorPosition = 0;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#graphDomainOriginTickLabelTextSize}
         * attribute's value can be found in the {@link #xy_XYPlot} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#xy_XYPlot_graphDomainOriginTickLabelTextSize
         */
        public static final int xy_XYPlot_graphDomainOriginTickLabelTextSize = 12;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#graphDomainTickLabelTextSize}
         * attribute's value can be found in the {@link #xy_XYPlot} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#xy_XYPlot_graphDomainTickLabelTextSize
         */
        public static final int xy_XYPlot_graphDomainTickLabelTextSize = 10;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#graphMarginBottom}
         * attribute's value can be found in the {@link #xy_XYPlot} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#xy_XYPlot_graphMarginBottom
         */
        public static final int xy_XYPlot_graphMarginBottom = 6;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#graphMarginLeft}
         * attribute's value can be found in the {@link #xy_XYPlot} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#xy_XYPlot_graphMarginLeft
         */
        public static final int xy_XYPlot_graphMarginLeft = 7;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#graphMarginRight}
         * attribute's value can be found in the {@link #xy_XYPlot} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#xy_XYPlot_graphMarginRight
         */
        public static final int xy_XYPlot_graphMarginRight = 8;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#graphMarginTop}
         * attribute's value can be found in the {@link #xy_XYPlot} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#xy_XYPlot_graphMarginTop
         */
        public static final int xy_XYPlot_graphMarginTop = 5;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#graphRangeOriginTickLabelTextSize}
         * attribute's value can be found in the {@link #xy_XYPlot} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#xy_XYPlot_graphRangeOriginTickLabelTextSize
         */
        public static final int xy_XYPlot_graphRangeOriginTickLabelTextSize = 11;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#graphRangeTickLabelTextSize}
         * attribute's value can be found in the {@link #xy_XYPlot} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#xy_XYPlot_graphRangeTickLabelTextSize
         */
        public static final int xy_XYPlot_graphRangeTickLabelTextSize = 9;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#legendHeight}
         * attribute's value can be found in the {@link #xy_XYPlot} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#xy_XYPlot_legendHeight
         */
        public static final int xy_XYPlot_legendHeight = 13;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#legendIconHeight}
         * attribute's value can be found in the {@link #xy_XYPlot} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#xy_XYPlot_legendIconHeight
         */
        public static final int xy_XYPlot_legendIconHeight = 16;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#legendIconWidth}
         * attribute's value can be found in the {@link #xy_XYPlot} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#xy_XYPlot_legendIconWidth
         */
        public static final int xy_XYPlot_legendIconWidth = 17;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#legendTextSize}
         * attribute's value can be found in the {@link #xy_XYPlot} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#xy_XYPlot_legendTextSize
         */
        public static final int xy_XYPlot_legendTextSize = 15;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#legendWidth}
         * attribute's value can be found in the {@link #xy_XYPlot} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#xy_XYPlot_legendWidth
         */
        public static final int xy_XYPlot_legendWidth = 14;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#rangeLabel}
         * attribute's value can be found in the {@link #xy_XYPlot} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#xy_XYPlot_rangeLabel
         */
        public static final int xy_XYPlot_rangeLabel = 3;
        /**
         * <p/>
         * <p>This symbol is the offset where the {@link com.tibco.spotfire.metrics.R.attr#rangeLabelTextSize}
         * attribute's value can be found in the {@link #xy_XYPlot} array.
         *
         * @attr ref com.tibco.spotfire.metrics.R.styleable#xy_XYPlot_rangeLabelTextSize
         */
        public static final int xy_XYPlot_rangeLabelTextSize = 4;
    }

    public static final class xml {
        public static final int appsettings = 0x7f040000;
        public static final int barchart_actual_formatter = 0x7f040001;
        public static final int barchart_label_formatter = 0x7f040002;
        public static final int searchable = 0x7f040003;
        public static final int sparkline_actual_formatter = 0x7f040004;
        public static final int sparkline_target_formatter = 0x7f040005;
    }

    public static final class color {
        public static final int actionbar_comments_badge_color = 0x7f070000;
        public static final int background_tab_pressed = 0x7f070001;
        public static final int fragment_firstrun_getstarted_button_color_default = 0x7f070002;
        public static final int fragment_firstrun_getstarted_button_color_selected = 0x7f070003;
        public static final int fragment_kpidetail_lineplot_actual_sparkline = 0x7f070004;
        public static final int fragment_kpidetail_lineplot_grid = 0x7f070005;
        public static final int fragment_kpidetail_lineplotfill_actual_endcolor = 0x7f070006;
        public static final int fragment_kpidetail_lineplotfill_actual_startcolor = 0x7f070007;
        public static final int fragment_kpidetail_target_plot_color = 0x7f070008;
        public static final int fragment_mykpis_tabbar_background = 0x7f070009;
        public static final int fragment_mykpis_tabbar_tabtext = 0x7f07000a;
        public static final int kpi_detailview_graph_background = 0x7f07000b;
        public static final int kpi_grid_header_background = 0x7f07000c;
        public static final int kpi_list_entry_background = 0x7f07000d;
        public static final int kpi_list_header_background = 0x7f07000e;
        public static final int kpi_list_progress_background = 0x7f07000f;
        public static final int kpi_list_subheader_background = 0x7f070010;
        public static final int kpi_list_subheader_textcolor = 0x7f070011;
        public static final int kpi_listview_background = 0x7f070012;
        public static final int kpi_sparkline_white = 0x7f070013;
        public static final int kpi_text_black = 0x7f070014;
        public static final int kpi_text_white = 0x7f070015;
        public static final int kpi_title_color_green = 0x7f070016;
        public static final int kpi_title_color_grey = 0x7f070017;
        public static final int kpi_title_color_red = 0x7f070018;
        public static final int kpi_title_color_yellow = 0x7f070019;
        public static final int mainprogress_background = 0x7f07001a;
        public static final int navigation_drawer_item_separators = 0x7f07001b;
        public static final int popover_title_textcolor = 0x7f07001c;
        public static final int progress_background_opaque = 0x7f07001d;
        public static final int search_prompt_bar_background = 0x7f07001e;
        public static final int search_prompt_bar_text = 0x7f07001f;
        public static final int settings_color_button_text = 0x7f070020;
        public static final int settings_color_preference_category_dividers = 0x7f070021;
        public static final int settings_color_preference_item_dividers = 0x7f070022;
        public static final int settings_color_preference_listitem_dividers = 0x7f070023;
        public static final int settings_color_radiobutton_text = 0x7f070024;
        public static final int settings_color_section_text = 0x7f070025;
    }

    public static final class array {
        public static final int settings_autosync_interval_type_titles = 0x7f050000;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f080000;
        public static final int activity_vertical_margin = 0x7f080001;
        public static final int domain_label_font_size = 0x7f080002;
        public static final int domain_tick_label_font_size = 0x7f080003;
        public static final int kpi_thermometer_height_grid_mode = 0x7f080004;
        public static final int kpi_thermometer_height_list_mode = 0x7f080005;
        public static final int kpi_thermometer_left_offset = 0x7f080006;
        public static final int kpi_thermometer_message_text_height_grid_mode = 0x7f080007;
        public static final int kpi_thermometer_message_text_height_list_mode = 0x7f080008;
        public static final int kpi_thermometer_message_text_offset = 0x7f080009;
        public static final int kpi_tile_grid_display_margin_right = 0x7f08000a;
        public static final int kpi_tile_horizontal_grid_display_margin_right = 0x7f08000b;
        public static final int kpi_tile_width = 0x7f08000c;
        public static final int kpidetail_barchart_bargap = 0x7f08000d;
        public static final int kpidetail_barchart_barwidth = 0x7f08000e;
        public static final int kpidetail_plot_tap_padding = 0x7f08000f;
        public static final int kpiinformationpopover_section_height_info = 0x7f080010;
        public static final int kpiinformationpopover_section_height_reports = 0x7f080011;
        public static final int legend_text_font_size = 0x7f080012;
        public static final int local_notification_bar_height = 0x7f080013;
        public static final int local_notification_bar_top = 0x7f080014;
        public static final int navigation_drawer_width = 0x7f080015;
        public static final int nurtureappevaluators_dialog_height = 0x7f080016;
        public static final int pie_segment_label_font_size = 0x7f080017;
        public static final int preferences_about_item_height = 0x7f080018;
        public static final int preferences_connection_list_item_height = 0x7f080019;
        public static final int preferences_connection_list_item_left_offset = 0x7f08001a;
        public static final int preferences_connection_list_item_right_offset = 0x7f08001b;
        public static final int preferences_connection_list_item_text_size = 0x7f08001c;
        public static final int preferences_switch_item_height = 0x7f08001d;
        public static final int range_label_font_size = 0x7f08001e;
        public static final int range_tick_label_font_size = 0x7f08001f;
        public static final int search_prompt_bar_height = 0x7f080020;
        public static final int title_font_size = 0x7f080021;
    }

    public static final class drawable {
        public static final int actionbar_background = 0x7f020000;
        public static final int alert_green = 0x7f020001;
        public static final int alert_grey = 0x7f020002;
        public static final int alert_red = 0x7f020003;
        public static final int alerts = 0x7f020004;
        public static final int android_menu = 0x7f020005;
        public static final int arrow_l = 0x7f020006;
        public static final int background_tab = 0x7f020007;
        public static final int background_tabs = 0x7f020008;
        public static final int bar_chart = 0x7f020009;
        public static final int bar_chart_selected = 0x7f02000a;
        public static final int broken_link = 0x7f02000b;
        public static final int comments = 0x7f02000c;
        public static final int comments_green = 0x7f02000d;
        public static final int comments_grey = 0x7f02000e;
        public static final int comments_notification = 0x7f02000f;
        public static final int comments_notification_blue = 0x7f020010;
        public static final int comments_red = 0x7f020011;
        public static final int down_triangle = 0x7f020012;
        public static final int drawer_shadow = 0x7f020013;
        public static final int favorite_nav = 0x7f020014;
        public static final int favorites = 0x7f020015;
        public static final int favorites_off = 0x7f020016;
        public static final int feed = 0x7f020017;
        public static final int feed_2 = 0x7f020018;
        public static final int filter = 0x7f020019;
        public static final int firstrun_button = 0x7f02001a;
        public static final int firstrun_phone1 = 0x7f02001b;
        public static final int firstrun_phone2 = 0x7f02001c;
        public static final int firstrun_phone3 = 0x7f02001d;
        public static final int firstrun_phone4 = 0x7f02001e;
        public static final int firstrun_phone_pageindicator1 = 0x7f02001f;
        public static final int firstrun_phone_pageindicator2 = 0x7f020020;
        public static final int firstrun_phone_pageindicator3 = 0x7f020021;
        public static final int firstrun_phone_pageindicator4 = 0x7f020022;
        public static final int firstrun_tablet1 = 0x7f020023;
        public static final int firstrun_tablet2 = 0x7f020024;
        public static final int firstrun_tablet3 = 0x7f020025;
        public static final int firstrun_tablet_pageindicator1 = 0x7f020026;
        public static final int firstrun_tablet_pageindicator2 = 0x7f020027;
        public static final int firstrun_tablet_pageindicator3 = 0x7f020028;
        public static final int gear = 0x7f020029;
        public static final int grey_star = 0x7f02002a;
        public static final int ic_action_accept = 0x7f02002b;
        public static final int ic_action_discard = 0x7f02002c;
        public static final int ic_action_edit = 0x7f02002d;
        public static final int ic_action_next_item = 0x7f02002e;
        public static final int ic_launcher = 0x7f02002f;
        public static final int info = 0x7f020030;
        public static final int kpi_detail_infobar_background_green = 0x7f020031;
        public static final int kpi_detail_infobar_background_grey = 0x7f020032;
        public static final int kpi_detail_infobar_background_red = 0x7f020033;
        public static final int kpi_detail_infobar_background_yellow = 0x7f020034;
        public static final int kpi_tile_background_green = 0x7f020035;
        public static final int kpi_tile_background_grey = 0x7f020036;
        public static final int kpi_tile_background_red = 0x7f020037;
        public static final int kpi_tile_background_yellow = 0x7f020038;
        public static final int kpi_tile_thermometer_background = 0x7f020039;
        public static final int list_view = 0x7f02003a;
        public static final int manual_sync_button_animation = 0x7f02003b;
        public static final int menu = 0x7f02003c;
        public static final int phony_graph = 0x7f02003d;
        public static final int phony_graph_key = 0x7f02003e;
        public static final int refresh1 = 0x7f02003f;
        public static final int refresh2 = 0x7f020040;
        public static final int refresh3 = 0x7f020041;
        public static final int refresh4 = 0x7f020042;
        public static final int search = 0x7f020043;
        public static final int separator = 0x7f020044;
        public static final int sort = 0x7f020045;
        public static final int sparkline = 0x7f020046;
        public static final int sparkline_selected = 0x7f020047;
        public static final int star = 0x7f020048;
        public static final int table_chart = 0x7f020049;
        public static final int table_chart_selected = 0x7f02004a;
        public static final int tabs_pattern = 0x7f02004b;
        public static final int tile_view = 0x7f02004c;
        public static final int up_triangle = 0x7f02004d;
        public static final int white_plus_30 = 0x7f02004e;
        public static final int white_star = 0x7f02004f;
    }

    public static final class id {
        public static final int action_comments = 0x7f0600b7;
        public static final int action_deleteconnection = 0x7f0600b9;
        public static final int action_favorite = 0x7f0600b5;
        public static final int action_information = 0x7f0600b6;
        public static final int action_list_grid_mode = 0x7f0600b2;
        public static final int action_search = 0x7f0600b3;
        public static final int action_sortby = 0x7f0600b4;
        public static final int actionbar_comments_badge = 0x7f06000a;
        public static final int actionbar_comments_nobadge = 0x7f060009;
        public static final int add_to_list = 0x7f0600ad;
        public static final int bogusview1 = 0x7f06006e;
        public static final int bogusview2 = 0x7f06006f;
        public static final int bogusview3 = 0x7f060070;
        public static final int bottom_middle = 0x7f060007;
        public static final int brokenview = 0x7f0600ac;
        public static final int center = 0x7f060008;
        public static final int comments_popover_commentslist = 0x7f060016;
        public static final int comments_popover_edittext = 0x7f060017;
        public static final int comments_popover_post = 0x7f060018;
        public static final int comments_popover_progressview = 0x7f060019;
        public static final int comments_popover_totalcomments = 0x7f060015;
        public static final int container = 0x7f06000d;
        public static final int delete_demo_data_button = 0x7f06001a;
        public static final int drawer_layout = 0x7f06000c;
        public static final int editconnection_done = 0x7f06001f;
        public static final int editconnection_server_nickname = 0x7f06001e;
        public static final int editconnection_server_url = 0x7f06001c;
        public static final int editconnection_username = 0x7f06001d;
        public static final int header_title = 0x7f0600a8;
        public static final int html_content = 0x7f060020;
        public static final int imgIcon = 0x7f0600a1;
        public static final int info_popover_contentview = 0x7f06002a;
        public static final int info_popover_description = 0x7f06002c;
        public static final int info_popover_description_caption = 0x7f06002b;
        public static final int info_popover_infotitle = 0x7f060029;
        public static final int info_popover_lastupdate = 0x7f060030;
        public static final int info_popover_lastupdate_caption = 0x7f06002f;
        public static final int info_popover_location = 0x7f060032;
        public static final int info_popover_location_caption = 0x7f060031;
        public static final int info_popover_owner = 0x7f06002e;
        public static final int info_popover_owner_caption = 0x7f06002d;
        public static final int info_popover_progressview = 0x7f060035;
        public static final int info_popover_reportslist = 0x7f060034;
        public static final int info_popover_reportstitle = 0x7f060033;
        public static final int kpiActualCaption = 0x7f06008a;
        public static final int kpiActualValue = 0x7f060080;
        public static final int kpiChildThermometer = 0x7f060085;
        public static final int kpiDetail_target = 0x7f060057;
        public static final int kpiDifferenceCaption = 0x7f06008b;
        public static final int kpiDifferenceValue = 0x7f060081;
        public static final int kpiFavoriteIcon = 0x7f06007d;
        public static final int kpiListItem = 0x7f06007c;
        public static final int kpiRow_header = 0x7f060011;
        public static final int kpiRow_holder = 0x7f060012;
        public static final int kpiRow_subheader = 0x7f060099;
        public static final int kpiSparklineProgress = 0x7f060083;
        public static final int kpiSparklineProgress_progressbar = 0x7f060084;
        public static final int kpiSparklineView = 0x7f060082;
        public static final int kpiSubTitle = 0x7f06007f;
        public static final int kpiTile = 0x7f060089;
        public static final int kpiTile_progressbar = 0x7f060087;
        public static final int kpiTitle = 0x7f06007e;
        public static final int kpi_brokenview = 0x7f060088;
        public static final int kpi_comment_total = 0x7f06000b;
        public static final int kpi_list_section_header_donebutton = 0x7f06009a;
        public static final int kpi_list_section_header_editbutton = 0x7f06009f;
        public static final int kpi_list_section_header_editstatus = 0x7f06009c;
        public static final int kpi_list_section_header_filterbutton = 0x7f060053;
        public static final int kpi_list_section_header_greenchildren = 0x7f060050;
        public static final int kpi_list_section_header_icon = 0x7f06009d;
        public static final int kpi_list_section_header_listgridbutton = 0x7f060051;
        public static final int kpi_list_section_header_redchildren = 0x7f06004e;
        public static final int kpi_list_section_header_removebutton = 0x7f0600a0;
        public static final int kpi_list_section_header_rightarrow = 0x7f060094;
        public static final int kpi_list_section_header_separator = 0x7f06009b;
        public static final int kpi_list_section_header_sortbutton = 0x7f060052;
        public static final int kpi_list_section_header_title = 0x7f06009e;
        public static final int kpi_list_section_header_totalchildren = 0x7f06004d;
        public static final int kpi_list_section_header_treename = 0x7f060093;
        public static final int kpi_list_section_header_yellowchildren = 0x7f06004f;
        public static final int kpi_progressview = 0x7f060086;
        public static final int kpi_sorting_dialog_radiogroup = 0x7f060036;
        public static final int kpicomment_comment = 0x7f06008e;
        public static final int kpicomment_creator = 0x7f06008c;
        public static final int kpicomment_date = 0x7f06008d;
        public static final int kpicomment_progress = 0x7f06008f;
        public static final int kpidetail_actual = 0x7f060056;
        public static final int kpidetail_barchart = 0x7f060042;
        public static final int kpidetail_draggableHeader = 0x7f06004c;
        public static final int kpidetail_filler_infobar = 0x7f060038;
        public static final int kpidetail_fromtarget = 0x7f060059;
        public static final int kpidetail_fromtargetcaption = 0x7f06005a;
        public static final int kpidetail_fullscreenInfobar = 0x7f06005d;
        public static final int kpidetail_fullscreeninfobar_actual = 0x7f06005e;
        public static final int kpidetail_fullscreeninfobar_fromtarget = 0x7f060061;
        public static final int kpidetail_fullscreeninfobar_fromtargetcaption = 0x7f060062;
        public static final int kpidetail_fullscreeninfobar_target = 0x7f06005f;
        public static final int kpidetail_fullscreeninfobar_targetcaption = 0x7f060060;
        public static final int kpidetail_graphcontent = 0x7f060046;
        public static final int kpidetail_graphcontent_progressview = 0x7f060047;
        public static final int kpidetail_graphview = 0x7f060039;
        public static final int kpidetail_graphview_marker_label = 0x7f060044;
        public static final int kpidetail_graphview_marker_line = 0x7f06004a;
        public static final int kpidetail_graphview_marker_text = 0x7f060045;
        public static final int kpidetail_graphview_plot_container = 0x7f060048;
        public static final int kpidetail_graphview_plot_selector = 0x7f060040;
        public static final int kpidetail_infobar = 0x7f060055;
        public static final int kpidetail_key_actualcolor_box = 0x7f06003b;
        public static final int kpidetail_key_actualcolor_line = 0x7f06003c;
        public static final int kpidetail_key_actualtitle = 0x7f06003d;
        public static final int kpidetail_key_targetcolor = 0x7f06003e;
        public static final int kpidetail_key_targettitle = 0x7f06003f;
        public static final int kpidetail_legend = 0x7f06003a;
        public static final int kpidetail_listview = 0x7f060054;
        public static final int kpidetail_progressbar = 0x7f06005c;
        public static final int kpidetail_progressview = 0x7f06005b;
        public static final int kpidetail_scrollview = 0x7f060037;
        public static final int kpidetail_sparkline = 0x7f060041;
        public static final int kpidetail_tablechart = 0x7f060043;
        public static final int kpidetail_tablechart_datapointlabel = 0x7f060090;
        public static final int kpidetail_tablechart_datapointvalue = 0x7f060091;
        public static final int kpidetail_targetcaption = 0x7f060058;
        public static final int kpifeedrow_header = 0x7f060092;
        public static final int kpifeedrow_holder = 0x7f060095;
        public static final int kpifeedrow_listrow = 0x7f060096;
        public static final int kpifeeds_listview = 0x7f060021;
        public static final int kpifeeds_progressbar = 0x7f060023;
        public static final int kpifeeds_progressview = 0x7f060022;
        public static final int kpifeedsrow_progressbar = 0x7f060098;
        public static final int kpifeedsrow_progressview = 0x7f060097;
        public static final int kpilistview = 0x7f060063;
        public static final int kpilistview_progressbar = 0x7f060065;
        public static final int kpilistview_progressview = 0x7f060064;
        public static final int kpiscontainer = 0x7f060014;
        public static final int left_bottom = 0x7f060003;
        public static final int left_middle = 0x7f060002;
        public static final int left_top = 0x7f060001;
        public static final int logincancel = 0x7f06006b;
        public static final int loginmessage = 0x7f060067;
        public static final int loginok = 0x7f06006a;
        public static final int loginpassword = 0x7f060069;
        public static final int logintitle = 0x7f060066;
        public static final int loginusername = 0x7f060068;
        public static final int main_progressbar = 0x7f06000f;
        public static final int main_progressview = 0x7f06000e;
        public static final int navigation_drawer = 0x7f060010;
        public static final int navigation_drawer_listview = 0x7f060072;
        public static final int navigation_drawer_sync_button = 0x7f060071;
        public static final int page_four = 0x7f060028;
        public static final int page_one = 0x7f060025;
        public static final int page_three = 0x7f060027;
        public static final int page_two = 0x7f060026;
        public static final int pager = 0x7f060024;
        public static final int preference_about_description = 0x7f0600a5;
        public static final int preference_about_title = 0x7f0600a4;
        public static final int preference_category_main = 0x7f0600a7;
        public static final int preference_container = 0x7f0600a3;
        public static final int preference_firstruntour_description = 0x7f0600aa;
        public static final int preference_firstruntour_title = 0x7f0600a9;
        public static final int preference_link_main = 0x7f0600ab;
        public static final int progressview = 0x7f06001b;
        public static final int radio_group = 0x7f0600a6;
        public static final int right_bottom = 0x7f060006;
        public static final int right_middle = 0x7f060005;
        public static final int right_top = 0x7f060004;
        public static final int search = 0x7f0600b8;
        public static final int searchpromptbar = 0x7f060073;
        public static final int searchpromptbartext = 0x7f060074;
        public static final int section_label = 0x7f06006d;
        public static final int spin_refresh = 0x7f0600b1;
        public static final int switch_summary = 0x7f0600af;
        public static final int switch_title = 0x7f0600ae;
        public static final int switch_toggle = 0x7f0600b0;
        public static final int tableplot = 0x7f06004b;
        public static final int tabs = 0x7f06006c;
        public static final int text_content = 0x7f060013;
        public static final int top_middle = 0x7f060000;
        public static final int txtTitle = 0x7f0600a2;
        public static final int webviewdialog_brokenview = 0x7f060078;
        public static final int webviewdialog_offlineview = 0x7f060079;
        public static final int webviewdialog_offlineview_description = 0x7f06007b;
        public static final int webviewdialog_offlineview_title = 0x7f06007a;
        public static final int webviewdialog_progress = 0x7f060077;
        public static final int webviewdialog_progressview = 0x7f060076;
        public static final int webviewdialog_webview = 0x7f060075;
        public static final int xyplot = 0x7f060049;
    }

    public static final class string {
        public static final int action_comments = 0x7f090000;
        public static final int action_deleteconnection = 0x7f090001;
        public static final int action_filterby = 0x7f090002;
        public static final int action_info = 0x7f090003;
        public static final int action_list_view = 0x7f090004;
        public static final int action_search = 0x7f090005;
        public static final int action_settings = 0x7f090006;
        public static final int action_sortby = 0x7f090007;
        public static final int action_tile_view = 0x7f090008;
        public static final int action_toggle_favorite = 0x7f090009;
        public static final int app_date_time_format = 0x7f09000a;
        public static final int app_label = 0x7f09000b;
        public static final int app_name = 0x7f09000c;
        public static final int appactivityloggingpreference_supportemail_address = 0x7f09000d;
        public static final int appactivityloggingpreference_supportemail_intentprompt = 0x7f09000e;
        public static final int appactivityloggingpreference_supportemail_intenturl = 0x7f09000f;
        public static final int appactivityloggingpreference_supportemail_mimetype = 0x7f090010;
        public static final int appactivityloggingpreference_supportemail_noemailclient = 0x7f090011;
        public static final int appactivityloggingpreference_supportemail_subject = 0x7f090012;
        public static final int applog_entry_timestampformat = 0x7f090013;
        public static final int applog_filename = 0x7f090014;
        public static final int applog_header_appapilevel = 0x7f090015;
        public static final int applog_header_availablememory = 0x7f090016;
        public static final int applog_header_deviceapilevel = 0x7f090017;
        public static final int applog_header_devicename = 0x7f090018;
        public static final int applog_header_endline = 0x7f090019;
        public static final int applog_header_manufacturername = 0x7f09001a;
        public static final int applog_header_modelname = 0x7f09001b;
        public static final int applog_header_titleline = 0x7f09001c;
        public static final int applog_header_titlelineappname = 0x7f09001d;
        public static final int applog_messagetype_error = 0x7f09001e;
        public static final int applog_messagetype_info = 0x7f09001f;
        public static final int applog_messagetype_unknown = 0x7f090020;
        public static final int applog_messagetype_warning = 0x7f090021;
        public static final int autoresizetextview_ellipsis = 0x7f090022;
        public static final int connection_closing_failed_notification = 0x7f090023;
        public static final int connection_closing_notification = 0x7f090024;
        public static final int connection_loading_success_notification = 0x7f090025;
        public static final int connection_opened_notification = 0x7f090026;
        public static final int connection_update_inprogress_notification = 0x7f090027;
        public static final int connection_update_success_notification = 0x7f090028;
        public static final int connectionlistpreference_error_message_connectionauthenticateerror = 0x7f090029;
        public static final int connectionlistpreference_error_message_connectionopenerror = 0x7f09002a;
        public static final int connectionlistpreference_error_message_selectedconnectionnotfound = 0x7f09002b;
        public static final int connectionlistpreference_error_title_connectionauthenticateerror = 0x7f09002c;
        public static final int connectionlistpreference_error_title_connectionopenerror = 0x7f09002d;
        public static final int connectionlistpreference_error_title_selectedconnectionnotfound = 0x7f09002e;
        public static final int connectionlistpreference_login_dialog_message = 0x7f09002f;
        public static final int connectionlistpreference_login_dialog_title = 0x7f090030;
        public static final int demo_data_connection_title = 0x7f090031;
        public static final int dialog_mykpis_cancel = 0x7f090032;
        public static final int dialog_mykpis_remove = 0x7f090033;
        public static final int dialog_mykpis_removeconfirmation = 0x7f090034;
        public static final int editconnection_button_text_done = 0x7f090035;
        public static final int editconnection_caption_server_nickname = 0x7f090036;
        public static final int editconnection_caption_server_url = 0x7f090037;
        public static final int editconnection_caption_username = 0x7f090038;
        public static final int editconnection_hint_server_nickname = 0x7f090039;
        public static final int editconnection_hint_server_url = 0x7f09003a;
        public static final int editconnection_hint_username = 0x7f09003b;
        public static final int firstrun_dialog_exitbutton_tag = 0x7f09003c;
        public static final int firstrun_dialog_exitbutton_text = 0x7f09003d;
        public static final int firstrun_dialog_page1_description_text = 0x7f09003e;
        public static final int firstrun_dialog_page1_title_text = 0x7f09003f;
        public static final int firstrun_dialog_page2_title_description = 0x7f090040;
        public static final int firstrun_dialog_page2_title_text = 0x7f090041;
        public static final int firstrun_dialog_page3_title_description = 0x7f090042;
        public static final int firstrun_dialog_page3_title_text = 0x7f090043;
        public static final int firstrun_dialog_page4_title_description = 0x7f090044;
        public static final int firstrun_dialog_page4_title_text = 0x7f090045;
        public static final int firstrun_dialog_tag = 0x7f090046;
        public static final int fragment_about_content = 0x7f090047;
        public static final int fragment_addconnection_title = 0x7f090048;
        public static final int fragment_allkpis_title = 0x7f090049;
        public static final int fragment_askquestion_dialog_tag = 0x7f09004a;
        public static final int fragment_comments_button_post_caption = 0x7f09004b;
        public static final int fragment_comments_edittext_comments_hint = 0x7f09004c;
        public static final int fragment_demodata_button_caption_deletebutton = 0x7f09004d;
        public static final int fragment_demodata_message = 0x7f09004e;
        public static final int fragment_demodata_question_button_caption_cancel = 0x7f09004f;
        public static final int fragment_demodata_question_button_caption_delete = 0x7f090050;
        public static final int fragment_demodata_question_message_deletedemodata = 0x7f090051;
        public static final int fragment_demodata_question_title_deletedemodata = 0x7f090052;
        public static final int fragment_demodata_title = 0x7f090053;
        public static final int fragment_editconnection_error_message_connectfailed = 0x7f090054;
        public static final int fragment_editconnection_error_message_connectfailed_default_reason = 0x7f090055;
        public static final int fragment_editconnection_error_message_connectionduplicatename = 0x7f090056;
        public static final int fragment_editconnection_error_message_failedtoremoveconnection = 0x7f090057;
        public static final int fragment_editconnection_error_message_noconnectionfound = 0x7f090058;
        public static final int fragment_editconnection_error_title_connectfailed = 0x7f090059;
        public static final int fragment_editconnection_error_title_connectionduplicatename = 0x7f09005a;
        public static final int fragment_editconnection_error_title_failedtoremoveconnection = 0x7f09005b;
        public static final int fragment_editconnection_error_title_noconnectionfound = 0x7f09005c;
        public static final int fragment_editconnection_login_dialog_message = 0x7f09005d;
        public static final int fragment_editconnection_login_dialog_title = 0x7f09005e;
        public static final int fragment_editconnection_login_dialog_wrongcredentials = 0x7f09005f;
        public static final int fragment_editconnection_question_button_caption_cancel = 0x7f090060;
        public static final int fragment_editconnection_question_button_caption_delete = 0x7f090061;
        public static final int fragment_editconnection_question_message_deleteconnection = 0x7f090062;
        public static final int fragment_editconnection_question_title_deleteconnection = 0x7f090063;
        public static final int fragment_error_dialog_caption_close = 0x7f090064;
        public static final int fragment_error_dialog_tag = 0x7f090065;
        public static final int fragment_feeds_generic_title = 0x7f090066;
        public static final int fragment_feeds_update_failed = 0x7f090067;
        public static final int fragment_feeds_update_timedout = 0x7f090068;
        public static final int fragment_kpicollection_tag = 0x7f090069;
        public static final int fragment_kpicollection_update_failed = 0x7f09006a;
        public static final int fragment_kpicollection_update_timedout = 0x7f09006b;
        public static final int fragment_kpicommentsdialog_tag = 0x7f09006c;
        public static final int fragment_kpicommentsdialog_totalcaption = 0x7f09006d;
        public static final int fragment_kpicommentsdialog_totalcaption_nocomments = 0x7f09006e;
        public static final int fragment_kpidetail_actual_defaultseriestitle = 0x7f09006f;
        public static final int fragment_kpidetail_datapoint_marker_text = 0x7f090070;
        public static final int fragment_kpidetail_datapoint_notset_marker_text = 0x7f090071;
        public static final int fragment_kpidetail_datapoint_noxaxislabel_marker_text = 0x7f090072;
        public static final int fragment_kpidetail_default_actionbartitle = 0x7f090073;
        public static final int fragment_kpidetail_dialog_message_dataformattingerror = 0x7f090074;
        public static final int fragment_kpidetail_dialog_title_dataformattingerror = 0x7f090075;
        public static final int fragment_kpidetail_tablechart_missingvalue = 0x7f090076;
        public static final int fragment_kpidetail_target_defaultseriestitle = 0x7f090077;
        public static final int fragment_kpidetail_update_failed = 0x7f090078;
        public static final int fragment_kpidetail_update_timedout = 0x7f090079;
        public static final int fragment_kpiinformationdialog_button_caption_less = 0x7f09007a;
        public static final int fragment_kpiinformationdialog_button_caption_more = 0x7f09007b;
        public static final int fragment_kpiinformationdialog_email_intent_caption = 0x7f09007c;
        public static final int fragment_kpiinformationdialog_infocontent_breadcrumbspart = 0x7f09007d;
        public static final int fragment_kpiinformationdialog_infocontent_breadcrumbspart_separator = 0x7f09007e;
        public static final int fragment_kpiinformationdialog_infocontent_emailpart = 0x7f09007f;
        public static final int fragment_kpiinformationdialog_infocontent_phonepart = 0x7f090080;
        public static final int fragment_kpiinformationdialog_message_retrievinginfo = 0x7f090081;
        public static final int fragment_kpiinformationdialog_reportlink_html = 0x7f090082;
        public static final int fragment_kpiinformationdialog_tag = 0x7f090083;
        public static final int fragment_kpiinformationdialog_textcontent_hoursago = 0x7f090084;
        public static final int fragment_kpiinformationdialog_textcontent_justnow = 0x7f090085;
        public static final int fragment_kpiinformationdialog_textcontent_minutesago = 0x7f090086;
        public static final int fragment_kpiinformationdialog_textcontent_notfound = 0x7f090087;
        public static final int fragment_kpiinformationdialog_textcontent_onehourago = 0x7f090088;
        public static final int fragment_kpiinformationdialog_textcontent_yesterday = 0x7f090089;
        public static final int fragment_kpiinformationdialog_title_information = 0x7f09008a;
        public static final int fragment_kpiinformationdialog_title_relatedreports = 0x7f09008b;
        public static final int fragment_kpisortingdialog_tag = 0x7f09008c;
        public static final int fragment_loginserver_dialog_caption_cancel = 0x7f09008d;
        public static final int fragment_loginserver_dialog_caption_ok = 0x7f09008e;
        public static final int fragment_loginserver_dialog_caption_password = 0x7f09008f;
        public static final int fragment_loginserver_dialog_caption_username = 0x7f090090;
        public static final int fragment_loginserver_dialog_hint_password = 0x7f090091;
        public static final int fragment_loginserver_dialog_hint_username = 0x7f090092;
        public static final int fragment_loginserver_dialog_invalid_password = 0x7f090093;
        public static final int fragment_loginserver_dialog_tag = 0x7f090094;
        public static final int fragment_mykpis_added_notification = 0x7f090095;
        public static final int fragment_mykpis_filter_addedbyme = 0x7f090096;
        public static final int fragment_mykpis_filter_all = 0x7f090097;
        public static final int fragment_mykpis_filter_assignedtome = 0x7f090098;
        public static final int fragment_mykpis_removal_failed_notification = 0x7f090099;
        public static final int fragment_mykpis_removal_notification = 0x7f09009a;
        public static final int fragment_mykpis_update_added_timedout = 0x7f09009b;
        public static final int fragment_mykpis_update_assigned_timedout = 0x7f09009c;
        public static final int fragment_mykpis_updatefavorites_failed_notification = 0x7f09009d;
        public static final int fragment_mykpisremoveconfirmationdialog_tag = 0x7f09009e;
        public static final int fragment_nurtureappevaluators_dialog_tag = 0x7f09009f;
        public static final int fragment_nurtureappevaluators_dialog_url = 0x7f0900a0;
        public static final int fragment_search_kpicollection_tag = 0x7f0900a1;
        public static final int fragment_search_prompt_message_nosearchresults = 0x7f0900a2;
        public static final int fragment_search_prompt_message_notsearchedyet = 0x7f0900a3;
        public static final int fragment_search_prompt_message_searching = 0x7f0900a4;
        public static final int fragment_search_prompt_message_searchresults = 0x7f0900a5;
        public static final int fragment_search_title = 0x7f0900a6;
        public static final int fragment_settings_title = 0x7f0900a7;
        public static final int fragment_timepicker_dialog_tag = 0x7f0900a8;
        public static final int fragment_trees_generic_title = 0x7f0900a9;
        public static final int fragment_trees_update_failed = 0x7f0900aa;
        public static final int fragment_webviewdialog_message_offline = 0x7f0900ab;
        public static final int fragment_webviewdialog_title_offline = 0x7f0900ac;
        public static final int kpiDetail_graphtype_selected = 0x7f0900ad;
        public static final int kpi_comment_total_max = 0x7f0900ae;
        public static final int kpi_detail_actual_caption = 0x7f0900af;
        public static final int kpi_detail_fromtarget_caption = 0x7f0900b0;
        public static final int kpi_detail_target_caption = 0x7f0900b1;
        public static final int kpi_list_header_actual = 0x7f0900b2;
        public static final int kpi_list_header_fromtarget = 0x7f0900b3;
        public static final int kpi_list_header_notargetset = 0x7f0900b4;
        public static final int kpi_list_header_title = 0x7f0900b5;
        public static final int kpi_list_section_header_donebutton_caption = 0x7f0900b6;
        public static final int kpi_list_section_header_editbutton_caption = 0x7f0900b7;
        public static final int kpi_list_section_header_removebutton_caption = 0x7f0900b8;
        public static final int kpi_status_color_green = 0x7f0900b9;
        public static final int kpi_status_color_grey = 0x7f0900ba;
        public static final int kpi_status_color_red = 0x7f0900bb;
        public static final int kpi_status_color_yellow = 0x7f0900bc;
        public static final int kpi_status_message_invalid = 0x7f0900bd;
        public static final int kpi_thermometer_message = 0x7f0900be;
        public static final int kpicollection_filter_spec_addedbyme = 0x7f0900bf;
        public static final int kpicollection_filter_spec_all = 0x7f0900c0;
        public static final int kpicollection_filter_spec_assignedtome = 0x7f0900c1;
        public static final int kpis_noselecteditems_message = 0x7f0900c2;
        public static final int kpis_selecteditem_message = 0x7f0900c3;
        public static final int kpis_selecteditems_message = 0x7f0900c4;
        public static final int kpisort_actual_ascending = 0x7f0900c5;
        public static final int kpisort_actual_descending = 0x7f0900c6;
        public static final int kpisort_difference_ascending = 0x7f0900c7;
        public static final int kpisort_difference_descending = 0x7f0900c8;
        public static final int kpisort_name_ascending = 0x7f0900c9;
        public static final int kpisort_name_descending = 0x7f0900ca;
        public static final int kpisort_performance_ascending = 0x7f0900cb;
        public static final int kpisort_performance_descending = 0x7f0900cc;
        public static final int mainactivity_establishconnection_notification_message_failedtofinddemodata = 0x7f0900cd;
        public static final int mainactivity_establishconnection_notification_message_failedtoopendemodata = 0x7f0900ce;
        public static final int mainactivity_establishconnection_notification_message_loadingconnection = 0x7f0900cf;
        public static final int mainactivity_establishconnection_notification_message_loadingdemodata = 0x7f0900d0;
        public static final int mainactivity_loginserver_dialog_message = 0x7f0900d1;
        public static final int mainactivity_loginserver_dialog_tag = 0x7f0900d2;
        public static final int navigation_drawer_close = 0x7f0900d3;
        public static final int navigation_drawer_item_allkpis_title = 0x7f0900d4;
        public static final int navigation_drawer_item_manualsync_updated_message = 0x7f0900d5;
        public static final int navigation_drawer_item_manualsync_updatednever = 0x7f0900d6;
        public static final int navigation_drawer_item_manualsync_updatefailed_message = 0x7f0900d7;
        public static final int navigation_drawer_item_manualsync_updating_message = 0x7f0900d8;
        public static final int navigation_drawer_item_mykpis_title = 0x7f0900d9;
        public static final int navigation_drawer_item_settings_title = 0x7f0900da;
        public static final int navigation_drawer_open = 0x7f0900db;
        public static final int nurture_app_evaluators_allkpis_tag = 0x7f0900dc;
        public static final int nurture_app_evaluators_mykpis_tag = 0x7f0900dd;
        public static final int nurture_app_evaluators_searchkpis_tag = 0x7f0900de;
        public static final int preferences_key_connection_urls_synced = 0x7f0900df;
        public static final int preferences_key_core_timeout = 0x7f0900e0;
        public static final int preferences_key_detail_listmode = 0x7f0900e1;
        public static final int preferences_key_displayed_firstrundialog = 0x7f0900e2;
        public static final int preferences_key_feeds_kpisort = 0x7f0900e3;
        public static final int preferences_key_feeds_listmode = 0x7f0900e4;
        public static final int preferences_key_global_kpisort = 0x7f0900e5;
        public static final int preferences_key_global_listmode = 0x7f0900e6;
        public static final int preferences_key_global_selectedfeedid = 0x7f0900e7;
        public static final int preferences_key_kpidetail_kpisort = 0x7f0900e8;
        public static final int preferences_key_mykpis_filterspec = 0x7f0900e9;
        public static final int preferences_key_mykpis_kpisort = 0x7f0900ea;
        public static final int preferences_key_mykpis_listmode = 0x7f0900eb;
        public static final int preferences_key_trees_kpisort = 0x7f0900ec;
        public static final int preferences_key_trees_listmode = 0x7f0900ed;
        public static final int sc_app_name = 0x7f0900ee;
        public static final int settings_about_title = 0x7f0900ef;
        public static final int settings_addconnection_button_title = 0x7f0900f0;
        public static final int settings_autosync_summary = 0x7f0900f1;
        public static final int settings_autosync_title = 0x7f0900f2;
        public static final int settings_disabletips_title = 0x7f0900f3;
        public static final int settings_resettips_summary = 0x7f0900f4;
        public static final int settings_resettips_title = 0x7f0900f5;
        public static final int settings_section_title_autosync = 0x7f0900f6;
        public static final int settings_section_title_connections = 0x7f0900f7;
        public static final int settings_section_title_help = 0x7f0900f8;
        public static final int settings_section_title_seeyourdata = 0x7f0900f9;
        public static final int settings_seeyourdata_summary = 0x7f0900fa;
        public static final int settings_seeyourdata_title = 0x7f0900fb;
        public static final int settings_seeyourdata_url = 0x7f0900fc;
        public static final int title_about = 0x7f0900fd;
        public static final int title_eula = 0x7f0900fe;
        public static final int title_home = 0x7f0900ff;
        public static final int title_mykpis = 0x7f090100;
        public static final int title_section2 = 0x7f090101;
        public static final int title_section3 = 0x7f090102;
        public static final int title_settings = 0x7f090103;
    }

    public static final class layout {
        public static final int actionbar_comments_badge_layout = 0x7f030000;
        public static final int activity_main = 0x7f030001;
        public static final int allkpis_grid_row = 0x7f030002;
        public static final int allkpis_list_row = 0x7f030003;
        public static final int fragment_about = 0x7f030004;
        public static final int fragment_allkpis = 0x7f030005;
        public static final int fragment_comments = 0x7f030006;
        public static final int fragment_demodata = 0x7f030007;
        public static final int fragment_edit_connection = 0x7f030008;
        public static final int fragment_eula = 0x7f030009;
        public static final int fragment_feeds = 0x7f03000a;
        public static final int fragment_firstrun_popover = 0x7f03000b;
        public static final int fragment_firstrun_popover_phone = 0x7f03000c;
        public static final int fragment_information = 0x7f03000d;
        public static final int fragment_kpi_sorting_dialog = 0x7f03000e;
        public static final int fragment_kpidetailview = 0x7f03000f;
        public static final int fragment_kpilistview = 0x7f030010;
        public static final int fragment_loginserver_dialog = 0x7f030011;
        public static final int fragment_main = 0x7f030012;
        public static final int fragment_main_dummy = 0x7f030013;
        public static final int fragment_mykpis = 0x7f030014;
        public static final int fragment_navigation_drawer = 0x7f030015;
        public static final int fragment_search = 0x7f030016;
        public static final int fragment_trees = 0x7f030017;
        public static final int fragment_webviewdialog = 0x7f030018;
        public static final int kpi_list_item = 0x7f030019;
        public static final int kpi_tile_wide = 0x7f03001a;
        public static final int kpicomment_list_item = 0x7f03001b;
        public static final int kpidetail_grid_row = 0x7f03001c;
        public static final int kpidetail_list_row = 0x7f03001d;
        public static final int kpidetail_tablechart_list_item = 0x7f03001e;
        public static final int kpifeeds_grid_row = 0x7f03001f;
        public static final int kpifeeds_list_row = 0x7f030020;
        public static final int kpitrees_grid_row = 0x7f030021;
        public static final int kpitrees_list_row = 0x7f030022;
        public static final int mykpis_grid_row = 0x7f030023;
        public static final int mykpis_list_row = 0x7f030024;
        public static final int navigation_drawer_item = 0x7f030025;
        public static final int preference_about = 0x7f030026;
        public static final int preference_autosync_group = 0x7f030027;
        public static final int preference_category = 0x7f030028;
        public static final int preference_firstruntour = 0x7f030029;
        public static final int preference_link = 0x7f03002a;
        public static final int preference_radio_group = 0x7f03002b;
        public static final int preference_switch = 0x7f03002c;
    }

    public static final class menu {
        public static final int allkpis = 0x7f0b0000;
        public static final int kpidetail = 0x7f0b0001;
        public static final int kpifeeds = 0x7f0b0002;
        public static final int kpitrees = 0x7f0b0003;
        public static final int main = 0x7f0b0004;
        public static final int mykpis = 0x7f0b0005;
        public static final int search = 0x7f0b0006;
        public static final int settings_editconnection = 0x7f0b0007;
    }

    public static final class style {
        public static final int AppTheme = 0x7f0a0000;
        public static final int MyActionBarStyle = 0x7f0a0001;
        public static final int MyActionButtonOverflow = 0x7f0a0002;
        public static final int MyActionButtonStyle = 0x7f0a0003;
        public static final int MyFullScreenDialog = 0x7f0a0004;
    }

    public static final class attr {
        public static final int addEllipsis = 0x7f010003;
        public static final int additionalLineSpacing = 0x7f010005;
        public static final int domainLabel = 0x7f01001f;
        public static final int domainLabelTextSize = 0x7f010020;
        public static final int graphDomainOriginTickLabelTextSize = 0x7f01002a;
        public static final int graphDomainTickLabelTextSize = 0x7f010028;
        public static final int graphMarginBottom = 0x7f010024;
        public static final int graphMarginLeft = 0x7f010025;
        public static final int graphMarginRight = 0x7f010026;
        public static final int graphMarginTop = 0x7f010023;
        public static final int graphRangeOriginTickLabelTextSize = 0x7f010029;
        public static final int graphRangeTickLabelTextSize = 0x7f010027;
        public static final int greenChildren = 0x7f010008;
        public static final int greyChildren = 0x7f010009;
        public static final int isListFormat = 0x7f010006;
        public static final int legendAnchorPosition = 0x7f010000;
        public static final int legendHeight = 0x7f01002b;
        public static final int legendIconHeight = 0x7f01002e;
        public static final int legendIconWidth = 0x7f01002f;
        public static final int legendTextSize = 0x7f01002d;
        public static final int legendWidth = 0x7f01002c;
        public static final int lineSpacingMultiplier = 0x7f010004;
        public static final int maxTextSize = 0x7f010002;
        public static final int messageTextOffset = 0x7f01000f;
        public static final int messageTextSizeGridMode = 0x7f01000c;
        public static final int messageTextSizeListMode = 0x7f01000b;
        public static final int minTextSize = 0x7f010001;
        public static final int plotLabel = 0x7f01001d;
        public static final int plotLabelTextSize = 0x7f01001e;
        public static final int pstsDividerColor = 0x7f010014;
        public static final int pstsDividerPadding = 0x7f010017;
        public static final int pstsIndicatorColor = 0x7f010012;
        public static final int pstsIndicatorHeight = 0x7f010015;
        public static final int pstsScrollOffset = 0x7f010019;
        public static final int pstsShouldExpand = 0x7f01001b;
        public static final int pstsTabBackground = 0x7f01001a;
        public static final int pstsTabPaddingLeftRight = 0x7f010018;
        public static final int pstsTextAllCaps = 0x7f01001c;
        public static final int pstsUnderlineColor = 0x7f010013;
        public static final int pstsUnderlineHeight = 0x7f010016;
        public static final int rangeLabel = 0x7f010021;
        public static final int rangeLabelTextSize = 0x7f010022;
        public static final int redChildren = 0x7f010007;
        public static final int sparkineColor = 0x7f010011;
        public static final int thermometerHeightGridMode = 0x7f01000e;
        public static final int thermometerHeightListMode = 0x7f01000d;
        public static final int thermometerLeftOffset = 0x7f010010;
        public static final int yellowChildren = 0x7f01000a;
    }

}
