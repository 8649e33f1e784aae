/*
 * Fills each row of a category list with the category name and Update and Delete actions, and
 * hands those actions back to the AdminCategoriesActivity that owns the adapter. ArrayAdapter
 * keeps the list and resolves positions. getView inflates or reuses a row, keeps its text views in
 * a ViewHolder stored as the row's tag, and rebinds them to the item at that position.
 */
package com.pp.smartorder.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pp.smartorder.AdminCategoriesActivity;
import com.pp.smartorder.DataModel.AdminCategoryItem;
import com.pp.smartorder.R;

import java.util.List;

public class CategoryAdapter extends ArrayAdapter<AdminCategoryItem> {

    AdminCategoriesActivity context;

    public CategoryAdapter(@NonNull AdminCategoriesActivity context, @NonNull List<AdminCategoryItem> list) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default row.
        super(context, 0, list);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        final AdminCategoryItem ci = getItem(position);

        // check if the view already exists
        // if so.. no need to inflate and find its subviews
        // else inflate and create a viewHolder of its subviews
        ViewHolder holder;

        if (convertView == null)
        {
            // Passing false gives the row the parent's layout params without attaching it, since
            // the list attaches the returned view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.admin_category_item_layout, parent, false);

            holder = new ViewHolder();

            holder.tvCategoryName = convertView.findViewById(R.id.tvCategoryName);
            holder.tvUpdate = convertView.findViewById(R.id.tvUpdate);
            holder.tvDelete = convertView.findViewById(R.id.tvDelete);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        holder.tvCategoryName.setText(""+ci.getCategory_name());

        // Listeners are set on every bind, not only on inflate, so a recycled row acts on the
        // category it now shows rather than the one it was first built for.
        holder.tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.updateCategory(ci.getCategory_id(), ci.getFranchise_id(), ci.getCategory_name());
            }
        });

        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.deleteCategory(ci.getCategory_id(), ci.getFranchise_id());
            }
        });

        return convertView;
    }

    class ViewHolder
    {
        TextView tvCategoryName;
        TextView tvUpdate;
        TextView tvDelete;
    }
}
