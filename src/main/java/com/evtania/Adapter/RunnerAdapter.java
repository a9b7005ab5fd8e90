/*
 * Fills a list with one row per runner name, showing the name and six prices taken from a map.
 * getView looks the name up in runnerAndPrices, splits the stored string on '&' and writes the
 * first six parts into the price views. The prices are colored by the value last passed to
 * setTextColor. Any failure while filling a row is logged, and the partly filled row is still
 * returned.
 */
package com.evtania.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evtania.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RunnerAdapter extends ArrayAdapter<String>
{
    private String[] values;
     private final Context context;
    private String[] prices;
    /**
     * Keys are the runner names in values; each value is expected to be a String of six
     * '&'-separated prices, such as "1.5&1.6&1.7&1.8&1.9&2.0".
     */
    public HashMap runnerAndPrices;
    /**
     * Compared case-sensitively in getView; only "BLACK" and "RED" change the price colors, and
     * any other value keeps the layout's colors.
     */
    private String textColor = "BLACK";
    Activity activity;

    public RunnerAdapter(Context context, String[] values, HashMap runners) {
        super(context, R.layout.runner_price_main, values);
        this.context = context;
        this.runnerAndPrices = runners;
        this.values = values;
    }
    /**
     * Takes effect only for rows drawn afterwards, because the color is read when getView builds
     * each row.
     */
    public void setTextColor(String color)
    {
        this.textColor = color;
    }

    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.runner_price_main, parent, false);

        // A name missing from the map yields null, and split throws NullPointerException, so the
        // row comes back with no text set.
        try
        {
            // Prices for a runner are stored as one '&'-separated string
            prices = ((String)runnerAndPrices.get(values[position])).split("&");
            TextView textView = (TextView) rowView.findViewById(R.id.runnerName);

            textView.setText(values[position]);
        //Set Prices
            TextView price_1= (TextView) rowView.findViewById(R.id.textViewPrice1);
            // A string with fewer than six parts throws at the first missing index: "1.5&2.0&3.1"
            // fills prices 1 to 3, then prices[3] throws and the last three views keep their
            // layout text.
            price_1.setText(prices[0]);

            TextView price_2= (TextView) rowView.findViewById(R.id.textViewPrice2);
            price_2.setText(prices[1]);

            TextView price_3= (TextView) rowView.findViewById(R.id.textViewPrice3);
            price_3.setText(prices[2]);

            TextView price_4= (TextView) rowView.findViewById(R.id.textViewPrice4);
            price_4.setText(prices[3]);

            TextView price_5= (TextView) rowView.findViewById(R.id.textViewPrice5);
            price_5.setText(prices[4]);

            TextView price_6= (TextView) rowView.findViewById(R.id.textViewPrice6);
            price_6.setText(prices[5]);

        //Set Prices Ends


            ArrayList<TextView> mButtons = new ArrayList<TextView>();

            for(int i = 0; i < 6; i++) {
            TextView cb = new TextView(context);
            // BLACK turns all six prices yellow and RED turns them white.
            if(textColor.equals("BLACK"))
            {
                price_1.setTextColor(Color.YELLOW);
                price_2.setTextColor(Color.YELLOW);
                price_3.setTextColor(Color.YELLOW);
                price_4.setTextColor(Color.YELLOW);
                price_5.setTextColor(Color.YELLOW);
                price_6.setTextColor(Color.YELLOW);
            }
            else if(textColor.equals("RED"))
            {
                price_1.setTextColor(Color.WHITE);
                price_2.setTextColor(Color.WHITE);
                price_3.setTextColor(Color.WHITE);
                price_4.setTextColor(Color.WHITE);
                price_5.setTextColor(Color.WHITE);
                price_6.setTextColor(Color.WHITE);
            }
            cb.setText(prices[i]);
            cb.setTextSize(15);
            cb.setGravity(Gravity.CENTER);
                if (i<3)
                {
                    cb.setTextColor(Color.GREEN);
                }
                else
                {
                    cb.setTextColor(Color.MAGENTA);
                }

            mButtons.add(cb);


            }

        }
        catch (Exception e)
        {
            // Catching here keeps one bad entry from stopping the list; the row is returned
            // however far the filling got.
            e.printStackTrace();
            Log.d("eLearning","runner addepter exception: "+e);
        }
        return rowView;
    }
}
