/*
 * Gives a LinearLayout that measures square; the three constructors pass straight through to
 * LinearLayout.
 */
package ua.selvevel.crazypicture.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutSq extends LinearLayout {
    public LinearLayoutSq(Context context) {
        super(context);
    }

    public LinearLayoutSq(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LinearLayoutSq(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Square layout: the height is measured with the width spec
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact 300px width spec this measures 300x300; the parent's height spec is never
        // consulted.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
