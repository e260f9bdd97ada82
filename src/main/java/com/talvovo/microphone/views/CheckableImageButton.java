/*
 * Image button that flips a checked state on every click and exposes it to drawables as android
 * state_checked. Only after flipping does it pass the click on to the listener set through
 * setOnClickListener, which is stored instead of replacing the internal toggle listener.
 */
package com.talvovo.microphone.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class CheckableImageButton
        extends ImageButton
{
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private boolean mChecked;
    View.OnClickListener mOnClickListener = null;

    public CheckableImageButton (Context context, AttributeSet attrs)
    {
        super(context, attrs);

        super.setOnClickListener( toggleMe_onClick );
    }

    public boolean isChecked ()
    {
        return mChecked;
    }

    @Override
    public int[] onCreateDrawableState( int extraSpace )
    {
        // One extra slot is requested so that mergeDrawableStates has room for the checked state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked())
        {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public void setChecked( boolean checked )
    {
        if (mChecked != checked)
        {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void setOnClickListener( View.OnClickListener onClickListener )
    {
        // Stored instead of passed to super, so the toggle listener installed by the constructor
        // stays active.
        mOnClickListener = onClickListener;
    }

    public void toggle ()
    {
        setChecked(!mChecked);
    }

    View.OnClickListener toggleMe_onClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Toggling first means the forwarded listener already sees the new state.
            CheckableImageButton.this.toggle();

            // call that pesky onClick listener
            if (mOnClickListener != null)
            {
                mOnClickListener.onClick(v);
            }
        }
    };
}
