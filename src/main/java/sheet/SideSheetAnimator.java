package sheet;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

import app.web.UiTask;

/** Steps a side sheet, frame by frame, until its settle animation ends in the target state. */
public final class SideSheetAnimator {
    public final SideSheetBehavior<?> behavior;

    public final View view;

    public int targetState;

    public boolean runnablePosted;

    public SideSheetAnimator(SideSheetBehavior<?> behavior, View view) {
        this.behavior = behavior;
        this.view = view;
    }

    public void settleTo(int state) {
        targetState = state;
        if (!runnablePosted) {
            view.postOnAnimation(new UiTask(1, this));
            runnablePosted = true;
        }
    }
}
