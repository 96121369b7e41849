/*
 * Builds a popup whose content is a dark LinearLayout of text rows, one row per added item. When
 * an item is added, its click listener captures the item's index and action id. Every way the
 * window closes passes through onDismiss to the optional dismiss listener.
 */
package com.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup beside its anchor, listing the added items in order. A tap on an item calls the
 * listener with the item's position and action id, then closes the popup.
 */
public class QuickAction implements PopupWindow.OnDismissListener {
    private Context context;
    private PopupWindow popupWindow;
    private LinearLayout track;
    private OnActionItemClickListener itemClickListener;
    private OnDismissListener dismissListener;

    public QuickAction(Context context, int orientation) {
        this.context = context;
        track = new LinearLayout(context);
        // orientation is a LinearLayout orientation; it decides whether the items run across or
        // down.
        track.setOrientation(orientation);
        track.setBackgroundColor(Color.DKGRAY);
        popupWindow = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOnDismissListener(this);
    }

    public void addActionItem(final ActionItem action) {
        // The index is the item's position when it is added: the first item gets 0, the third gets
        // 2.
        final int pos = track.getChildCount();
        TextView item = new TextView(context);
        item.setText(action.getTitle());
        item.setTextColor(Color.WHITE);
        item.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one, a tap only closes the popup.
                if (itemClickListener != null)
                    itemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
                // The dismissal comes after the listener has run, so the listener still sees the
                // popup open; the dismissal then reaches onDismiss.
                popupWindow.dismiss();
            }
        });
        track.addView(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public void show(View anchor) {
        // Shows the popup below the anchor view.
        popupWindow.showAsDropDown(anchor);
    }

    @Override
    public void onDismiss() {
        // The dismiss listener is optional and is called however the window was closed.
        if (dismissListener != null)
            dismissListener.onDismiss();
    }

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
