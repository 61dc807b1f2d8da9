/*
 * Resolves, once at construction, everything a caller drawing a swipe needs: a paint, the two
 * direction icons rendered to bitmaps and a 16 dp margin converted to pixels. Instances are not
 * changed afterwards; create gives the default set of arrows and colour.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

/**
 * What a swiped list row shows underneath: the strip's paint, and the icon for each direction.
 */
public class PwskTouchSwipeDraw {
    private final Paint paint;
    private final Bitmap leftSwipeIndicator;
    private final Bitmap rightSwipeIndicator;
    private final float shift;

    /**
     * A null paint gives one in pwsk_color_touch_swipe. The left indicator is drawn at the left
     * edge (swipe to the right), the right one at the right edge; a 0 icon gives no indicator.
     */
    public PwskTouchSwipeDraw(Context context, Paint paint, @DrawableRes int leftIcon, @DrawableRes int rightIcon) {
        if (paint == null) {
            // Anti-aliased, so the edges of shapes drawn with it are smoothed.
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(ContextCompat.getColor(context, R.color.pwsk_color_touch_swipe));
        }
        this.paint = paint;
        this.leftSwipeIndicator = toBitmap(context, leftIcon);
        this.rightSwipeIndicator = toBitmap(context, rightIcon);
        // Converted once with this context's density: 16 dp at density 2 gives 32 px.
        this.shift = PwskUtils.dp2px(context, 16);
    }

    /**
     * Forward arrow when swiping right, back arrow when swiping left.
     */
    public static PwskTouchSwipeDraw create(Context context) {
        return new PwskTouchSwipeDraw(context, null, R.drawable.pwsk_ic_arrow_forward, R.drawable.pwsk_ic_arrow_back);
    }

    private static Bitmap toBitmap(Context context, @DrawableRes int icon) {
        // Rendered at the icon's intrinsic size (scale 1) into a new bitmap.
        return icon == 0 ? null : PwskUtils.getBitmapFromDrawable(ContextCompat.getDrawable(context, icon), 1);
    }

    public Paint getPaint() {
        return paint;
    }

    public Bitmap getLeftSwipeIndicator() {
        return leftSwipeIndicator;
    }

    public Bitmap getRightSwipeIndicator() {
        return rightSwipeIndicator;
    }

    /**
     * Horizontal distance of an indicator from its edge, in pixels.
     */
    public float getShift() {
        return shift;
    }
}
