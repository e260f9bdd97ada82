/*
 * Checks that AbsVerticalSeekBar counts progress upward from the bottom for touches and D-pad
 * keys. It also checks the redrawn track level and thumb position, and that the measured width
 * follows the progress drawable.
 */
package com.talvovo.microphone.views;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The vertical seek bar. */
@RunWith(RobolectricTestRunner.class)
public class AbsVerticalSeekBarTest {

    @Test
    public void touchAndDpadMoveTheProgressUpwardAndRedrawIt() {
        AbsVerticalSeekBar bar = new AbsVerticalSeekBar(RuntimeEnvironment.getApplication());
        ColorDrawable track = new ColorDrawable();
        GradientDrawable thumb = new GradientDrawable();
        thumb.setSize(20, 20);
        bar.setProgressDrawable(track);
        bar.setThumb(thumb);
        // The bar is laid out 20 by 200 with a 20 by 20 thumb; the numbers below all follow from
        // these sizes.
        bar.layout(0, 0, 20, 200);

        // A touch at y 150 gives progress 25 and one at y 50 gives 75, which is (200 - y) / 2 out
        // of the default max 100.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 150, 0));
        assertEquals(25, bar.getProgress());
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 50, 0));
        assertEquals(75, bar.getProgress());
        // The track level is progress times 100, out of 10000.
        assertEquals(7500, track.getLevel());
        // The thumb top is (100 - progress) * 2: 50 at progress 75, and 48 at 76.
        assertEquals(50, thumb.getBounds().top);

        // D-pad up adds 1 and D-pad down takes 1 away.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(76, bar.getProgress());
        assertEquals(7600, track.getLevel());
        assertEquals(48, thumb.getBounds().top);
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(75, bar.getProgress());
    }

    @Test
    public void measuredWidthKeepsTheProgressDrawableWidth() {
        AbsVerticalSeekBar bar = new AbsVerticalSeekBar(RuntimeEnvironment.getApplication());
        GradientDrawable track = new GradientDrawable();
        track.setSize(40, 100);
        bar.setProgressDrawable(track);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Under an unspecified spec the width comes from the progress drawable's intrinsic width
        // of 40.
        bar.measure(unspecified, unspecified);
        assertEquals(40, bar.getMeasuredWidth());
    }
}
