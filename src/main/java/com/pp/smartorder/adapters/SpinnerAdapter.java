/*
 * Adapts SpinnerItem objects for a spinner by showing each title in one TextView, for both the
 * closed spinner and its drop-down list. A ViewHolder in the row tag lets recycled rows skip the
 * view lookup.
 */
package com.pp.smartorder.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pp.smartorder.DataModel.SpinnerItem;
import com.pp.smartorder.R;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<SpinnerItem> {

    Context context;

    public SpinnerAdapter(@NonNull Context context, @NonNull List<SpinnerItem> spinnerItemList) {
        // Layout resource 0 leaves the superclass without a usable row layout, which is why both
        // getView and getDropDownView are overridden.
        super(context, 0, spinnerItemList);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        SpinnerItem si = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item_layout, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.tvSpinnerTitle = convertView.findViewById(R.id.tvSpinnerTitle);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvSpinnerTitle.setText(si.getSpinner_title());

        return convertView;
    }

    /**
     * Builds drop-down rows the same way as getView and from the same layout, so the open list
     * matches the closed spinner.
     */
    @NonNull
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        SpinnerItem si = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item_layout, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.tvSpinnerTitle = convertView.findViewById(R.id.tvSpinnerTitle);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The title is reset on every call because a recycled row still holds the previous item's
        // title.
        viewHolder.tvSpinnerTitle.setText(si.getSpinner_title());

        return convertView;
    }

    class ViewHolder {

        TextView tvSpinnerTitle;

    }
}
