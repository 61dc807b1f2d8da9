/*
 * RecyclerView decoration that leaves a fixed gap around each item instead of drawing a divider.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class PwskItemSpacingDecoration extends DividerItemDecoration {
    /**
     * Added to each item's top and bottom, so two neighbours are twice this apart: spacing 8 gives
     * 16 px between rows and 8 px at each end of the list.
     */
    private final int spacing;

    public PwskItemSpacingDecoration(Context context, int orientation, int spacing) {
        // The orientation goes only to the base class; getItemOffsets ignores it and always adds
        // vertical space.
        super(context, orientation);
        this.spacing = spacing;
    }

    /**
     * Left empty, so no divider line is drawn and only the spacing remains.
     */
    @Override
    public void onDraw(Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // These are raw pixels, not dp: the spacing goes above and below every item.
        outRect.set(0, spacing, 0, spacing);
    }
}
