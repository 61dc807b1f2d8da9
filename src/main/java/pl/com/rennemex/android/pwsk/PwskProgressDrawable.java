/*
 * Draws a horizontal progress bar in two app colours: the full bounds in the background colour,
 * then a bar from the left edge whose width follows the progress. setProgress clamps the value and
 * calls invalidateSelf, which asks the owner to redraw. draw reads the bounds every time, so the
 * bar follows resizing.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/**
 * A bar filled from the left in proportion to progress / max, over a background colour.
 */
public class PwskProgressDrawable extends Drawable {
    private final Paint backgroundPaint = new Paint();
    private final Paint progressPaint = new Paint();
    private final int max;
    private int progress;

    public PwskProgressDrawable(Context context, int max) {
        this.max = max;
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.pwsk_color_progress_background));
        progressPaint.setColor(ContextCompat.getColor(context, R.color.pwsk_color_progress));
    }

    /**
     * Values outside 0..max are drawn as 0 or max.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawRect(bounds, backgroundPaint);
        // Float arithmetic avoids integer truncation: width 200, progress 30 and max 120 give a
        // bar 50 px wide.
        canvas.drawRect(bounds.left, bounds.top, bounds.left + (float) bounds.width() * progress / max, bounds.bottom, progressPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter go to both paints, so background and bar always change together.
        backgroundPaint.setAlpha(alpha);
        progressPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
        progressPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because alpha and the colours may let what lies behind show
        // through.
        return PixelFormat.TRANSLUCENT;
    }
}
