package com.tibco.spotfire.metrics.presentation;

import android.view.View;
import android.widget.AdapterView;

/**
 * the class used to represent the event handler (onItemClick) responsible
 * for handling click events on listview rows that represent KPIs.
 * 
 */
public class KpiFeedsHorizontalRowCellClickListener implements AdapterView.OnItemClickListener {
	
	// the flag used to select a cell.
	private static boolean mSelectedCell = false;
	
	
	/**
	 * the default constructor.
	 */
	public KpiFeedsHorizontalRowCellClickListener() {
		// The flag is static, so it is shared by every instance. Constructing any new listener
		// re-enables clicks for all of them.
		super();
		
		// indicate that we have not selected a cell yet.
		// (this is required to cover the case where the user mashes on
		// two cells right at the same time).
		mSelectedCell = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// don't accept further clicks.. 
		// we only accept one.
		if (!mSelectedCell) {
			// Only the first click is handled. Later clicks on any instance are ignored until a
			// new listener is constructed.
			mSelectedCell = true;
			
			// get the appropriate adapter to officially handle this click event.
			KpiFeedsHorizontalRowViewAdapter adapter = (KpiFeedsHorizontalRowViewAdapter) parent.getAdapter();
			if (adapter != null) {
				
				// notify the adapter that the specified item has been selected.
				// (it will notify the UI).
				adapter.selectItemAtIndex(v, position);
			}
		}
	}
}
