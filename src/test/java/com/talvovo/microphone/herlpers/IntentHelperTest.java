/*
 * Exercises IntentHelper's static launchers against a Robolectric activity, reading what they
 * started from the ShadowActivity queue. launchShare wraps a text/plain ACTION_SEND in a chooser.
 * launchUri sends ACTION_VIEW on the page. launchWeb sends ACTION_VIEW typed text/html with
 * FLAG_ACTIVITY_CLEAR_TOP. The test shows each answering false when nothing is started, and true
 * once the package manager has an activity for its intent.
 */
package com.talvovo.microphone.herlpers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** IntentHelper's launchers. */
@RunWith(RobolectricTestRunner.class)
public class IntentHelperTest {

    @Test
    public void launchersStartTheirIntentsOrAnswerFalse() {
        Activity screen = Robolectric.buildActivity(Activity.class).get();
        ShadowActivity shadow = shadowOf(screen);
        // A blank body is left out: the send intent carries the subject but no EXTRA_TEXT.
        assertTrue(IntentHelper.launchShare(screen, "Share", "Live Microphone", " "));
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Live Microphone", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(send.hasExtra(Intent.EXTRA_TEXT));
        // A null subject makes launchShare answer false.
        assertFalse(IntentHelper.launchShare(screen, "Share", null, "body"));

        Uri page = Uri.parse("https://example.org/");
        // Nothing resolves the web intent yet, so launchWeb answers false.
        assertFalse(IntentHelper.launchWeb(screen, page));
        // With checkActivities(true) the shadow throws from startActivity for an intent no
        // activity resolves. launchUri then answers false and nothing is queued.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(IntentHelper.launchUri(screen, page));
        assertNull(shadow.getNextStartedActivity());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        // Both intents must resolve to the same browser, because launchUri asks for an untyped
        // VIEW of the page and launchWeb asks for one typed text/html.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(page, "text/html"), browser);
        assertTrue(IntentHelper.launchUri(screen, page));
        assertEquals(page, shadow.getNextStartedActivity().getData());
        assertTrue(IntentHelper.launchWeb(screen, page));
        Intent web = shadow.getNextStartedActivity();
        assertEquals("text/html", web.getType());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, web.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
