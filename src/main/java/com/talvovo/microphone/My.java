/*
 * Holds the app's shared constants and builds, in code, the QuickAction popups that control the
 * live microphone. Nested holder classes give defaults, string keys derived from the package name,
 * MIME types, sample rates and SDK levels. QAction pairs each init method, which builds a popup's
 * views and assigns their ids, with an update method that later finds those views by the same ids
 * to re-skin them or reset their values. Each update call therefore expects a popup made by the
 * matching init call. User input flows from seek bars, check boxes and buttons into
 * caller-supplied listeners, with equalizer levels and balance values converted between stored
 * units and seek positions on the way.
 */
package com.talvovo.microphone;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talvovo.microphone.bundle.EqualizerBand;
import com.talvovo.microphone.bundle.EqualizerBands;
import com.talvovo.microphone.views.QuickAction;
import com.talvovo.microphone.views.QuickActionItem;
import com.talvovo.microphone.widgets.MicrophoneWidgetProvider;

import brarinex.livemicrophone.R;

import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Shared constants and quick action builders.
 */
final public class My {
    
    /**
     * Fallback settings: the audio input source and the equalizer display unit.
     */
    final public static class Default {
        /**
         * MediaRecorder.AudioSource.VOICE_COMMUNICATION exists from API 11 (Honeycomb), so older
         * devices fall back to the DEFAULT source. The test reads VERSIONS.SDK_INT, which is read
         * once when VERSIONS is loaded.
         */
        public static final int CHANNEL_IN_DEFAULT = My.VERSIONS.SDK_INT >= My.VERSIONS.HONEYCOMB
                ? MediaRecorder.AudioSource.VOICE_COMMUNICATION : MediaRecorder.AudioSource.DEFAULT;
        /**
         * Matches the "db" case in the QAction equalizer code, which turns it into a level factor
         * of 100, so a stored level of 300 shows as 3 db.
         */
        public static final String EQUALIZER_DEFAULT = "db";
    }

    /**
     * String keys shared across the app. Every value is built on PACKAGE.NAME, either directly or
     * through MICROPHONE_ACTION, so moving My to another package changes every key.
     */
    final public static class KEYS {
        /**
         * For example, "com.talvovo.microphone.action". ACTION_MICROPHONE_UPDATE and ACTION_PARAM
         * are built on it, so it must stay declared above them.
         */
        public static final String MICROPHONE_ACTION = PACKAGE.NAME + ".action";
        /**
         * PLUGIN_SOURCE and ACTION_SOURCE hang straight off the package name, for example
         * "com.talvovo.microphone.locale", so unlike the PARAM_ keys they do not carry the
         * ".action" part.
         */
        public static final String PLUGIN_SOURCE = PACKAGE.NAME + ".locale";
        public static final String ACTION_SOURCE = PACKAGE.NAME + ".source";
        /**
         * With the example name this is "com.talvovo.microphone.action.MICROPHONE_UPDATE". It
         * shares the ".action" prefix with the PARAM_ keys but not the "PARAM_" part.
         */
        public static final String ACTION_MICROPHONE_UPDATE = KEYS.MICROPHONE_ACTION + ".MICROPHONE_UPDATE";
        /**
         * Every PARAM_ key starts with this prefix. With NAME as "com.talvovo.microphone", it is
         * "com.talvovo.microphone.action.PARAM_", so PARAM_GAIN becomes
         * "com.talvovo.microphone.action.PARAM_GAIN".
         */
        public static final String ACTION_PARAM = KEYS.MICROPHONE_ACTION + ".PARAM_";
        // Acostics params
        public static final String PARAM_ACOSTICS_BALANCE_LEFT = KEYS.ACTION_PARAM + "ACOSTICS_BALANCE_LEFT";
        public static final String PARAM_ACOSTICS_BALANCE_RIGHT = KEYS.ACTION_PARAM + "ACOSTICS_BALANCE_RIGHT";
        public static final String PARAM_ACOSTICS_SWAP = KEYS.ACTION_PARAM + "ACOSTICS_SWAP";
        // microphone state
        public static final String PARAM_ON_AIR = KEYS.ACTION_PARAM + "ON_AIR";
        // equalizer params
        public static final String PARAM_EQUALIZER_BAND = KEYS.ACTION_PARAM + "EQUALIZER_BAND_";
        /**
         * The band and level keys both end in an underscore, unlike UNIT and TITLE below, so they
         * read as prefixes rather than whole keys.
         */
        public static final String PARAM_EQUALIZER_LEVEL = KEYS.ACTION_PARAM + "EQUALIZER_LEVEL_";
        public static final String PARAM_EQUALIZER_UNIT = KEYS.ACTION_PARAM + "EQUALIZER_UNIT";
        public static final String PARAM_EQUALIZER_TITLE = KEYS.ACTION_PARAM + "EQUALIZER_TITLE";
        // Audio sampling params
        public static final String PARAM_UPDATE_STATUS = KEYS.ACTION_PARAM + "UPDATE_STATUS";
        public static final String PARAM_BUFFER_SIZE = KEYS.ACTION_PARAM + "BUFFER_SIZE";
        public static final String PARAM_SAMPLE_RATE = KEYS.ACTION_PARAM + "SAMPLE_RATE";
        public static final String PARAM_CHANNEL_CONFIG = KEYS.ACTION_PARAM + "CHANNEL_CONFIG";
        public static final String PARAM_CHANNEL_IN = KEYS.ACTION_PARAM + "CHANNEL_IN";
        public static final String PARAM_CHANNEL_OUT = KEYS.ACTION_PARAM + "CHANNEL_OUT";
        public static final String PARAM_GAIN = KEYS.ACTION_PARAM + "GAIN";
        public static final String PARAM_TUNER_VALUE = KEYS.ACTION_PARAM + "TUNER_VALUE";
        public static final String PARAM_VOLUME = KEYS.ACTION_PARAM + "VOLUME";
        public static final String PARAM_FOCUS_AUDIO = KEYS.ACTION_PARAM + "FOCUS_AUDIO";
        public static final String PARAM_FOCUS_AUDIO_HEADSET = KEYS.ACTION_PARAM + "FOCUS_AUDIO_HEADSET";
        public static final String PARAM_FOCUS_AUDIO_SPEAKER = KEYS.ACTION_PARAM + "FOCUS_AUDIO_SPEAKER";
        public static final String PARAM_FOCUS_AUDIO_MEDIA = KEYS.ACTION_PARAM + "FOCUS_AUDIO_MEDIA";
        public static final String PARAM_FOCUS_AUDIO_CALL = KEYS.ACTION_PARAM + "FOCUS_AUDIO_CALL";
        public static final String PARAM_BUFFER_AUTO = KEYS.ACTION_PARAM + "BUFFER_AUTO";
        // supported sample rates
        public static final String PARAM_SUPPORTED_RATES_MONO = KEYS.ACTION_PARAM + "SUPPORTED_RATES_MONO";
        public static final String PARAM_SUPPORTED_RATES_STEREO = KEYS.ACTION_PARAM + "SUPPORTED_RATES_STEREO";
        // Toolbox params
        public static final String PARAM_TOOLBOX_CHANNEL_IN = KEYS.ACTION_PARAM + "TOOLBOX_CHANNEL_IN";
        public static final String PARAM_TOOLBOX_CHANNEL_OUT = KEYS.ACTION_PARAM + "TOOLBOX_CHANNEL_OUT";
        public static final String PARAM_TOOLBOX_RATE = KEYS.ACTION_PARAM + "TOOLBOX_RATE";
        public static final String PARAM_TOOLBOX_GAIN = KEYS.ACTION_PARAM + "TOOLBOX_GAIN";
        public static final String PARAM_TOOLBOX_EQUALIZER = KEYS.ACTION_PARAM + "TOOLBOX_EQUALIZER";
        public static final String PARAM_TOOLBOX_ACOSTICS = KEYS.ACTION_PARAM + "TOOLBOX_ACOSTICS";
        public static final String PARAM_TOOLBOX_TUNER = KEYS.ACTION_PARAM + "TOOLBOX_TUNER";
        // app feature params
        public static final String PARAM_AUTO_HIDE_CONTROLS = KEYS.ACTION_PARAM + "AUTO_HIDE_CONTROLS";
        public static final String PARAM_FRAG_AUTO = KEYS.ACTION_PARAM + "FRAG_AUTO";
        public static final String PARAM_FRAG_SIZE = KEYS.ACTION_PARAM + "FRAG_SIZE";
        public static final String PARAM_SAW_RATE_IT = KEYS.ACTION_PARAM + "SAW_RATE_IT";
        public static final String PARAM_SAW_CREDITS = KEYS.ACTION_PARAM + "SAW_CREDITS";
        public static final String PARAM_SAW_RESOURCES = KEYS.ACTION_PARAM + "SAW_RESOURCES";
    }

