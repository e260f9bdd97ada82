/*
 * Turns a vertical progress bar into a draggable seek bar with an optional thumb drawable. Touches
 * and D-pad keys are converted into a progress value counted from the bottom. onProgressRefresh,
 * an override of a superclass hook, moves the thumb vertically; onSizeChanged fixes the thumb's
 * horizontal place and the progress drawable's bounds; onDraw paints the thumb shifted by the
 * padding and by mThumbOffset. The empty hooks onStartTrackingTouch, onStopTrackingTouch and
 * onKeyChange are called at the matching points so that subclasses in the package can override
 * them.
 */
package com.talvovo.microphone.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import brarinex.livemicrophone.R;

public class AbsVerticalSeekBar extends VerticalProgressBar
{
    private static final int NO_ALPHA = 255;
    /**
     * Added to the computed progress only when the touch lies inside the padded track, not at the
     * clamped ends.
     */
    float mTouchProgressOffset;
    /**
     * Fraction of full alpha given to the progress drawable when disabled; it is read from the
     * theme, default 0.5, only by the three-argument constructor.
     */
    private float mDisabledAlpha;
    private int mKeyProgressIncrement = 1;
    private Drawable mThumb;
    /**
     * How far the thumb may overhang the top and bottom of the track; setThumb sets it to half the
     * thumb height.
     */
    private int mThumbOffset;
    /**
     * When false, onTouchEvent ignores all touches.
     */
    boolean mIsUserSeekable = true;

    public AbsVerticalSeekBar (Context context)
    {
        super(context);
    }

