/*
 * Lets the user pick a microphone skin from a grid of images and stores the choice, in one of two
 * modes chosen by the launching intent. Started with the widget-configure action, it saves the
 * picked image resource for one widget id, broadcasts an update and returns that id as the result.
 * Otherwise it maps the picked skin to a palette of eighteen icon drawables and saves them all as
 * the app skin. SkinAdapter fills the grid from one resource array, while the app-skin path reads
 * a second array at the same position, so both arrays must list skins in the same order. Two
 * interstitial ads are set up in onCreate: the Google one shows as soon as it loads, and the
 * Facebook one is shown on a pick if it has loaded, then reloaded after each dismissal.
 */
package com.talvovo.microphone.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.talvovo.microphone.My;
import com.talvovo.microphone.MySkins;
import com.talvovo.microphone.bundle.BundleScrubber;

import brarinex.livemicrophone.R;

/**
 * Holds the ad objects, the widget id and the adapter that the two click listeners below share;
 * both listeners finish the activity after saving.
 */
public class SkinActivity extends Activity {

    /**
     * Starts the activity with a plain intent that has no action, so onCreate takes the app-skin
     * path rather than the widget path.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, SkinActivity.class);
        context.startActivity(intent);
    }

    /**
     * ads
     */

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private RelativeLayout ll_Ad_Progress;

