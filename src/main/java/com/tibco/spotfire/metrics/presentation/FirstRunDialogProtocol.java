package com.tibco.spotfire.metrics.presentation;

/**
 * Notified from FirstRunDialog.onStop, on the UI thread.
 */
public interface FirstRunDialogProtocol {
    /**
     * Method called when this FirstRunDialog is dismissed.
     */
    void onDismiss();
}
