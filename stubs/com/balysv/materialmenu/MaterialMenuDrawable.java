/*
 * Draws a single-colour, 24dp burger or back arrow. Unlike material-menu, where the switch is
 * animated, animateIconState changes the icon at once.
 */
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for material-menu's toolbar icon, which no reachable registry serves: it draws the
 * burger or the arrow and switches between them at once, without the animation.
 */
public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        BURGER, ARROW
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState iconState = IconState.BURGER;

    public MaterialMenuDrawable(Context context, int color) {
        size = (int) (24 * context.getResources().getDisplayMetrics().density);
        paint.setColor(color);
        paint.setStrokeWidth(size / 12f);
    }

    public void animateIconState(IconState state) {
        iconState = state;
        invalidateSelf();
    }

    public IconState getIconState() {
        return iconState;
    }

    @Override
    public void draw(Canvas canvas) {
        float left = getBounds().left + size / 6f, right = getBounds().left + size * 5 / 6f;
        float middle = getBounds().exactCenterY(), step = size / 4f;
        canvas.drawLine(left, middle, right, middle, paint);
        if (iconState == IconState.ARROW) {
            canvas.drawLine(left, middle, left + step, middle - step, paint);
            canvas.drawLine(left, middle, left + step, middle + step, paint);
        } else {
            canvas.drawLine(left, middle - step, right, middle - step, paint);
            canvas.drawLine(left, middle + step, right, middle + step, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
