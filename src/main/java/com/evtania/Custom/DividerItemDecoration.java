/*
 * Item decoration that reads the theme's listDivider drawable once and draws it under each child a
 * RecyclerView currently lays out, spanning the width inside the padding. getItemOffsets reserves
 * the drawable's intrinsic height below every item, so the divider has room and does not overlap
 * the next row.
 */
package com.evtania.Custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider between the rows of a vertical RecyclerView.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int VERTICAL_LIST = 1;

    private final Drawable mDivider;

    public DividerItemDecoration(Context context, int orientation) {
        // Resolves the drawable from the context's current theme, then recycles the TypedArray
        // right away, as its contract requires.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The divider starts just below the child, including its bottom margin. For example, a
            // child ending at 200 px with a 4 px margin gets a divider from 204 px down to 204
            // plus the drawable's height.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                    top + mDivider.getIntrinsicHeight());
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom edge is offset, which matches where onDraw paints the divider.
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }
}
