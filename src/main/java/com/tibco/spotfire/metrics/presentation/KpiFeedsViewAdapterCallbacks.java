package com.tibco.spotfire.metrics.presentation;

import android.view.View;

import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;

/**
 * KpiFeedsViewAdapterCallbacks is a custom interface
 * that allows communication between the FeedsAdapter
 * (or further delegate adapters) and the fragment
 * that receives information between the KPI Data 
 * that was shown within its contexts. 
 */
public interface KpiFeedsViewAdapterCallbacks
{
	/**
	 * Show and/or hide the header progress
	 * 
	 * @param header
	 * 		the header reference
	 * @param show
	 * 		true to show the progress, false to hide it
	 */
	public void showHeaderProgress(View header, boolean show);
	
	/**
	 * Setup the header view with the given list of KPI Tree Info
	 * 
	 * @param section
	 * 		the section that the header is setup for
	 * @param header
	 * 		the header reference
	 * @param kpiTreeInfo
	 * 		the KPI tree info references associated with this header
	 */
	public void setupHeader(int section, View header, KpiTreeInfo kpiTreeInfo);

	/**
	 * On KPI selection of any given kind around the KPI feed view adapter
	 * 
	 * @param kpi
	 * 		the KPI data object selected
	 */
	public void onTapKpi(Kpi kpi);
	
	/**
	 * Callback for when the layout for the section is completed
	 */
	public void onLayoutCompleted();
}
