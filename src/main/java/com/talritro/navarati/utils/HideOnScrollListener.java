/*
 * Calls onHide or onShow once the net scroll in one direction passes 20 pixels, switching between
 * the two states.
 */
package com.talritro.navarati.utils;

import android.support.v7.widget.RecyclerView;

public abstract class HideOnScrollListener extends RecyclerView.OnScrollListener {

    private int scrolledDistance = 0;
    private boolean visible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The check runs before this event's dy is added: while visible, scrolls of 15 then 10
        // reach 25, and onHide fires on the next event.
        if (scrolledDistance > 20 && visible) {
            onHide();
            visible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -20 && !visible) {
            onShow();
            visible = true;
            scrolledDistance = 0;
        }

        if ((visible && dy > 0) || (!visible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();
}
