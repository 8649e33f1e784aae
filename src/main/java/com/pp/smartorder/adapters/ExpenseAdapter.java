/*
 * Renders each expense row with id, title, date, amount, payer, cheque details and purpose, and
 * forwards Update and Delete taps to the owning AdminExpensesActivity. Rows are inflated once and
 * then recycled, with a ViewHolder kept in the tag. Each bind rewrites every text, resets the
 * visibility of the cheque and purpose sections from the current item, and replaces the click
 * listeners.
 */
package com.pp.smartorder.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pp.smartorder.AdminExpensesActivity;
import com.pp.smartorder.DataModel.AdminExpenseItem;
import com.pp.smartorder.R;

import java.util.List;

public class ExpenseAdapter extends ArrayAdapter<AdminExpenseItem> {

    AdminExpensesActivity context;

    public ExpenseAdapter(@NonNull AdminExpensesActivity context, @NonNull List<AdminExpenseItem> list) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default row.
        super(context, 0, list);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        final AdminExpenseItem aei = getItem(position);

        // check if the view already exists
        // if so.. no need to inflate and find its subviews
        // else inflate and create a viewHolder of its subviews
        ViewHolder holder;

        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.admin_expense_item_layout, parent, false);

            holder = new ViewHolder();

            holder.tvExpenseId = convertView.findViewById(R.id.tvExpenseId);
            holder.tvExpenseTitle = convertView.findViewById(R.id.tvExpenseTitle);
            holder.tvExpenseDate = convertView.findViewById(R.id.tvExpenseDate);
            holder.tvExpenseAmount = convertView.findViewById(R.id.tvExpenseAmount);
            holder.tvExpenseBy = convertView.findViewById(R.id.tvExpenseBy);
            holder.tvChequeNo = convertView.findViewById(R.id.tvChequeNo);
            holder.tvChequeDate = convertView.findViewById(R.id.tvChequeDate);
            holder.tvExpenseFor = convertView.findViewById(R.id.tvExpenseFor);
            holder.tvUpdate = convertView.findViewById(R.id.tvUpdate);
            holder.tvDelete = convertView.findViewById(R.id.tvDelete);

            holder.llChequeDetails = convertView.findViewById(R.id.llChequeDetails);
            holder.llExpenseFor = convertView.findViewById(R.id.llExpenseFor);

            // The tag ties this holder, including both LinearLayout sections, to the row so the
            // else branch can recover them on reuse.
            convertView.setTag(holder);
        }

        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvExpenseId.setText(""+aei.getExpense_id());
        holder.tvExpenseTitle.setText(""+aei.getExpense_title());
        holder.tvExpenseDate.setText(""+aei.getExpense_date());
        // An amount of 500 is shown as "500/-".
        holder.tvExpenseAmount.setText(aei.getExpense_amount()+"/-");
        holder.tvExpenseBy.setText(""+aei.getExpense_by());
        holder.tvChequeNo.setText(""+aei.getCheque_no());
        holder.tvChequeDate.setText(""+aei.getCheque_date());
        holder.tvExpenseFor.setText(""+aei.getExpense_for());

        // Visibility is set in both branches because a recycled row may still be GONE or VISIBLE
        // from the expense it showed before. A cheque number of "  " trims to length 0 and hides
        // the whole cheque section, while "123" shows it.
        if(aei.getCheque_no().trim().length()<=0)
            holder.llChequeDetails.setVisibility(View.GONE);
        else
            holder.llChequeDetails.setVisibility(View.VISIBLE);

        // The purpose section follows the same rule: a blank expense_for hides llExpenseFor, and
        // any other text makes it visible again.
        if(aei.getExpense_for().trim().length()<=0)
            holder.llExpenseFor.setVisibility(View.GONE);
        else
            holder.llExpenseFor.setVisibility(View.VISIBLE);



        // Listeners are replaced on every bind so a reused row edits or deletes the expense it now
        // displays.
        holder.tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The expense type is passed to updateExpense even though no view in this row
                // shows it.
                context.updateExpense(aei.getExpense_id(), aei.getExpense_title(), aei.getExpense_amount(), aei.getExpense_type(),
                        aei.getExpense_by(), aei.getCheque_no(), aei.getCheque_date(), aei.getExpense_for());
            }
        });

        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.deleteExpense(aei.getExpense_id());
            }
        });

        return convertView;
    }

    class ViewHolder
    {
        TextView tvExpenseId;
        TextView tvExpenseTitle;
        TextView tvExpenseDate;
        TextView tvExpenseAmount;
        TextView tvExpenseBy;
        TextView tvChequeNo;
        TextView tvChequeDate;
        TextView tvExpenseFor;
        TextView tvUpdate;
        TextView tvDelete;

        LinearLayout llChequeDetails;
        LinearLayout llExpenseFor;
    }
}
