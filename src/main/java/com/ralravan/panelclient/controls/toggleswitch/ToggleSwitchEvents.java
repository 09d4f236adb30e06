package com.ralravan.panelclient.controls.toggleswitch;

public class ToggleSwitchEvents {
    /** Called when the user checks a position of a {@link ToggleSwitch}. */
    public interface OnToggleChangeListener {
        void onToggleChanged(int position, boolean isChecked);
    }
}