    public AbsVerticalSeekBar (Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AbsVerticalSeekBar (Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Only this constructor reads attributes; the shorter ones leave the thumb null and the
        // offset at zero.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBar, defStyle, 0);

        Drawable thumb = a.getDrawable(R.styleable.SeekBar_android_thumb);
        setThumb(thumb);
        // The fallback, used when the attribute is absent, is the half-height offset that setThumb
        // has just set, so these two calls must stay in this order.
        setThumbOffset(a.getDimensionPixelOffset(R.styleable.SeekBar_android_thumbOffset, getThumbOffset()));

        a.recycle();

        a = context.obtainStyledAttributes(attrs, R.styleable.Theme, 0, 0);
        mDisabledAlpha = a.getFloat(R.styleable.Theme_android_disabledAlpha, .5f);
        a.recycle();
    }

    /**
     * Stops the parent, for example a scrolling container, from taking over the gesture while the
     * thumb is dragged.
     */
    private void attemptClaimDrag()
    {
        if (mParent != null)
        {
            mParent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Places the thumb vertically for a scale from 0 to 1, with 1 at the top. available is the
     * content height minus the thumb height plus twice mThumbOffset: for h 200, padding 10 top and
     * bottom, thumb height 20 and offset 10 it is 180, so scale 0.25 gives top 135 and bottom 155.
     * gap is the thumb's left edge, or Integer.MIN_VALUE to keep its current horizontal bounds.
     */
    private void setThumbPos( int h, Drawable thumb, float scale, int gap )
    {
        int top, bottom, left, right;

        int available = h - mPaddingTop - mPaddingBottom;

        int thumbWidth = thumb.getIntrinsicWidth();
        int thumbHeight = thumb.getIntrinsicHeight();
        available -= thumbHeight;

        // The extra space for the thumb to move on the track
        available += mThumbOffset * 2;

        // 1 - scale is used because y grows downwards while progress grows upwards.
        top = (int) (available * (1.0f - scale));
        bottom = top + thumbHeight;

        if (gap == Integer.MIN_VALUE)
        {
            Rect oldBounds = thumb.getBounds();
            left = oldBounds.left;
            right = oldBounds.right;
        }
        else
        {
            left = gap;
            right = gap + thumbWidth;
        }

        thumb.setBounds(left, top, right, bottom);
    }

    /**
     * Converts a touch position into progress. For height 200, padding 10 at each end and max 100,
     * a touch at getY 65 gives y 135 and scale (135 - 10) / 180 ≈ 0.694. Progress is then about
     * 69.4 plus mTouchProgressOffset, truncated by the int cast.
     */
    private void trackTouchEvent( MotionEvent event )
    {
        final float scale;
        float progress = 0;
        final int height = getHeight();
        final int available = height - mPaddingTop - mPaddingBottom;
        // Distance from the bottom edge, since the bar grows upwards
        final int y = height - (int) event.getY();

        // Touches in the bottom padding or below map to 0, and touches in the top padding or above
        // map to max; neither case adds mTouchProgressOffset.
        if (y < mPaddingBottom)
        {
            scale = 0.0f;
        }
        else if (y > height - mPaddingTop)
        {
            scale = 1.0f;
        }
        else
        {
            scale = (float) (y - mPaddingBottom) / available;
            progress = mTouchProgressOffset;
        }

        final int max = getMax();
        progress += scale * max;

        setProgress((int) progress, true);
    }

    /**
     * Dims the progress drawable when disabled, so mDisabledAlpha 0.5 gives alpha (int) 127.5 =
     * 127. The thumb instead receives the view's drawable state, which lets a stateful thumb show
     * pressed or disabled looks.
     */
    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();

        Drawable progressDrawable = getProgressDrawable();
        if (progressDrawable != null)
        {
            progressDrawable.setAlpha(isEnabled() ? NO_ALPHA : (int) (NO_ALPHA * mDisabledAlpha));
        }

        if (mThumb != null && mThumb.isStateful())
        {
            int[] state = getDrawableState();
            mThumb.setState(state);
        }
    }

    public int getKeyProgressIncrement()
    {
        return mKeyProgressIncrement;
    }

    public int getThumbOffset()
    {
        return mThumbOffset;
    }

    /**
     * setThumbPos gives the thumb bounds relative to the content area. Translating by the left
     * padding, and by the top padding minus mThumbOffset, lets a thumb at top 0 overhang the
     * track's top edge by the offset.
     */
    @Override
    protected synchronized void onDraw( Canvas canvas )
    {
        super.onDraw(canvas);

        if (mThumb != null)
        {
            canvas.save();
            canvas.translate(mPaddingLeft, mPaddingTop - mThumbOffset);
            mThumb.draw(canvas);
            canvas.restore();
        }
    }

    void onKeyChange()
    {
    }

    /**
     * D-pad up and down change progress by mKeyProgressIncrement and consume the key. At the ends
     * of the range, and for any other key, the event goes to the superclass instead.
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        boolean handled = true;
        int progress = getProgress();
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (progress < getMax())
                {
                    setProgress(progress + mKeyProgressIncrement, true);
                    onKeyChange();
                    return handled;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (progress > 0)
                {
                    setProgress(progress - mKeyProgressIncrement, true);
                    onKeyChange();
                    return handled;
                }
                break;

            default:
                break;
        }

        handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    /**
     * Desired width is the drawable's intrinsic width clamped to mMinWidth..mMaxWidth, but no less
     * than the thumb width; height is clamped to mMinHeight..mMaxHeight. Padding is then added to
     * both, and resolveSize reconciles them with the parent's specs. Without a current drawable,
     * only the padding is requested.
     */
    @Override
    protected synchronized void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        Drawable d = getCurrentDrawable();

        int thumbWidth = mThumb == null ? 0 : mThumb.getIntrinsicWidth();

        int dw = 0;
        int dh = 0;
        if (d != null)
        {
            dw = Math.max(mMinWidth, Math.min(mMaxWidth, d.getIntrinsicWidth()));
            dw = Math.max(thumbWidth, dw);
            dh = Math.max(mMinHeight, Math.min(mMaxHeight, d.getIntrinsicHeight()));
        }

        dw += mPaddingLeft + mPaddingRight;
        dh += mPaddingTop + mPaddingBottom;

        setMeasuredDimension(resolveSize(dw, widthMeasureSpec), resolveSize(dh, heightMeasureSpec));
    }

    /**
     * Passing Integer.MIN_VALUE as gap moves the thumb only vertically and keeps the horizontal
     * place set by onSizeChanged.
     */
    @Override
    void onProgressRefresh( float scale, boolean fromUser )
    {
        Drawable thumb = mThumb;
        if (thumb != null)
        {
            setThumbPos(getHeight(), thumb, scale, Integer.MIN_VALUE);
            /*
             * Since we draw translated, the drawable's bounds that it signals
             * for invalidation won't be the actual bounds we want invalidated,
             * so just invalidate this whole view.
             */
            invalidate();
        }
    }

    /**
     * Lays out the thumb and track horizontally. If the thumb is wider than the content width
     * (capped at mMaxWidth), the thumb starts gap pixels left of the content and the progress
     * drawable is inset by gap on each side: content 20 and thumb 30 give gap 5. Otherwise the
     * progress drawable fills the content and the thumb is centred: content 40 and thumb 30 give a
     * thumb from 5 to 35.
     */
    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh )
    {
        Drawable progressDrawable = getCurrentDrawable();
        Drawable thumb = mThumb;
        int thumbWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();

        int paddingWidth = w - mPaddingRight - mPaddingLeft;
        paddingWidth = Math.min(mMaxWidth, paddingWidth);

        final int max = getMax();
        // A max of 0 or less gives scale 0, which avoids a division by zero.
        float scale = max > 0 ? (float) getProgress() / max : 0;

        if (thumbWidth > paddingWidth)
        {
            int gap = (thumbWidth - paddingWidth) / 2;
            if (thumb != null)
            {
                setThumbPos(h, thumb, scale, -gap);
            }
            if (progressDrawable != null)
            {
                progressDrawable.setBounds(gap, 0, w - mPaddingRight - mPaddingLeft - gap, h - mPaddingBottom - mPaddingTop);
            }
        }
        else
        {
            if (progressDrawable != null)
            {
                progressDrawable.setBounds(0, 0, w - mPaddingRight - mPaddingLeft, h - mPaddingBottom - mPaddingTop);
            }
            int gap = (paddingWidth - thumbWidth) / 2;
            if (thumb != null)
            {
                setThumbPos(h, thumb, scale, gap);
            }
        }
    }

