package com.talvovo.microphone.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talvovo.microphone.My;
import com.talvovo.microphone.bundle.BundleScrubber;

import brarinex.livemicrophone.R;

/**
 * This {@code Activity} is used to show dialogs for the application. Notice
 * that each dialog requires a <code>Bundle</code> with additional actions. See
 * the keys below for details.
 * <p/>
 * If a dialog is created, a button is only shown if its title is specified,
 * and it only has a listener associated with it if its response flag is set.
 * For example, if {@code PARAM_DIALOG_BUTTON_OK_TITLE} is specified but
 * {@code PARAM_DIALOG_BUTTON_CANCEL_TITLE} is not, then only the Ok button will
 * be visibly shown.
 * <p/>
 * If a button with a listener is clicked, the activity will call
 * {@code setResult()} with the appropriate result code constant. The caller may
 * optionally use this indicate the result.
 */
public class DialogActivity extends Activity {
    /**
     * {@code int}. Optional. Type of dialog this {@code Activity} is generating.
     * If not specified, it is treated as an invalid request.
     */
    public static final String PARAM_DIALOG_ID = My.KEYS.ACTION_PARAM + "APP_DIALOG_ID";

    /**
     * {@code boolean}. Indicates if the dialog may be cancelled. If
     * the {@link #PARAM_DIALOG_ID} is invalid, this is ignored.
     */
    public static final String PARAM_DIALOG_CANCELLABLE = My.KEYS.ACTION_PARAM + "APP_DIALOG_CANCELLABLE";

    /**
     * {@code boolean}. Indicates if the dialog may be cancelled by
     * pressing outside the bounds of the dialog. If the {@link #PARAM_DIALOG_ID}
     * is invalid, this is ignored.
     */
    public static final String PARAM_DIALOG_CANCELLABLE_OUTSIDE = My.KEYS.ACTION_PARAM + "APP_DIALOG_CANCELLABLE_O";

    /**
     * {@code String}. Message of the dialog. If the
     * {@link #PARAM_DIALOG_ID} is invalid, this is ignored.
     */
    public static final String PARAM_DIALOG_MESSAGE = My.KEYS.ACTION_PARAM + "APP_DIALOG_MESSAGE";

    /**
     * Base prefix of the button keys:
     * {@link #PARAM_DIALOG_BUTTON_OK_TITLE},
     * {@link #PARAM_DIALOG_BUTTON_OK_RESPONSE},
     * {@link #PARAM_DIALOG_BUTTON_CANCEL_TITLE},
     * {@link #PARAM_DIALOG_BUTTON_CANCEL_RESPONSE},
     * {@link #PARAM_DIALOG_BUTTON_DONE_TITLE},
     * {@link #PARAM_DIALOG_BUTTON_DONE_RESPONSE}.
     */
    public static final String PARAM_DIALOG_BUTTON = My.KEYS.ACTION_PARAM + "APP_DIALOG_BTN";

    /**
     * OK button.
     */
    private static final String PARAM_DIALOG_BUTTON_ok = PARAM_DIALOG_BUTTON + "_OK";
    /**
     * CANCEL button.
     */
    private static final String PARAM_DIALOG_BUTTON_cancel = PARAM_DIALOG_BUTTON + "_CNSL";
    /**
     * DONE button.
     */
    private static final String PARAM_DIALOG_BUTTON_done = PARAM_DIALOG_BUTTON + "_DONE";

    /**
     * {@code boolean}. Indicates if the specific button click should
     * be handled. If {@code false}, the button gets no click listener.
     */
    public static final String PARAM_DIALOG_BUTTON_OK_RESPONSE = PARAM_DIALOG_BUTTON_ok + "_RSP";

    /**
     * {@code boolean}. Indicates if the specific button click should
     * be handled. If {@code false}, the button gets no click listener.
     */
    public static final String PARAM_DIALOG_BUTTON_CANCEL_RESPONSE = PARAM_DIALOG_BUTTON_cancel + "_RSP";

    /**
     * {@code boolean}. Indicates if the specific button click should
     * be handled. If {@code false}, the button gets no click listener.
     */
    public static final String PARAM_DIALOG_BUTTON_DONE_RESPONSE = PARAM_DIALOG_BUTTON_done + "_RSP";

    /**
     * {@code String}. Positive button title. If absent, the button is hidden.
     */
    public static final String PARAM_DIALOG_BUTTON_OK_TITLE = PARAM_DIALOG_BUTTON_ok + "_TIT";

    /**
     * {@code String}. Negative button title. If absent, the button is hidden.
     */
    public static final String PARAM_DIALOG_BUTTON_CANCEL_TITLE = PARAM_DIALOG_BUTTON_cancel + "_TIT";

    /**
     * {@code String}. Done button title. If absent, the button is hidden.
     */
    public static final String PARAM_DIALOG_BUTTON_DONE_TITLE = PARAM_DIALOG_BUTTON_done + "_TIT";

    /**
     * Invalid dialog identifier.
     */
    public static final int DIALOG_INVALID = 0;

    /**
     * Alert Dialog
     */
    public static final int DIALOG_ALERT = 1;

    /**
     * result code: button cancel
     */
    public static final int DIALOG_RESULT_BUTTON_CANCEL = Activity.RESULT_CANCELED;
    /**
     * result code: button ok
     */
    public static final int DIALOG_RESULT_BUTTON_OK = Activity.RESULT_FIRST_USER;
    /**
     * result code: button done
     */
    public static final int DIALOG_RESULT_BUTTON_DONE = Activity.RESULT_FIRST_USER + 1;

