/*
 * Shows each supplier product with name, price and unit, and routes Update and Delete taps to the
 * AdminSupplierProductsActivity that created the adapter. A row is inflated only when no recycled
 * view is offered, and its text views are cached in a ViewHolder stored as the tag. On every call
 * the row is refilled from the item at that position.
 */
package com.pp.smartorder.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pp.smartorder.AdminSupplierProductsActivity;
import com.pp.smartorder.DataModel.AdminProductItem;
import com.pp.smartorder.R;

import java.util.List;

public class ProductAdapter extends ArrayAdapter<AdminProductItem> {

    AdminSupplierProductsActivity context;

    public ProductAdapter(@NonNull AdminSupplierProductsActivity context, @NonNull List<AdminProductItem> list) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default row.
        super(context, 0, list);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        final AdminProductItem product = getItem(position);

        // check if the view already exists
        // if so.. no need to inflate and find its subviews
        // else inflate and create a viewHolder of its subviews
        ViewHolder holder;

        if (convertView == null)
        {
            // Passing false gives the row the parent's layout params without attaching it, since
            // the list attaches the returned view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.admin_product_item_layout, parent, false);

            holder = new ViewHolder();

            holder.tvProductName = convertView.findViewById(R.id.tvProductName);
            holder.tvProductPrice = convertView.findViewById(R.id.tvProductPrice);
            holder.tvProductUnit = convertView.findViewById(R.id.tvProductUnit);
            holder.tvUpdate = convertView.findViewById(R.id.tvUpdate);
            holder.tvDelete = convertView.findViewById(R.id.tvDelete);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        holder.tvProductName.setText(""+product.getProduct_name());
        // A price of 75 is shown as "75/-", while name and unit are shown as plain text.
        holder.tvProductPrice.setText(product.getProduct_price()+"/-");
        holder.tvProductUnit.setText(""+product.getProduct_unit());


        // Listeners are replaced on every bind so a reused row acts on the product it now
        // displays.
        holder.tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Update receives the id along with the name, price and unit that the row
                // displays.
                context.updateProduct(product.getProduct_id(), product.getProduct_name(), product.getProduct_price(), product.getProduct_unit());
            }
        });

        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete passes only the id, and any confirmation or removal is left to the
                // activity.
                context.deleteProduct(product.getProduct_id());
            }
        });

        return convertView;
    }

    class ViewHolder
    {
        TextView tvProductName;
        TextView tvProductPrice;
        TextView tvProductUnit;
        TextView tvUpdate;
        TextView tvDelete;
    }
}
