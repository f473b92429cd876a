/*
 * Lets a lifecycle-aware component expose the OnBackPressedDispatcher that back-press callbacks
 * are registered with.
 */
package app.backpress;

import androidx.activity.OnBackPressedDispatcher;

import androidx.lifecycle.LifecycleOwner;

public interface OnBackPressedDispatcherOwner extends LifecycleOwner {
    /**
     * The {@link OnBackPressedDispatcher} for this OnBackPressedDispatcherOwner.
     */
    OnBackPressedDispatcher getOnBackPressedDispatcher();
}
