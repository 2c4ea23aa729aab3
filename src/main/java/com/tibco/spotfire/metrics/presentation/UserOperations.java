package com.tibco.spotfire.metrics.presentation;

import com.tibco.spotfire.metrics.model.User;
import com.tibco.spotfire.metrics.service.Response;
import com.tibco.spotfire.metrics.service.UserService;
import com.tibco.spotfire.metrics.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.Nullable;

/**
 * This class contains methods to perform operations on {@link com.tibco.spotfire.metrics.model.User} model objects.
 */
public class UserOperations {

    /**
     * This method retrieves a user object from the passed in user principal id.
     *
     * @param userPrincipalId This is the user principal id of the user you wish to retrieve.
     * @param userService This is the user service used to retrieve the user.
     * @param log This is the log used to log diagnostics.
     * @return A valid {@link com.tibco.spotfire.metrics.model.User} or null if no user with the passed in user
     * principal id exists.
     */
    @Nullable
    public static User getUserFromId(@Nullable final String userPrincipalId, final UserService userService, final Log log) {
        @Nullable User user = null;
        if (userPrincipalId == null || userPrincipalId.length() == 0 || userService == null) {
            return null;
        }

        // The latch turns the callback into a blocking call. await has no timeout, so the caller
        // waits until getUser invokes the callback. The AtomicReference passes the result from the
        // callback's thread back to the caller.
        final AtomicReference<User> userRef = new AtomicReference<>(null);
        final CountDownLatch latch = new CountDownLatch(1);

        userService.getUser(userPrincipalId, new Response<User>() {
            @Override
            public void run(@Nullable User response, @Nullable Throwable error) {
                userRef.set(response);
                // Only failures that come with an error are logged; a null user with no error
                // returns null without a log entry.
                if (response == null && error != null && log != null) {
                    log.error(KpiOperations.class, error, String.format("invalid User returned for id: %1$s.", userPrincipalId));
                }
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            if (log != null) {
                log.warn(KpiDetailFragment.class, e, String.format("interrupted retrieval of User for id: %1$s.", userPrincipalId));
            }
            Thread.currentThread().interrupt();
        }

        // After an interrupt, this returns whatever the callback has stored so far, which is null
        // if it has not run.
        user = userRef.get();

        return user;
    }
}