    /**
     * Listener for the Alert Dialog's cancel button click.
     */
    DialogInterface.OnClickListener alertDialog_onCancelClick = new DialogInterface.OnClickListener() {
        // Sets the cancel code, equal to Activity.RESULT_CANCELED (0), before finishing. setResult
        // must come before finish() or the caller never sees it.
        @Override
        public void onClick(final DialogInterface dialog, final int id) {
            setResult(DIALOG_RESULT_BUTTON_CANCEL, new Intent());

            finish();
        }
    };

    /**
     * Listener for the Alert Dialog's done button click.
     */
    DialogInterface.OnClickListener alertDialog_onDoneClick = new DialogInterface.OnClickListener() {
        // Sets result code RESULT_FIRST_USER + 1, which is 2, then closes the activity.
        @Override
        public void onClick(final DialogInterface dialog, final int id) {
            setResult(DIALOG_RESULT_BUTTON_DONE, new Intent());

            finish();
        }
    };

    /**
     * Listener for the Alert Dialog's OK button click.
     */
    DialogInterface.OnClickListener alertDialog_onOkClick = new DialogInterface.OnClickListener() {
        // Sets result code 1. This equals Activity.RESULT_FIRST_USER and differs from
        // Activity.RESULT_OK (-1), so callers must compare against DIALOG_RESULT_BUTTON_OK, not
        // RESULT_OK.
        @Override
        public void onClick(final DialogInterface dialog, final int id) {
            setResult(DIALOG_RESULT_BUTTON_OK, new Intent());

            finish();
        }
    };

    /**
     * Helper method to set a button's properties for an {@link AlertDialog}.
     *
     * @param alertDialog    dialog
     * @param args           arguments
     * @param whichButton    which button to set
     * @param titleKey       a {@code #PARAM_DIALOG_BUTTON_XXX_TITLE} identifier
     * @param responseKey    a {@code #PARAM_DIALOG_BUTTON_XXX_RESPONSE}
     *                       identifier
     * @param onClickListener onclick handler
     */
    private void setButton(final AlertDialog alertDialog, final Bundle args, final int whichButton, final String titleKey, final String responseKey, final DialogInterface.OnClickListener onClickListener) {
        // A missing title reads as null, which hides the button.
        final String title = args.getString(titleKey);

        if (null != title) {
            // If the response flag is absent, getBoolean returns false and the button gets no
            // listener. A click then only dismisses the dialog and sets no result code.
            alertDialog.setButton(whichButton, title, (args.getBoolean(responseKey)) ? onClickListener : null);
        } else {
            // getButton returns null before the dialog lays out its buttons. Hiding is then
            // skipped, and a slot without a title is laid out hidden.
            final Button button = alertDialog.getButton(whichButton);

            if (null != button) {
                button.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // The dialog is shown only if both scrub calls return true and the extras hold a nonzero
        // dialog ID. Every other path falls through to finish().
        if (BundleScrubber.scrub(intent, true)) {
            final Bundle intentBundle = intent.getExtras();
            if (BundleScrubber.scrub(intentBundle)) {
                // An absent ID reads as DIALOG_INVALID (0) and is treated as an invalid request.
                final int dialogId = intentBundle.getInt(PARAM_DIALOG_ID, DIALOG_INVALID);
                if (DIALOG_INVALID != dialogId) {
                    showDialog(dialogId, intentBundle);

                    // Returning skips the finish() call below.
                    return;
                }
            }
        }

        finish();
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ALERT: {
                // The icon, title, message and buttons are fixed here, before the dialog lays out
                // its views. The cancel flags are applied from the bundle in onPrepareDialog,
                // which runs on every showDialog call.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle(R.string.app_name);
                builder.setMessage(args.getString(PARAM_DIALOG_MESSAGE));

                final AlertDialog alertDialog = builder.create();

                // OK maps to the positive slot, Cancel to negative and Done to neutral. Each
                // button's result code comes from the listener passed with it.
                setButton(alertDialog, args, AlertDialog.BUTTON_POSITIVE, PARAM_DIALOG_BUTTON_OK_TITLE, PARAM_DIALOG_BUTTON_OK_RESPONSE, alertDialog_onOkClick);

                setButton(alertDialog, args, AlertDialog.BUTTON_NEGATIVE, PARAM_DIALOG_BUTTON_CANCEL_TITLE, PARAM_DIALOG_BUTTON_CANCEL_RESPONSE, alertDialog_onCancelClick);

                setButton(alertDialog, args, AlertDialog.BUTTON_NEUTRAL, PARAM_DIALOG_BUTTON_DONE_TITLE, PARAM_DIALOG_BUTTON_DONE_RESPONSE, alertDialog_onDoneClick);

                dialog = alertDialog;
                break;
            }

            // An unknown ID ends the activity and falls back to the superclass behaviour for the
            // dialog.
            default: {
                finish();
                dialog = super.onCreateDialog(id, args);
            }
        }

        return dialog;
    }

    @Override
    @Deprecated
    protected void onPrepareDialog(final int id, final Dialog dialog, final Bundle args) {
        switch (id) {
            case DIALOG_ALERT: {
                final AlertDialog alertDialog = (AlertDialog) dialog;

                if (null != alertDialog) {
                    // Absent boolean keys read as false. A bundle without the cancel keys
                    // therefore gives a dialog that neither the back key nor an outside touch can
                    // dismiss.
                    alertDialog.setCancelable(args.getBoolean(PARAM_DIALOG_CANCELLABLE));

                    alertDialog.setCanceledOnTouchOutside(args.getBoolean(PARAM_DIALOG_CANCELLABLE_OUTSIDE));
                }
                break;
            }

            default:
                finish();
        }
    }
}
