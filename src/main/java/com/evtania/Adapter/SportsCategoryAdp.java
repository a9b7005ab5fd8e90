/*
 * Binds a list of Sports to rows that show the sport name and a favourite star. A row tap stores
 * the sport's name and the same-position entry of Constant.cons_allSportsList in Constant. On the
 * "getComeptitionList" screen it also starts an HTTPPostHandler built with the hosting fragment
 * and the sport id. A star tap flips the item's selected flag, swaps the icon, and adds or deletes
 * a matching Event through SportsDatabaseHelper, so the star state lives in the list items.
 */
package com.evtania.Adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtania.Model.Event;
import com.evtania.Model.Sports;
import com.evtania.R;
import com.evtania.Util.Constant;
import com.evtania.helper.SportsDatabaseHelper;

import java.util.List;

public class SportsCategoryAdp extends RecyclerView.Adapter<SportsCategoryAdp.AllSportsViewHolder>{
    private List<Sports> allSportsList;
     Fragment ratesFragment;
    String urlString="https://api.betfair.com/exchange/betting/json-rpc/v1";
    /**
     * Set by the caller; only "getComeptitionList" makes a row tap start a request.
     */
    String screen;
    SportsDatabaseHelper sportsDatabaseHelper;


    public SportsCategoryAdp(Fragment activity, List<Sports> allSportsList, String screenName) {

        this.allSportsList = allSportsList;
        ratesFragment = activity;
        this.screen= screenName;
        sportsDatabaseHelper= new SportsDatabaseHelper(activity.getActivity());


    }

    @Override
    public AllSportsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_all_sports, parent, false);
        AllSportsViewHolder allSportsViewHolder = new AllSportsViewHolder(view);

        return allSportsViewHolder;
    }

    @Override
    public void onBindViewHolder(AllSportsViewHolder viewHolder, final int position) {
        Sports allSportsListdata = allSportsList.get(position);
        viewHolder.tvSportName.setText(allSportsListdata.getName());



        // The icon is chosen from the item's selected flag on every bind, so a recycled holder
        // does not keep another item's star.
        if (allSportsList.get(position).isSelected()) {
            viewHolder.fav_img.setImageResource(R.mipmap.img_star);
            allSportsList.get(position).setSelected(true);

        } else {
            viewHolder.fav_img.setImageResource(R.mipmap.img_star_unselected);
            allSportsList.get(position).setSelected(false);

        }

        viewHolder.sports_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // position is captured when the row is bound, so the list must not change order or
               // size without the adapter being notified.
               String EventId= String.valueOf(allSportsList.get(position).getId());


                Constant.selected_name = allSportsList.get(position).getName();
                // Indexes a second list with the same position, which assumes
                // Constant.cons_allSportsList is in the same order as allSportsList and at least
                // as long.
                Constant.sportsParentid1= Constant.cons_allSportsList.get(position);

                if (screen.equals("getComeptitionList"))
                {
                    // A new handler is created for each tap, with the sport id passed as both id
                    // arguments and the endpoint as the execute argument.
                    HTTPPostHandler httpAsyncTask = new HTTPPostHandler(ratesFragment,"getComeptitionList",EventId,EventId);
                    httpAsyncTask.execute(urlString);

                }

            }
        });
        viewHolder.fav_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tapped view is updated directly, without notifyItemChanged. The database
                // change follows the same flip, using an Event built from the sport name and its
                // id as text.
                if (allSportsList.get(position).isSelected()) {
                    ((ImageView) v).setImageResource(R.mipmap.img_star_unselected);
                    allSportsList.get(position).setSelected(false);
                    sportsDatabaseHelper.deleteEvent(new Event(allSportsList
                            .get(position).getName(), allSportsList.get(position).getId()+""));


                } else {
                    ((ImageView) v).setImageResource(R.mipmap.img_star);
                    allSportsList.get(position).setSelected(true);
                    sportsDatabaseHelper.addEvent(new Event(allSportsList
                            .get(position).getName(), allSportsList.get(position).getId()+""));

                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return allSportsList.size();
    }

    public class AllSportsViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public TextView tvSportName;
        LinearLayout sports_lay;
        ImageView fav_img;



        public AllSportsViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            // Looks up the three views by id in recyclerview_all_sports; row and star taps are
            // handled by the listeners set in onBindViewHolder.
            tvSportName = (TextView) view.findViewById(R.id.recyclerview_tv_sport_name);
            sports_lay = (LinearLayout) view.findViewById(R.id.sports_lay);
            fav_img = (ImageView) view.findViewById(R.id.fav_img);

        }

        @Override
        public void onClick(View view) {

        }

    }

}
