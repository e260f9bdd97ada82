/*
 * Builds a vertical, clickable, focusable widget from XML that shows a title, an icon and a
 * content line. The constructor styles the container first, then inflates the child layout, then
 * finds the three child views. The setters only pass values on to those children, so they work
 * only after construction has finished.
 */
package com.talvovo.microphone.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brarinex.livemicrophone.R;

public class ToolButton extends LinearLayout {

    private TextView mContent;
    private ImageView mIcon;
    private TextView mTitle;

    public ToolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        super.setOrientation(LinearLayout.VERTICAL);
        super.setBackgroundResource(R.drawable.widget_background);
        super.setClickable(true);
        super.setFocusable(true);
        super.setGravity(Gravity.CENTER_HORIZONTAL);
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.control_tool_button, this);
        // Attributes come from the ToolButton styleable with no default style, and the array must
        // be recycled once every value has been read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ToolButton, 0, 0);
        this.mContent = findViewById(R.id.tool_btn_content);
        this.mIcon = findViewById(R.id.tool_btn_icon);
        this.mTitle = findViewById(R.id.tool_btn_title);
        // A missing title attribute gives null, which the TextView shows as empty text.
        setTitle(array.getString(R.styleable.ToolButton_title));
        // These colors are set in code after inflation, so they override any text color given in
        // the inflated layout.
        this.mTitle.setTextColor(Color.WHITE);
        this.mContent.setTextColor(Color.WHITE);
        // An unset icon resource reads as 0.
        setIcon(array.getResourceId(R.styleable.ToolButton_icon, 0));
        setContent(array.getString(R.styleable.ToolButton_content));
        array.recycle();
    }

    /**
     * Only the content line can be ellipsized; the title and icon are left unchanged.
     */
    public void setContentEllipsize(TextUtils.TruncateAt truncateAt) {
        this.mContent.setEllipsize(truncateAt);
    }

    public void setContent(int resId) {
        this.mContent.setText(resId);
    }

    public void setContent(String text) {
        this.mContent.setText(text);
    }

    public void setIcon(int resId) {
        this.mIcon.setImageResource(resId);
    }

    public void setTitle(int resId) {
        this.mTitle.setText(resId);
    }

    public void setTitle(String text) {
        this.mTitle.setText(text);
    }
}
