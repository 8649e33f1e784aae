/*
 * Lists menu items by name and price, with Update and Delete actions that call back into the
 * AdminMenusActivity owning the adapter. getView reuses rows through a ViewHolder kept in the
 * view's tag. It then rebinds the text and listeners for the item at each position.
 */
package com.pp.smartorder.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pp.smartorder.AdminMenusActivity;
import com.pp.smartorder.DataModel.MenuItem;
import com.pp.smartorder.R;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<MenuItem> {

    AdminMenusActivity context;

    public MenuAdapter(@NonNull AdminMenusActivity context, @NonNull List<MenuItem> list) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default row.
        super(context, 0, list);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        final MenuItem mi = getItem(position);

        // check if the view already exists
        // if so.. no need to inflate and find its subviews
        // else inflate and create a viewHolder of its subviews
        ViewHolder holder;

        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.admin_menu_item_layout, parent, false);

            holder = new ViewHolder();

            holder.tvMenuName = convertView.findViewById(R.id.tvMenuName);
            holder.tvMenuPrice = convertView.findViewById(R.id.tvMenuPrice);
            holder.tvUpdate = convertView.findViewById(R.id.tvUpdate);
            holder.tvDelete = convertView.findViewById(R.id.tvDelete);

            // The tag ties this holder to the row so the else branch can recover the same views
            // when the list hands the row back.
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        holder.tvMenuName.setText(""+mi.getMenu_name());
        // A price of 120 appears as "120/-".
        holder.tvMenuPrice.setText(mi.getMenu_price()+"/-");


        // Listeners are set on every bind, not only on inflate, so a recycled row updates or
        // deletes the menu item it now shows rather than the one it was first built for.
        holder.tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.updateMenu(mi.getMenu_id(), mi.getMenu_name(), mi.getMenu_price());
            }
        });

        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.deleteMenu(mi.getMenu_id());
            }
        });

        return convertView;
    }

    class ViewHolder
    {
        TextView tvMenuName;
        TextView tvMenuPrice;
        TextView tvUpdate;
        TextView tvDelete;
    }
}
