/*
 * Holds one navigation drawer entry: its type, an icon resource id, a title and, for feed entries
 * only, the Feed it came from. There are no setters, and the adapter reads the title and icon to
 * draw each row.
 */
package com.tibco.spotfire.metrics.presentation;

import com.tibco.spotfire.metrics.model.Feed;

/**
 * Defines navigation drawer items.
 *
 */
public class NavigationDrawerItem {
    public String getTitle(){
        return mTitle;
    }

    public int getIconId(){
        return mIconId;
    }

    public Feed getFeed() {
        return mFeed;
    }

    public NavigationDrawerItemType getType() {
        return mType;
    }

    private NavigationDrawerItemType mType;
    private int mIconId;
    private String mTitle;
    private Feed mFeed;

    /**
     * Leaves the type, title and feed null and the icon id at 0.
     */
    public NavigationDrawerItem() {
    }

    public NavigationDrawerItem(NavigationDrawerItemType type, int icon, String title) {
        mType = type;
        mIconId = icon;
        mTitle = title;
        mFeed = null;
    }

    /**
     * Feed entries copy feed.getName() into the title once, at construction, and a null feed
     * throws inside this() before mFeed is set.
     */
    public NavigationDrawerItem(Feed feed, int icon) {
        this(
                NavigationDrawerItemType.NAVIGATION_DRAWER_ITEM_TYPE_FEED,
                icon,
                feed.getName()
                );
        mFeed = feed;
    }
}