    /**
     * MIME type strings for HTML and plain text.
     */
    final public static class MIME {
        public static final String HTML = "text/html";
        public static final String PLAIN = "text/plain";
    }

    /**
     * Package names read from the classes themselves at class load, so they follow the classes if
     * they move to another package.
     */
    final public static class PACKAGE {
        /**
         * Lower-cased, so any upper-case letters in the package name never reach the KEYS strings.
         */
        public static final String NAME = My.class.getPackage().getName().toLowerCase();
        /**
         * Read from the widget provider class and, unlike NAME, not lower-cased.
         */
        public static final String WIDGETS = MicrophoneWidgetProvider.class.getPackage().getName();
    }

    /**
     * Sample rates in hertz; each constant's value is the number in its name.
     */
    final public static class RATE {
        public static final int HZ_11025 = 11025;
        public static final int HZ_16000 = 16000;
        public static final int HZ_22050 = 22050;
        public static final int HZ_32000 = 32000;
        public static final int HZ_44100 = 44100;
        public static final int HZ_48000 = 48000;
        public static final int HZ_8000 = 8000;
    }

    /**
     * SDK level aliases over Build.VERSION_CODES plus the running device's level, so version
     * checks such as the one in Default read as My.VERSIONS comparisons.
     */
    final public static class VERSIONS {
        // SDK_INT API 3
        public static final int CUP_CAKE = Build.VERSION_CODES.CUPCAKE;

        // SDK_INT API 4
        public static final int DONUT = Build.VERSION_CODES.DONUT;

        // SDK_INT API 5
        public static final int ECLAIR = Build.VERSION_CODES.ECLAIR;

        // SDK_INT API 7
        public static final int ECLAIR_MR1 = Build.VERSION_CODES.ECLAIR_MR1;

        // SDK_INT API 8
        public static final int FROYO = Build.VERSION_CODES.FROYO;

        // SDK_INT API 10
        public static final int GINGER_BREAD = Build.VERSION_CODES.GINGERBREAD_MR1;

        // SDK_INT API 11
        public static final int HONEYCOMB = Build.VERSION_CODES.HONEYCOMB;

        // SDK_INT API 14
        public static final int ICE_CREAM_SANDWICH = Build.VERSION_CODES.ICE_CREAM_SANDWICH;

        // SDK_INT API 16
        public static final int JELLY_BEAN = Build.VERSION_CODES.JELLY_BEAN;

        /**
         * The level of the device running the app, read once when VERSIONS is loaded. For example,
         * SDK_INT >= HONEYCOMB holds from API 11 upward.
         */
        public static final int SDK_INT = Build.VERSION.SDK_INT;
    }

