package dropdown;

import android.content.Context;
import android.widget.ToggleButton;

/** A view that shows whether it is toggled, such as a dropdown's arrow. */
public class ToggleableView extends ToggleButton {
    public ToggleableView(Context context) {
        super(context);
    }

    public void setToggled(boolean toggled) {
        setChecked(toggled);
    }
}
