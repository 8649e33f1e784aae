/*
 * Binds supplier records to rows in AdminSuppliersActivity, showing contact details, GST number
 * and pending amount, and wires up actions for each row. Call, SMS and email hand off to other
 * apps through a chooser, but only when the relevant field is non-blank. Update and delete call
 * back into the activity. Products opens AdminSupplierProductsActivity and info opens
 * AdminPurchasesActivity, each passing the supplier id and name. Rows are recycled through a
 * ViewHolder kept in each row's tag.
 */
package com.pp.smartorder.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pp.smartorder.AdminPurchasesActivity;
import com.pp.smartorder.AdminSupplierProductsActivity;
import com.pp.smartorder.AdminSuppliersActivity;
import com.pp.smartorder.DataModel.AdminSupplierItem;
import com.pp.smartorder.R;

import java.util.List;

public class SupplierAdapter extends ArrayAdapter<AdminSupplierItem> {

    /**
     * Kept as AdminSuppliersActivity so the row buttons can reach its updateSupplier and
     * deleteSupplier methods.
     */
    AdminSuppliersActivity context;


    public SupplierAdapter(@NonNull AdminSuppliersActivity context, @NonNull List<AdminSupplierItem> list) {
        super(context, 0, list);
        this.context = context;
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Final so the listeners can capture this row's supplier; they are reattached on each bind
        // so a recycled row never acts on the supplier it showed before.
        final AdminSupplierItem asi = getItem(position);
        ViewHolder viewHolder;
        // Inflation and child lookups happen only for a new row; a recycled row takes its
        // ViewHolder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.admin_supplier_item_layout, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.tvSupplierShopName = convertView.findViewById(R.id.tvSupplierShopName);
            viewHolder.tvSupplierName = convertView.findViewById(R.id.tvSupplierName);
            viewHolder.tvSupplierContact = convertView.findViewById(R.id.tvSupplierContact);
            viewHolder.tvSupplierEmail = convertView.findViewById(R.id.tvSupplierEmail);
            viewHolder.tvSupplierAddress = convertView.findViewById(R.id.tvSupplierAddress);
            viewHolder.tvSupplierGSTNumber = convertView.findViewById(R.id.tvSupplierGSTNumber);
            viewHolder.tvSupplierPending = convertView.findViewById(R.id.tvSupplierPending);
            viewHolder.tvCall = convertView.findViewById(R.id.tvCall);
            viewHolder.tvSMS = convertView.findViewById(R.id.tvSMS);
            viewHolder.tvEmail = convertView.findViewById(R.id.tvEmail);
            viewHolder.tvUpdate = convertView.findViewById(R.id.tvUpdate);
            viewHolder.tvDelete = convertView.findViewById(R.id.tvDelete);
            viewHolder.tvProducts = convertView.findViewById(R.id.tvProducts);
            viewHolder.tvInfo = convertView.findViewById(R.id.tvInfo);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvSupplierShopName.setText("" + asi.getSupplier_shop_name());
        viewHolder.tvSupplierName.setText("" + asi.getSupplier_name());
        viewHolder.tvSupplierContact.setText("" + asi.getSupplier_contact());
        viewHolder.tvSupplierEmail.setText("" + asi.getSupplier_email());
        viewHolder.tvSupplierAddress.setText("" + asi.getSupplier_address());
        viewHolder.tvSupplierGSTNumber.setText("" + asi.getSupplier_gst_number());
        // The pending amount gets a "/-" suffix, so 800 shows as 800/-. The other fields are
        // prefixed with "" to turn them into text.
        viewHolder.tvSupplierPending.setText(asi.getSupplier_pending() + "/-");


        viewHolder.tvCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL with a tel: URI opens a dialer with the number filled in and does
                // not place the call. A null or blank contact makes the tap do nothing.
                if (asi.getSupplier_contact() != null && asi.getSupplier_contact().trim().length() > 0)
                    context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + asi.getSupplier_contact())), "Call via"));
            }
        });
        viewHolder.tvSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with an sms: URI opens a messaging app addressed to the contact
                // number, under the same non-blank guard as calling.
                if (asi.getSupplier_contact() != null && asi.getSupplier_contact().trim().length() > 0)
                    context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + asi.getSupplier_contact())), "Message via"));
            }
        });
        viewHolder.tvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI offers only apps that handle email addresses. A
                // null or blank email leaves the tap without effect.
                if (asi.getSupplier_email() != null && asi.getSupplier_email().trim().length() > 0) {

                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + asi.getSupplier_email()));

                    context.startActivity(Intent.createChooser(intent, "Mail via"));
                }
            }
        });
        viewHolder.tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the id and all six editable fields in the order updateSupplier declares,
                // so the activity receives this supplier's current values.
                context.updateSupplier(asi.getSupplier_id(), asi.getSupplier_shop_name(), asi.getSupplier_name(), asi.getSupplier_contact(), asi.getSupplier_email(), asi.getSupplier_address(), asi.getSupplier_gst_number());
            }
        });
        viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.deleteSupplier(asi.getSupplier_id());
            }
        });
        // Opens the supplier's product list; the supplier_id and supplier_name keys must match
        // what AdminSupplierProductsActivity reads.
        viewHolder.tvProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, AdminSupplierProductsActivity.class);
                i.putExtra("supplier_id", asi.getSupplier_id());
                i.putExtra("supplier_name", asi.getSupplier_name());
                context.startActivity(i);
            }
        });
        // Opens AdminPurchasesActivity for this supplier with the same keys through a plain
        // startActivity, so no result comes back here.
        viewHolder.tvInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, AdminPurchasesActivity.class);
                i.putExtra("supplier_id", asi.getSupplier_id());
                i.putExtra("supplier_name", asi.getSupplier_name());
                context.startActivity(i);
            }
        });

        return convertView;
    }


    /**
     * Holds one row's child views so findViewById runs only when the row is first inflated.
     */
    class ViewHolder {
        TextView tvSupplierShopName;
        TextView tvSupplierName;
        TextView tvSupplierContact;
        TextView tvSupplierEmail;
        TextView tvSupplierAddress;
        TextView tvSupplierGSTNumber;
        TextView tvSupplierPending;
        TextView tvCall;
        TextView tvSMS;
        TextView tvEmail;
        TextView tvUpdate;
        TextView tvDelete;
        TextView tvProducts;
        TextView tvInfo;
    }
}
