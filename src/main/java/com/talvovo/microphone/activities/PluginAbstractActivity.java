package com.talvovo.microphone.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the Locale plug-in edit activities. Leaving with back keeps the edit: the subclass's
 * finish() puts the bundle and blurb in the result. The cancel item in the options menu marks the
 * edit cancelled and finishes, so the subclass sets no result.
 */
public abstract class PluginAbstractActivity extends AppCompatActivity {

    private static final int MENU_CANCEL = Menu.FIRST;

    private boolean mIsCancelled = false;

    /**
     * @return true once the user chose cancel.
     */
    protected boolean isCanceled() {
        return mIsCancelled;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, MENU_CANCEL, Menu.NONE, android.R.string.cancel);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (MENU_CANCEL == item.getItemId()) {
            mIsCancelled = true;
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
