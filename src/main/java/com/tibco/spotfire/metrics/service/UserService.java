package com.tibco.spotfire.metrics.service;

import com.tibco.spotfire.metrics.model.User;

import org.jetbrains.annotations.NotNull;

/**
 * The user is delivered to the callback rather than returned from the call.
 */
public interface UserService {
    /**
     * Retrieve user by the user id.
     * @param userId The user Id to retrieve the user by.
     * @param callback A callback to call once the user has been retrieved.
     */
    public void getUser(@NotNull String userId, @NotNull Response<User> callback);
}
