/*
 * Adapter that lists KPI data points as label and value rows. The row count comes from the values
 * list; labels are matched by position. Each value is formatted by the given KpiDataRow, and row
 * views are reused through a ViewHolder tag.
 */
package com.tibco.spotfire.metrics.presentation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.model.KpiDataRow;
import com.tibco.spotfire.metrics.util.Log;

import java.util.List;

public class KpiDetailTableChartAdapter extends BaseAdapter{
	private final MainActivity mActivity;
	private final Log mLog;

	private List<String> mDataPointLabels;
	private List<Double> mDataPointValues;
	private KpiDataRow mKpiDataRow;

	private static class ViewHolder
	{		
		TextView dataPointLabelTextView;
		TextView dataPointValueTextView;
	}	
	
	public KpiDetailTableChartAdapter(List<String> labels, List<Double> values, MainActivity activity, KpiDataRow kpiDataRow, Log log){
		mActivity = activity;
		mLog = log;

		mDataPointLabels = labels;
		mDataPointValues = values;
		mKpiDataRow = kpiDataRow;
		
		// An empty or null values list is logged and thrown, so the table always has at least one
		// row.
		if (mDataPointValues == null || mDataPointValues.size() == 0) {
            IllegalArgumentException exception = new IllegalArgumentException("mDataPointValues");
            mLog.error(getClass(), exception, "An instance of mDataPointValues is null or empty.");
            throw exception;
        }
		
        if (mKpiDataRow == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mKpiDataRow");
            mLog.error(getClass(), exception, "An instance of mKpiDataRow is null");
            throw exception;
        }

        if (mActivity == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mActivity");
            mLog.error(getClass(), exception, "An instance of mActivity is null");
            throw exception;
        }

        if (mLog == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mLog");
            throw exception;
        }
	}
	
	@Override
	public int getCount() {
		// The values decide the row count; labels may be shorter, longer or missing.
		return mDataPointValues != null ? mDataPointValues.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
        View view;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            view = LayoutInflater.from(mActivity).inflate(R.layout.kpidetail_tablechart_list_item, parent, false);

            viewHolder.dataPointLabelTextView = (TextView) view.findViewById(R.id.kpidetail_tablechart_datapointlabel);
            viewHolder.dataPointValueTextView = (TextView) view.findViewById(R.id.kpidetail_tablechart_datapointvalue);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }       

         // With labels null, row 2 shows "2". With 3 labels and 5 values, rows 3 and 4 show the
         // missing-value text.
         viewHolder.dataPointLabelTextView.setText(mDataPointLabels != null ? (position < mDataPointLabels.size() ?
        		mDataPointLabels.get(position) : mActivity.getString(R.string.fragment_kpidetail_tablechart_missingvalue)) : String.format("%d", position));
         
         // Number formatting is left to the KpiDataRow, so every row is shown the same way as that
         // KPI's other values.
         viewHolder.dataPointValueTextView.setText(mKpiDataRow.formatNumber(mDataPointValues.get(position).doubleValue()));
         
        return view;
	}

}
