// Stand-in for Material Components' SideSheetBehavior, which no registry here serves:
// only the members that the app calls.
package com.google.android.material.sidesheet;

import android.view.View;

import animation.AnimationHandle;

public class SideSheetBehavior<V extends View> {
    public static final int STATE_SETTLING = 2;

    /** The running settle animation. */
    public AnimationHandle animationHandle;

    public int state;

    public void setState(int state) {
        this.state = state;
    }
}