    /**
     * Static builders for the app's QuickAction popups and the methods that refresh them. Builders
     * create every view in code and give it an id. Most update methods look views up through
     * QuickAction by those ids, so the ids chosen here (resource ids, band + 1, center frequency
     * and center frequency + 1) must stay in step between the two.
     */
    final public static class QAction {
        /**
         * Builds the row holding the on/off check box and the swap check box for the acoustics
         * popup. The swap box shows only while the feature is on, and the on/off box shows or
         * hides both it and the caller's balance layout. The two seek bars are passed in so that
         * turning the feature on or off can reset them.
         */
        private static final LinearLayout initControlAcostics(final Context context, final boolean isOn,
                final View.OnClickListener listener, final boolean swapCos,
                final View.OnClickListener swapListener, final LinearLayout balanceLayout,
                final SeekBar balanceLeftSeek, final SeekBar balanceRightSeek) {
            // The row sizes to its content.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            final LinearLayout trackSelectionLayout = new LinearLayout(context);
            trackSelectionLayout.setId(R.id.acostics_control_layout);
            trackSelectionLayout.setOrientation(LinearLayout.HORIZONTAL);
            trackSelectionLayout.setLayoutParams(params);
            // Created before the on/off box because the on/off click handler shows and hides it.
            final CheckBox swapSingle = new CheckBox(context);
            swapSingle.setId(R.id.acostics_control_swap);
            // Hidden at the start while the feature is off, matching the balance layout that
            // initAcostics also hides in that case.
            swapSingle.setVisibility(isOn ? View.VISIBLE : View.GONE);
            swapSingle.setChecked(swapCos);
            swapSingle.setText(R.string.acostics_swap);
            swapSingle.setTextColor(Color.WHITE);
            // on swap click
            swapSingle.setOnClickListener(swapListener);
            // Its checked state and label both start from isOn, and the click handler keeps them
            // in step afterwards.
            final CheckBox showBalance = new CheckBox(context);
            showBalance.setChecked(isOn);
            showBalance.setTextColor(Color.WHITE);
            showBalance.setText(isOn ? R.string.acostics_on : R.string.acostics_off);
            // on checked change
            showBalance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A CheckBox has already flipped its checked state when onClick runs, so
                    // isChecked() gives the new state. In either branch both seek bars go to 10,
                    // the top of their 0 to 10 range. If that changes their progress, their own
                    // change listeners run with fromUser false before the caller's on/off
                    // listener, which may be null.
                    final CheckBox checkBox = (CheckBox) v;
                    // show when checked
                    if (checkBox.isChecked()) {
                        checkBox.setText(R.string.acostics_on);
                        balanceLayout.setVisibility(View.VISIBLE);
                        swapSingle.setVisibility(View.VISIBLE);
                    }
                    // close when unchecked
                    else {
                        checkBox.setText(R.string.acostics_off);
                        checkBox.setTextColor(Color.WHITE);
                        balanceLayout.setVisibility(View.GONE);
                        swapSingle.setVisibility(View.GONE);
                    }
                    // reset seek bars progress
                    balanceLeftSeek.setProgress(10);
                    balanceRightSeek.setProgress(10);
                    // and notify the listener
                    if (listener != null)
                        listener.onClick(v);
                }
            });
            // The on/off box is added first, so it stays at the left even while the swap box is
            // gone.
            trackSelectionLayout.addView(showBalance);
            trackSelectionLayout.addView(swapSingle);
            return trackSelectionLayout;
        }

        /**
         * Stacks one level row per equalizer band, in the order of equalizerBands.bands. Every row
         * shares the same min, max and unit and reports to the same listener. An empty band list
         * gives an empty layout.
         */
        private static final LinearLayout initEqualizerCustom(Context context, EqualizerBands equalizerBands,
                SeekBar.OnSeekBarChangeListener listener, MySkins skins) {
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
            final LinearLayout seeksLayout = new LinearLayout(context);
            seeksLayout.setId(R.id.eq_presets);
            seeksLayout.setOrientation(LinearLayout.VERTICAL);
            seeksLayout.setLayoutParams(params);

            int max = equalizerBands.max;
            int min = equalizerBands.min;
            String unit = equalizerBands.unit;
            for (EqualizerBand band : equalizerBands.bands) {
                seeksLayout.addView(initSeekEqualizer(context, band.band, band.frequency, band.level, min, max, unit,
                        listener, skins));
            }
            return seeksLayout;
        }

        /**
         * Builds the preset panel: a vertical list of rows with two preset buttons per row, each
         * row topped by a thin white separator sized by dip_one. Clicking a preset calls the
         * caller's listener, then switches back to the custom panel and unchecks btnPreset, so the
         * toggle keeps matching the panel on screen. The panel starts hidden.
         */
        private static final LinearLayout initEqualizerPresets(final Context context, final String[] presets,
                final View.OnClickListener listener, final LinearLayout equalizerCustom,
                final ToggleButton btnPreset, MySkins skins) {

            final LinearLayout.LayoutParams paramsContainer = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            final LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setLayoutParams(paramsContainer);

            int index = 0;
            // presets must not be null; an empty array produces a panel with no rows.
            final int size = presets.length;
            // width of the separator lines
            final int spacerWidth = context.getResources().getDimensionPixelSize(R.dimen.dip_one);
            // index advances only inside the inner loop, which runs at least once per outer pass
            // because index < size here, so the outer loop always ends.
            while (index < size) {
                final LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A new LayoutParams for each row, because the separator branch below changes this
                // row's margins.
                paramsRow.setMargins(5, 5, 5, 5);
                // presets layout
                final LinearLayout presetsLayout = new LinearLayout(context);
                presetsLayout.setLayoutParams(paramsRow);
                presetsLayout.setOrientation(LinearLayout.HORIZONTAL);

                // Fills one row with up to two presets; with five presets the rows hold presets 0
                // and 1, 2 and 3, then 4 alone.
                for (int j = 0; j < 2 && index < size; j++) {
                    // Zero width with weight 1 splits the row evenly between its buttons, so a
                    // lone last button takes the whole row.
                    final LinearLayout.LayoutParams preset_params = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
                    final TextView preset = new TextView(context);
                    // ids counted down from Integer.MAX_VALUE to avoid clashes with other ids
                    preset.setId(Integer.MAX_VALUE - presets.length - index);
                    preset.setGravity(Gravity.CENTER);
                    preset.setBackgroundResource(R.drawable.action_item_btn);
                    preset.setText(presets[index]);
                    preset.setTextColor(Color.WHITE);
                    // The tag carries the preset's index back to a click listener. The id also
                    // encodes it as Integer.MAX_VALUE - presets.length - index, so with 8 presets
                    // index 2 gets MAX_VALUE - 10.
                    preset.setTag(Integer.valueOf(index));

                    // listener must be non-null, as it is called unconditionally, and it runs
                    // before the panel swap.
                    preset.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(v);
                            equalizerCustom.setVisibility(View.VISIBLE);
                            container.setVisibility(View.GONE);
                            btnPreset.setChecked(false);
                        }
                    });
                    // Keeps each name on one line, with no ellipsis added at the end.
                    preset.setSingleLine();
                    preset.setEllipsize(null);
                    preset.setPadding(5, 10, 5, 10);
                    preset.setLayoutParams(preset_params);

                    presetsLayout.addView(preset);
                    // two presets per row
                    index++;
                    // After the increment, an odd index means the button just added is the first
                    // in its row, and index < size means a second one follows, so the vertical
                    // separator goes between them. With three presets it is added after preset 0
                    // only.
                    boolean notEven = index % 2 == 1 && index < size;
                    if (notEven) {
                        // Add the vertical separator between buttons
                        final View vseparator = new View(context);
                        final LinearLayout.LayoutParams vseparatorParams = new LinearLayout.LayoutParams(spacerWidth,
                                LinearLayout.LayoutParams.FILL_PARENT);
                        // Rows that hold two buttons lose their top and bottom margins here, so
                        // only a lone last row keeps the 5-pixel vertical margins set above.
                        paramsRow.setMargins(5, 0, 5, 0);
                        vseparator.setLayoutParams(vseparatorParams);
                        vseparator.setBackgroundColor(Color.WHITE);
                        presetsLayout.addView(vseparator);
                    } // end of adding vertical separators between buttons
                }
                // a horizontal separator above each row
                final View separator = new View(context);
                // Full width and dip_one tall. One such line is added before each row, so the
                // panel starts with a line.
                final LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, spacerWidth);
                separator.setLayoutParams(separatorParams);
                separator.setBackgroundColor(Color.WHITE);
                container.addView(separator);
                // end of horizontal separator

                container.addView(presetsLayout);
            }
            // Hidden until btnPreset is checked.
            container.setVisibility(View.GONE);
            return container;
        }

        /**
         * Builds the top bar with the presets toggle and the reset button side by side. Only ids,
         * texts and looks are set here; initEquallizer finds both buttons by id and attaches their
         * click handlers.
         */
        private static final LinearLayout initEqualizerTools(final Context context) {
            final Resources resources = context.getResources();
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            final LinearLayout toolLayout = new LinearLayout(context);
            toolLayout.setId(R.id.eq_tools);
            toolLayout.setOrientation(LinearLayout.HORIZONTAL);
            toolLayout.setLayoutParams(params);

            // Weight 1 on both buttons gives each one half of the bar.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT, 1.0F);

            // presets and custom buttons
            final ToggleButton btnPreset = new ToggleButton(context);
            btnPreset.setId(R.id.eq_toggle_preset);
            btnPreset.setBackgroundResource(R.drawable.widget_background);
            btnPreset.setText(R.string.equalizer_presets);
            // Off reads "presets" and on reads "custom", so the label names the panel a click
            // switches to. This matches the handler in initEquallizer, which shows the presets
            // while the toggle is checked.
            btnPreset.setTextOn(resources.getString(R.string.equalizer_custom));
            btnPreset.setTextOff(resources.getString(R.string.equalizer_presets));
            btnPreset.setLayoutParams(layoutParams);
            btnPreset.setTextColor(Color.WHITE);

            // A fresh LayoutParams for the second button, so it does not share one object with
            // btnPreset.
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT, 1.0F);
            final Button btnReset = new Button(context);
            btnReset.setTextColor(Color.WHITE);
            btnReset.setId(R.id.eq_btn_reset);
            btnReset.setBackgroundResource(R.drawable.widget_background);
            btnReset.setText(R.string.equalizer_reset);
            btnReset.setLayoutParams(layoutParams);

            toolLayout.addView(btnPreset);
            toolLayout.addView(btnReset);
            return toolLayout;
        }

        /**
         * Builds one labeled balance slider in a RelativeLayout: a title, a value label to its
         * right, and a 0 to 10 seek bar below the title. The caller's ids place the views relative
         * to each other and let the update methods find the seek bar later. The listener receives
         * every progress change and every start and stop of tracking, so it must be non-null.
         */
        private static final RelativeLayout initSeekAcostics(final Context context, final int layout_id,
                final int title_id, final int title_text_id, final int seek_id, final int progress_id,
                final int initProgress, final SeekBar.OnSeekBarChangeListener listener, MySkins skins) {

            final Resources resources = context.getResources();
            final int seekPadding = resources.getDimensionPixelSize(R.dimen.seek_h_padd_left_right);
            final int present_title_margin_negative = resources.getDimensionPixelSize(R.dimen.preset_title_margin_neg);
            final int present_title_margin = resources.getDimensionPixelSize(R.dimen.preset_title_margin_pos);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // balance label text layout
            params.setMargins(present_title_margin, present_title_margin, present_title_margin,
                    present_title_margin_negative);
            // The title lines up with the left edge of the seek bar, which is added later.
            // RelativeLayout resolves rules by id, so the order of addView does not matter for
            // this.
            params.addRule(RelativeLayout.ALIGN_LEFT, seek_id);
            final TextView balanceText = new TextView(context);
            balanceText.setId(title_id);
            balanceText.setText(title_text_id);
            balanceText.setPadding(seekPadding, 0, 0, 0);
            balanceText.setLayoutParams(params);
            balanceText.setTextColor(Color.WHITE);

            params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // balance progress text layout
            params.setMargins(present_title_margin, present_title_margin, present_title_margin,
                    present_title_margin_negative);
            params.addRule(RelativeLayout.RIGHT_OF, title_id);
            final TextView progressText = new TextView(context);
            progressText.setId(progress_id);
            // Shows the starting value until the first progress change replaces it.
            progressText.setText(String.format("%d", initProgress));
            progressText.setPadding(0, 0, seekPadding, 0);
            progressText.setLayoutParams(params);
            progressText.setTextColor(Color.WHITE);

            params = new RelativeLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.seek_h_width),
                    resources.getDimensionPixelSize(R.dimen.seek_h_height));
            // balance seek params
            params.setMargins(present_title_margin, present_title_margin_negative, present_title_margin,
                    present_title_margin);
            // The title anchors the row: the value label sits to its right and the seek bar below
            // it.
            params.addRule(RelativeLayout.BELOW, title_id);
            final SeekBar balanceSeek = new SeekBar(context);
            balanceSeek.setId(seek_id);
            balanceSeek.setPadding(seekPadding, 0, seekPadding, 0);
            final Drawable progressDrawable = resources.getDrawable(skins.getSeekHorizontall());
            balanceSeek.setProgressDrawable(progressDrawable);
            balanceSeek.setThumb(resources.getDrawable(R.drawable.seek_bar_thumb));
            // Balance values run 0 to 10 in steps of 1. initAcostics supplies them as a float
            // times 10, so 0.5 arrives as 5.
            balanceSeek.setMax(10);
            // forwards progress changes and shows the current value
            balanceSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                    // Forwards first and then refreshes the label, so the label always shows the
                    // last progress reported.
                    listener.onProgressChanged(seekbar, progress, fromUser);
                    progressText.setText(String.format("%d", Integer.valueOf(progress)));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekbar) {
                    listener.onStartTrackingTouch(seekbar);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekbar) {
                    listener.onStopTrackingTouch(seekbar);
                }
            });
            // Set after the wrapper is installed, so a starting value that differs from the
            // current progress also reaches the listener, with fromUser false, and updates the
            // label.
            balanceSeek.setProgress(initProgress);
            balanceSeek.setLayoutParams(params);

            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            // Children are added as title, value, then seek bar; their positions come from the
            // rules above, not from this order.
            final RelativeLayout balanceLayout = new RelativeLayout(context);
            balanceLayout.setId(layout_id);
            // now add balance label and progress relative to seek bar
            balanceLayout.addView(balanceText);
            balanceLayout.addView(progressText);
            balanceLayout.addView(balanceSeek);
            balanceLayout.setLayoutParams(layoutParams);

            return balanceLayout;
        }

        /**
         * Builds one equalizer band row: a frequency label, a level label, and a seek bar whose
         * positions stand for level steps in the display unit. Levels arrive in band units and are
         * divided by a factor chosen from unit. Each change is converted back before it reaches
         * the listener, which must be non-null. The ids derived from band and center_freq are the
         * ones updateSeekEqualizer and updateEqualizerLevels look up later.
         */
        private static final RelativeLayout initSeekEqualizer(final Context context, final short band,
                final int center_freq, final int level, final int min, final int max, final String unit,
                final SeekBar.OnSeekBarChangeListener listener, MySkins skins) {

            // The unit sets how many band units make one displayed step: "db" gives 100, "cb"
            // gives 10, and any other string gives 1. The match is case-sensitive, so "DB" also
            // gives 1.
            final int levelFactor;
            if (unit.equals("db"))
                levelFactor = 100;
            else if (unit.equals("cb"))
                levelFactor = 10;
            else
                levelFactor = 1;

            // For unit "db" this is "%d db", so -3 shows as "-3 db".
            final String seekFormat = "%d" + " " + unit;
            // The seek bar's id is band + 1, so band 0 gets id 1.
            final int seekId = band + 1;
            // The level label's id is center_freq + 1, next to the frequency label whose id is
            // center_freq itself. Center frequencies of different bands must differ by more than 1
            // for these ids to stay distinct.
            final int levelId = center_freq + 1;

            final Resources resources = context.getResources();
            final int seekPadding = resources.getDimensionPixelSize(R.dimen.seek_h_padd_left_right);
            final int present_title_margin_negative = resources.getDimensionPixelSize(R.dimen.preset_title_margin_neg);
            final int present_title_margin = resources.getDimensionPixelSize(R.dimen.preset_title_margin_pos);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.setMargins(0, present_title_margin, 0, present_title_margin_negative);
            params.addRule(RelativeLayout.ALIGN_LEFT, seekId);
            final TextView freqText = new TextView(context);
            freqText.setId(center_freq);
            freqText.setTextColor(Color.WHITE);
            // Integer division by 1000, so 60000 shows as "60 Hz" and any value under 1000 shows
            // as "0 Hz".
            freqText.setText(String.format("%d Hz", center_freq / 1000));
            freqText.setPadding(seekPadding, 0, 0, 0);
            freqText.setLayoutParams(params);

            params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // level text layout
            params.setMargins(0, present_title_margin, 0, present_title_margin_negative);
            params.addRule(RelativeLayout.ALIGN_RIGHT, seekId);
            final TextView levelText = new TextView(context);
            levelText.setId(levelId);
            levelText.setTextColor(Color.WHITE);
            levelText.setText(String.format(seekFormat, level / levelFactor));
            levelText.setPadding(0, 0, seekPadding, 0);
            levelText.setLayoutParams(params);

            params = new RelativeLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.seek_h_width),
                    resources.getDimensionPixelSize(R.dimen.seek_h_height));
            // level seek params
            params.setMargins(present_title_margin, present_title_margin_negative, present_title_margin,
                    present_title_margin);
            // Placed below the frequency label, which it finds through the id center_freq.
            params.addRule(RelativeLayout.BELOW, center_freq);
            final SeekBar levelSeek = new SeekBar(context);
            levelSeek.setId(seekId);
            levelSeek.setPadding(seekPadding, 0, seekPadding, 0);
            final Drawable progressDrawable = resources.getDrawable(skins.getSeekHorizontall());
            levelSeek.setProgressDrawable(progressDrawable);
            levelSeek.setThumb(resources.getDrawable(R.drawable.seek_bar_thumb));
            // Positions run from 0 to (max - min) / levelFactor; with min -1500, max 1500 and "db"
            // that is 0 to 30.
            levelSeek.setMax((max - min) / levelFactor);
            // forwards the level in band units and shows it in the display unit
            levelSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                    // Converts a position back to band units through the display value. With min
                    // -1500 and factor 100, position 18 gives -1500 / 100 + 18 = 3, so the
                    // listener receives 300 and the label reads "3 db". Since min is divided
                    // first, any remainder of min over the factor is dropped on this path.
                    listener.onProgressChanged(seekbar, levelFactor * (min / levelFactor + progress), fromUser);
                    levelText.setText(String.format(seekFormat, min / levelFactor + progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekbar) {
                    listener.onStartTrackingTouch(seekbar);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekbar) {
                    listener.onStopTrackingTouch(seekbar);
                }
            });
            // Band units to position, rounded toward zero by integer division: level 300 gives
            // (300 + 1500) / 100 = 18. Set after the wrapper, so a start position that differs
            // from 0 also reaches the listener and the level label.
            levelSeek.setProgress((level - min) / levelFactor);
            levelSeek.setLayoutParams(params);

            // Each band row is 150 pixels high, with its width taken from its content.
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 150);

            final RelativeLayout levelsLayout = new RelativeLayout(context);
            // Every band row gets this same id, so the per-band handles are the seek bar and label
            // ids, not this one.
            levelsLayout.setId(R.id.eq_custom);
            // now add frequency label and level relative to seek bar
            levelsLayout.addView(freqText);
            levelsLayout.addView(levelText);
            levelsLayout.addView(levelSeek);
            levelsLayout.setLayoutParams(layoutParams);

            return levelsLayout;
        }

        /**
         * Re-skins an acoustics seek bar built by initSeekAcostics. It finds the bar by seek_id,
         * gives it new padding, track and thumb drawables and layout rules, and moves it to
         * initProgress. Its change listener is left as it was, so the progress change goes through
         * the wrapper set up at build time.
         */
        private static final void updateSeekAcostics(final Context context, final QuickAction qaction,
                final int title_id, final int seek_id, final int initProgress, MySkins skins) {

            final Resources resources = context.getResources();
            final int seekPadding = resources.getDimensionPixelSize(R.dimen.seek_h_padd_left_right);
            final int present_title_margin_negative = resources.getDimensionPixelSize(R.dimen.preset_title_margin_neg);
            final int present_title_margin = resources.getDimensionPixelSize(R.dimen.preset_title_margin_pos);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.seek_h_width),
                    resources.getDimensionPixelSize(R.dimen.seek_h_height));
            // balance seek params
            params.setMargins(present_title_margin, present_title_margin_negative, present_title_margin,
                    present_title_margin);
            params.addRule(RelativeLayout.BELOW, title_id);
            final SeekBar balanceSeek = (SeekBar) qaction.findViewByActionId(seek_id);
            balanceSeek.setPadding(seekPadding, 0, seekPadding, 0);
            final Drawable progressDrawable = resources.getDrawable(skins.getSeekHorizontall());
            balanceSeek.setProgressDrawable(progressDrawable);
            balanceSeek.setThumb(resources.getDrawable(R.drawable.seek_bar_thumb));
            // Keeps the same 0 to 10 range as at build time.
            balanceSeek.setMax(10);
            balanceSeek.setProgress(initProgress);
            balanceSeek.setLayoutParams(params);
        }

        /**
         * Re-skins one band row made by initSeekEqualizer, finding its level label by center_freq
         * + 1 and its seek bar by band + 1. It replaces the seek bar's change listener with a new
         * wrapper around the given listener, using the same conversions as at build time, and then
         * restores the position from level.
         */
        private static final void updateSeekEqualizer(final Context context, final QuickAction qaction,
                final short band, final int center_freq, final int level, final int min, final int max, final String unit,
                final SeekBar.OnSeekBarChangeListener listener, MySkins skins) {

            final int levelFactor;
            if (unit.equals("db"))
                levelFactor = 100;
            else if (unit.equals("cb"))
                levelFactor = 10;
            else
                levelFactor = 1;

            final String seekFormat = "%d" + " " + unit;
            final int levelId = center_freq + 1;

            final Resources resources = context.getResources();
            final int seekPadding = resources.getDimensionPixelSize(R.dimen.seek_h_padd_left_right);

            final TextView levelText = (TextView) qaction.findViewByActionId(levelId);
            levelText.setTextColor(Color.WHITE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.seek_h_width),
                    resources.getDimensionPixelSize(R.dimen.seek_h_height));
            // level seek params
            params.setMargins(5, (-5), 5, 5);
            // The seek bar stays below the frequency label, whose id is center_freq.
            params.addRule(RelativeLayout.BELOW, center_freq);
            final SeekBar levelSeek = (SeekBar) qaction.findViewByActionId(band + 1);
            levelSeek.setPadding(seekPadding, 0, seekPadding, 0);
            final Drawable progressDrawable = resources.getDrawable(skins.getSeekHorizontall());
            levelSeek.setProgressDrawable(progressDrawable);
            levelSeek.setThumb(resources.getDrawable(R.drawable.seek_bar_thumb));
            levelSeek.setMax((max - min) / levelFactor);
            // Layout params are applied first, then the new listener, then setProgress below, so
            // the restored position is reported through the new listener.
            levelSeek.setLayoutParams(params);
            // forwards the level in band units and shows it in the display unit
            levelSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                    listener.onProgressChanged(seekbar, levelFactor * (min / levelFactor + progress), fromUser);
                    levelText.setText(String.format(seekFormat, min / levelFactor + progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekbar) {
                    listener.onStartTrackingTouch(seekbar);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekbar) {
                    listener.onStopTrackingTouch(seekbar);
                }
            });
            // Same band-to-position conversion as at build time: level 300 with min -1500 and
            // factor 100 gives position 18.
            levelSeek.setProgress((level - min) / levelFactor);
        }

        /**
         * Builds the acoustics popup: an on/off and swap row on top, then a vertical block holding
         * left and right balance sliders, visible only while isOn. Balances come in as floats and
         * appear as tenths on 0 to 10 sliders, so 0.75 becomes 7 after truncation. The on/off row
         * gets both seek bars so that toggling can reset them.
         */
        public static final QuickAction initAcostics(final Context context, final boolean isOn,
                final View.OnClickListener listener, final boolean swapCos,
                final View.OnClickListener swapListener, final float leftBalance, final float rightBalance,
                final SeekBar.OnSeekBarChangeListener leftBalanceListener,
                final SeekBar.OnSeekBarChangeListener rightBalanceListener, MySkins skins) {
            final QuickAction qaction = new QuickAction(context, true);
            final LinearLayout.LayoutParams paramsVertical = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            // main layout for balance children
            final LinearLayout balanceLayout = new LinearLayout(context);
            balanceLayout.setId(R.id.acostics_balance_layout);
            balanceLayout.setOrientation(LinearLayout.VERTICAL);
            balanceLayout.setLayoutParams(paramsVertical);
            // Starts in step with the on/off box, which initControlAcostics also sets from isOn.
            balanceLayout.setVisibility(isOn ? View.VISIBLE : View.GONE);

            // first left balance layout
            final RelativeLayout balanceLeftLayout = initSeekAcostics(context, R.id.acostics_balance_left_layout,
                    R.id.acostics_balance_left_title, R.string.acostics_left, R.id.acostics_balance_left_seek,
                    R.id.acostics_balance_left_value, (int) (leftBalance * 10), leftBalanceListener, skins);
            balanceLayout.addView(balanceLeftLayout);

            // second, right balance layout
            final RelativeLayout balanceRightLayout = initSeekAcostics(context, R.id.acostics_balance_right_layout,
                    R.id.acostics_balance_right_title, R.string.acostics_right, R.id.acostics_balance_right_seek,
                    R.id.acostics_balance_right_value, (int) (rightBalance * 10), rightBalanceListener, skins);
            balanceLayout.addView(balanceRightLayout);

            // The sliders are found inside their own layouts by the seek ids just passed to
            // initSeekAcostics; initControlAcostics needs these exact instances to reset them.
            final SeekBar leftBalanceSeek = balanceLeftLayout.findViewById(R.id.acostics_balance_left_seek);
            final SeekBar rightBalanceSeek = (SeekBar) balanceRightLayout
                    .findViewById(R.id.acostics_balance_right_seek);

            // on/off and swap controls
            final LinearLayout track_layout = initControlAcostics(context, isOn, listener, swapCos, swapListener,
                    balanceLayout, leftBalanceSeek, rightBalanceSeek);

            // Control row first, balance block second; each is registered under the id its layout
            // already carries.
            qaction.addActionView(R.id.acostics_control_layout, track_layout, false);

            // add balance seeks
            qaction.addActionView(R.id.acostics_balance_layout, balanceLayout, false);
            // The popup title is set after both action views are added.
            qaction.setTitle(R.string.acostics_title);
            return qaction;
        }

        /**
         * Builds the input-source menu with five fixed items, each with a resource id, a label and
         * a skin icon. updateChannelIn later finds them by the same ids to swap their icons.
         */
        public static final QuickAction initChannelIn(Context context, MySkins skins) {
            final QuickAction qaction = new QuickAction(context, true);
            final Resources resources = context.getResources();
            final QuickActionItem default_in = new QuickActionItem(R.id.line_in_default,
                    resources.getString(R.string.line_in_default), resources.getDrawable(skins.getDefault()));
            final QuickActionItem camcorder = new QuickActionItem(R.id.line_in_camcorder,
                    resources.getString(R.string.line_in_camcorder), resources.getDrawable(skins.getCam()));
            final QuickActionItem voice_in = new QuickActionItem(R.id.line_in_voice,
                    resources.getString(R.string.line_in_voice), resources.getDrawable(skins.getVoiceIn()));
            final QuickActionItem mic = new QuickActionItem(R.id.line_in_mic,
                    resources.getString(R.string.line_in_mic), resources.getDrawable(skins.getMic()));
            final QuickActionItem voice_call = new QuickActionItem(R.id.line_in_call,
                    resources.getString(R.string.line_in_call), resources.getDrawable(skins.getCall()));
            qaction.addActionItem(default_in);
            qaction.addActionItem(camcorder);
            qaction.addActionItem(voice_in);
            qaction.addActionItem(mic);
            qaction.addActionItem(voice_call);
            qaction.setTitle(R.string.line_in_title);
            return qaction;
        }

        /**
         * Builds the output-stream menu with five fixed items, the counterpart of initChannelIn;
         * updateChannelOut re-skins them through the same ids.
         */
        public static final QuickAction initChannelOut(Context context, MySkins skins) {

            final QuickAction qaction = new QuickAction(context, true);
            final Resources resources = context.getResources();
            final QuickActionItem alarm = new QuickActionItem(R.id.line_out_alarm,
                    resources.getString(R.string.line_out_alarm), resources.getDrawable(skins.getAlarm()));
            final QuickActionItem music = new QuickActionItem(R.id.line_out_music,
                    resources.getString(R.string.line_out_music), resources.getDrawable(skins.getMusic()));
            final QuickActionItem notification = new QuickActionItem(R.id.line_out_notification,
                    resources.getString(R.string.line_out_notification), resources.getDrawable(skins.getNotifi()));
            final QuickActionItem ring = new QuickActionItem(R.id.line_out_ring,
                    resources.getString(R.string.line_out_ring), resources.getDrawable(skins.getRing()));
            final QuickActionItem voice_out = new QuickActionItem(R.id.line_out_voice,
                    resources.getString(R.string.line_out_voice), resources.getDrawable(skins.getVoiceOut()));
            qaction.addActionItem(alarm);
            qaction.addActionItem(music);
            qaction.addActionItem(notification);
            qaction.addActionItem(ring);
            qaction.addActionItem(voice_out);
            qaction.setTitle(R.string.line_out_title);
            return qaction;
        }

        /**
         * Builds the equalizer popup as one vertical layout holding a tools bar, the per-band
         * custom panel, then the hidden preset panel. The presets toggle switches between the two
         * panels. Picking a preset returns to the custom panel, and reset calls reset_listener and
         * shows the custom panel, so after any of these clicks exactly one panel is visible.
         */
        public static final QuickAction initEquallizer(Context context, EqualizerBands equalizer,
                SeekBar.OnSeekBarChangeListener listener, String[] presets, View.OnClickListener preset_listener,
                final View.OnClickListener reset_listener, MySkins skins) {
            final QuickAction equalizerLayout = new QuickAction(context, true);
            final LinearLayout.LayoutParams paramsVertical = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.FILL_PARENT);
            final LinearLayout eqLayout = new LinearLayout(context);
            eqLayout.setId(R.id.eq_layout);
            eqLayout.setOrientation(LinearLayout.VERTICAL);
            eqLayout.setLayoutParams(paramsVertical);

            // top tools bar
            final LinearLayout equalizerToolsLayout = initEqualizerTools(context);

            // custom and presets buttons
            final ToggleButton btnPreset = equalizerToolsLayout.findViewById(R.id.eq_toggle_preset);
            // Both buttons come from initEqualizerTools, which gives them these ids but no click
            // handlers.
            final Button btnReset = equalizerToolsLayout.findViewById(R.id.eq_btn_reset);
            btnReset.setTextColor(Color.WHITE);

            // inits equalizer panels
            final LinearLayout equalizerCustom = initEqualizerCustom(context, equalizer, listener, skins);
            // The custom panel is built first because the preset panel's click handler needs it to
            // show it again.
            final LinearLayout equalizerPreset = initEqualizerPresets(context, presets, preset_listener, equalizerCustom,
                    btnPreset, skins);

            // Checked shows the presets and hides the custom panel; unchecked does the reverse.
            btnPreset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ToggleButton btn = (ToggleButton) v;
                    if (btn.isChecked()) {
                        equalizerCustom.setVisibility(View.GONE);
                        equalizerPreset.setVisibility(View.VISIBLE);
                    } else {
                        equalizerCustom.setVisibility(View.VISIBLE);
                        equalizerPreset.setVisibility(View.GONE);
                    }
                }
            });
            // reset_listener must be non-null; it runs before the custom panel is shown.
            btnReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reset_listener.onClick(v);
                    equalizerCustom.setVisibility(View.VISIBLE);
                    equalizerPreset.setVisibility(View.GONE);
                }
            });
            // The order of these calls is the vertical order on screen: tools, custom, presets.
            eqLayout.addView(equalizerToolsLayout);
            // add seeks equalizer layout
            eqLayout.addView(equalizerCustom);
            // add presets buttons
            eqLayout.addView(equalizerPreset);

            // The whole vertical layout goes into the popup as a single action view under
            // eq_layout.
            equalizerLayout.addActionView(R.id.eq_layout, eqLayout, false);
            equalizerLayout.setTitle(R.string.equalizer_title);
            return equalizerLayout;
        }

        /**
         * Builds the tuner popup: an auto check box above a number picker for values from -99 to
         * 99. While auto is checked the picker is hidden. The picker reports positions from 0 to
         * 198 to valueChangeListener, so a shown value of -5 arrives as 94.
         */
        public static final QuickAction initFrag(Context context, int value, boolean isAuto,
                final View.OnClickListener listener, NumberPicker.OnValueChangeListener valueChangeListener) {
            final QuickAction qaction = new QuickAction(context, false);

            final Resources resources = context.getResources();

            final LinearLayout.LayoutParams paramsPicker = new LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.num_picker_width),
                    resources.getDimensionPixelSize(R.dimen.num_picker_height));
            paramsPicker.gravity = Gravity.CENTER_HORIZONTAL;

            final NumberPicker picker = new NumberPicker(context);
            picker.setLayoutParams(paramsPicker);
            picker.setOnValueChangedListener(valueChangeListener);
            picker.setFocusableInTouchMode(true);
            picker.setFocusable(true);
            // The picker takes no negative values: it holds 0 to 198 and shows them less 99.
            final String[] shown = new String[199];
            // Label i reads i - 99: position 0 shows "-99", 99 shows "0" and 198 shows "99".
            for (int i = 0; i < shown.length; i++)
                shown[i] = String.valueOf(i - 99);
            picker.setMinValue(0);
            picker.setMaxValue(198);
            picker.setDisplayedValues(shown);
            // Maps the caller's value to a position, so -5 becomes 94.
            picker.setValue(value + 99);
            // Hidden in auto mode, matching the check box below.
            picker.setVisibility(isAuto ? View.GONE : View.VISIBLE);

            LinearLayout.LayoutParams paramsBtnDisable = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            paramsBtnDisable.weight = 1;

            final CheckBox btnDisableTuner = new CheckBox(context);
            btnDisableTuner.setLayoutParams(paramsBtnDisable);
            btnDisableTuner.setChecked(isAuto);
            btnDisableTuner.setText(isAuto ? R.string.tuner_on : R.string.tuner_off);
            // The check box flips before onClick runs, so the branch reflects the new state.
            // listener may be null and is called after the picker is shown or hidden.
            btnDisableTuner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CheckBox checkBox = (CheckBox) v;
                    if (checkBox.isChecked()) {
                        checkBox.setText(R.string.tuner_on);
                        picker.setVisibility(View.GONE);
                    } else {
                        checkBox.setText(R.string.tuner_off);
                        picker.setVisibility(View.VISIBLE);
                    }
                    if (listener != null)
                        listener.onClick(v);
                }
            });
            // The check box is added before the picker, so it sits above it.
            qaction.addActionView(R.id.mic_frag_auto, btnDisableTuner, false);
            qaction.addActionView(R.id.mic_frag, picker, false);
            qaction.setTitle(R.string.tuner);
            return qaction;
        }

        /**
         * Builds the gain popup with one seek bar from 0 to max that starts at init, registered
         * under mic_gain so that updateGain can re-skin it.
         */
        public static final QuickAction initGain(Context context, int max, int init,
                SeekBar.OnSeekBarChangeListener listener, MySkins skins) {
            final QuickAction qaction = new QuickAction(context, true);
            final Resources resources = context.getResources();
            final int seekPadding = resources.getDimensionPixelSize(R.dimen.seek_h_padd_left_right);

            final LinearLayout.LayoutParams paramsGain = new LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.seek_h_width),
                    resources.getDimensionPixelSize(R.dimen.seek_h_height));
            paramsGain.setMargins(5, 5, 5, 5);
            final SeekBar seekGain = new SeekBar(context);
            seekGain.setPadding(seekPadding, 0, seekPadding, 0);
            final Drawable progressDrawable = resources.getDrawable(skins.getSeekHorizontall());
            seekGain.setProgressDrawable(progressDrawable);
            seekGain.setThumb(resources.getDrawable(R.drawable.seek_bar_thumb));
            seekGain.setMax(max);
            seekGain.setProgress(init);
            // The listener is attached after setProgress, so the starting value is not reported to
            // it, unlike in the balance and equalizer sliders.
            seekGain.setOnSeekBarChangeListener(listener);
            seekGain.setLayoutParams(paramsGain);

            qaction.addActionView(R.id.mic_gain, seekGain, false);
            qaction.setTitle(R.string.gain_title);
            return qaction;
        }

        /**
         * Builds the sample-rate menu with one item per rate, in list order; an empty list gives a
         * menu with only the title.
         */
        public static final QuickAction initRate(Context context, List<Integer> rates, MySkins skins) {
            final QuickAction qaction = new QuickAction(context, true);
            int idx = 0, len = rates.size();
            while (idx < len) {
                final Integer rate = rates.get(idx);
                // The rate itself serves as the item's id and its label, so 44100 becomes item
                // 44100 reading "44100Hz". Two equal rates give two items with the same id.
                final QuickActionItem rateItem = new QuickActionItem(rate.intValue(), rate + "Hz", context
                        .getResources().getDrawable(skins.getRate()));
                qaction.addActionItem(rateItem);
                idx++;
            }
            qaction.setTitle(R.string.rate_title);
            return qaction;
        }

        /**
         * Re-skins both balance sliders and moves them to the given balances times ten, truncated
         * as in initAcostics; the popup must have been built by initAcostics.
         */
        public static final void updateAcostics(Context context, QuickAction qaction, float leftBalance,
                float rightBalance, MySkins skins) {
            updateSeekAcostics(context, qaction, R.id.acostics_balance_left_title, R.id.acostics_balance_left_seek,
                    (int) (leftBalance * 10), skins);
            updateSeekAcostics(context, qaction, R.id.acostics_balance_right_title, R.id.acostics_balance_right_seek,
                    (int) (rightBalance * 10), skins);
        }

        /**
         * Replaces the five input-source icons from the current skin and refreshes the popup; each
         * id must belong to an item made by initChannelIn.
         */
        public static final void updateChannelIn(Context context, QuickAction qaction, MySkins skins) {
            final Resources resources = context.getResources();
            qaction.findActionItem(R.id.line_in_default).setIcon(resources.getDrawable(skins.getDefault()));
            qaction.findActionItem(R.id.line_in_camcorder).setIcon(resources.getDrawable(skins.getCam()));
            qaction.findActionItem(R.id.line_in_voice).setIcon(resources.getDrawable(skins.getVoiceIn()));
            qaction.findActionItem(R.id.line_in_mic).setIcon(resources.getDrawable(skins.getMic()));
            qaction.findActionItem(R.id.line_in_call).setIcon(resources.getDrawable(skins.getCall()));
            // Icons are changed on the items first; this call then refreshes the popup.
            qaction.update();
        }

        /**
         * Output-stream counterpart of updateChannelIn, using the ids from initChannelOut.
         */
        public static final void updateChannelOut(Context context, QuickAction qaction, MySkins skins) {
            final Resources resources = context.getResources();
            qaction.findActionItem(R.id.line_out_alarm).setIcon(resources.getDrawable(skins.getAlarm()));
            qaction.findActionItem(R.id.line_out_music).setIcon(resources.getDrawable(skins.getMusic()));
            qaction.findActionItem(R.id.line_out_notification).setIcon(resources.getDrawable(skins.getNotifi()));
            qaction.findActionItem(R.id.line_out_ring).setIcon(resources.getDrawable(skins.getRing()));
            qaction.findActionItem(R.id.line_out_voice).setIcon(resources.getDrawable(skins.getVoiceOut()));
            qaction.update();
        }

        /**
         * Re-skins every band row listed in equalizerBands and re-attaches listener to each one.
         * The bands must match those the popup was built with, since rows are found by band + 1
         * and center frequency + 1.
         */
        public static final void updateEqualizer(Context context, QuickAction qaction, EqualizerBands equalizerBands,
                SeekBar.OnSeekBarChangeListener listener, String[] presets, MySkins skins) {
            int max = equalizerBands.max;
            int min = equalizerBands.min;
            String unit = equalizerBands.unit;
            for (EqualizerBand band : equalizerBands.bands) {
                updateSeekEqualizer(context, qaction, band.band, band.frequency, band.level, min, max, unit, listener,
                        skins);
            }

        }

        /**
         * Moves each band's seek bar to its current level without re-skinning. Each change fires
         * the listener attached at build time or by the last update, which forwards the level and
         * updates the label.
         */
        public static final void updateEqualizerLevels(Context context, QuickAction qaction,
                EqualizerBands equalizerBands) {

            int min = equalizerBands.min;
            String unit = equalizerBands.unit;
            // Same unit-to-factor rule as initSeekEqualizer, written with 1 as the starting value.
            int levelFactor = 1;
            if (unit.equals("db"))
                levelFactor = 100;
            else if (unit.equals("cb"))
                levelFactor = 10;

            for (EqualizerBand band : equalizerBands.bands) {
                final SeekBar levelSeek = (SeekBar) qaction.findViewByActionId(band.band + 1);
                // For example, level 300 with min -1500 under "db" gives position 18.
                levelSeek.setProgress((band.level - min) / levelFactor);
            }
        }

        /**
         * Re-applies the picker's size from the current dimension resources, centered
         * horizontally, then asks the popup to redo its layout.
         */
        public static final void updateFrag(Context context, QuickAction qaction) {
            final Resources resources = context.getResources();
            final LinearLayout.LayoutParams paramsPicker = new LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.num_picker_width),
                    resources.getDimensionPixelSize(R.dimen.num_picker_height));
            paramsPicker.gravity = Gravity.CENTER_HORIZONTAL;
            qaction.findViewByActionId(R.id.mic_frag).setLayoutParams(paramsPicker);
            qaction.updateLayout();
        }

        /**
         * Re-skins the gain seek bar found by mic_gain with the current padding, drawables and
         * size; its range, progress and listener stay as they are.
         */
        public static final void updateGain(Context context, QuickAction qaction, MySkins skins) {
            final Resources resources = context.getResources();
            final int seekPadding = resources.getDimensionPixelSize(R.dimen.seek_h_padd_left_right);
            final LinearLayout.LayoutParams paramsGain = new LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.seek_h_width),
                    resources.getDimensionPixelSize(R.dimen.seek_h_height));
            paramsGain.setMargins(5, 5, 5, 5);
            final SeekBar seekGain = (SeekBar) qaction.findViewByActionId(R.id.mic_gain);
            seekGain.setPadding(seekPadding, 0, seekPadding, 0);
            final Drawable progressDrawable = resources.getDrawable(skins.getSeekHorizontall());
            seekGain.setProgressDrawable(progressDrawable);
            seekGain.setThumb(resources.getDrawable(R.drawable.seek_bar_thumb));
            seekGain.setLayoutParams(paramsGain);
        }

        /**
         * Gives every item in the popup the current rate icon, then refreshes the popup.
         */
        public static final void updateRate(Context context, QuickAction qaction, MySkins skins) {
            for (final QuickActionItem rate : qaction.items()) {
                rate.setIcon(context.getResources().getDrawable(skins.getRate()));
            }
            qaction.update();
        }

        /**
         * Moves both balance sliders to the given balances times ten, truncated, so 0.35 becomes
         * 3; no other part of the popup changes.
         */
        public static final void updateSeekAcostics(Context context, QuickAction qaction, boolean isOn,
                float leftBalance, float rightBalance) {

            final SeekBar leftBalanceSeek = (SeekBar) qaction.findViewByActionId(R.id.acostics_balance_left_seek);
            final SeekBar rightBalanceSeek = (SeekBar) qaction.findViewByActionId(R.id.acostics_balance_right_seek);

            leftBalanceSeek.setProgress((int) (leftBalance * 10));
            rightBalanceSeek.setProgress((int) (rightBalance * 10));
        }

    }
}
