/*
 * Fetches a match calendar from a remote JSON API when created and lists each match's title. A
 * VUBaseAsyncTask runs the GET on the serial executor and passes the parsed response to a
 * callback. That callback wraps the "data" array in a JSONArrayAdapter bound to sports_list_item,
 * mapping "title" to sportsTextView. Each row's text view carries its JSON object as a tag for the
 * click handler.
 */
package com.evtania;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vardhaman.vardhamanutilitylibrary.adapters.JSONArrayAdapter;
import com.vardhaman.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.vardhaman.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Match_lists extends AppCompatActivity {


    ActionBar bar;

    ListView criclist;

    RelativeLayout match_list_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_lists);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        criclist = (ListView) findViewById(R.id.criclist);
        match_list_lay = (RelativeLayout) findViewById(R.id.match_list_lay);

        // Runs on every creation, so recreating the activity, for example on rotation, fetches the
        // list again.
        getMatchList();
    }


    void getMatchList()
    {
        // The serial executor runs this task after any other AsyncTask already queued on that
        // executor.
        new VUBaseAsyncTask(this, null, true, "http://cricapi.com/api/matchCalendar?apikey=YOUR_CRICAPI_KEY","GET",new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int responseCode, JSONObject jsonObject) {
                try {
                    // The response must contain a "data" array; if it does not, getJSONArray
                    // throws, the list stays empty and only a stack trace is logged.
                    criclist.setAdapter(
                            new JSONArrayAdapter(Match_lists.this,jsonObject.getJSONArray("data"),R.layout.sports_list_item,new String[]{"title"},new int[]{R.id.sportsTextView}) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                // The superclass builds the row and binds its title; this override
                                // only adds the tag and the click listener.
                                View view =  super.getView(position, convertView, parent);
                                    final JSONObject jsonObject = (JSONObject) getItem(position);
                                    TextView matches = (TextView) view.findViewById(R.id.sportsTextView);
                                    // The tag is reset on every getView call, so a reused row's
                                    // click reads the object of the position it now shows.
                                    matches.setTag(jsonObject);
                                    matches.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                JSONObject tag = (JSONObject) view.getTag();
                                                // getString throws JSONException when an entry lacks
                                                // unique_id or title, and that exception is caught
                                                // and logged.
                                                String unique_id = tag.getString("unique_id");
                                                String title = tag.getString("title");
                                            }
                                            catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    });
                                return view;
                                }
                            }
                        );
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }



}
