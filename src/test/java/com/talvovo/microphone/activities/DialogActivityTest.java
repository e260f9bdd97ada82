/*
 * Opens DialogActivity with dialog extras and checks the AlertDialog it shows and the result it
 * sets on each button. ShadowManagedDialogs sends showDialog through Android's own managed-dialog
 * code, so the activity's onCreateDialog(int, Bundle) builds the dialog. alert builds the extras
 * for an alert whose Done button carries a response and whose OK button does not.
 */
package com.talvovo.microphone.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** The dialog screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DialogActivityTest.ShadowManagedDialogs.class)
public class DialogActivityTest {

    /** Robolectric's showDialog skips onCreateDialog(int, Bundle); this one runs Android's own. */
    @Implements(Activity.class)
    public static class ShadowManagedDialogs extends ShadowActivity {
        @RealObject
        private Activity real;

        @Implementation
        @Override
        protected boolean showDialog(int id, Bundle args) {
            // The reflector call runs Activity's real showDialog and bypasses this shadow, so it
            // does not call back into itself.
            return reflector(ManagedDialogs.class, real).showDialog(id, args);
        }
    }

    @ForType(Activity.class)
    interface ManagedDialogs {
        @Direct
        boolean showDialog(int id, Bundle args);
    }

    private static Intent alert() {
        // Only the Done button gets a response extra, so OK should close the dialog without
        // setting a result, and no cancel title is given.
        return new Intent().putExtra(DialogActivity.PARAM_DIALOG_ID, DialogActivity.DIALOG_ALERT)
                .putExtra(DialogActivity.PARAM_DIALOG_MESSAGE, "Plug in a headset")
                .putExtra(DialogActivity.PARAM_DIALOG_BUTTON_OK_TITLE, "OK")
                .putExtra(DialogActivity.PARAM_DIALOG_BUTTON_DONE_TITLE, "Done")
                .putExtra(DialogActivity.PARAM_DIALOG_BUTTON_DONE_RESPONSE, true);
    }

    @Test
    public void alertFromTheExtrasReturnsTheClickedButtonsResult() {
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, alert()).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.isShown());
        assertEquals("Plug in a headset", message.getText().toString());
        assertFalse(activity.isFinishing());

        Button done = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(done.isShown());
        assertEquals("Done", done.getText().toString());
        done.performClick();
        // The click's work is posted to the main looper, so it must be idled before the result and
        // finishing state can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DialogActivity.DIALOG_RESULT_BUTTON_DONE, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noDialogIdFinishesAndAButtonWithoutResponseSetsNoResult() {
        // An intent without a dialog id makes the activity finish as soon as it is set up.
        assertTrue(Robolectric.buildActivity(DialogActivity.class, new Intent().putExtra("x", 1)).setup().get().isFinishing());

        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, alert()).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is hidden because the extras give it no title.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(ok.isShown());
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // With no response extra, the result keeps Activity's default, RESULT_CANCELED, and the
        // activity stays open.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        assertFalse(activity.isFinishing());
    }
}
