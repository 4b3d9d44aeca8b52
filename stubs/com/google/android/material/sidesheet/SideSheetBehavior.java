// Stand-in for Material Components' SideSheetBehavior, which no registry here serves:
// only the members that the app calls, under the names that it calls them by.
package com.google.android.material.sidesheet;

import android.view.View;

import animation.AnimationHandle;

public class SideSheetBehavior<V extends View> {
    /** The running settle animation. */
    public AnimationHandle i;

    /** The state; 2 is settling. */
    public int h;

    public void r(int state) {
        h = state;
    }
}
