/*
 * Supplies Spinner rows from a list of CustomSpinnerModel, inflating custom_spinner_row through
 * the activity's inflater and filling its gotext view with the model's text, in the same way for
 * the closed spinner and for its drop-down list.
 */
package com.evtania.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.evtania.Model.CustomSpinnerModel;
import com.evtania.R;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private ArrayList<CustomSpinnerModel> spinnerList;
    Activity activity;
    public CustomSpinnerAdapter(Activity activity, int layout, ArrayList<CustomSpinnerModel> spinnerList) {

        this.spinnerList = spinnerList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return spinnerList.size();
    }

    @Override
    public CustomSpinnerModel getItem(int position) {
        return spinnerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, which agrees with hasStableIds returning false.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each shown item
        // gets a freshly built view.
        View spView = activity.getLayoutInflater().inflate(R.layout.custom_spinner_row,
                parent, false);
        TextView sp_GoText = (TextView) spView.findViewById(R.id.gotext);
        sp_GoText.setText(spinnerList.get(position).getText());
        return spView;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View dropDownView = activity.getLayoutInflater().inflate(
                R.layout.custom_spinner_row, parent, false);
        TextView dd_GoText = (TextView) dropDownView.findViewById(R.id.gotext);
        dd_GoText.setText(spinnerList.get(position).getText());
        return dropDownView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same single view type.
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
