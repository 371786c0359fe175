/*
 * Draws outlined meme-style text: each constructor sets a stroke color and width and loads the
 * Impact font asset, and onDraw paints the text twice, first as a stroke in strokeColor, then as a
 * fill in the view's own colors on top.
 */
package ua.selvevel.crazypicture.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ua.selvevel.crazypicture.R;

public class MemeTextView extends TextView {
    private int strokeColor;
    private int strokeWidth;
    private Typeface fontImpact;

    public MemeTextView(Context context) {
        super(context);
        this.strokeColor = ContextCompat.getColor(context, R.color.colorAccent);
        // 4dp converted to pixels and truncated to int; at density 2.0 this gives 8px.
        this.strokeWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.getResources().getDisplayMetrics());

        fontImpact = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/impact.otf");
    }

    public MemeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.TextViewMeme);

        // Fallbacks are the fields' current values, still 0 here because nothing has set them, so
        // a missing attribute gives color 0 and width 0.
        strokeColor = styled.getColor(R.styleable.TextViewMeme_memeStrokeColor, strokeColor);
        strokeWidth = styled.getDimensionPixelSize(R.styleable.TextViewMeme_memeStrokeWidth, strokeWidth);

        // Returns the TypedArray for reuse; it must not be read after this.
        styled.recycle();

        fontImpact = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/impact.otf");
    }

    public MemeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.TextViewMeme);

        strokeColor = styled.getColor(R.styleable.TextViewMeme_memeStrokeColor, strokeColor);
        strokeWidth = styled.getDimensionPixelSize(R.styleable.TextViewMeme_memeStrokeWidth, strokeWidth);

        styled.recycle();

        fontImpact = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/impact.otf");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saved before the stroke pass replaces the text color, so the fill pass can restore the
        // full color state list.
        ColorStateList states = getTextColors();

        final TextPaint paint = getPaint();

        paint.setDither(true);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeMiter(10);

        paint.setTypeface(fontImpact);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        setTextColor(strokeColor);

        paint.setStrokeWidth(strokeWidth);
        // Stroke pass: the outline is centered on glyph edges, so half of strokeWidth lies outside
        // the letters.
        super.onDraw(canvas);

        // Fill pass covers the stroke's inner half, leaving for example 4px of an 8px stroke
        // visible as the border.
        paint.setStyle(Paint.Style.FILL);
        setTextColor(states);

        super.onDraw(canvas);
    }
}
