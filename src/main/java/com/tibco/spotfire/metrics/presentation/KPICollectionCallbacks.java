package com.tibco.spotfire.metrics.presentation;

import android.view.View;

import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import java.util.List;

/**
 * Implemented by the host of a sectioned KPI collection. It supplies layout ids, per-section data
 * and callbacks for loading, selection, editing and removal. Sections are indexed from 0 to
 * getSections() - 1. Cell positions are relative to the start of their section.
 */
public interface KPICollectionCallbacks {
    /**
     * Returns the resource id of the view holding the collection rows.
     * @return the resource id of the row holder.
     */
    int getRowHolderId();

    /**
     * Resource id for the header.
     * @return resource id for the header.
     */
    int getRowHeaderId();

    /**
     * Resource id for the collection row layout.
     * @param collectionView indicates whether we are returning the layout resource for the grid or list views.
     * @return row layout.
     */
    int getRowLayoutId(final boolean collectionView);

    /**
     * Called when the data is about to begin loading.
     */
    void onLoadingCollection();

    /**
     * Called when the data has completed loading.
     */
    void onFinishedLoadingCollection();

    /**
     * The number of sections of data in this collection.
     * @return number of sections in the collections,
     */
    int getSections();

    /**
     * Gets the section data at the section's index.
     * @param section index of the section data to retrieve.
     * @return the data of that section.
     */
    AsyncList<Kpi> getSectionData(final int section);

    /**
     * Allow editing the collection data.
     * @param section index of the section.
     * @return true if the section may be edited.
     */
    boolean allowEditMode(final int section);

    /**
     * Setup the section header view.
     * @param section index of the section.
     * @param view the header view to set up.
     */
    void setupHeader(final int section, final View view);

    /**
     * Callback when the list view is scrolled beyond the top.
     */
    void onListViewOverscrolledTop();

    /**
     * Callback when the list view is scrolled beyond the bottom.
     */
    void onListViewOverscrolledBottom();

    /**
     * Determines if the section with the headerPosition is allowed to have selectable cells.
     *
     * @param headerPosition section index in the grid view of the cell we're checking whether to allow selection.
     * @param cellPosition position of the cell relative to the start of the section corresponding to headerPosition.
     * @return true if the cell is allowed to be selected, false otherwise.
     */
    boolean allowCellSelection(final int headerPosition, final int cellPosition);

    /**
     * Called when a cell in the grid is selected.
     *
     * @param kpi the KPI object associated to the selected cell.
     */
    void onSelectKpi(final Kpi kpi);

    /**
     * Called when one or more KPIs are pending deletion.
     *
     * @param kpis list of KPIs to be deleted.
     */
    void onRemoveItems(final List<Kpi> kpis);
}
