/*
 * Shows each employee with name, contact, email, address, Adhar card, salary and working hours,
 * plus Call, SMS, Email, Update and Delete actions. getView builds or reuses a row through a
 * ViewHolder kept in the view's tag, writes the item's fields into it and attaches fresh listeners
 * on each call. Call, SMS and Email pass the stored contact or email to another app through a
 * chooser. Update and Delete pass the employee's fields or id back to the AdminEmployeesActivity
 * that created the adapter.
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

import com.pp.smartorder.AdminEmployeesActivity;
import com.pp.smartorder.DataModel.AdminEmployeeItem;
import com.pp.smartorder.R;

import java.util.List;

public class EmployeeAdapter extends ArrayAdapter<AdminEmployeeItem> {

    AdminEmployeesActivity context;

    public EmployeeAdapter(@NonNull AdminEmployeesActivity context, @NonNull List<AdminEmployeeItem> list) {
        super(context, 0, list);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        final AdminEmployeeItem aei = getItem(position);

        // check if the view already exists
        // if so.. no need to inflate and find its subviews
        // else inflate and create a viewHolder of its subviews
        ViewHolder holder;

        if (convertView == null)
        {
            // Passing false gives the row the parent's layout params without attaching it, since
            // the list attaches the returned view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.admin_employee_item_layout, parent, false);

            holder = new ViewHolder();

            holder.tvEmployeeName = convertView.findViewById(R.id.tvEmployeeName);
            holder.tvEmployeeContact = convertView.findViewById(R.id.tvEmployeeContact);
            holder.tvEmployeeEmail = convertView.findViewById(R.id.tvEmployeeEmail);
            holder.tvEmployeeAddress = convertView.findViewById(R.id.tvEmployeeAddress);
            holder.tvEmployeeAdharCard = convertView.findViewById(R.id.tvEmployeeAdharCard);
            holder.tvEmployeeSalary = convertView.findViewById(R.id.tvEmployeeSalary);
            holder.tvEmployeeWorkingHours = convertView.findViewById(R.id.tvEmployeeWorkingHours);
            holder.tvCall = convertView.findViewById(R.id.tvCall);
            holder.tvSMS = convertView.findViewById(R.id.tvSMS);
            holder.tvEmail = convertView.findViewById(R.id.tvEmail);
            holder.tvUpdate = convertView.findViewById(R.id.tvUpdate);
            holder.tvDelete = convertView.findViewById(R.id.tvDelete);

            // The tag ties this holder to the row so the else branch can recover the same twelve
            // views when the list hands the row back.
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // Concatenating with an empty string turns each value into text, so a null field shows as
        // the word null rather than an empty label.
        holder.tvEmployeeName.setText(""+aei.getEmployee_name());
        holder.tvEmployeeContact.setText(""+aei.getEmployee_contact());
        holder.tvEmployeeEmail.setText(""+aei.getEmployee_email());
        holder.tvEmployeeAddress.setText(""+aei.getEmployee_address());
        holder.tvEmployeeAdharCard.setText(""+aei.getEmployee_adhar_card());
        // A salary of 15000 is shown as "15000/-".
        holder.tvEmployeeSalary.setText(aei.getEmployee_salary()+"/-");
        holder.tvEmployeeWorkingHours.setText(""+aei.getEmployee_working_hours());

        // Listeners are replaced on every bind so a reused row dials, messages or edits the
        // employee it now displays.
        holder.tvCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or blank contact makes the tap do nothing, so no intent is built with an
                // empty number; for example "  " trims to length 0 and returns.
                if(aei.getEmployee_contact()== null || aei.getEmployee_contact().trim().length()<=0)
                    return;

                // ACTION_DIAL opens a dialer with the number filled in and does not place the
                // call; the chooser lets the user pick the app.
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+aei.getEmployee_contact()));
                context.startActivity(Intent.createChooser(phoneIntent, "Call via"));
            }
        });

        holder.tvSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(aei.getEmployee_contact()== null || aei.getEmployee_contact().trim().length()<=0)
                    return;

                // ACTION_SENDTO with the sms scheme limits the chooser to messaging apps,
                // addressed to the same contact checked above.
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"+aei.getEmployee_contact()));
                context.startActivity(Intent.createChooser(smsIntent, "Message via"));
            }
        });

        holder.tvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email gets the same null-or-blank check as the contact, so a blank address
                // opens nothing.
                if(aei.getEmployee_email()== null || aei.getEmployee_email().trim().length()<=0)
                    return;

                // The mailto scheme limits the chooser to apps that handle email, addressed to the
                // stored email.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+aei.getEmployee_email()));
                context.startActivity(Intent.createChooser(emailIntent, "Mail via"));
            }
        });

        holder.tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the id with every field of the item, in the order updateEmployee declares
                // them, taken from the item bound to this row.
                context.updateEmployee(aei.getEmployee_id(), aei.getEmployee_name(), aei.getEmployee_contact(), aei.getEmployee_email(),
                                        aei.getEmployee_address(), aei.getEmployee_adhar_card(), aei.getEmployee_salary(), aei.getEmployee_working_hours());
            }
        });

        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete passes only the id, and any confirmation or removal is left to the
                // activity.
                context.deleteEmployee(aei.getEmployee_id());
            }
        });

        return convertView;
    }

    class ViewHolder
    {
        TextView tvEmployeeName;
        TextView tvEmployeeContact;
        TextView tvEmployeeEmail;
        TextView tvEmployeeAddress;
        TextView tvEmployeeAdharCard;
        TextView tvEmployeeSalary;
        TextView tvEmployeeWorkingHours;
        TextView tvCall;
        TextView tvSMS;
        TextView tvEmail;
        TextView tvUpdate;
        TextView tvDelete;
    }
}
