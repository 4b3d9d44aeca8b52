/*
 * Runs UiTask on real views under Robolectric for the kinds the tests use. Kind 1 steps a
 * SideSheetAnimator, kind 2 turns a ToggleableView on, and kind 3 syncs a SpinnerPopup with its
 * text view's dropdown. It also checks that SuppressedExceptionStrategy attaches a suppressed
 * exception and refuses nulls with a message naming the argument.
 */
package app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import animation.AnimationHandle;
import app.util.SuppressedExceptionStrategy;
import app.web.UiTask;
import dropdown.SpinnerPopup;
import dropdown.ToggleableView;
import sheet.SideSheetAnimator;

@RunWith(RobolectricTestRunner.class)
public class UiTaskTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void sideSheetSettlesWhileItsAnimationRunsThenTakesTheTarget() {
        SideSheetBehavior<View> behavior = new SideSheetBehavior<>();
        ValueAnimator animation = ValueAnimator.ofFloat(0, 1).setDuration(300);
        behavior.animationHandle = new AnimationHandle(animation);
        behavior.state = SideSheetBehavior.STATE_SETTLING;
        SideSheetAnimator animator = new SideSheetAnimator(behavior, activity.getWindow().getDecorView());
        ShadowChoreographer.setPaused(true); // frames come only as the clock advances
        animation.start();
        // Records target 5 and posts a single frame task, since none is pending yet.
        animator.settleTo(5);
        // At 100 ms the 300 ms animation is still running, so the task keeps reposting and the
        // state stays settling.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(animator.runnablePosted);
        assertEquals(SideSheetBehavior.STATE_SETTLING, behavior.state);
        // Once the animation has ended, the task applies the target and clears runnablePosted, so
        // a later settleTo posts again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(animator.runnablePosted);
        assertEquals(5, behavior.state);

        behavior.state = 1;
        // Run directly while nothing is posted, the task leaves the state as it is.
        new UiTask(1, animator).run();
        assertEquals(1, behavior.state);
    }

    @Test
    public void toggleShowsTheViewOn() {
        ToggleableView view = new ToggleableView(activity);
        new UiTask(2, view).run();
        assertTrue(view.isChecked());
    }

    @Test
    public void dropdownArrowFollowsThePopup() {
        AutoCompleteTextView text = new AutoCompleteTextView(activity);
        activity.setContentView(text);
        // A one-item adapter gives showDropDown something to show, so the popup really opens.
        text.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a"}));
        SpinnerPopup popup = new SpinnerPopup(text, new ToggleableView(activity));
        text.showDropDown();
        // The task reads whether the dropdown shows, then sets the flag and the arrow to match.
        new UiTask(3, popup).run();
        assertTrue(popup.popupShowing);
        assertTrue(popup.arrow.isChecked());
    }

    @Test
    public void suppressedExceptionIsAddedAndNullsAreRefusedByName() {
        SuppressedExceptionStrategy strategy = new SuppressedExceptionStrategy();
        Exception cause = new Exception();
        Exception exception = new Exception();
        strategy.addSuppressed(cause, exception);
        assertArrayEquals(new Throwable[] {exception}, cause.getSuppressed());
        // Each refusal names the null argument, cause or exception, in its message.
        assertTrue(assertThrows(NullPointerException.class, () -> strategy.addSuppressed(null, exception))
                .getMessage().contains("cause"));
        assertTrue(assertThrows(NullPointerException.class, () -> strategy.addSuppressed(cause, null))
                .getMessage().contains("exception"));
    }
}
