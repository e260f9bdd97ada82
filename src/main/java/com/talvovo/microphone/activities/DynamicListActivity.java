/*
 * Shows a list of credits, each row giving a title and a description, and opens a row's web
 * address when that row is tapped. The static show method starts the activity with an ID extra,
 * and onCreate hands that ID to a list adapter that fills its rows from three string array
 * resources. Each row view carries its address as its tag, and the click handler reads it back
 * from there.
 */
package com.talvovo.microphone.activities;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvovo.microphone.My;
import com.talvovo.microphone.herlpers.AnimHelper;
import com.talvovo.microphone.herlpers.IntentHelper;

import brarinex.livemicrophone.R;

public class DynamicListActivity extends ListActivity {
    /**
     * Intent extra key of the activity ID.
     */
    public static final String ACTIVITY_ID = My.PACKAGE.NAME + ".activity.ID";

    /**
     * Credits listing.
     */
    public static final int ACTIVITY_CREDITS = 0;

    /**
     * Launches the activity.
     *
     * @param context  context
     * @param activity any valid activity ID
     */
    public static final void show(final Context context, final int activity) {
        final Intent intent = new Intent(context, DynamicListActivity.class);
        // The ID is read back in onCreate, which falls back to the credits listing when it is
        // absent.
        intent.putExtra(ACTIVITY_ID, activity);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launch without the ID extra still shows the credits, because ACTIVITY_CREDITS is the
        // default.
        setListAdapter(new DynamicListAdapter(this, getIntent().getIntExtra(ACTIVITY_ID, ACTIVITY_CREDITS)));
    }


    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        super.onListItemClick(l, v, position, id);

        // The tag is the address that getView stored for this row; a null, empty or blank address
        // is ignored, so no browser is started.
        final String tag = (String) v.getTag();
        if (null != tag && tag.trim().length() > 0) {
            IntentHelper.launchWeb(this, Uri.parse(tag));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Override the outgoing transition
        AnimHelper.overridePendingTransition(DynamicListActivity.this, R.anim.fade_out, R.anim.fade_in);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Override the incoming transition
        AnimHelper.overridePendingTransition(DynamicListActivity.this, R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * An adaptor that populates the ListView with the credits listing.
     */
    private static class DynamicListAdapter extends BaseAdapter {

        final LayoutInflater inflater;

        /**
         * These are parallel arrays indexed by row position. getCount uses titles alone, so
         * descriptions and urls need at least as many entries, or getView throws for the later
         * rows.
         */
        final String[] titles;

        final String[] descriptions;

        final String[] urls;

        public DynamicListAdapter(final Context context, final int activity) {
            super();

            inflater = LayoutInflater.from(context);

            titles = context.getResources().getStringArray(R.array.credit_titles);
            descriptions = context.getResources().getStringArray(R.array.credit_description);
            urls = context.getResources().getStringArray(R.array.credit_urls);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(final int position) {
            // Rows expose no data object; the click handler takes the address from the row view's
            // tag instead.
            return null;
        }

        @Override
        public long getItemId(final int position) {
            // The row position doubles as the ID, so the third row has ID 2.
            return position;
        }

        @SuppressLint("ResourceType")
		@Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A two-line item is inflated only when no recycled view is given. A recycled view
            // keeps its layout, and the texts and tag set below replace whatever row it held
            // before.
            if (null == convertView) {
                convertView = inflater.inflate(android.R.layout.simple_list_item_2, null);
            }

            final TextView text1 = convertView.findViewById(android.R.id.text1);
            text1.setText(titles[position]);

            final TextView text2 = convertView.findViewById(android.R.id.text2);
            text2.setText(descriptions[position]);

            // Kept for onListItemClick, which parses it into a Uri.
            convertView.setTag(urls[position]);

            return convertView;
        }

    }
}
