package com.tibco.spotfire.metrics.presentation;

/**
 * Implemented by FirstRunDialog to receive the exit button press from the adapter's pages.
 */
public interface FirstRunDialogAdapterProtocol {
    /**
     * Method called when the user presses the Get Started button in the last page of the First Run
     * dialog.
     */
    void onGetStartedButtonPressed();
}
