/*
 * RecyclerView decoration that reserves size pixels below every item and paints a drawable into
 * that gap, from the list's left padding to its right padding edge. The Builder sets size (default
 * 1) and an optional drawable resource; without one, a ColorDrawable of R.color.line_grid is used.
 */
package com.solsalio.cardstore.client.ui.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsalio.cardstore.R;

/**
 * 列表项之间的水平分割线
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int size;
    private final Drawable drawable;

    /**
     * The drawable is resolved once, at build time, so onDraw does no resource lookup.
     */
    private HorizontalDividerItemDecoration(Builder builder) {
        size = builder.size;
        drawable = builder.drawableId != 0 ? ContextCompat.getDrawable(builder.context, builder.drawableId)
                : new ColorDrawable(ContextCompat.getColor(builder.context, R.color.line_grid));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is offset, so the last item also gets a gap below it.
        outRect.set(0, 0, 0, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are drawn, so the loop covers just the items on screen.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            // Drawn from the child's bottom edge into the gap from getItemOffsets; e.g. a child
            // ending at y=120 with size 2 gets a divider over y 120 to 122.
            drawable.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size);
            drawable.draw(c);
        }
    }

    public static class Builder {
        private final Context context;
        private int size = 1;
        /**
         * 0 means no drawable resource was set, which selects the colour fallback.
         */
        private int drawableId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public Builder drawable(int drawableId) {
            this.drawableId = drawableId;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
