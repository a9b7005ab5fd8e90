/*
 * Stand-in for the vardhaman utility library (no registry serves it), written from the app's callers.
 */
package com.vardhaman.vardhamanutilitylibrary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/** Shows each object of a JSONArray in a row layout, field from[i] in the TextView to[i]. */
public class JSONArrayAdapter extends BaseAdapter {

    private final Context context;
    private final JSONArray items;
    private final int layout;
    private final String[] from;
    private final int[] to;

    public JSONArrayAdapter(Context context, JSONArray items, int layout, String[] from, int[] to) {
        this.context = context;
        this.items = items;
        this.layout = layout;
        this.from = from;
        this.to = to;
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public Object getItem(int position) {
        return items.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false);
        JSONObject item = (JSONObject) getItem(position);
        for (int i = 0; i < to.length; i++) {
            ((TextView) view.findViewById(to[i])).setText(item.optString(from[i]));
        }
        return view;
    }
}
