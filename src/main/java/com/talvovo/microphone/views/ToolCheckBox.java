/*
 * Builds a vertical, clickable card with a title, a check box used as the icon, and a content line
 * whose text follows the check state. The check box's change listener switches the content between
 * the on and off texts read from XML. The constructor writes the first text itself, because that
 * listener fires only on later changes. Clicks on the card go through an internal listener, which
 * forwards them to any listener a caller has registered and passes the card as the view.
 */
package com.talvovo.microphone.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import brarinex.livemicrophone.R;

public class ToolCheckBox extends LinearLayout {

    /**
     * This initializer runs before the child layout is inflated, so the constructor looks the
     * check box up again after inflation, and that later value is the one used.
     */
    private CheckBox mIcon = findViewById(R.id.tool_chk_icon);
    private TextView mContent;
    private TextView mTitle;
    private String mTextOn;
    private String mTextOff;
    private OnClickListener mBubbleOnClickListener = null;
    /**
     * Every check change, from a tap or from setChecked, replaces the content with the on or off
     * text, so text set through setContent lasts only until the next change.
     */
    android.widget.CompoundButton.OnCheckedChangeListener mIcon_onCheckedChanged = new android.widget.CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
            ToolCheckBox.this.mContent.setText(isChecked ? ToolCheckBox.this.mTextOn : ToolCheckBox.this.mTextOff);
        }
    };
    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks do nothing until a caller registers a listener, and clicking the card does
            // not toggle the check box by itself.
            if (ToolCheckBox.this.mBubbleOnClickListener != null) {
                ToolCheckBox.this.mBubbleOnClickListener.onClick(ToolCheckBox.this);
            }
        }
    };

    public ToolCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        super.setOrientation(LinearLayout.VERTICAL);
        super.setBackgroundResource(R.drawable.widget_background);
        super.setClickable(true);
        super.setFocusable(true);
        super.setGravity(Gravity.CENTER_HORIZONTAL);
        // Registered through super so that the override below, which only stores a caller's
        // listener, is bypassed.
        super.setOnClickListener(mOnClickListener);
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.control_tool_check_box, this);
        this.mTitle = findViewById(R.id.tool_chk_title);
        this.mIcon = findViewById(R.id.tool_chk_icon);
        this.mContent = findViewById(R.id.tool_chk_content);
        // Reads the ToolButton attribute set, so this widget uses the same title, icon, textOn and
        // textOff attribute names.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ToolButton, 0, 0);
        setTitle(array.getString(R.styleable.ToolButton_title));
        // Unset on and off texts give null, which shows as empty text.
        this.mTextOn = array.getString(R.styleable.ToolButton_textOn);
        this.mTextOff = array.getString(R.styleable.ToolButton_textOff);
        setIcon(array.getResourceId(R.styleable.ToolButton_icon, 0));
        this.mTitle.setTextColor(Color.WHITE);
        this.mContent.setTextColor(Color.WHITE);
        this.mIcon.setOnCheckedChangeListener(mIcon_onCheckedChanged);
        this.mIcon.setBackgroundColor(Color.TRANSPARENT);
        this.mIcon.setTextColor(Color.WHITE);
        // Sets the starting content directly, because the change listener attached above has not
        // fired yet.
        this.mContent.setText(this.mIcon.isChecked() ? this.mTextOn : this.mTextOff);
        array.recycle();
    }

    public boolean isChecked() {
        return this.mIcon.isChecked();
    }

    public void setChecked(boolean checked) {
        this.mIcon.setChecked(checked);
    }

    public void setContent(int resId) {
        this.mContent.setText(resId);
    }

    public void setContent(String text) {
        this.mContent.setText(text);
    }

    public void setIcon(int resId) {
        this.mIcon.setButtonDrawable(resId);
    }

    /**
     * A new listener replaces the old one, so only the last listener set receives clicks, and
     * passing null stops forwarding.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.mBubbleOnClickListener = listener;
    }

    public void setTitle(int resId) {
        this.mTitle.setText(resId);
    }

    public void setTitle(String text) {
        this.mTitle.setText(text);
    }
}
