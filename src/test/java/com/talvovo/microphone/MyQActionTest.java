/*
 * Builds the acoustics, tuner and equalizer popups through My.QAction and reads their views back
 * by action id. Each test calls a popup's views as a user would and checks how their visibility,
 * text, seek positions and listener calls change.
 */
package com.talvovo.microphone;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvovo.microphone.views.QuickAction;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brarinex.livemicrophone.R;
import com.talvovo.microphone.bundle.EqualizerBand;
import com.talvovo.microphone.bundle.EqualizerBands;

import static org.junit.Assert.assertEquals;

/** My.QAction rules under the acoustics, tuner and equalizer popups. */
@RunWith(RobolectricTestRunner.class)
public class MyQActionTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void acousticsOnOffShowsBalanceAndSwapAndResetsSeeks() {
        // A one-element array lets the click lambda count calls made to the on/off switch.
        int[] clicks = {0};
        SeekBar.OnSeekBarChangeListener none = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar s, int p, boolean u) {
            }

            public void onStartTrackingTouch(SeekBar s) {
            }

            public void onStopTrackingTouch(SeekBar s) {
            }
        };
        // The balance values 0.3 and 0.5 appear as seek progress and text on a scale of 10: 0.3
        // gives progress 3, and 0.5 gives the text "5".
        QuickAction qa = My.QAction.initAcostics(ctx, false, v -> clicks[0]++, false, null, 0.3f, 0.5f,
                none, none, new MySkins(ctx));
        View balance = qa.findViewByActionId(R.id.acostics_balance_layout);
        View swap = qa.findViewByActionId(R.id.acostics_control_swap);
        CheckBox on = (CheckBox) ((ViewGroup) qa.findViewByActionId(R.id.acostics_control_layout)).getChildAt(0);
        SeekBar left = (SeekBar) qa.findViewByActionId(R.id.acostics_balance_left_seek);
        SeekBar right = (SeekBar) qa.findViewByActionId(R.id.acostics_balance_right_seek);
        assertEquals(View.GONE, balance.getVisibility());
        assertEquals(View.GONE, swap.getVisibility());
        assertEquals(3, left.getProgress());
        assertEquals("5", ((TextView) qa.findViewByActionId(R.id.acostics_balance_right_value)).getText().toString());
        on.performClick();
        assertEquals(View.VISIBLE, balance.getVisibility());
        assertEquals(View.VISIBLE, swap.getVisibility());
        // Turning acoustics on sets both seek bars to 10, whatever balance the popup was built
        // with.
        assertEquals(10, left.getProgress());
        assertEquals(10, right.getProgress());
        assertEquals(ctx.getString(R.string.acostics_on), on.getText().toString());
        on.performClick();
        assertEquals(View.GONE, balance.getVisibility());
        assertEquals(View.GONE, swap.getVisibility());
        assertEquals(ctx.getString(R.string.acostics_off), on.getText().toString());
        // Each of the two clicks reaches the listener given to initAcostics.
        assertEquals(2, clicks[0]);
    }

    @Test
    public void tunerPickerHoldsValuePlus99AndHidesWhenAuto() {
        // The popup is inflated under the app theme instead of the bare application context.
        QuickAction qa = My.QAction.initFrag(new ContextThemeWrapper(ctx, R.style.AppTheme), -20, false, null, null);
        NumberPicker picker = (NumberPicker) qa.findViewByActionId(R.id.mic_frag);
        CheckBox auto = (CheckBox) qa.findViewByActionId(R.id.mic_frag_auto);
        assertEquals(View.VISIBLE, picker.getVisibility());
        // The picker holds the tuner value plus 99: -20 gives 79, and the range 0…198 covers tuner
        // values -99…99.
        assertEquals(79, picker.getValue());
        assertEquals(0, picker.getMinValue());
        assertEquals(198, picker.getMaxValue());
        auto.performClick();
        assertEquals(View.GONE, picker.getVisibility());
        assertEquals(ctx.getString(R.string.tuner_on), auto.getText().toString());
    }

    @Test
    public void equalizerLevelsMapByUnit() {
        Context app = RuntimeEnvironment.getApplication();
        String[] units = {"db", "cb", "mb"};
        int[] factors = {100, 10, 1};
        final int[] heard = new int[1];
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int level, boolean fromUser) {
                heard[0] = level;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        // factors[i] is how many hundredths of a dB make one step of units[i], so db moves in
        // steps of 100 and mb in steps of 1.
        for (int i = 0; i < units.length; i++) {
            EqualizerBands bands = new EqualizerBands("Custom", units[i], -1500, 1500);
            bands.add(new EqualizerBand((short) 0, (short) 300, 60000));
            QuickAction popup = My.QAction.initEquallizer(app, bands, listener, new String[0], null, null, new MySkins(app));
            // Found by action id 1 and its label by 60001, for the single band at index 0 and
            // 60000.
            SeekBar seek = (SeekBar) popup.findViewByActionId(1);
            assertEquals(3000 / factors[i], seek.getMax());
            // Progress counts from the bottom of the range: a level of 300 with a floor of -1500
            // gives 1800 hundredths, so 18 in db, 180 in cb and 1800 in mb.
            assertEquals(1800 / factors[i], seek.getProgress());
            assertEquals(300 / factors[i] + " " + units[i], ((TextView) popup.findViewByActionId(60001)).getText().toString());
            seek.setProgress(0);
            // The listener hears the level in hundredths of a dB, -1500, not the progress 0, in
            // every unit.
            assertEquals(-1500, heard[0]);
            bands.bands.get(0).level = -700;
            My.QAction.updateEqualizerLevels(app, popup, bands);
            // Setting level -700 and updating puts the seek at (-700 + 1500) / factor, so 8 in db;
            // the listener hears -700 and the label reads "-7 db".
            assertEquals(800 / factors[i], seek.getProgress());
            assertEquals(-700, heard[0]);
            assertEquals(-7 * 100 / factors[i] + " " + units[i], ((TextView) popup.findViewByActionId(60001)).getText().toString());
        }
    }
}