    void onStartTrackingTouch()
    {
    }

    void onStopTrackingTouch()
    {
    }

    /**
     * Returns false when the bar is not seekable or is disabled, so the event goes elsewhere.
     * Otherwise every event is consumed, including action values that the switch does not handle.
     */
    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        if (!mIsUserSeekable || !isEnabled())
        {
            return false;
        }

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                onStartTrackingTouch();
                trackTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                trackTouchEvent(event);
                attemptClaimDrag();
                break;

            case MotionEvent.ACTION_UP:
                trackTouchEvent(event);
                onStopTrackingTouch();
                setPressed(false);
                invalidate();
                break;

            // A cancelled gesture keeps the last tracked progress; only the pressed state and the
            // tracking end.
            case MotionEvent.ACTION_CANCEL:
                onStopTrackingTouch();
                setPressed(false);
                invalidate();
                break;
        }
        return true;
    }

    /**
     * A negative increment is stored as its magnitude.
     */
    public void setKeyProgressIncrement( int increment )
    {
        mKeyProgressIncrement = increment < 0 ? -increment : increment;
    }

    /**
     * Keeps key stepping to roughly 20 presses across the range. With max 1000 and increment 1,
     * 1000 / 1 exceeds 20, so the increment becomes round(50) = 50; with max 10 an increment of 1
     * stays as it is. Math.max keeps the increment at least 1 for small maxima.
     */
    @Override
    public synchronized void setMax( int max )
    {
        super.setMax(max);
        if (mKeyProgressIncrement == 0 || getMax() / mKeyProgressIncrement > 20)
        {
            // It will take the user too long to change this via keys, change it
            // to something more reasonable
            setKeyProgressIncrement(Math.max(1, Math.round((float) getMax() / 20)));
        }
    }

    /**
     * Registering this view as the drawable's callback, together with verifyDrawable, lets the
     * thumb's invalidations reach this view. The max width becomes the thumb width, which caps the
     * content width used in onSizeChanged. A null thumb clears mThumb but leaves the offset and
     * max width unchanged.
     */
    public void setThumb( Drawable thumb )
    {
        if (thumb != null)
        {
            thumb.setCallback(this);
            // Assuming the thumb drawable is symmetric, set the thumb offset
            // such that the thumb will hang halfway off either edge of the
            // progress bar.
            mThumbOffset = thumb.getIntrinsicHeight() / 2;
            super.setMaxWidth(thumb.getIntrinsicWidth());
        }
        mThumb = thumb;
        invalidate();
    }

    /**
     * Replaces the half-height offset set by setThumb; it affects drawing and the next call to
     * setThumbPos.
     */
    public void setThumbOffset( int thumbOffset )
    {
        mThumbOffset = thumbOffset;
        invalidate();
    }

    @Override
    protected boolean verifyDrawable( Drawable who )
    {
        return who == mThumb || super.verifyDrawable(who);
    }
}