    /**
     * Creates a new Google interstitial on each call, starts loading it with a default request and
     * registers a listener whose onAdLoaded shows the ad at once. The ad therefore appears
     * whenever loading completes, with no user action. It is called once, from onCreate.
     */
    private void showFullAdGoogle() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(SkinActivity.this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_inter));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        Log.e("rrrrrr", "onAdLoaded: " + mInterstitialAd);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    /**
     * Shows the Google interstitial only when isLoaded() reports true; otherwise the call does
     * nothing.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            Log.e("rrrrrr123", "onAdshow: " + mInterstitialAd);
        }
    }

    /**
     * Facebook interstitial created in initFBInterstitial and kept for the activity's life; it is
     * shown on skin picks and released in onDestroy.
     */
    private com.facebook.ads.InterstitialAd interstitialAd;

    /**
     * Builds the Facebook interstitial with the unit id from resources and attaches a listener,
     * but loads nothing, so loadFBInterstitial must follow. Only the dismissal callback acts: it
     * requests a new ad so a later pick has one ready. Errors are ignored and leave the ad
     * unloaded, in which case showFBInterstitial shows nothing.
     */
    public void initFBInterstitial() {
        interstitialAd = new com.facebook.ads.InterstitialAd(SkinActivity.this, getResources().getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadFBInterstitial();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    /**
     * Requests an ad only when the interstitial exists and holds no loaded ad, so a call before
     * initFBInterstitial, or a second call in a row, does nothing extra.
     */
    public void loadFBInterstitial() {
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }

    /**
     * activity
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_skin);
        // Ad setup runs first, and initFBInterstitial must come before loadFBInterstitial, whose
        // null check would otherwise skip the load. Both run before any early return below, so
        // onDestroy can rely on interstitialAd being set.
        showFullAdGoogle();
        initFBInterstitial();
        loadFBInterstitial();

        // The back arrow acts like the system back key; in the widget path the result set below
        // then stays RESULT_CANCELED.
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        // Assigned on both branches below; it picks which of the two listeners the grid uses.
        AdapterView.OnItemClickListener onItemClickListener;

        // When scrub reports false for the intent, the activity is finished.
        if (!BundleScrubber.scrub(intent, false)) {
            finish();
        }

        String action = intent.getAction();
        // Checking action for null first avoids a NullPointerException for intents that carry no
        // action, such as the one built by show().
        if (action != null
                && action.equals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)) {
            // Setting RESULT_CANCELED before anything else means any exit without a pick,
            // including back or the finish calls below, reports cancellation to the widget host,
            // which then drops the widget. Only a pick replaces it with RESULT_OK.
            setResult(RESULT_CANCELED);
            Bundle extras = intent.getExtras();

            if (!BundleScrubber.scrub(extras)) {
                finish();
                // The return stops onCreate here, before extras is read.
                return;
            }

            // A missing id falls back to INVALID_APPWIDGET_ID, which the next check treats like a
            // rejected intent.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

            if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
            }

            // In widget mode a pick stores a per-widget skin instead of the app-wide palette.
            onItemClickListener = wigetSkin_onItemClickListener;
        } else {
            onItemClickListener = appSkin_onItemClickListener;
        }

        // The adapter is kept in a field because both listeners look up ids through it by grid
        // position.
        mSkinAdapter = new SkinAdapter(this);
        // The grid is found by the platform list id, so the layout must give its GridView
        // android.R.id.list.
        GridView grid = findViewById(android.R.id.list);
        grid.setOnItemClickListener(onItemClickListener);
        grid.setAdapter(mSkinAdapter);
    }

    @Override
    protected void onDestroy() {
        // interstitialAd is set unconditionally in onCreate, so it is non-null here; destroy
        // releases the Facebook ad before the activity goes away.
        interstitialAd.destroy();
        super.onDestroy();
    }

    /**
     * Id of the widget being configured. It stays INVALID_APPWIDGET_ID outside the
     * widget-configure path and is read by the widget listener when saving and returning the
     * result.
     */
    public int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Set in onCreate before the grid gets its listener, so it is non-null by the time either
     * listener runs.
     */
    SkinAdapter mSkinAdapter;

    /**
     * Widget-mode listener: saves the grid image id itself, taken from skin_mics, keyed by
     * mAppWidgetId, then broadcasts an update and returns the widget id.
     */
    AdapterView.OnItemClickListener wigetSkin_onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Shows the Facebook ad only if one has already loaded; the save and the result below
            // happen either way.
            showFBInterstitial();
            int resourceId = mSkinAdapter.getResourceId(position);
            // A fresh MySkins for each pick; commit() runs before the broadcast, so the choice is
            // stored by the time receivers react.
            MySkins skins = new MySkins(SkinActivity.this);
            skins.setSkinId(mAppWidgetId, resourceId);
            skins.commit();
            // Broadcast to trigger update for picked skin
            Intent broadcastIntent = new Intent(My.KEYS.ACTION_MICROPHONE_UPDATE);
            // The intent carries no widget id, so receivers are not told which widget changed.
            sendBroadcast(broadcastIntent);

            // send return result
            Intent resultValue = new Intent();
            // The widget host looks for the same EXTRA_APPWIDGET_ID in an OK result to accept the
            // configuration.
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);

            finish();
        }
    };

    /**
     * App-mode listener: reads the skin_drawables entry at the tapped position, not the skin_mics
     * image shown in the grid, and hands it to saveSkinSettings. A tap on position 2 reads the
     * third skin_drawables entry, whatever image skin_mics shows there, so the two arrays must
     * stay aligned.
     */
    AdapterView.OnItemClickListener appSkin_onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            int resourceXmlId = mSkinAdapter.getXmlResourceId(position);
            saveSkinSettings(resourceXmlId);
            finish();
            // showFBInterstitial does nothing unless an ad has finished loading.
            showFBInterstitial();
        }

        // Maps a skin background id to one of twelve colour palettes and saves it with the skin
        // id. Several skins share a palette: jean, hues and denim use blue_light; yellow and fire
        // use yellow; green and color use green; chess and dalmatian use white. Any other id,
        // including 0 from a skin_drawables entry that is not a resource, gets the gray palette.
        // Switching on R.drawable values works because they are compile-time constants in an
        // application module.
        private void saveSkinSettings(int skinId) {
            switch (skinId) {
                case R.drawable.bg_mic_jean:
                case R.drawable.bg_mic_hues:
                case R.drawable.bg_mic_denim:
                    // The eighteen icons follow saveSkinIconIds' parameter order; the phone
                    // drawable appears twice because it fills both the default and the system
                    // slots.
                    saveSkinIconIds(
                            skinId,
                            R.drawable.progress_bar_vertical_background_blue_light,
                            R.drawable.progress_bar_horizontal_background_blue_light,
                            R.drawable.volume_blue_light,
                            R.drawable.bg_acoustics_blue_light,
                            R.drawable.equalizer_blue_light,
                            R.drawable.wave_blue_light,
                            R.drawable.bg_tuner_blue_light,
                            R.drawable.phone_blue_light,
                            R.drawable.video_blue_light,
                            R.drawable.mic_wire_blue_light,
                            R.drawable.mic_wire_stand_blue_light,
                            R.drawable.phone_wire_blue_light,
                            R.drawable.phone_blue_light,
                            R.drawable.time_blue_light,
                            R.drawable.audio_blue_light,
                            R.drawable.mobile_msg_blue_light,
                            R.drawable.mobile_speaker_blue_light,
                            R.drawable.phone_speaker_blue_light);
                    break;
                case R.drawable.bg_mic_teal:
                    saveSkinIconIds(
                            skinId,
                            R.drawable.progress_bar_vertical_background_teal,
                            R.drawable.progress_bar_horizontal_background_teal,
                            R.drawable.volume_teal,
                            R.drawable.bg_acoustics_teal,
                            R.drawable.equalizer_teal,
                            R.drawable.wave_teal,
                            R.drawable.bg_tuner_teal,
                            R.drawable.phone_teal,
                            R.drawable.video_teal,
                            R.drawable.mic_wire_teal,
                            R.drawable.mic_wire_stand_teal,
                            R.drawable.phone_wire_teal,
                            R.drawable.phone_teal,
                            R.drawable.time_teal,
                            R.drawable.audio_teal,
                            R.drawable.mobile_msg_teal,
                            R.drawable.mobile_speaker_teal,
                            R.drawable.phone_speaker_teal);
                    break;
                // The sky skin uses the blue_bright set, not blue_light.
                case R.drawable.bg_mic_sky:
                    saveSkinIconIds(
                            skinId,
                            R.drawable.progress_bar_vertical_background_blue_bright,
                            R.drawable.progress_bar_horizontal_background_blue_bright,
                            R.drawable.volume_blue_bright,
                            R.drawable.bg_acoustics_blue_bright,
                            R.drawable.equalizer_blue_bright,
                            R.drawable.wave_blue_bright,
                            R.drawable.bg_tuner_blue_bright,
                            R.drawable.phone_blue_bright,
                            R.drawable.video_blue_bright,
                            R.drawable.mic_wire_blue_bright,
                            R.drawable.mic_wire_stand_blue_bright,
                            R.drawable.phone_wire_blue_bright,
                            R.drawable.phone_blue_bright,
                            R.drawable.time_blue_bright,
                            R.drawable.audio_blue_bright,
                            R.drawable.mobile_msg_blue_bright,
                            R.drawable.mobile_speaker_blue_bright,
                            R.drawable.phone_speaker_blue_bright);
                    break;
                case R.drawable.bg_mic_pink:
                    saveSkinIconIds(
                            skinId,
                            R.drawable.progress_bar_vertical_background_pink,
                            R.drawable.progress_bar_horizontal_background_pink,
                            R.drawable.volume_pink,
                            R.drawable.bg_acoustics_pink,
                            R.drawable.equalizer_pink,
                            R.drawable.wave_pink,
                            R.drawable.bg_tuner_pink,
                            R.drawable.phone_pink,
                            R.drawable.video_pink,
                            R.drawable.mic_wire_pink,
                            R.drawable.mic_wire_stand_pink,
                            R.drawable.phone_wire_pink,
                            R.drawable.phone_pink,
                            R.drawable.time_pink,
                            R.drawable.audio_pink,
                            R.drawable.mobile_msg_pink,
                            R.drawable.mobile_speaker_pink,
                            R.drawable.phone_speaker_pink);
                    break;
                // The lavender skin uses the purple set.
                case R.drawable.bg_mic_lavender:
                    saveSkinIconIds(
                            skinId,
                            R.drawable.progress_bar_vertical_background_purple,
                            R.drawable.progress_bar_horizontal_background_purple,
                            R.drawable.volume_purple,
                            R.drawable.bg_acoustics_purple,
                            R.drawable.equalizer_purple,
                            R.drawable.wave_purple,
                            R.drawable.bg_tuner_purple,
                            R.drawable.phone_purple,
                            R.drawable.video_purple,
                            R.drawable.mic_wire_purple,
                            R.drawable.mic_wire_stand_purple,
                            R.drawable.phone_wire_purple,
                            R.drawable.phone_purple,
                            R.drawable.time_purple,
                            R.drawable.audio_purple,
                            R.drawable.mobile_msg_purple,
                            R.drawable.mobile_speaker_purple,
                            R.drawable.phone_speaker_purple);
                    break;
                case R.drawable.bg_mic_yellow:
                case R.drawable.bg_mic_fire:
                    saveSkinIconIds(
                            skinId,
                            R.drawable.progress_bar_vertical_background_yellow,
                            R.drawable.progress_bar_horizontal_background_yellow,
                            R.drawable.volume_yellow,
                            R.drawable.bg_acoustics_yellow,
                            R.drawable.equalizer_yellow,
                            R.drawable.wave_yellow,
                            R.drawable.bg_tuner_yellow,
                            R.drawable.phone_yellow,
                            R.drawable.video_yellow,
                            R.drawable.mic_wire_yellow,
                            R.drawable.mic_wire_stand_yellow,
                            R.drawable.phone_wire_yellow,
                            R.drawable.phone_yellow,
                            R.drawable.time_yellow,
                            R.drawable.audio_yellow,
                            R.drawable.mobile_msg_yellow,
                            R.drawable.mobile_speaker_yellow,
                            R.drawable.phone_speaker_yellow);
                    break;
                case R.drawable.bg_mic_green:
                case R.drawable.bg_mic_color:
                    saveSkinIconIds(
                            skinId,
                            R.drawable.progress_bar_vertical_background_green,
                            R.drawable.progress_bar_horizontal_background_green,
                            R.drawable.volume_green,
                            R.drawable.bg_acoustics_green,
                            R.drawable.equalizer_green,
                            R.drawable.wave_green,
                            R.drawable.bg_tuner_green,
                            R.drawable.phone_green,
                            R.drawable.video_green,
                            R.drawable.mic_wire_green,
                            R.drawable.mic_wire_stand_green,
                            R.drawable.phone_wire_green,
                            R.drawable.phone_green,
                            R.drawable.time_green,
                            R.drawable.audio_green,
                            R.drawable.mobile_msg_green,
                            R.drawable.mobile_speaker_green,
                            R.drawable.phone_speaker_green);
                    break;
                case R.drawable.bg_mic_red:
                    saveSkinIconIds(
                            skinId,
                            R.drawable.progress_bar_vertical_background_red,
                            R.drawable.progress_bar_horizontal_background_red,
                            R.drawable.volume_red,
                            R.drawable.bg_acoustics_red,
                            R.drawable.equalizer_red,
                            R.drawable.wave_red,
                            R.drawable.bg_tuner_red,
                            R.drawable.phone_red,
                            R.drawable.video_red,
                            R.drawable.mic_wire_red,
                            R.drawable.mic_wire_stand_red,
                            R.drawable.phone_wire_red,
                            R.drawable.phone_red,
                            R.drawable.time_red,
                            R.drawable.audio_red,
                            R.drawable.mobile_msg_red,
                            R.drawable.mobile_speaker_red,
                            R.drawable.phone_speaker_red);
                    break;
                case R.drawable.bg_mic_chess:
                case R.drawable.bg_mic_dalmatian:
                    saveSkinIconIds(
                            skinId,
                            R.drawable.progress_bar_vertical_background_white,
                            R.drawable.progress_bar_horizontal_background_white,
                            R.drawable.volume_white,
                            R.drawable.bg_acoustics_white,
                            R.drawable.equalizer_white,
                            R.drawable.wave_white,
                            R.drawable.bg_tuner_white,
                            R.drawable.phone_white,
                            R.drawable.video_white,
                            R.drawable.mic_wire_white,
                            R.drawable.mic_wire_stand_white,
                            R.drawable.phone_wire_white,
                            R.drawable.phone_white,
                            R.drawable.time_white,
                            R.drawable.audio_white,
                            R.drawable.mobile_msg_white,
                            R.drawable.mobile_speaker_white,
                            R.drawable.phone_speaker_white);
                    break;
                // The coco skin uses the brown set.
                case R.drawable.bg_mic_coco:
                    saveSkinIconIds(
                            skinId,
                            R.drawable.progress_bar_vertical_background_brown,
                            R.drawable.progress_bar_horizontal_background_brown,
                            R.drawable.volume_brown,
                            R.drawable.bg_acoustics_brown,
                            R.drawable.equalizer_brown,
                            R.drawable.wave_brown,
                            R.drawable.bg_tuner_brown,
                            R.drawable.phone_brown,
                            R.drawable.video_brown,
                            R.drawable.mic_wire_brown,
                            R.drawable.mic_wire_stand_brown,
                            R.drawable.phone_wire_brown,
                            R.drawable.phone_brown,
                            R.drawable.time_brown,
                            R.drawable.audio_brown,
                            R.drawable.mobile_msg_brown,
                            R.drawable.mobile_speaker_brown,
                            R.drawable.phone_speaker_brown);
                    break;
                // The fanta skin uses the orange set.
                case R.drawable.bg_mic_fanta:
                    saveSkinIconIds(
                            skinId,
                            R.drawable.progress_bar_vertical_background_orange,
                            R.drawable.progress_bar_horizontal_background_orange,
                            R.drawable.volume_orange,
                            R.drawable.bg_acoustics_orange,
                            R.drawable.equalizer_orange,
                            R.drawable.wave_orange,
                            R.drawable.bg_tuner_orange,
                            R.drawable.phone_orange,
                            R.drawable.video_orange,
                            R.drawable.mic_wire_orange,
                            R.drawable.mic_wire_stand_orange,
                            R.drawable.phone_wire_orange,
                            R.drawable.phone_orange,
                            R.drawable.time_orange,
                            R.drawable.audio_orange,
                            R.drawable.mobile_msg_orange,
                            R.drawable.mobile_speaker_orange,
                            R.drawable.phone_speaker_orange);
                    break;
                // The fallback still supplies every icon, so even an unlisted skin id sets all
                // eighteen in one save.
                default:
                    saveSkinIconIds(
                            skinId,
                            R.drawable.progress_bar_vertical_background_gray,
                            R.drawable.progress_bar_horizontal_background_gray,
                            R.drawable.volume_gray,
                            R.drawable.bg_acoustics_gray,
                            R.drawable.equalizer_gray,
                            R.drawable.wave_gray,
                            R.drawable.bg_tuner_gray,
                            R.drawable.phone_gray,
                            R.drawable.video_gray,
                            R.drawable.mic_wire_gray,
                            R.drawable.mic_wire_stand_gray,
                            R.drawable.phone_wire_gray,
                            R.drawable.phone_gray,
                            R.drawable.time_gray,
                            R.drawable.audio_gray,
                            R.drawable.mobile_msg_gray,
                            R.drawable.mobile_speaker_gray,
                            R.drawable.phone_speaker_gray);
                    break;
            }

        }

        // Writes the skin id and all eighteen icon ids into a fresh MySkins and commits once at
        // the end. Every argument is an int passed by position, so swapping two in a call still
        // compiles. Setter names differ from drawable names in places: wave goes to setRate, video
        // to setCam, mic_wire to setVoiceIn, mic_wire_stand to setMic, phone_wire to setCall, time
        // to setAlarm, audio to setMusic, mobile_msg to setNotifi, mobile_speaker to setRing and
        // phone_speaker to setVoiceOut.
        private void saveSkinIconIds(int drawableMicId,
                                     int drawableSeekVertical,
                                     int drawableSeekHorizontal, int drawableGain,
                                     int drawableAcoustics, int drawableEqualizer,
                                     int drawableRate, int drawableTuner, int drawableDefault,
                                     int drawableVideo, int drawableVoiceIn, int drawableMic,
                                     int drawableCall, int drawableSystem, int drawableAlarm,
                                     int drawableMusic, int drawableNotifi, int drawableRing,
                                     int drawableVoiceOut) {
            MySkins skins = new MySkins(SkinActivity.this);
            skins.setSkinId(drawableMicId);
            skins.setSeekVertical(drawableSeekVertical);
            skins.setSeekHorizontal(drawableSeekHorizontal);
            skins.setGain(drawableGain);
            skins.setAcoustics(drawableAcoustics);
            skins.setEqualizer(drawableEqualizer);
            skins.setRate(drawableRate);
            skins.setTuner(drawableTuner);
            skins.setDefault(drawableDefault);
            skins.setCam(drawableVideo);
            skins.setVoiceIn(drawableVoiceIn);
            skins.setMic(drawableMic);
            skins.setCall(drawableCall);
            skins.setSystem(drawableSystem);
            skins.setAlarm(drawableAlarm);
            skins.setMusic(drawableMusic);
            skins.setNotifi(drawableNotifi);
            skins.setRing(drawableRing);
            skins.setVoiceOut(drawableVoiceOut);
            // commit() comes after all setters, so one call covers the whole palette.
            skins.commit();
        }

    };


    /**
     * Shows the Facebook interstitial only when it exists and has finished loading. Otherwise
     * nothing happens, and no load starts here; reloading is left to onCreate and the dismissal
     * callback.
     */
    public void showFBInterstitial() {
        if (interstitialAd != null) {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }

    }

    /**
     * Grid adapter over the skin_mics array; each cell is an ImageView of one skin image, and the
     * item id is the drawable id itself.
     */
    private static class SkinAdapter extends BaseAdapter {

        /**
         * Drawable ids copied from skin_mics once, at construction; the array length is the grid
         * size.
         */
        final int[] resourceIds;
        /**
         * Used to create cells and to read skin_drawables on demand.
         */
        final Context context;

        public SkinAdapter( Context current ) {
            context = current;
            // Copy array out of XML
            Resources res = current.getResources();
            // The TypedArray is copied into a plain int array and then recycled, as the platform
            // requires, so later lookups need no resources.
            TypedArray array = res.obtainTypedArray(R.array.skin_mics);
            int length = array.length();
            resourceIds = new int[length];
            // An entry that is not a resource is stored as 0, and setImageResource(0) then shows
            // no image in that cell.
            for (int i = 0; i < length; i++)
                resourceIds[i] = array.getResourceId(i, 0);
            array.recycle();
        }

        public int getCount() {
            return resourceIds.length;
        }

        /**
         * Returns the id boxed as an Integer.
         */
        public Object getItem( int position ) {
            return resourceIds[position];
        }

        /**
         * The drawable id doubles as the item id, widened to long; this is the id handed to
         * onItemClick.
         */
        public long getItemId( int position ) {
            return resourceIds[position];
        }

        /**
         * Reads skin_drawables afresh on each call rather than caching it, and recycles the array
         * before returning. The position is a grid position, so skin_drawables must match
         * skin_mics entry by entry; an entry that is not a resource yields 0.
         */
        public int getXmlResourceId( int position ) {
            Resources res = context.getResources();
            TypedArray array = res.obtainTypedArray(R.array.skin_drawables);
            int resourceId = array.getResourceId(position, 0);
            array.recycle();
            return resourceId;
        }

        /**
         * Same value as getItemId but as an int; used by getView and the widget listener.
         */
        public int getResourceId( int position ) {
            return resourceIds[position];
        }

        /**
         * Reuses convertView when the grid offers one, otherwise creates a new ImageView. Image,
         * scale type and layout params are reset every time, so a recycled cell never keeps the
         * previous skin.
         */
        public View getView( int position, View convertView, ViewGroup parent ) {
            ImageView iv;
            if (convertView == null) {
                iv = new ImageView(context);
            }
            else {
                iv = (ImageView)convertView;
            }

            iv.setImageResource(getResourceId(position));
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The cell goes straight into the GridView, so it takes GridView.LayoutParams;
            // MATCH_PARENT fills the column.
            iv.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return iv;
        }
    }
}
