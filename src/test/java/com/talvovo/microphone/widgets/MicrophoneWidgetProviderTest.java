/*
 * Places two instances of the home-screen widget and checks that the provider's meta-data names
 * SkinActivity as its configure screen. It configures one instance through SkinActivity, then taps
 * it twice to turn the microphone on and off. A bound MicrophoneService with a wired headset
 * reported is needed. The service start each tap causes is run by hand, and afterwards the
 * microphone is stopped and its audio threads are awaited.
 */
package com.talvovo.microphone.widgets;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.talvovo.microphone.Host;
import com.talvovo.microphone.activities.SkinActivity;
import com.talvovo.microphone.services.MicrophoneService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import brarinex.livemicrophone.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Placing, skinning and tapping the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class MicrophoneWidgetProviderTest {
    /**
     * Android namespace under which the provider XML's configure attribute is read.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private ServiceController<MicrophoneService> service;

    @After
    public void stopMicrophone() throws Exception {
        service.get().stopMicrophone(false);
        Host.audioThreads(0);
    }

    @Test
    public void placedWidgetShowsItsSkinAndTogglesTheMicrophone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        service = Host.bindMicrophoneService();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(MicrophoneWidgetProvider.class, R.layout.widget_microphone);
        // This second widget is never configured, so it keeps the mic_white background.
        int unskinned = widgets.createWidget(MicrophoneWidgetProvider.class, R.layout.widget_microphone);
        XmlResourceParser info = app.getPackageManager().getReceiverInfo(new ComponentName(app,
                MicrophoneWidgetProvider.class), PackageManager.GET_META_DATA)
                .loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Skips to the first start tag, the provider's root element, whose attributes are read.
        while (info.next() != XmlResourceParser.START_TAG) {
        }
        assertEquals(SkinActivity.class.getName(), info.getAttributeValue(ANDROID, "configure"));

        // Opened as a launcher would for configuration, with the widget id; grid item 4 is the
        // bg_mic_denim skin.
        SkinActivity skins = Robolectric.buildActivity(SkinActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        ((GridView) skins.findViewById(android.R.id.list)).performItemClick(null, 4, 0);
        // Idling lets the skin choice reach the widget views before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(skins).getResultCode());
        // The result must echo the widget id, as a configure screen's OK result does.
        assertEquals(id, shadowOf(skins).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals(R.drawable.bg_mic_denim, shadowOf(widgets.getViewFor(id).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.mic_white, shadowOf(widgets.getViewFor(unskinned).getBackground()).getCreatedFromResId());

        for (boolean on : new boolean[] {true, false}) {
            widgets.getViewFor(id).performClick();
            // Each tap starts the service, and its command is run by hand with start id 1.
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(on, MicrophoneService.onAir());
            // When turned off, the audio threads must also reach zero.
            assertTrue(on || Host.audioThreads(0));
            // The image shows mic_off while on air and mic_on when off.
            assertEquals(on ? R.drawable.mic_off : R.drawable.mic_on,
                    shadowOf(((ImageView) widgets.getViewFor(id)).getDrawable()).getCreatedFromResId());
        }
    }
}
