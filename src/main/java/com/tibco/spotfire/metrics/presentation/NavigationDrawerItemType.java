package com.tibco.spotfire.metrics.presentation;

/**
 * Defines the types of items used in the navigation drawer.
 *
 */
public enum NavigationDrawerItemType {
    /**
     * These are the kinds of drawer entries. Only FEED items also carry a Feed object.
     */
    NAVIGATION_DRAWER_ITEM_TYPE_MYKPIS,
    NAVIGATION_DRAWER_ITEM_TYPE_FEED,
    NAVIGATION_DRAWER_ITEM_TYPE_SETTINGS,
    NAVIGATION_DRAWER_ITEM_TYPE_ALLKPIS
}
