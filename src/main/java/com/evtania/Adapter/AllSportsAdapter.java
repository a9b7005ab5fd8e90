/*
 * Shows each Sports item's name in a RecyclerView row and turns a tap on the row into an action
 * chosen by the screen string given at construction. On the four request screens a tap records the
 * tapped name in Constant, builds an HTTPPostHandler for the host fragment with that screen name
 * and two ids, and runs it against urlString. On "score" it calls into a ScoreFragment instead.
 * With any other screen value a tap only sets Constant.selected_name.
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

import com.evtania.Fragment.ScoreFragment;
import com.evtania.Model.Sports;
import com.evtania.R;
import com.evtania.Util.Constant;

import java.util.List;

public class AllSportsAdapter extends RecyclerView.Adapter<AllSportsAdapter.AllSportsViewHolder> {

    private List<Sports> allSportsList;
    /**
     * Host fragment handed to every HTTPPostHandler and, on the score screen, cast to
     * ScoreFragment.
     */
    Fragment ratesFragment;

    /**
     * Decides both the tap behaviour and, for "score", the star image; it is compared with equals,
     * so a null value throws on the first bind.
     */
    String screen;
    String urlString = "https://api.betfair.com/exchange/betting/json-rpc/v1";

    public AllSportsAdapter(Fragment activity, List<Sports> allSportsList, String from) {
        this.allSportsList = allSportsList;
        ratesFragment = activity;
        screen = from;
    }

    @Override
    public AllSportsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_all_sports, parent, false);
        return new AllSportsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AllSportsViewHolder holder, final int position) {

        final Sports allSports = allSportsList.get(position);
        holder.tvSportName.setText(allSports.getName());
        // The holder constructor already hides fav_img, so this only repeats it for the score
        // screen; no screen in this adapter makes the image visible.
        if (screen.equals("score")){
            holder.fav_img.setVisibility(View.GONE);
        }
        holder.sports_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String id = String.valueOf(allSportsList.get(position).getId());
                final String name = allSportsList.get(position).getName();
                // Set before any branch, so every screen, including score, leaves the tapped row's
                // name in Constant.selected_name.
                Constant.selected_name = name;
                if (screen.equals("getComeptitionList")){
                    // Competition lists pass the tapped id in both id slots, while the next two
                    // screens pass Constant.sportsParentid1 first, so that field must already hold
                    // a parent id before those screens are used.
                    HTTPPostHandler httpHandler = new HTTPPostHandler(ratesFragment,"getComeptitionList",id,id);
                    httpHandler.execute(urlString);
                }
                if (screen.equals("getMatches")){
                    HTTPPostHandler httpHandler = new HTTPPostHandler(ratesFragment,"getMatches",Constant.sportsParentid1,id);
                    httpHandler.execute(urlString);
                }
                if (screen.equals("getMarketInformationParam")){
                    HTTPPostHandler httpHandler = new HTTPPostHandler(ratesFragment,"getMarketInformationParam",Constant.sportsParentid1,id);
                    httpHandler.execute(urlString);
                }
                if (screen.equals("getMarketPrice")){
                    // Market prices are keyed by the row's market id rather than its numeric id,
                    // and that market id is also kept in Constant.selected_market.
                    final String selectedMarket = allSportsList.get(position).getMarketId();
                    Constant.selected_market = selectedMarket;
                    HTTPPostHandler httpHandler = new HTTPPostHandler(ratesFragment,"getMarketPrice",Constant.sportsParentid1,selectedMarket);
                    httpHandler.execute(urlString);
                }

                // Score rows depend on a fixed order: position 0 calls cricketScore, 1 calls
                // footballScore, and any other position does nothing. The fragment must be a
                // ScoreFragment, or the cast throws ClassCastException.
                if (screen.equals("score") && position==0){
                    ((ScoreFragment) ratesFragment).cricketScore();
                }

                if (screen.equals("score") && position==1){
                    ((ScoreFragment) ratesFragment).footballScore();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return allSportsList.size();
    }

    public class AllSportsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView tvSportName;
        LinearLayout sports_lay;
        ImageView fav_img;

        public AllSportsViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            tvSportName = (TextView) view.findViewById(R.id.recyclerview_tv_sport_name);
            sports_lay = (LinearLayout) view.findViewById(R.id.sports_lay);
            fav_img = (ImageView) view.findViewById(R.id.fav_img);

            // Every newly created row starts with the star image hidden.
            fav_img.setVisibility(View.GONE);
        }


        @Override
        public void onClick(View v) {

        }
    }


}
