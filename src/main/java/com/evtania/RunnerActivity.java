package com.evtania;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtania.Adapter.HTTPPostHandler;
import com.evtania.Adapter.RunnerAdapter;
import com.evtania.Fragment.RatesFragment;
import com.evtania.Util.Constant;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Despite its name a fragment: the runners of one market with their back and lay prices, polled
 * every 3 s while its view is shown. Its static helpers also serve the other screens that show a
 * market's prices.
 */
public class RunnerActivity extends Fragment {

    static final String urlString = "https://api.betfair.com/exchange/betting/json-rpc/v1";

    HashMap<String, String> runnerAndPrices;
    ListView list_runner;
    String textColor = "BLACK";
    Handler handler = new Handler();
    Runnable poll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.runner_list, container, false);
        runnerAndPrices = (HashMap<String, String>) getArguments().getSerializable("runnerAndPrices");
        ((TextView) view.findViewById(R.id.rates_title)).setText(getArguments().getString("marketInfo"));
        list_runner = (ListView) view.findViewById(R.id.list_runner);
        showRunners(list_runner, runnerAndPrices, textColor);
        poll = pricePoll(this, "getMarketPriceRefresh", handler);
        return view;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(poll);
        super.onDestroyView();
    }

    public void refreshMarketPrice(String jsonString, boolean updateScreen) {
        textColor = refresh(jsonString, updateScreen, runnerAndPrices, list_runner, textColor);
    }

    /**
     * Runs the selected market's price request every 3 s from now on, until the returned poll is
     * removed from the handler; the reply goes to the fragment's method for methodName.
     */
    public static Runnable pricePoll(final Fragment fragment, final String methodName, final Handler handler) {
        Runnable poll = new Runnable() {
            @Override
            public void run() {
                new HTTPPostHandler(fragment, methodName, Constant.sportsParentid1, Constant.selected_market)
                        .execute(urlString);
                handler.postDelayed(this, 3000);
            }
        };
        handler.postDelayed(poll, 3000);
        return poll;
    }

    /**
     * Reads a market book reply into runnerAndPrices and, with updateScreen, shows the rows in
     * textColor; returns the colour of the next update, so that the two alternate.
     */
    public static String refresh(String jsonString, boolean updateScreen, HashMap<String, String> runnerAndPrices,
                                 ListView list, String textColor) {
        putMarketBook(jsonString, runnerAndPrices);
        if (!updateScreen) {
            return textColor;
        }
        showRunners(list, runnerAndPrices, textColor);
        return textColor.equals("BLACK") ? "RED" : "BLACK";
    }

    public static void showRunners(ListView list, HashMap<String, String> runnerAndPrices, String textColor) {
        RunnerAdapter adapter = new RunnerAdapter(list.getContext(),
                runnerAndPrices.keySet().toArray(new String[runnerAndPrices.size()]), runnerAndPrices);
        adapter.setTextColor(textColor);
        list.setAdapter(adapter);
    }

    /**
     * Rewrites runnerAndPrices from a listMarketBook reply as Score_Screen.refreshMarketPricCricket
     * does: per runner named in RatesFragment.runnerAndSelectionId, the three back cells (best
     * last) and the three lay cells (best first), each "price\nsize" or "-\n-", joined by '&'.
     */
    private static void putMarketBook(String jsonString, HashMap<String, String> runnerAndPrices) {
        try {
            JSONArray result = new JSONObject(jsonString).getJSONArray("result");
            runnerAndPrices.clear();
            for (int i = 0; i < result.length(); i++) {
                JSONArray runners = result.getJSONObject(i).getJSONArray("runners");
                for (int j = 0; j < runners.length(); j++) {
                    JSONObject runner = runners.getJSONObject(j);
                    String name = RatesFragment.runnerAndSelectionId.get(runner.getString("selectionId"));
                    if (name == null) {
                        continue;
                    }
                    String[] cells = {"-\n-", "-\n-", "-\n-", "-\n-", "-\n-", "-\n-"};
                    JSONArray back = runner.getJSONObject("ex").getJSONArray("availableToBack");
                    JSONArray lay = runner.getJSONObject("ex").getJSONArray("availableToLay");
                    for (int p = 0; p < back.length() && p < 3; p++) {
                        cells[2 - p] = cell(back.getJSONObject(p));
                    }
                    for (int p = 0; p < lay.length() && p < 3; p++) {
                        cells[3 + p] = cell(lay.getJSONObject(p));
                    }
                    runnerAndPrices.put(name, cells[0] + "&" + cells[1] + " &" + cells[2] + "&" + cells[3]
                            + "&" + cells[4] + "&" + cells[5]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String cell(JSONObject offer) throws JSONException {
        String size = offer.getString("size");
        return offer.getString("price") + "\n" + (size.indexOf('.') == -1 ? size : size.substring(0, size.indexOf('.')));
    }
}
