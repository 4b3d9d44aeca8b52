package dropdown;

import android.widget.AutoCompleteTextView;

/** A dropdown: its text view's popup and the arrow that shows whether the popup is open. */
public final class SpinnerPopup {
    public final AutoCompleteTextView autoCompleteTextView;

    public final ToggleableView arrow;

    public boolean popupShowing;

    public SpinnerPopup(AutoCompleteTextView autoCompleteTextView, ToggleableView arrow) {
        this.autoCompleteTextView = autoCompleteTextView;
        this.arrow = arrow;
    }

    public void onPopupShowingChanged(boolean showing) {
        arrow.setToggled(showing);
    }
}
