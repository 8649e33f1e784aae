/*
 * Binds purchase orders to rows of a list in AdminPurchasesActivity and reuses inflated rows
 * through a ViewHolder kept in each row's tag. Each row shows supplier, order id, date and
 * amounts. The row switches between an unpaid look and a paid look depending on the paid amount.
 * Delete calls back into the activity, and info opens PurchaseOrderDetailsActivity for a result
 * that is delivered to that activity.
 */
package com.pp.smartorder.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pp.smartorder.AdminPurchasesActivity;
import com.pp.smartorder.DataModel.AdminPurchaseItem;
import com.pp.smartorder.PurchaseOrderDetailsActivity;
import com.pp.smartorder.R;

import java.util.List;

public class PurchaseAdapter extends ArrayAdapter<AdminPurchaseItem> {

    /**
     * Typed as AdminPurchasesActivity rather than a plain Context because the row buttons call its
     * deletePurchase and startActivityForResult.
     */
    AdminPurchasesActivity context;


    public PurchaseAdapter(@NonNull AdminPurchasesActivity context,  @NonNull List<AdminPurchaseItem> list) {
        // Layout resource 0 gives the superclass no row layout of its own, so getView builds every
        // row itself.
        super(context, 0, list);
        this.context = context;
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Final so the listeners below can capture this position's item; new listeners are
        // attached on every bind and replace those left on a recycled row.
        final AdminPurchaseItem purchase = getItem(position);
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so one is inflated and its children
        // are looked up once; a recycled row reads its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.admin_purchase_item_layout, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.llContainer = convertView.findViewById(R.id.llContainer);
            viewHolder.tvSupplierShopName = convertView.findViewById(R.id.tvSupplierShopName);
            viewHolder.tvSupplierName = convertView.findViewById(R.id.tvSupplierName);
            viewHolder.tvPurchaseId = convertView.findViewById(R.id.tvPurchaseId);
            viewHolder.llInvoiceNo = convertView.findViewById(R.id.llInvoiceNo);
            viewHolder.tvInvoiceNo = convertView.findViewById(R.id.tvInvoiceNo);
            viewHolder.tvPurchaseDate = convertView.findViewById(R.id.tvPurchaseDate);
            viewHolder.llPurchaseTotal = convertView.findViewById(R.id.llPurchaseTotal);
            viewHolder.tvPurchaseTotal = convertView.findViewById(R.id.tvPurchaseTotal);
            viewHolder.llPurchaseAdjustment = convertView.findViewById(R.id.llPurchaseAdjustment);
            viewHolder.tvPurchaseAdjustment = convertView.findViewById(R.id.tvPurchaseAdjustment);
            viewHolder.tvPurchaseAmount = convertView.findViewById(R.id.tvPurchaseAmount);
            viewHolder.llPaidBy = convertView.findViewById(R.id.llPaidBy);
            viewHolder.tvPurchaseBy = convertView.findViewById(R.id.tvPurchaseBy);
            viewHolder.llChequeDetails = convertView.findViewById(R.id.llChequeDetails);
            viewHolder.tvChequeNo = convertView.findViewById(R.id.tvChequeNo);
            viewHolder.tvChequeDate = convertView.findViewById(R.id.tvChequeDate);
            viewHolder.tvUpdate = convertView.findViewById(R.id.tvUpdate);
            viewHolder.tvDelete = convertView.findViewById(R.id.tvDelete);
            viewHolder.tvInfo = convertView.findViewById(R.id.tvInfo);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field is rewritten on each bind because a recycled row still shows the previous
        // item's text. Prefixing "" turns each value into text whatever its type.
        viewHolder.tvSupplierShopName.setText("" + purchase.getSupplier_shop_name());
        viewHolder.tvSupplierName.setText("" + purchase.getSupplier_name());
        viewHolder.tvPurchaseId.setText("" + purchase.getOrder_id());
        viewHolder.tvInvoiceNo.setText("" + purchase.getInvoice_no());
        viewHolder.tvPurchaseDate.setText("" + purchase.getOrder_date());
        // Amounts get a "/-" suffix; for example, a total of 1500 shows as 1500/-.
        viewHolder.tvPurchaseTotal.setText(purchase.getOrder_total() + "/-");
        viewHolder.tvPurchaseAdjustment.setText(purchase.getOrder_adjustment() + "/-");
        viewHolder.tvPurchaseAmount.setText(purchase.getOrder_final_total() + "/-");
        viewHolder.tvPurchaseBy.setText("" + purchase.getOrder_payment_type());
        viewHolder.tvChequeNo.setText("" + purchase.getOrder_cheque_no());
        viewHolder.tvChequeDate.setText("" + purchase.getOrder_cheque_date());

        // Hides the invoice row when the number is blank after trimming, so "  " hides it. The
        // invoice number must be non-null here because trim is called on it.
        if (purchase.getInvoice_no().trim().length() <= 0) {
            viewHolder.llInvoiceNo.setVisibility(View.GONE);
        } else {
            viewHolder.llInvoiceNo.setVisibility(View.VISIBLE);
        }

        // Prefixing "0" lets an empty paid amount parse as zero: "" becomes "0", while "250"
        // becomes "0250", which is 250.0. Zero or less picks the unpaid look, with total,
        // adjustment and info shown, payment type hidden, and the final total as the amount.
        if (Double.parseDouble("0" + purchase.getOrder_paid_amount()) <= 0) {
            viewHolder.llPurchaseTotal.setVisibility(View.VISIBLE);
            viewHolder.llPurchaseAdjustment.setVisibility(View.VISIBLE);
            viewHolder.llPaidBy.setVisibility(View.GONE);
            viewHolder.tvPurchaseAmount.setText(purchase.getOrder_final_total() + "/-");
            viewHolder.llContainer.setBackgroundResource(R.drawable.rounded_corner_background);
            viewHolder.tvInfo.setVisibility(View.VISIBLE);
        } else {
            // A positive paid amount shows the paid amount and payment type and hides the rest.
            // Each branch sets every view it toggles because a recycled row may carry the other
            // state.
            viewHolder.llPurchaseTotal.setVisibility(View.GONE);
            viewHolder.llPurchaseAdjustment.setVisibility(View.GONE);
            viewHolder.llPaidBy.setVisibility(View.VISIBLE);
            viewHolder.tvPurchaseAmount.setText(purchase.getOrder_paid_amount() + "/-");
            viewHolder.llContainer.setBackgroundResource(R.drawable.rounded_corner_lightgray_background);
            viewHolder.tvInfo.setVisibility(View.GONE);
        }

        // Cheque details appear only for a non-blank cheque number, which must also be non-null
        // here.
        if (purchase.getOrder_cheque_no().trim().length() <= 0) {
            viewHolder.llChequeDetails.setVisibility(View.GONE);
        } else {
            viewHolder.llChequeDetails.setVisibility(View.VISIBLE);
        }

        viewHolder.tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes only this row's order id; this adapter does not change its own list here.
                context.deletePurchase(purchase.getOrder_id());
            }
        });
        viewHolder.tvInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the order and supplier fields into string-keyed extras, and the details
                // activity must read these same keys.
                Intent i = new Intent(context, PurchaseOrderDetailsActivity.class);

                i.putExtra("order_id", purchase.getOrder_id());
                i.putExtra("supplier_id", purchase.getSupplier_id());
                i.putExtra("supplier_name", purchase.getSupplier_name());
                i.putExtra("supplier_shop_name", purchase.getSupplier_shop_name());
                i.putExtra("invoice_no", purchase.getInvoice_no());
                i.putExtra("order_date", purchase.getOrder_date());
                i.putExtra("order_total", purchase.getOrder_total());
                i.putExtra("order_adjustment", purchase.getOrder_adjustment());
                i.putExtra("order_final_total", purchase.getOrder_final_total());

                // Started for a result, so the outcome returns to AdminPurchasesActivity's result
                // callback under request code 100.
                context.startActivityForResult(i,100);
            }
        });

        return convertView;
    }


    /**
     * Caches one row's child views so findViewById runs only when the row is inflated.
     */
    class ViewHolder {
        LinearLayout llContainer;
        TextView tvSupplierShopName;
        TextView tvSupplierName;
        TextView tvPurchaseId;
        TextView tvPurchaseDate;
        LinearLayout llInvoiceNo;
        TextView tvInvoiceNo;
        LinearLayout llPurchaseTotal;
        TextView tvPurchaseTotal;
        LinearLayout llPurchaseAdjustment;
        TextView tvPurchaseAdjustment;
        TextView tvPurchaseAmount;
        LinearLayout llPaidBy;
        TextView tvPurchaseBy;
        LinearLayout llChequeDetails;
        TextView tvChequeNo;
        TextView tvChequeDate;
        TextView tvUpdate;
        TextView tvDelete;
        TextView tvInfo;

    }
}
