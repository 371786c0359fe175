package ua.selvevel.crazypicture.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Hides the button while content scrolls down and shows it again when the user scrolls up.
 */
public class ScrollingFABBehavior extends FloatingActionButton.Behavior {
    private static final String TAG = ScrollingFABBehavior.class.getSimpleName();

    /**
     * hide() leaves the button GONE, and CoordinatorLayout hands no scroll to a GONE child, so
     * this leaves it INVISIBLE instead.
     */
    public static final FloatingActionButton.OnVisibilityChangedListener INVISIBLE_WHEN_HIDDEN = new FloatingActionButton.OnVisibilityChangedListener() {
        @Override
        public void onHidden(FloatingActionButton fab) {
            fab.setVisibility(View.INVISIBLE);
        }
    };

    // FloatingActionButton - используемый View
    // RecyclerView - View, за которым идет отслеживание
    public ScrollingFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        // Any RecyclerView inside the same CoordinatorLayout counts as a dependency for the
        // button.
        if (dependency instanceof RecyclerView) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Accept every nested scroll so onNestedScroll is always called
        return true;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Call super first so the base behavior still sees every scroll step.
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // dyConsumed - смещение прокрутки по y за этот шаг
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {  // Прокрутка вниз при видимой FAB
            child.hide(INVISIBLE_WHEN_HIDDEN);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }
    }
}
