/*
 * Runs one deferred UI action on a target chosen by kind: 0 hides a splash layout, 1 continues or
 * ends a side sheet settling animation, and 2 switches a toggleable view on. Any other value syncs
 * a spinner popup's showing state. The target must have the type its kind expects, or the cast
 * throws.
 */
package app.web;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

import sheet.SideSheetAnimator;
import animation.AnimationHandle;
import dropdown.SpinnerPopup;
import dropdown.ToggleableView;

public final class UiTask implements Runnable {

    public final int kind;

    public final Object target;

    public UiTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((RelativeLayout) target).setVisibility(View.GONE);
                break;
            case 1:
                SideSheetAnimator sideSheetAnimator = (SideSheetAnimator) target;
                sideSheetAnimator.runnablePosted = false;
                SideSheetBehavior<?> sideSheetBehavior = sideSheetAnimator.behavior;
                final AnimationHandle animationHandle = sideSheetBehavior.animationHandle;
                // While the animation handle reports more settling, the animator settles toward
                // its target state again; once it stops and the sheet is still marked settling,
                // the state is set directly to the target.
                if (animationHandle != null && animationHandle.continueSettling()) {
                    sideSheetAnimator.settleTo(sideSheetAnimator.targetState);
                } else if (sideSheetBehavior.state == SideSheetBehavior.STATE_SETTLING) {
                    sideSheetBehavior.setState(sideSheetAnimator.targetState);
                }
                break;
            case 2:
                ((ToggleableView) target).setToggled(true);
                break;
            default:
                SpinnerPopup spinnerPopup = (SpinnerPopup) target;
                boolean isPopupShowing = spinnerPopup.autoCompleteTextView.isPopupShowing();
                spinnerPopup.onPopupShowingChanged(isPopupShowing);
                // Stored after the callback, so during onPopupShowingChanged the field still holds
                // the previous value.
                spinnerPopup.popupShowing = isPopupShowing;
                break;
        }
    }
}
