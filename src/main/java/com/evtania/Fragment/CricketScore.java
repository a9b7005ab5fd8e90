/*
 * Fragment with one list that works in three modes, chosen by the "game" argument and by later
 * calls. It shows current cricket matches fetched by an async task, football competitions fetched
 * through the Volley queue, or, after footballFixtures is called with a fixtures link, that
 * competition's fixtures. Each reply builds a new adapter for the same ListView. A cricket tap
 * opens Score_Screen with the match id and title. Football rows go to FootballAdapter, which is
 * given this fragment, a mode string and menutext. Every screen opened here replaces the main
 * container and is added to the back stack.
 */
package com.evtania.Fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evtania.Adapter.FootballAdapter;
import com.evtania.Application.AppController;
import com.evtania.Model.Sports;
import com.evtania.R;
import com.vardhaman.vardhamanutilitylibrary.adapters.JSONArrayAdapter;
import com.vardhaman.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.vardhaman.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the current cricket matches (a tap opens Score_Screen), or the football competitions and
 * then a competition's fixtures (a tap opens Single_Football_Score, or with menutext "yes" hands
 * the match back to it).
 */
public class CricketScore extends Fragment {

    ListView criclist;
    TextView title_text;
    /**
     * Passed unchanged to every FootballAdapter. ScoreFragment sends "no", Single_Football_Score
     * sends "yes", and the cricket path gets null.
     */
    String menutext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cricket_score, container, false);
        criclist = (ListView) view.findViewById(R.id.criclist);
        title_text = (TextView) view.findViewById(R.id.title_text);
        // Assumes arguments were set, as show does. Without them, getArguments returns null and
        // this line throws.
        menutext = getArguments().getString("menutext");
        // Any game other than "football", including a missing one, falls back to cricket.
        if ("football".equals(getArguments().getString("game"))) {
            title_text.setText("Football");
            getCompetitions();
        } else {
            title_text.setText("Cricket");
            getMatches();
        }
        return view;
    }

    /** Opens the list for game in place of from, on the back stack. */
    static void show(Fragment from, String game, String menutext) {
        CricketScore score = new CricketScore();
        Bundle args = new Bundle();
        args.putString("game", game);
        args.putString("menutext", menutext);
        score.setArguments(args);
        // Using replace together with addToBackStack(null) lets Back return to the screen of from.
        from.getFragmentManager().beginTransaction().replace(R.id.activity_main_fragment_container, score)
                .addToBackStack(null).commit();
    }

    void getMatches() {
        // Runs on the serial executor, so this task waits behind other tasks started the same way
        // instead of running in parallel with them.
        new VUBaseAsyncTask(getActivity(), null, true, "http://cricapi.com/api/cricket?apikey=YOUR_CRICAPI_KEY", "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int statusCode, JSONObject result) {
                // optJSONArray returns null when "data" is absent or is not an array. In that case
                // no adapter is set and the list stays empty.
                final JSONArray matches = result.optJSONArray("data");
                if (matches == null) {
                    return;
                }
                // Maps each match object's "title" to the row text. The final matches array is
                // captured so the click handler can look up the same object by position.
                criclist.setAdapter(new JSONArrayAdapter(getActivity(), matches, R.layout.sports_list_item,
                        new String[]{"title"}, new int[]{R.id.sportsTextView}));
                criclist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes matches directly because the adapter is built over that
                        // array in the same order.
                        JSONObject match = matches.optJSONObject(position);
                        Score_Screen score = new Score_Screen();
                        Bundle args = new Bundle();
                        args.putString("cric_id", match.optString("unique_id"));
                        args.putString("match_name", match.optString("title"));
                        score.setArguments(args);
                        getFragmentManager().beginTransaction().replace(R.id.activity_main_fragment_container, score)
                                .addToBackStack(null).commit();
                    }
                });
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    void getCompetitions() {
        // The competitions endpoint replies with a bare JSON array, which is why the whole
        // response is parsed with new JSONArray.
        getFootballData("http://api.football-data.org/v1/competitions", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray competitions = new JSONArray(response);
                    ArrayList<Sports> items = new ArrayList<>();
                    for (int i = 0; i < competitions.length(); i++) {
                        JSONObject competition = competitions.getJSONObject(i);
                        Sports item = new Sports();
                        // getInt and getString throw on a missing key, so one malformed
                        // competition aborts the whole list and only a stack trace is printed.
                        item.setId(competition.getInt("id"));
                        item.setName(competition.getString("caption"));
                        // Keeps the competition's _links.fixtures.href, the address a later
                        // fixtures request can use.
                        item.setFixtures(competition.getJSONObject("_links").getJSONObject("fixtures").getString("href"));
                        items.add(item);
                    }
                    criclist.setAdapter(new FootballAdapter(CricketScore.this, items, "AllFootball", menutext));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void footballFixtures(String fixtureUrl, String name, int position) {
        // The title changes to the competition name before the request is sent, so the name shows
        // even if the request fails.
        title_text.setText(name);
        getFootballData(fixtureUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Unlike the competitions list, a fixtures reply is an object that wraps the
                    // array under "fixtures".
                    JSONArray fixtures = new JSONObject(response).getJSONArray("fixtures");
                    ArrayList<Sports> items = new ArrayList<>();
                    for (int i = 0; i < fixtures.length(); i++) {
                        JSONObject fixture = fixtures.getJSONObject(i);
                        // "result" is required here, but "odds" may be absent; fixtureValue turns
                        // a null odds object into empty strings.
                        JSONObject result = fixture.getJSONObject("result");
                        JSONObject odds = fixture.optJSONObject("odds");
                        JSONObject links = fixture.getJSONObject("_links");
                        Sports item = new Sports();
                        item.setName(fixture.getString("homeTeamName") + " v " + fixture.getString("awayTeamName"));
                        item.setDate(fixture.getString("date"));
                        item.setStatus(fixture.getString("status"));
                        item.setHome_team_name(fixture.getString("homeTeamName"));
                        item.setAway_team_name(fixture.getString("awayTeamName"));
                        // Goals are JSON null for unplayed matches. Stored as "", they make a
                        // score such as "2 - 1" show as " - " before kick-off.
                        item.setHome_goal(fixtureValue(result, "goalsHomeTeam"));
                        item.setAway_goal(fixtureValue(result, "goalsAwayTeam"));
                        item.setHome_win(fixtureValue(odds, "homeWin"));
                        item.setDraw(fixtureValue(odds, "draw"));
                        item.setAway_win(fixtureValue(odds, "awayWin"));
                        item.setHome_team_url(links.getJSONObject("homeTeam").getString("href"));
                        item.setAway_team_url(links.getJSONObject("awayTeam").getString("href"));
                        items.add(item);
                    }
                    // Same ListView with a new adapter: the "DetailFootball" mode replaces the
                    // competition rows with fixture rows.
                    criclist.setAdapter(new FootballAdapter(CricketScore.this, items, "DetailFootball", menutext));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void singleFootballInfo(String date, String hometeam, String awayteam, String homegoal, String awaygoal,
                                   String status, String homewin, String draw, String awaywin, String homeurl,
                                   String awayurl) {
        Single_Football_Score single = new Single_Football_Score();
        Bundle args = new Bundle();
        args.putString("date", date);
        args.putString("hometeam", hometeam);
        args.putString("awayteam", awayteam);
        args.putString("homegoal", homegoal);
        args.putString("awaygoal", awaygoal);
        args.putString("status", status);
        args.putString("homewin", homewin);
        args.putString("draw", draw);
        args.putString("awaywin", awaywin);
        single.setArguments(args);
        // Added to the back stack so that Back returns to the fixtures list.
        getFragmentManager().beginTransaction().replace(R.id.activity_main_fragment_container, single)
                .addToBackStack(null).commit();
    }

    /** The value, or "" where the object or the value is missing or null. */
    private static String fixtureValue(JSONObject object, String key) {
        // isNull is checked first because optString would turn a JSON null into the text "null".
        // For example, {"draw":null} gives "" and {"draw":3.4} gives "3.4".
        return object == null || object.isNull(key) ? "" : object.optString(key);
    }

    private void getFootballData(String url, Response.Listener<String> listener) {
        // Each request is tagged "Football", so AppController.cancelPendingRequests("Football")
        // would cancel them. Errors are only logged, and the list keeps whatever it showed before.
        AppController.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET, url, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }), "Football");
    }
}
