/*
 * Holds one flag that starts false and changes only through its setter; nothing else is kept.
 */
package com.selvivik.filemanger.utils.state;

/**
 * Whether the screen that owns it is in front (set in onResume, cleared in onPause).
 */
public class NavigationState {
    private boolean active = false;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
