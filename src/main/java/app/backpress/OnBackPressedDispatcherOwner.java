package app.backpress;

import androidx.activity.OnBackPressedDispatcher;

import e.o.k_2;

public interface OnBackPressedDispatcherOwner extends k_2 {
    /**
     * The {@link OnBackPressedDispatcher} for this OnBackPressedDispatcherOwner.
     */
    OnBackPressedDispatcher getOnBackPressedDispatcher();
}
