/*
 * Draws a circular countdown: a full track ring, a progress arc sized by secondsLeft over
 * totalSeconds that starts at twelve o'clock, and the remaining seconds as centred text. The three
 * paints and the RectF are built once in the constructor and reused on every onDraw, which only
 * recomputes the ring bounds from the current view size.
 */
package com.torralia.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

public final class CountdownView extends View {

    /**
     * Instance initializers run after the View constructor, so getResources() is usable here; the
     * value converts dp sizes to pixels.
     */
    public final float density = getResources().getDisplayMetrics().density;

    public final Paint trackPaint;
    public final Paint progressPaint;
    public final Paint textPaint;
    public final RectF arcBounds;

    public int secondsLeft;
    public int totalSeconds;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 3dp stroke shared by both rings; at density 2 this is 6px.
        float strokeWidthPx = 3f * density;

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.md_theme_surfaceVariant));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidthPx);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.md_theme_primary));
        progressPaint.setStyle(Paint.Style.STROKE);
        // Round ends only on the progress arc; the track is a closed circle and shows no ends.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(strokeWidthPx);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ContextCompat.getColor(context, R.color.md_theme_onSurfaceVariant));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 12f, getResources().getDisplayMetrics()));
        textPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        arcBounds = new RectF();
        secondsLeft = 30;
        totalSeconds = 30;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Square ring centred in the view, inset by 5dp on each side.
        float size = Math.min(getWidth(), getHeight());
        // Example: a 200x100px view at density 2 gives size 100, left 50+10 = 60, top 0+10 = 10,
        // so the bounds are 60,10 to 140,90.
        float left = (getWidth() - size) / 2f + 5f * density;
        float top = (getHeight() - size) / 2f + 5f * density;

        arcBounds.set(left, top, left + size - 10f * density, top + size - 10f * density);

        canvas.drawArc(arcBounds, -90f, 360f, false, trackPaint);

        // Fraction of a full turn, clockwise from the top: 15 of 30 seconds gives 180 degrees.
        // totalSeconds is expected to be positive; zero makes the float division non-finite.
        float sweep = (float) secondsLeft * 360f / totalSeconds;
        canvas.drawArc(arcBounds, -90f, sweep, false, progressPaint);

        float centerY = getHeight() / 2f;
        // ascent() is negative, so subtracting the mean of ascent and descent moves the baseline
        // down until the glyphs sit centred on centerY.
        float baseline = centerY - (textPaint.ascent() + textPaint.descent()) / 2f;
        canvas.drawText(String.valueOf(secondsLeft), getWidth() / 2f, baseline, textPaint);
    }
}
