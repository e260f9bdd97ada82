/*
 * Shows app entries as tiles with a name, an icon and a coloured background that repeats every six
 * positions. Tapping the tile background or its separate get area opens the entry's URL with an
 * ACTION_VIEW intent. The constructor keeps the caller's list by reference, onCreateViewHolder
 * inflates a tile and wires both click handlers, and onBindViewHolder sets the text, the image and
 * the background for the position. Unlike the other adapters, it keeps the default view type, so
 * RecyclerView recycles tiles between positions.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import brarinex.livemicrophone.R;
import brarinex.livemicrophone.splash.modal.AppList;

import java.util.ArrayList;

public class AppListAdapterSplash1 extends RecyclerView.Adapter<AppListAdapterSplash1.AppList1ViewHolder> {

    ArrayList<AppList> appLists = new ArrayList<>();
    LayoutInflater layoutInflater;
    Context context;
    /**
     * Overwritten by each onCreateViewHolder call, so it holds only the last inflated tile.
     */
    View view;

    class AppList1ViewHolder extends RecyclerView.ViewHolder {
        TextView appNameText;

        ImageView iconImage;



        LinearLayout backgroundLayout,getApkLayout;

        public AppList1ViewHolder(View view) {
            super(view);


            appNameText = view.findViewById(R.id.txtName);

            iconImage = view.findViewById(R.id.imgLogo);

            backgroundLayout = view.findViewById(R.id.llbg);
            getApkLayout = view.findViewById(R.id.getapk);

            // Both listeners run the same code, so tapping either area opens the same entry.
            backgroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // The position is looked up when the tap happens, so a recycled tile opens
                        // the entry it currently shows.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLists.get(getAdapterPosition()).getAppUrl())));
                    } catch (ActivityNotFoundException e) {
                        // Shown when no activity can open the URL, instead of letting the
                        // exception crash the app.
                        Toast.makeText(context,
                                "You don't have Google Play installed",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
            getApkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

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

    public AppListAdapterSplash1(Context context, ArrayList<AppList> appLists) {
        this.context = context;
        this.appLists = appLists;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return appLists.size();
    }

    @Override
    public void onBindViewHolder(final AppList1ViewHolder holder, final int position) {

        holder.appNameText.setText(appLists.get(position).getAppName());


        // Glide shows the launcher icon until this position's icon has loaded.
        Glide.with(context).load(appLists.get(position).getAppImage())
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.iconImage);


        // The background is set on every bind because tiles are recycled; without this, a reused
        // tile would keep the colour of its previous position. For example, positions 1 and 7 give
        // 7 % 6 = 1 and use splashbg3, position 4 uses splashbg4, and positions 0, 6 and 12 fall
        // through to splashbg2.
        if(position%6==1)
        {
            holder.backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.splashbg3));
        }
        else if(position%6==2)
        {
            holder.backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.splashbg6));
        }
        else if(position%6==3)
        {
            holder.backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.splashbg1));
        }
        else if(position%6==4)
        {
            holder.backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.splashbg4));
        }
        else if(position%6==5)
        {
            holder.backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.splashbg5));
        }
        else {
            holder.backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.splashbg2));
        }
    }

    @Override
    public AppList1ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching to the parent, because RecyclerView adds the tile itself.
        view = layoutInflater.inflate(R.layout.ad_list_appstore_main, parent, false);
        return new AppList1ViewHolder(view);
    }

}
