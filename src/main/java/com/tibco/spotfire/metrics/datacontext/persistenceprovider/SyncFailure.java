package com.tibco.spotfire.metrics.datacontext.persistenceprovider;

import com.tibco.spotfire.metrics.model.Comment;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**This interface is used to keep track of user actions that could not be
 * successfully completed i.e add comment and favorite an item.
 */
public interface SyncFailure {

    /**
     * Adds {@link Comment}s to collection of comments that had issues during save
     */
    public void setSyncFailedComments(@NotNull Set<String> commentIds);

    /**
     * Deletes {@link Comment}s from the collection of {@link Comment}s that had trouble being uploaded.
     */
    public void setSyncCompletedComments(@NotNull Set<String> commentIds);

    /**
     * Returns the {@link Comment}s that had trouble being uploaded.
     */
    public Set<Comment> getSyncFailedComments();

    /**
     * Adds Kpis to the collection that had issues during favoriting.
     */
    public void setSyncFailedFavorites(@NotNull Map<String, Boolean> kpiIds);

    /**
     * Deletes Kpis from the collection of Kpis that have had trouble favoriting.
     */
    public void setSyncCompletedFavorites(@NotNull Set<String> kpiIds);

    /**
     * Returns Kpis that had trouble being uploaded.
     */
    public Map<String, Boolean> getSyncFailedFavorites();

    /**
     * Deletes the {@link Comment} with the given id
     */
    void deleteComment(@NotNull String commentId);
}
