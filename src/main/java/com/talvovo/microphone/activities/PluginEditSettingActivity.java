package com.talvovo.microphone.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talvovo.microphone.bundle.BundleScrubber;
import com.talvovo.microphone.bundle.PluginBundleManager;

import brarinex.livemicrophone.R;

import java.util.NoSuchElementException;

/**
 * Lets the user check one microphone state from mic_states_fire. The checked row index is stored
 * in the plugin bundle, and that row's text becomes the blurb.
 */
public final class PluginEditSettingActivity extends PluginAbstractActivity {

    /**
     * Lists the microphone states.
     */
    private ListView mList = null; // Set in onCreate()

    @SuppressWarnings("nls")
    static String generateBlurb(final Context context, final int level) {
        // level is a row index into mic_states_fire, the same array the list shows. For example,
        // level 0 yields the first row's label.
        return getResourceStringForPositionInArray(context, R.array.mic_states_fire, level);
    }

    /**
     * Searches through a typed array resource for a specific resource ID and
     * returns the position of that ID.
     *
     * @param context    Application context for retrieving the Resources
     * @param resourceId Resource ID for the array
     * @param id         The identifier for the value to find in the array
     * @return The position in the array matching the given id
     */
    static int getPositionForIdInArray(final Context context, final int resourceId, final int id) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null"); //$NON-NLS-1$
        }

        TypedArray array = null;
        try {
            array = context.getResources().obtainTypedArray(resourceId);

            // Returns the first matching row. An ID absent from the array throws
            // NoSuchElementException.
            for (int i = 0; i < array.length(); i++) {
                final int result = array.getResourceId(i, 0);

                if (id == result) {
                    return i;
                }
            }

            // The array is recycled and cleared before the throw so the finally block does not
            // recycle it a second time.
            if (null != array) {
                array.recycle();

                array = null;
            }

            // Id not found
            throw new NoSuchElementException();
        } finally {
            if (null != array) {
                array.recycle();
            }
        }
    }

    /**
     * Returns the resource id for a given row in the array.
     *
     * @param context  Application context for retrieving the Resources
     * @param position The row number of the desired entry
     * @return The resource ID at the given index in the array
     * @see android.content.res.TypedArray#getResourceId(int, int)
     */
    static int getResourceIdForPositionInArray(final Context context, final int resourceId, final int position) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null"); //$NON-NLS-1$
        }

        TypedArray array = null;
        try {
            array = context.getResources().obtainTypedArray(resourceId);

            final int value = array.getResourceId(position, 0);
            // 0 is the default passed above, so a row without a resource reference is reported as
            // out of bounds.
            if (value == 0) {
                throw new IndexOutOfBoundsException();
            }

            return value;
        } finally {
            if (null != array) {
                array.recycle();
            }
        }
    }

    /**
     * Returns the text for a given row in the array.
     *
     * @param context  Application context for retrieving the Resources
     * @param position The row number of the desired entry
     * @return The text of the entry in the array
     */
    static String getResourceStringForPositionInArray(final Context context, final int resourceId, final int position) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null"); //$NON-NLS-1$
        }

        TypedArray array = null;
        try {
            array = context.getResources().obtainTypedArray(resourceId);
            return array.getString(position);
        } finally {
            if (null != array) {
                array.recycle();
            }
        }
    }

    @Override
    public void finish() {
        // A result is set only when not cancelled and a row is checked; otherwise no result is set
        // here. This runs before super.finish() so setResult still reaches the caller.
        if (!isCanceled() && ListView.INVALID_POSITION != mList.getCheckedItemPosition()) {
            final int position = mList.getCheckedItemPosition();

            final Intent resultIntent = new Intent();

            // The bundle and the blurb are both built from the checked index, so they describe the
            // same state.
            resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE",
                    PluginBundleManager.generateBundle(getApplicationContext(), position));
            resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB",
                    PluginEditSettingActivity.generateBlurb(getApplicationContext(),
                            mList.getCheckedItemPosition()));
            setResult(Activity.RESULT_OK, resultIntent);
        }

        super.finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BundleScrubber.scrub(getIntent(), true);

        final Bundle localeBundle = getIntent().getBundleExtra(
                "com.twofortyfouram.locale.intent.extra.BUNDLE");
        BundleScrubber.scrub(localeBundle);

        setContentView(R.layout.plugin_locale);

        mList = findViewById(android.R.id.list);
        mList.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice, android.R.id.text1,
                getResources().getStringArray(R.array.mic_states_fire)));

        // The incoming bundle is applied only on first creation. Its stored state is used directly
        // as a row index and must lie within mic_states_fire.
        if (null == savedInstanceState) {
            // The bundle may be null or fail validation, so it is checked before the state is
            // read.
            if (PluginBundleManager.isBundleValid(localeBundle)) {
                final int level = localeBundle.getInt(
                        PluginBundleManager.BUNDLE_EXTRA_STATE);

                mList.setItemChecked(level, true);
            }
        }
    }
}
