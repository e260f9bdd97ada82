/*
 * Opens the credits list through DynamicListActivity.show and checks its rows and what a click on
 * each opens. A browser activity is registered for the first row's URL, so a view intent for it
 * resolves, and the started intents are read from the application's queue.
 */
package com.talvovo.microphone.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The credits list. */
@RunWith(RobolectricTestRunner.class)
public class DynamicListActivityTest {

    @Test
    public void creditRowsShowAndARowWithAUrlOpensIt() {
        Application app = RuntimeEnvironment.getApplication();
        Uri url = Uri.parse("https://source.android.com/");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        // Registers an activity that handles a view intent for this URL with type text/html, so
        // the package manager finds one for the link row.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(url, "text/html"), browser);

        // show is called on a plain activity, and the intent it starts is taken off the queue to
        // build the credits screen.
        DynamicListActivity.show(Robolectric.buildActivity(Activity.class).get(), DynamicListActivity.ACTIVITY_CREDITS);
        DynamicListActivity credits = Robolectric.buildActivity(DynamicListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The list fills in through posted work, so the main looper runs before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = credits.getListView();
        assertEquals(2, list.getChildCount());
        assertEquals("Android Open Source Project", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("To everyone who sent feedback", ((TextView) list.getChildAt(1).findViewById(android.R.id.text2)).getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 1);
        // The second row has no URL, so a click on it starts nothing; the credits intent was
        // already taken off the queue, so this reads null.
        assertNull(shadowOf(app).getNextStartedActivity());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // A click on the first row opens its URL with ACTION_VIEW.
        assertEquals(url, opened.getData());
    }
}
