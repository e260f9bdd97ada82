/*
 * Shows app entries in a RecyclerView, each row with a name, an icon and a randomly generated
 * rating, and opens the entry's URL with an ACTION_VIEW intent when the row is tapped. The
 * constructor keeps the caller's list by reference. onCreateViewHolder inflates a row and wires
 * its click listener, and onBindViewHolder fills the row for its position. resetAppList refills
 * that same list in place and makes the RecyclerView rebind every row.
 */
package brarinex.livemicrophone.splash.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import brarinex.livemicrophone.R;
import brarinex.livemicrophone.splash.modal.AppList;

import java.util.ArrayList;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    /**
     * The constructor replaces this with the caller's list, so the empty list is only a default.
     */
    ArrayList<AppList> appLists = new ArrayList<>();
    LayoutInflater layoutInflater;
    Context context;
    /**
     * Holds only the most recently inflated row, because each onCreateViewHolder call overwrites
     * it.
     */
    View view;

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView appNameText;
        TextView rateText;

        ImageView iconImage;

        RelativeLayout mainLayout;

        public ViewHolder(View view) {
            super(view);

            rateText=view.findViewById(R.id.textrate);
            appNameText=view.findViewById(R.id.txt_explore_app_name);
            appNameText.setSelected(true);
            iconImage=view.findViewById(R.id.img_explore_app_icon);
            mainLayout=view.findViewById(R.id.rl_explore_app_single_main);

            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // The position and the list are read when the click happens, not at bind
                        // time, so a click after resetAppList opens the URL from the current
                        // contents.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLists.get(getAdapterPosition()).getAppUrl())));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context,
                                "You don't have Google Play installed",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    public AppListAdapter(Context context, ArrayList<AppList> appLists) {
        this.context = context;
        this.appLists = appLists;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is only reused for
        // the same position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return appLists.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.appNameText.setText(appLists.get(position).getAppName());

        // random displayed rating between 4.3 and 5.09, shown with one decimal
        double rate=(5.09F - 4.3F) * Math.random() + 4.3F;

        // Math.random is in [0, 1), so rate falls in [4.3, 5.09); for example, 0.5 gives about
        // 4.695.
        String s=rate+"";
            // Taking three characters truncates rather than rounds, so 4.695 becomes "4.6" and
            // 5.08 becomes "5.0"; the value is always at least 4.3, so the string is never shorter
            // than three characters.
            s = s.substring(0, 3);
        holder.rateText.setText(s);

        // Glide shows the launcher icon in place of the real icon until the image loads.
        Glide.with(context).load(appLists.get(position).getAppImage())
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.iconImage);



    }

    @Override
    public AppListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = layoutInflater.inflate(R.layout.ad_list_item_splash, parent, false);
        return new ViewHolder(view);
    }

    public void resetAppList(ArrayList<AppList> appLists) {
        // Clearing and refilling in place also changes the list the caller passed to the
        // constructor, because both refer to the same object.
        this.appLists.clear();
        this.appLists.addAll(appLists);

        notifyDataSetChanged();

    }

}
