package com.talvovo.microphone.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import brarinex.livemicrophone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup shown below (or, without room, above) the view that opened it: a title over a container
 * of item rows and ready-made views, white text on a dark background. A touch outside or the back
 * key closes it.
 */
public class QuickAction {

    /**
     * Told of a row click with the row's position among the items and its action id.
     */
    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context mContext;
    private final LinearLayout mRoot;
    private final TextView mTitle;
    private final LinearLayout mContainer;
    private final PopupWindow mWindow;
    private final List<QuickActionItem> mItems = new ArrayList<QuickActionItem>();
    private final List<TextView> mRows = new ArrayList<TextView>();
    private OnActionItemClickListener mItemClickListener = null;
    private boolean mNeedUpdate = false;

    public QuickAction(Context context, boolean vertical) {
        this.mContext = context;
        this.mTitle = new TextView(context);
        this.mTitle.setTextColor(Color.WHITE);
        this.mTitle.setGravity(Gravity.CENTER);
        this.mTitle.setPadding(10, 10, 10, 10);
        this.mContainer = new LinearLayout(context);
        this.mContainer.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        this.mRoot = new LinearLayout(context);
        this.mRoot.setOrientation(LinearLayout.VERTICAL);
        this.mRoot.addView(this.mTitle, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.mRoot.addView(this.mContainer, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Focusable, so the back key and a touch outside dismiss it; the size is set in show().
        this.mWindow = new PopupWindow(this.mRoot, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        this.mWindow.setOutsideTouchable(true);
        this.mWindow.setBackgroundDrawable(new ColorDrawable(0xFF222222));
    }

    /**
     * Adds a row for the item. A click reports the row to the listener, then closes the popup.
     */
    public void addActionItem(QuickActionItem item) {
        final int pos = this.mItems.size();
        final int actionId = item.getActionId();
        final TextView row = new TextView(this.mContext);
        row.setId(actionId);
        row.setTextColor(Color.WHITE);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundResource(R.drawable.action_item_btn);
        row.setPadding(10, 10, 20, 10);
        row.setCompoundDrawablePadding(10);
        row.setClickable(true);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (QuickAction.this.mItemClickListener != null) {
                    QuickAction.this.mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
                }
                QuickAction.this.dismiss();
            }
        });
        bindRow(row, item);
        this.mItems.add(item);
        this.mRows.add(row);
        this.mContainer.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Adds the view as it is, with its own layout params, under the action id, so
     * findViewByActionId finds it again.
     *
     * @param unused every caller passes false; it changes nothing
     */
    public void addActionView(int actionId, View view, boolean unused) {
        view.setId(actionId);
        this.mContainer.addView(view);
    }

    private void bindRow(TextView row, QuickActionItem item) {
        row.setText(item.getTitle());
        row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
    }

    public void dismiss() {
        this.mWindow.dismiss();
    }

    /**
     * @return the first item with the action id, or null when none has it
     */
    public QuickActionItem findActionItem(int actionId) {
        for (QuickActionItem item : this.mItems) {
            if (item.getActionId() == actionId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Searches the whole popup, nested views included.
     */
    public View findViewByActionId(int id) {
        return this.mRoot.findViewById(id);
    }

    public List<QuickActionItem> items() {
        return this.mItems;
    }

    /**
     * Measures the content unbounded and sizes the window to it, so the drop-down can tell
     * whether it fits below the anchor.
     */
    private void measureContent() {
        final int unbounded = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        this.mRoot.measure(unbounded, unbounded);
        this.mWindow.setWidth(this.mRoot.getMeasuredWidth());
        this.mWindow.setHeight(this.mRoot.getMeasuredHeight());
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.mNeedUpdate = needUpdate;
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setTitle(int resId) {
        this.mTitle.setText(resId);
    }

    public void show(View anchor) {
        measureContent();
        this.mWindow.showAsDropDown(anchor);
    }

    /**
     * Shows the items' current titles and icons in their rows.
     */
    public void update() {
        for (int i = 0; i < this.mItems.size(); i++) {
            bindRow(this.mRows.get(i), this.mItems.get(i));
        }
    }

    /**
     * Re-measures after layout params changed. A hidden popup is measured again by show().
     */
    public void updateLayout() {
        if (this.mWindow.isShowing()) {
            measureContent();
            this.mWindow.update(this.mWindow.getWidth(), this.mWindow.getHeight());
        }
    }

    public boolean updateNeeded() {
        return this.mNeedUpdate;
    }
}
