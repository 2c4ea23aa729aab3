package com.tibco.spotfire.metrics.presentation;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiDataRow;
import com.tibco.spotfire.metrics.model.KpiStatus;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;

/**
 * Static helpers that bind a Kpi to either a tile layout or a list item layout. The layout type is
 * detected by which child resolves: R.id.kpiTile for tiles, R.id.kpiListItem for list items.
 */
public class KpiView
{

	/**
	 * Initialize the KpiView (either a tile or a KPI list item) with some data from the specified KPI
	 * Present the KPI title, subtitle, values, sparkline etc.
	 * 
	 * @param kpiView  This view can be either a full KPI tile or a KPI list item
	 * @param kpi
	 * @param kpiData
	 * @param nNumComments
	 * @param isSelected
	 * @return Indication whether this method initialized the view with non-empty KPI data
	 */
	public static boolean initKpiView(final View kpiView, final Activity activity, final Kpi kpi, final KpiDataRow kpiData, final int nNumComments,
			final KpiTreeInfo parentKpiTreeInfo, final boolean isSelected)
	{
		// The return value is computed on the calling thread and reflects only whether kpi is
		// non-null. When this is called off the UI thread, the binding posted below may not have
		// run yet when this returns.
		boolean bInitedWithNonEmptyKpi = false;
		if (kpiView != null && activity != null)
		{
			// Let's see if the KPI parameter is null
			bInitedWithNonEmptyKpi = (kpi != null);
			// initialize the KPI view item (tile or list item) in the UI thread
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// show the "broken KPI" graphic if the KPI parameter is null
					// otherwise hide it (set it to GONE)
					showBrokenKpi(kpiView, kpi == null);
					// For a null kpi only the broken graphic is shown. Text, colors and the
					// sparkline already bound to this view are left as they were.
					if (kpi != null)
					{
						// Set the background of the item to a different color if this KPI is currently selected
						// e.g., when the info dialog is being displayed this KPI is selected
						updateItemBackgroundColor(kpiView, kpi, isSelected);

						// Set the favorites icon visibility if the KPI is currently marked as a favorite one
						// (if this view is a list item instead of a tile the icon should be blank when the KPI is not a favorite)
						updateFavoritesIcon(kpiView, kpi);

						// bind the KPI title to the view
						TextView kpiTitle = (TextView) ViewHolderMap.getHolderChildViewById(kpiView, R.id.kpiTitle);
						if (kpiTitle != null)
						{
							String kpiNameTitle = kpi.getName();
							// matching all possible escaped characters that may exist in the title string: '\t', '\n' and '\r'
							kpiNameTitle = kpiNameTitle.replaceAll("[\t\n\r]", " ");
							// Control characters are replaced first so that the run-collapse step
							// also absorbs the spaces they produce, e.g. "Sales\n\tQ1" -> "Sales
							// Q1" -> "Sales Q1".
							kpiNameTitle = kpiNameTitle.replaceAll(" +", " ");
							// set the view
							kpiTitle.setText(kpiNameTitle);
						}

						// bind the KPI subtitle to the view
						TextView kpiSubTitle = (TextView) ViewHolderMap.getHolderChildViewById(kpiView, R.id.kpiSubTitle);
						if (kpiSubTitle != null)
						{
							String kpiNameSubTitle = kpi.getSubtitle();
							kpiSubTitle.setVisibility(View.VISIBLE);
							// Subtitle precedence: the KPI's own subtitle, then the parent tree
							// name, otherwise hide the view but keep its space.
							if (kpiNameSubTitle != null)
							{
								// set the view
								kpiSubTitle.setText(kpiNameSubTitle);
							}
							else if (parentKpiTreeInfo != null)
							{
								// if the subtitle is missing use the parent KPI tree name
								kpiNameSubTitle = parentKpiTreeInfo.getName();
								kpiSubTitle.setText(kpiNameSubTitle);
							}
							else
							{
								// we want to preserve the space for the subtitle so that the other elements in the tile do not move around
								kpiSubTitle.setVisibility(View.INVISIBLE);
							}
						}

						// bind the actual value (a double value presented as a string) to the actual number view
						updateItemActualValue(kpiView, kpi);

						// update the KPI difference value
						updateItemDifferenceValue(kpiView, kpi);

						// bind the thermometer view - update the exact number of red/yellow/green children
						// to the thermometer view if it is present on the layout
						KpiChildrenThermometer kpiChildrenThermometer = (KpiChildrenThermometer) ViewHolderMap.getHolderChildViewById(kpiView,
								R.id.kpiChildThermometer);
						if (kpiChildrenThermometer != null)
						{
							// Counts are passed in red, green, gray, yellow order.
							kpiChildrenThermometer.setChildrenTotals(kpi.getRedChildren(), kpi.getGreenChildren(), kpi.getGrayChildren(),
									kpi.getYellowChildren());
						}

						// Render the sparkline wave if the sparkline is present on the tile layout
						if (kpiData != null)
						{
							KpiSparklineView kpiSparklineView = (KpiSparklineView) ViewHolderMap.getHolderChildViewById(kpiView, R.id.kpiSparklineView);
							if (kpiSparklineView != null)
							{
								// With null kpiData the sparkline is not touched and keeps any
								// previously set points.
								kpiSparklineView.setPoints(kpiData.getValues());
							}
						}
					}
				}
			});

		}
		else
		{
			// the KPI View or activity is null - cannot initialize the KPI tile
			bInitedWithNonEmptyKpi = false;
		}

		return bInitedWithNonEmptyKpi;
	}

	/**
	 * Set the visibility of the progress view to VISIBLE (if true) or GONE (if false)
	 * 
	 * @param kpiView
	 * @param activity
	 * @param show
	 */
	public static void showProgress(final View kpiView, final Activity activity, final boolean show)
	{
		if (kpiView != null && activity != null)
		{
			// show the progress view in the UI thread
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					View progressView = ViewHolderMap.getHolderChildViewById(kpiView, R.id.kpi_progressview);
					if (progressView != null)
					{
						progressView.setVisibility(show ? View.VISIBLE : View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Returns 'true' if the KPI View is currently showing the "progress" view
	 * 
	 */
	public static boolean isShowingProgress(final View kpiView, final Activity activity)
	{
		// Reads visibility directly on the calling thread without posting to the UI thread.
		// activity serves only as a null guard. A null argument or a layout without a progress
		// view yields false.
		boolean isShowingProgress = false;
		if (kpiView != null && activity != null)
		{
			View progressView = ViewHolderMap.getHolderChildViewById(kpiView, R.id.kpi_progressview);
			if (progressView != null && progressView.getVisibility() == View.VISIBLE)
			{
				isShowingProgress = true;
			}
		}
		return isShowingProgress;
	}

	/**
	 * Check whether the KPI tile is shown as visibly selected
	 * e.g., when the touch start event was received for the tile/list item
	 * 
	 * @param kpiView
	 * @param activity
	 * @return
	 */
	public static boolean isVisiblySelected(final View kpiView, final Activity activity)
	{
		// Selection is inferred from the background color alone. Only a ColorDrawable exactly
		// equal to background_tab_pressed counts, which is the color updateItemBackgroundColor
		// sets when isSelected is true.
		boolean isVisiblySelected = false;
		if (kpiView != null && activity != null)
		{
			// the 'kpiTile' view is visible only for Kpi 'tile' (non-list) views
			View kpiTile = ViewHolderMap.getHolderChildViewById(kpiView, R.id.kpiTile);
			// the 'kpiListItem' view is visible only for list item views
			View kpiListItem = ViewHolderMap.getHolderChildViewById(kpiView, R.id.kpiListItem);
			final Drawable background;
			// The tile view takes precedence over the list item view, the same order
			// updateItemBackgroundColor uses.
			if (kpiTile != null)
				background = kpiTile.getBackground();
			else if (kpiListItem != null)
				background = kpiListItem.getBackground();
			else
				background = null;

			// check if the item's background color is 'visibly selected'
			// e.g., when the info dialog is being displayed this KPI is selected
			if (background instanceof ColorDrawable)
			{
				int currentColor = ((ColorDrawable) background).getColor();
				int visiblySelectedColor = kpiView.getResources().getColor(R.color.background_tab_pressed);
				isVisiblySelected = (currentColor == visiblySelectedColor);
			}
		}
		return isVisiblySelected;
	}

	/**
	 * Set the item's background color based on the current status of this KPI (if the isSelected argument value
	 * is 'false')
	 * If the isSelected argument value is 'true' the background color is set to a 'highlight' color
	 * regardless of KPI's status
	 * 
	 * @param kpiView
	 * @param kpi
	 */
	public static void updateItemBackgroundColor(final View kpiView, final Kpi kpi, final boolean isSelected)
	{
		if (kpiView != null && kpi != null)
		{
			// the 'kpiTile' view is visible only for Kpi 'tile' (non-list) views
			View kpiTile = ViewHolderMap.getHolderChildViewById(kpiView, R.id.kpiTile);
			// the 'kpiListItem' view is visible only for list item views
			View kpiListItem = ViewHolderMap.getHolderChildViewById(kpiView, R.id.kpiListItem);
			if (kpiTile != null)
			{
				// Set the background of the item to a different color if this KPI is currently selected
				// e.g., when the info dialog is being displayed this KPI is selected
				if (isSelected)
				{
					int highlightColor = kpiView.getResources().getColor(R.color.background_tab_pressed);
					kpiTile.setBackgroundColor(highlightColor);
				}
				// if the KPI tile is NOT currently selected - set the background color based on the KPI status
				else
					setKpiTileBackgroundColor(kpiTile, kpi);
			}
			else if (kpiListItem != null)
			{
				// This KPI view is a list item: use the highlight color when selected, transparent otherwise
				kpiListItem.setBackgroundColor(isSelected ? kpiView.getResources().getColor(R.color.background_tab_pressed)
						: kpiView.getResources().getColor(android.R.color.transparent));
			}

		}
	}

	/**
	 * Calculate if there is room to stretch the columns to take the entire width
	 * If so calculate how many columns to neatly fill the width without resulting in
	 * any empty space to the right.  We simply add any extra width into each
	 * of the columns and make them that much wider than previous.
	 * 
	 * @return an array of {columns, adjusted item width, item height}
	 */
	public static int[] GetAdjustedSizes(final View kpiView, final int fullWidth, final int adjustWidth)
	{
		// All three entries stay 0 when kpiView is null or either width is not positive, so
		// callers may receive 0 columns.
		final int[] result = new int[3];

		if (kpiView != null)
		{
			int thisWidth = kpiView.getWidth();
			// Before the first layout pass getWidth() returns 0, so the width falls back to the
			// layout params. MATCH_PARENT and WRAP_CONTENT are negative and fail the width check
			// below.
			if (thisWidth <= 0)
			{
				// This is not there yet no render pass done
				ViewGroup.LayoutParams params = kpiView.getLayoutParams();
				thisWidth = params.width;
			}
			int thisHeight = kpiView.getHeight();
			if (thisHeight <= 0)
			{
				// This is not there yet no render pass done
				ViewGroup.LayoutParams params = kpiView.getLayoutParams();
				thisHeight = params.height;
			}
			if (fullWidth > 0 && thisWidth > 0)
			{
				// how many items (tiles) to put on the same row
				int inRow = fullWidth / thisWidth;
				// A tile wider than the full width still gets one column. Its negative extra
				// shrinks it, e.g. full 250, tile 300, adjust 0 gives width 250.
				if (inRow == 0)
					inRow = 1;
				// maximum 3 KPI tiles on the same row
				if (inRow > 3)
					inRow = 3;
				result[0] = inRow;
				int extraWidth = fullWidth - (inRow * thisWidth) - adjustWidth;
				// calculate the extra width distributed between each tile
				int extraWidthPerKpiTile = extraWidth / inRow;

				result[1] = thisWidth + extraWidthPerKpiTile;
				result[2] = thisHeight;
			}
		}

		return result;
	}

	/**
	 * Set the tile background based on the current KPI status
	 * ('Red', 'Green', 'Gray' or 'Yellow'); other statuses leave it unchanged
	 * @param kpiView
	 * @param kpi
	 */
	private static void setKpiTileBackgroundColor(final View kpiView, final Kpi kpi)
	{
		if (kpiView != null && kpi != null)
		{
			KpiStatus kpiStatus = kpi.getStatus();
			switch (kpiStatus)
			{
			case RED:
				kpiView.setBackgroundResource(R.drawable.kpi_tile_background_red);
				break;
			case GREEN:
				kpiView.setBackgroundResource(R.drawable.kpi_tile_background_green);
				break;
			case GRAY:
				kpiView.setBackgroundResource(R.drawable.kpi_tile_background_grey);
				break;
			case YELLOW:
				kpiView.setBackgroundResource(R.drawable.kpi_tile_background_yellow);
				break;
			// Any other status leaves the tile's current background in place.
			default:
				break;
			}
		}
	}
	
	/**
	 * Get the KPI's actual value as a string in a text format
	 * bind it to the Actual value view element in the UI
	 * 
	 * @param kpiView is a view of KPI tile or list item
	 * @param kpi
	 */
	private static void updateItemActualValue(final View kpiView, final Kpi kpi)
	{
		if (kpiView != null && kpi != null)
		{
			// the actual number is presented in a TextView that is common for both 'tile' and 'list item' views
			TextView kpiActualValue = (TextView) ViewHolderMap.getHolderChildViewById(kpiView, R.id.kpiActualValue);
			if (kpiActualValue != null)
			{
				// get the actual value to be displayed
				String kpiActualDisplay = kpi.getActualDisplay();
				// set the view
				kpiActualValue.setText(kpiActualDisplay);
				// check whether this is being initialized as a 'List Item' view type
				View kpiListItem = ViewHolderMap.getHolderChildViewById(kpiView, R.id.kpiListItem);
				// Status text colors apply only to list items; tiles keep the layout's text color.
				// GRAY falls through to the default white.
				if (kpiListItem != null)
				{
					// for 'list item' view we need to set the actual value color based on the current KPI status
					KpiStatus kpiStatus = kpi.getStatus();
					switch (kpiStatus)
					{
					case RED:
						kpiActualValue.setTextColor(kpiView.getResources().getColor(R.color.kpi_title_color_red));
						break;
					case GREEN:
						kpiActualValue.setTextColor(kpiView.getResources().getColor(R.color.kpi_title_color_green));
						break;
					case YELLOW:
						kpiActualValue.setTextColor(kpiView.getResources().getColor(R.color.kpi_title_color_yellow));
						break;
					default:
						kpiActualValue.setTextColor(kpiView.getResources().getColor(R.color.kpi_text_white));
						break;
					}
				}
			}
		}
	}

	/**
	 * Updates the visibility of the favorite icon in the KPI views
	 * We want to display a blank (space) icon if this KPI is NOT a favorite, as opposed to removing the entire 
	 * 'kpiFavoritesIcon' view between list item views
	 *  
	 *  For list items the icon is not visible and still 'takes' the space (INVISIBLE); for tiles it is GONE
	 *    
	 * @param kpiView
	 * @param kpi
	 */
	private static void updateFavoritesIcon(final View kpiView, final Kpi kpi)
	{
		if (kpiView != null && kpi != null)
		{
			View kpiListItem = ViewHolderMap.getHolderChildViewById(kpiView, R.id.kpiListItem);
			View favoriteIconView = ViewHolderMap.getHolderChildViewById(kpiView, R.id.kpiFavoriteIcon);
			if (favoriteIconView != null)
			{
				// Favorite icon visibility: VISIBLE for favorites. Otherwise list items use
				// INVISIBLE to keep the column aligned, while tiles use GONE.
				favoriteIconView.setVisibility(kpi.isFavorite() ? View.VISIBLE : (kpiListItem != null ? View.INVISIBLE : View.GONE));
			}
		}
	}

	/**
	 * Updates the Difference value and caption with data from the specified KPI
	 * 
	 * @param kpiView
	 * @param kpi
	 */
	private static void updateItemDifferenceValue(final View kpiView, final Kpi kpi)
	{
		// the difference value text format is common for full KPI tile view and a list item
		TextView kpiDifferenceValue = (TextView) ViewHolderMap.getHolderChildViewById(kpiView, R.id.kpiDifferenceValue);
		// the difference caption presented above the difference value
		TextView kpiDifferenceCaption = (TextView) ViewHolderMap.getHolderChildViewById(kpiView, R.id.kpiDifferenceCaption);
		// Unlike the sibling helpers, kpiView and kpi are not null-checked here; the only caller
		// passes a non-null kpi.
		if (kpiDifferenceValue != null)
		{
			// check whether this is being initialized as a 'List Item' view type
			View kpiListItem = ViewHolderMap.getHolderChildViewById(kpiView, R.id.kpiListItem);
			boolean bIsListItem = (kpiListItem != null);
			// get the difference value to be displayed
			// it can be an empty string...
			String kpiDifferenceDisplay = kpi.getDifferenceDisplay();
			// A null difference string and an empty one are handled the same way.
			if (kpiDifferenceDisplay != null && !kpiDifferenceDisplay.isEmpty())
			{
				kpiDifferenceValue.setVisibility(View.VISIBLE);
				// set the view
				kpiDifferenceValue.setText(kpiDifferenceDisplay);
				if (kpiDifferenceCaption != null)
				{
					// set the difference caption
					kpiDifferenceCaption.setText(kpiView.getResources().getString(R.string.kpi_list_header_fromtarget));
				}
			}
			// no need to display any value for the list item if it has no difference value string 
			else if (bIsListItem)
			{
				// List items only clear the text; the view's visibility and the caption are left
				// as they are.
				kpiDifferenceValue.setText("");
			}
			// otherwise, hide the difference value but keep its space
			else
			{
				// INVISIBLE rather than GONE so the rest of the tile does not shift.
				kpiDifferenceValue.setVisibility(View.INVISIBLE);
				// clean up the "difference caption"
				if (kpiDifferenceCaption != null)
				{
					kpiDifferenceCaption.setText("");
				}
			}
		}
	}

	/**
	 * Show/hide the "broken KPI" view
	 *  
	 * @param kpiView
	 * @param show
	 */
	private static void showBrokenKpi(View kpiView, boolean show)
	{
		if (kpiView != null)
		{
			// Show or hide the broken KPI view
			View brokenView = ViewHolderMap.getHolderChildViewById(kpiView, R.id.kpi_brokenview);
			if (brokenView != null)
			{
				// GONE so that the hidden graphic takes no layout space.
				brokenView.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		}
	}
}
