/*
 * ListView adapter that shows each Sports item's name in the all-sports row layout and, on a row
 * tap, hands that item to the host fragment according to the screen and menutext strings fixed at
 * construction. On "AllFootball" the fixtures URL, name and position go to
 * CricketScore.footballFixtures. On "DetailFootball" the match details either go to
 * CricketScore.singleFootballInfo or, when menutext is "yes", are copied into MainActivity fields,
 * default SharedPreferences and Constant static fields before the back stack is popped. itemClick
 * lets callers run the fixtures path without a tap.
 */
package com.evtania.Adapter;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtania.Fragment.CricketScore;
import com.evtania.MainActivity;
import com.evtania.Model.Sports;
import com.evtania.R;
import com.evtania.Util.Constant;

import java.util.ArrayList;

public class FootballAdapter extends BaseAdapter {

    private ArrayList<Sports> items;

    /**
     * screen picks the tap branch and any other value makes a tap do nothing; menutext "yes"
     * selects the store-and-return path on the detail screen.
     */
    String screen,menutext;
    /**
     * Must be a CricketScore for every branch that casts it, and on the "yes" path its host
     * activity must be a MainActivity, otherwise the cast throws ClassCastException.
     */
    Fragment activity;

    public FootballAdapter(Fragment context, ArrayList<Sports> items, String screen , String menutext) {
        this.items = items;
        this.screen = screen;
        this.menutext = menutext;
        this.activity = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; the name, hidden star and click listener are all
        // reset below, so nothing from the row's earlier item stays visible or clickable.
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_all_sports, parent, false);

        final Sports currentItem = (Sports) getItem(position);

        TextView textViewItemName = (TextView) convertView.findViewById(R.id.recyclerview_tv_sport_name);
        ImageView fav_img = (ImageView) convertView.findViewById(R.id.fav_img);
        // The star image is never shown by this adapter.
        fav_img.setVisibility(View.GONE);

        LinearLayout sports_lay = (LinearLayout) convertView.findViewById(R.id.sports_lay);

        // A new listener is set on each getView call, capturing currentItem and position of this
        // bind and replacing the listener left from the row's previous item.
        sports_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(screen.equals("AllFootball")) {
                    final String fixture_url =  currentItem.getFixtures();
                    ((CricketScore)activity).footballFixtures(fixture_url,items.get(position).getName(),position);
                }

                if(screen.equals("DetailFootball")) {

                    // On "yes" the same eleven match values are written to MainActivity's fields,
                    // to preferences and to Constant; otherwise the same eleven values are passed
                    // straight to CricketScore.singleFootballInfo and nothing is stored.
                    if(menutext.equals("yes")){
                        ((MainActivity)activity.getActivity()).date =  currentItem.getDate();
                        ((MainActivity)activity.getActivity()).hometeam =  currentItem.getHome_team_name();
                        ((MainActivity)activity.getActivity()).awayteam =  currentItem.getAway_team_name();
                        ((MainActivity)activity.getActivity()).homegoal =  currentItem.getHome_goal();
                        ((MainActivity)activity.getActivity()).awaygoal =  currentItem.getAway_goal();
                        ((MainActivity)activity.getActivity()).status =  currentItem.getStatus();
                        ((MainActivity)activity.getActivity()).homewin =  currentItem.getHome_win();
                        ((MainActivity)activity.getActivity()).draw =  currentItem.getDraw();
                        ((MainActivity)activity.getActivity()).awaywin =  currentItem.getAway_win();
                        ((MainActivity)activity.getActivity()).homeurl =  currentItem.getHome_team_url();
                        ((MainActivity)activity.getActivity()).awayurl =  currentItem.getAway_team_url();

                        // Each value is committed with its own apply call, and the last write
                        // stores the string onCreatemenuforfootball under
                        // Constant.selected_football_score.
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getActivity());
                        sharedPreferences.edit().putString(Constant.football_date, currentItem.getDate()).apply();
                        sharedPreferences.edit().putString(Constant.football_home_team, currentItem.getHome_team_name()).apply();
                        sharedPreferences.edit().putString(Constant.football_away_team, currentItem.getAway_team_name()).apply();
                        sharedPreferences.edit().putString(Constant.football_home_goal, currentItem.getHome_goal()).apply();
                        sharedPreferences.edit().putString(Constant.football_away_goal, currentItem.getAway_goal()).apply();
                        sharedPreferences.edit().putString(Constant.football_home_win, currentItem.getHome_win()).apply();
                        sharedPreferences.edit().putString(Constant.football_away_win, currentItem.getAway_win()).apply();
                        sharedPreferences.edit().putString(Constant.football_status, currentItem.getStatus()).apply();
                        sharedPreferences.edit().putString(Constant.football_draw, currentItem.getDraw()).apply();
                        sharedPreferences.edit().putString(Constant.football_home_url, currentItem.getHome_team_url()).apply();
                        sharedPreferences.edit().putString(Constant.football_away_url, currentItem.getAway_team_url()).apply();
                        sharedPreferences.edit().putString(Constant.selected_football_score, "onCreatemenuforfootball").apply();

                        Constant.cons_date = currentItem.getDate();
                        Constant.cons_home_team = currentItem.getHome_team_name();
                        Constant.cons_away_team = currentItem.getAway_team_name();
                        Constant.cons_home_goal = currentItem.getHome_goal();
                        Constant.cons_away_goal = currentItem.getAway_goal();
                        Constant.cons_status = currentItem.getStatus();
                        Constant.cons_home_win = currentItem.getHome_win();
                        Constant.cons_away_win = currentItem.getAway_win();
                        Constant.cons_draw = currentItem.getDraw();
                        Constant.cons_home_url = currentItem.getHome_team_url();
                        Constant.cons_away_url = currentItem.getAway_team_url();

                        // Popping the back stack leaves this list and returns to the previous
                        // fragment once all three copies are written.
                        activity.getActivity().getSupportFragmentManager().popBackStack();
                    }else{
                        ((CricketScore)activity).singleFootballInfo(
                                currentItem.getDate(),
                                currentItem.getHome_team_name(),
                                currentItem.getAway_team_name(),
                                currentItem.getHome_goal(),
                                currentItem.getAway_goal(),
                                currentItem.getStatus(),
                                currentItem.getHome_win(),
                                currentItem.getDraw(),
                                currentItem.getAway_win(),
                                currentItem.getHome_team_url(),
                                currentItem.getAway_team_url()
                        );
                    }

                }

            }
        });
        textViewItemName.setText(currentItem.getName());


        return convertView;
    }

    /**
     * Does the same as a tap on the "AllFootball" screen but ignores the screen value; position
     * must lie within items, or get throws IndexOutOfBoundsException.
     */
    public void itemClick(int position){
        Sports currentItem = (Sports)getItem(position);
        final String fixture_url =  currentItem.getFixtures();
        ((CricketScore)activity).footballFixtures(fixture_url,items.get(position).getName(),position);
    }
}
