/*
 * Score menu screen. It builds two Sports rows named Cricket and Football and shows them in a
 * RecyclerView through AllSportsAdapter in "score" mode. The adapter is given this fragment, and
 * cricketScore and footballScore open CricketScore for the matching game on the back stack. On
 * resume it marks the third drawer item as checked.
 */
package com.evtania.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtania.Adapter.AllSportsAdapter;
import com.evtania.MainActivity;
import com.evtania.Model.Sports;
import com.evtania.R;

import java.util.ArrayList;

/**
 * The Score screen: Cricket and Football, in that order, each opening CricketScore for its game.
 */
public class ScoreFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rates, container, false);
        ((TextView) view.findViewById(R.id.title_text)).setText("Score");
        ArrayList<Sports> games = new ArrayList<>();
        // The rows appear in this order: Cricket first, then Football.
        for (String name : new String[]{"Cricket", "Football"}) {
            Sports game = new Sports();
            game.setName(name);
            games.add(game);
        }
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.fragment_rates_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new AllSportsAdapter(this, games, "score"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).navigationView.getMenu().getItem(2).setChecked(true);
    }

    public void cricketScore() {
        // No menutext for cricket, because CricketScore passes menutext only to football adapters.
        CricketScore.show(this, "cricket", null);
    }

    public void footballScore() {
        // "no" marks the football list as opened from this screen, while a match screen uses
        // "yes".
        CricketScore.show(this, "football", "no");
    }
}
