package com.talvovo.microphone.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress bar that fills upward: the progress drawable's level is progress / max on the 0..10000
 * drawable scale, so a vertical clip with bottom gravity shows the filled part from the bottom.
 */
public class VerticalProgressBar extends View
{
    private static final int MAX_LEVEL = 10000;

    /**
     * The platform attributes read from a layout, in ascending id order as obtainStyledAttributes
     * expects: maxWidth, maxHeight, max, progress, progressDrawable, minWidth, minHeight.
     */
    private static final int[] ATTRS = {
            android.R.attr.maxWidth, android.R.attr.maxHeight, android.R.attr.max, android.R.attr.progress,
            android.R.attr.progressDrawable, android.R.attr.minWidth, android.R.attr.minHeight };

    int mMinWidth = 24;
    int mMaxWidth = 48;
    int mMinHeight = 24;
    int mMaxHeight = 48;

    private int mProgress = 0;
    private int mMax = 100;
    private Drawable mProgressDrawable;

    public VerticalProgressBar (Context context)
    {
        this(context, null);
    }

    public VerticalProgressBar (Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public VerticalProgressBar (Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyle, 0);

        mMaxWidth = a.getDimensionPixelSize(0, mMaxWidth);
        mMaxHeight = a.getDimensionPixelSize(1, mMaxHeight);
        mMinWidth = a.getDimensionPixelSize(5, mMinWidth);
        mMinHeight = a.getDimensionPixelSize(6, mMinHeight);
        setProgressDrawable(a.getDrawable(4));
        // setMax runs the subclass's override too, before the subclass's own fields are set.
        setMax(a.getInt(2, mMax));
        setProgress(a.getInt(3, mProgress));

        a.recycle();
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();

        if (mProgressDrawable != null && mProgressDrawable.isStateful())
        {
            mProgressDrawable.setState(getDrawableState());
        }
    }

    public Drawable getCurrentDrawable()
    {
        return mProgressDrawable;
    }

    public synchronized int getMax()
    {
        return mMax;
    }

    public synchronized int getProgress()
    {
        return mProgress;
    }

    public Drawable getProgressDrawable()
    {
        return mProgressDrawable;
    }

    @Override
    protected synchronized void onDraw( Canvas canvas )
    {
        super.onDraw(canvas);

        Drawable d = mProgressDrawable;
        if (d != null)
        {
            // The drawable's bounds start at 0,0 of the padded area.
            canvas.save();
            canvas.translate(mPaddingLeft, mPaddingTop);
            d.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Called after each progress or max change with progress / max (0 when max is 0).
     */
    void onProgressRefresh( float scale, boolean fromUser )
    {
    }

    /**
     * Sets the level of the layer with id android:id/progress, or of the whole drawable when it
     * has no such layer. The level change invalidates the view through the drawable's callback.
     */
    private void refreshProgress( boolean fromUser )
    {
        float scale = mMax > 0 ? (float) mProgress / mMax : 0;

        Drawable d = mProgressDrawable;
        if (d != null)
        {
            Drawable progress = null;
            if (d instanceof LayerDrawable)
            {
                progress = ((LayerDrawable) d).findDrawableByLayerId(android.R.id.progress);
            }
            (progress != null ? progress : d).setLevel((int) (scale * MAX_LEVEL));
        }

        onProgressRefresh(scale, fromUser);
    }

    /**
     * Values below 0 count as 0; progress above the new max is cut down to it.
     */
    public synchronized void setMax( int max )
    {
        if (max < 0)
        {
            max = 0;
        }
        if (max != mMax)
        {
            mMax = max;
            postInvalidate();

            if (mProgress > max)
            {
                mProgress = max;
            }
            refreshProgress(false);
        }
    }

    public void setMaxWidth( int maxWidth )
    {
        mMaxWidth = maxWidth;
        requestLayout();
    }

    public synchronized void setProgress( int progress )
    {
        setProgress(progress, false);
    }

    /**
     * Clamps to 0..max; only a change refreshes the drawable and calls onProgressRefresh.
     */
    synchronized void setProgress( int progress, boolean fromUser )
    {
        if (progress < 0)
        {
            progress = 0;
        }
        if (progress > mMax)
        {
            progress = mMax;
        }
        if (progress != mProgress)
        {
            mProgress = progress;
            refreshProgress(fromUser);
        }
    }

    /**
     * The drawable fills the padded area; subclasses may narrow it again when the size changes.
     */
    public void setProgressDrawable( Drawable d )
    {
        if (mProgressDrawable != null)
        {
            mProgressDrawable.setCallback(null);
        }
        mProgressDrawable = d;
        if (d != null)
        {
            d.setCallback(this);
            d.setBounds(0, 0, getWidth() - mPaddingRight - mPaddingLeft, getHeight() - mPaddingBottom - mPaddingTop);
            if (d.isStateful())
            {
                d.setState(getDrawableState());
            }
        }
        refreshProgress(false);
        requestLayout();
        invalidate();
    }

    @Override
    protected boolean verifyDrawable( Drawable who )
    {
        return who == mProgressDrawable || super.verifyDrawable(who);
    }
}
