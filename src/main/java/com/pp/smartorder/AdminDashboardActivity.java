/*
 * Admin home screen that sends taps on its dashboard tiles to other admin screens, builds
 * date-ranged report links from an export dialog, and checks the account status with the server on
 * start. onCreate makes the activity itself the click listener for every tile and dialog control,
 * so onClick tells them apart by comparing view references. The two Calendar fields hold the
 * chosen report range: the date pickers write them, and each report tap reads them. The account
 * check runs in a background task whose answer can send the user to a web page and close this
 * screen, and a missing connection or empty reply also closes it.
 */
package com.pp.smartorder;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.smartorder.utilities.Config;
import com.pp.smartorder.utilities.ConnectionDetector;
import com.pp.smartorder.utilities.DBHelper;
import com.pp.smartorder.utilities.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on both the dashboard tiles and the export dialog's controls, so one onClick
 * covers views from two separate layouts.
 */
public class AdminDashboardActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Dashboard tiles from the activity layout; onClick matches them by identity, so they must be
     * the same objects passed to setOnClickListener.
     */
    TextView tvCounter, tvMenuCard, tvStaff, tvSuppliers, tvExpenses, tvPurchases;
    TextView tvStaffAttendance, tvSearchOrders, tvTodaysSummary, tvExportReports;

    DBHelper db;
    ConnectionDetector cd;
    JSONParser jsonParser=new JSONParser();
    /**
     * Time in milliseconds of the last back press, used by onBackPressed; it starts at 0, so the
     * first press always counts as a first press.
     */
    long time=0;
    TextView tvFromDate,tvToDate,tvSalesReport, tvPurchaseReport, tvExpenseReport, tvSalaryReport, tvClosingReport;
    /**
     * Kept as a field so the progress dialog's cancel listener inside the task can cancel this
     * same running task.
     */
    AsyncTask<String,Void,String> getAccountStatus_Async;
    /**
     * Built once in onCreate and reused on every show, so the picked dates and their labels stay
     * as last set between openings.
     */
    Dialog dialogExportReport;

    /**
     * Both start at the moment the activity is created, so the report range defaults to today for
     * both ends until a picker changes it.
     */
    Calendar calendarFromDate =Calendar.getInstance();
    Calendar calendarToDate=Calendar.getInstance();
    LinearLayout llFromDate,llToDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_dashboard);

        tvCounter=findViewById(R.id.tvCounter);
        tvMenuCard =findViewById(R.id.tvMenuCard);
        tvStaff =findViewById(R.id.tvStaff);
        tvSuppliers =findViewById(R.id.tvSuppliers);
        tvExpenses =findViewById(R.id.tvExpenses);
        tvPurchases =findViewById(R.id.tvPurchases);
        tvStaffAttendance =findViewById(R.id.tvAttendance);
        tvSearchOrders =findViewById(R.id.tvSearch);
        tvTodaysSummary =findViewById(R.id.tvTodaysSummary);
        tvExportReports =findViewById(R.id.tvExportReports);

        db=new DBHelper(this);
        cd=new ConnectionDetector(this);

        tvCounter.setOnClickListener(this);
        tvMenuCard.setOnClickListener(this);
        tvStaff.setOnClickListener(this);
        tvSuppliers.setOnClickListener(this);
        tvExpenses.setOnClickListener(this);
        tvPurchases.setOnClickListener(this);
        tvStaffAttendance.setOnClickListener(this);
        tvSearchOrders.setOnClickListener(this);
        tvTodaysSummary.setOnClickListener(this);
        tvExportReports.setOnClickListener(this);

        // The account check only starts when a connection is reported; the URL carries the
        // franchise id read from the local database.
        if (cd.isConnectingToInternet()){
            String url=Config.get_url+"action=get_account_status&franchise_id="+db.getId();
            getAccountStatus_Async=new GetAccountStatus_Async();
            getAccountStatus_Async.execute(url+"");
        }

        else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            // finish() only asks for the screen to close, so the dialog setup below still runs in
            // this same call.
            finish();
        }

        // The content view must be set before the findViewById calls below, which search only
        // inside this dialog's layout.
        dialogExportReport=new Dialog(this);
        dialogExportReport.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogExportReport.setContentView(R.layout.dialog_export_report_layout);
        // Touching outside the dialog leaves it open, so the user closes it with the back key.
        dialogExportReport.setCanceledOnTouchOutside(false);
        llFromDate=dialogExportReport.findViewById(R.id.llFromDate);
        llToDate=dialogExportReport.findViewById(R.id.llToDate);
        tvFromDate=dialogExportReport.findViewById(R.id.tvFromDate);
        tvToDate=dialogExportReport.findViewById(R.id.tvToDate);
        tvSalesReport=dialogExportReport.findViewById(R.id.tvSalesReport);
        tvPurchaseReport=dialogExportReport.findViewById(R.id.tvPurchaseReport);
        tvExpenseReport=dialogExportReport.findViewById(R.id.tvExpenseReport);
        tvSalaryReport=dialogExportReport.findViewById(R.id.tvSalaryReport);
        tvClosingReport=dialogExportReport.findViewById(R.id.tvClosingReport);

        llFromDate.setOnClickListener(this);
        llToDate.setOnClickListener(this);
        tvFromDate.setOnClickListener(this);
        tvToDate.setOnClickListener(this);
        tvSalesReport.setOnClickListener(this);
        tvPurchaseReport.setOnClickListener(this);
        tvExpenseReport.setOnClickListener(this);
        tvSalaryReport.setOnClickListener(this);
        tvClosingReport.setOnClickListener(this);

        // Months from Calendar start at 0, hence the +1, and no part is zero-padded: month index 2
        // and day 5 give "year-3-5".
        String fromDate=calendarFromDate.get(Calendar.YEAR)+"-"+(calendarFromDate.get(Calendar.MONTH)+1)+"-"+
                calendarFromDate.get(Calendar.DAY_OF_MONTH);
        String toDate=calendarToDate.get(Calendar.YEAR)+"-"+(calendarToDate.get(Calendar.MONTH)+1)+"-"+
                calendarToDate.get(Calendar.DAY_OF_MONTH);
        tvFromDate.setText(fromDate+"");
        tvToDate.setText(toDate+"");

    }

    @Override
    public void onClick(View v) {
     // Tiles and dialog controls are told apart by reference, so each branch matches exactly one
     // view, or a pair for the date rows.
     if (v==tvCounter){
            startActivity(new Intent(AdminDashboardActivity.this, AdminCounterActivity.class));
        }
     else if (v==llFromDate || v==tvFromDate){
         // The picker opens on the stored from-date; Calendar and DatePickerDialog both use
         // 0-based months, so the month passes through unchanged.
         new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
             @Override
             public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                 // The label shows the month plus one, while the calendar keeps the 0-based value
                 // so report links can format it the same way.
                 String fromDate=year+"-"+(month+1)+"-"+dayOfMonth;
                 tvFromDate.setText(fromDate+"");
                 calendarFromDate.set(Calendar.YEAR,year);
                 calendarFromDate.set(Calendar.MONTH,month);
                 calendarFromDate.set(Calendar.DAY_OF_MONTH,dayOfMonth);
             }
         },calendarFromDate.get(Calendar.YEAR),calendarFromDate.get(Calendar.MONTH),calendarFromDate.get(Calendar.DAY_OF_MONTH)).show();
     }
     else if (v==llToDate || v==tvToDate){
         // Same pattern as the from-date picker, but reads and writes the to-date calendar and
         // label.
         new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
             @Override
             public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                 String toDate=year+"-"+(month+1)+"-"+dayOfMonth;
                 tvToDate.setText(toDate+"");
                 calendarToDate.set(Calendar.YEAR,year);
                 calendarToDate.set(Calendar.MONTH,month);
                 calendarToDate.set(Calendar.DAY_OF_MONTH,dayOfMonth);
             }
         },calendarToDate.get(Calendar.YEAR),calendarToDate.get(Calendar.MONTH),calendarToDate.get(Calendar.DAY_OF_MONTH)).show();

     }
     else if (v==tvSalesReport){

         // The range is rebuilt from the calendars, not read back from the labels, so it always
         // matches what the pickers last stored.
         String fromDate=calendarFromDate.get(Calendar.YEAR)+"-"+(calendarFromDate.get(Calendar.MONTH)+1)+"-"+
                calendarFromDate.get(Calendar.DAY_OF_MONTH);

         String toDate=calendarToDate.get(Calendar.YEAR)+"-"+(calendarToDate.get(Calendar.MONTH)+1)+"-"+
                 calendarToDate.get(Calendar.DAY_OF_MONTH);

         String url;
         // Connectivity is checked again on each report tap, since it may have changed after the
         // dashboard opened.
         if (cd.isConnectingToInternet()){
             try {
                 // Digits and hyphens pass through URLEncoder unchanged, so month index 2 and day
                 // 5 still yield "year-3-5"; the finished link is handed to whatever app handles
                 // ACTION_VIEW for it.
                 url="http://counter.vendor.example/report.php?action=get_date_wise_bill_report&franchise_id="
                         +db.getId()+"&from_date="+ URLEncoder.encode(""+fromDate,"utf-8")+"&to_date="+
                         URLEncoder.encode(""+toDate,"utf-8");

                 Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(""+url));
                 startActivity(intent);
             } catch (UnsupportedEncodingException e) {
                 // Java requires every platform to support UTF-8, so this catch branch is not
                 // expected to run.
                 e.printStackTrace();
             }
         }
         else
         Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();

     }

     else if (v==tvPurchaseReport){

         String fromDate=calendarFromDate.get(Calendar.YEAR)+"-"+(calendarFromDate.get(Calendar.MONTH)+1)+"-"+
                 calendarFromDate.get(Calendar.DAY_OF_MONTH);

         String toDate=calendarToDate.get(Calendar.YEAR)+"-"+(calendarToDate.get(Calendar.MONTH)+1)+"-"+
                 calendarToDate.get(Calendar.DAY_OF_MONTH);

         String url;
         if (cd.isConnectingToInternet()){
             try {
                 // Same date-range link as the sales report, differing only in the action value
                 // sent to the report page.
                 url="http://counter.vendor.example/report.php?action=get_datewise_purchase_report&franchise_id="
                         +db.getId()+"&from_date="+ URLEncoder.encode(""+fromDate,"utf-8")+"&to_date="+
                         URLEncoder.encode(""+toDate,"utf-8");

                 Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(""+url));
                 startActivity(intent);
             } catch (UnsupportedEncodingException e) {
                 e.printStackTrace();
             }
         }
         else
             Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
     }

     else if (v==tvExpenseReport){

         String fromDate=calendarFromDate.get(Calendar.YEAR)+"-"+(calendarFromDate.get(Calendar.MONTH)+1)+"-"+
                 calendarFromDate.get(Calendar.DAY_OF_MONTH);

         String toDate=calendarToDate.get(Calendar.YEAR)+"-"+(calendarToDate.get(Calendar.MONTH)+1)+"-"+
                 calendarToDate.get(Calendar.DAY_OF_MONTH);

         String url;
         if (cd.isConnectingToInternet()){
             try {
                 // Same link pattern again, with the action value for the expense report.
                 url="http://counter.vendor.example/report.php?action=get_date_wise_expense_report&franchise_id="
                         +db.getId()+"&from_date="+ URLEncoder.encode(""+fromDate,"utf-8")+"&to_date="+
                         URLEncoder.encode(""+toDate,"utf-8");

                 Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(""+url));
                 startActivity(intent);
             } catch (UnsupportedEncodingException e) {
                 e.printStackTrace();
             }
         }
         else
             Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();

     }
     else if (v==tvSalaryReport){

         String fromDate=calendarFromDate.get(Calendar.YEAR)+"-"+(calendarFromDate.get(Calendar.MONTH)+1)+"-"+
                 calendarFromDate.get(Calendar.DAY_OF_MONTH);

         String toDate=calendarToDate.get(Calendar.YEAR)+"-"+(calendarToDate.get(Calendar.MONTH)+1)+"-"+
                 calendarToDate.get(Calendar.DAY_OF_MONTH);

         String url;
         if (cd.isConnectingToInternet()){
             try {
                 // Same link pattern, with the action value for the salary report.
                 url="http://counter.vendor.example/report.php?action=get_date_wise_salary_report&franchise_id="
                         +db.getId()+"&from_date="+ URLEncoder.encode(""+fromDate,"utf-8")+"&to_date="+
                         URLEncoder.encode(""+toDate,"utf-8");

                 Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(""+url));
                 startActivity(intent);
             } catch (UnsupportedEncodingException e) {
                 e.printStackTrace();
             }
         }
         else
             Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();

     }
     else if (v==tvClosingReport){

         String fromDate=calendarFromDate.get(Calendar.YEAR)+"-"+(calendarFromDate.get(Calendar.MONTH)+1)+"-"+
                 calendarFromDate.get(Calendar.DAY_OF_MONTH);

         String toDate=calendarToDate.get(Calendar.YEAR)+"-"+(calendarToDate.get(Calendar.MONTH)+1)+"-"+
                 calendarToDate.get(Calendar.DAY_OF_MONTH);

         String url;
         if (cd.isConnectingToInternet()){
             try {
                 // Same link pattern, with the action value for the closing balance report.
                 url="http://counter.vendor.example/report.php?action=get_date_wise_closing_balance_report&franchise_id="
                         +db.getId()+"&from_date="+ URLEncoder.encode(""+fromDate,"utf-8")+"&to_date="+
                         URLEncoder.encode(""+toDate,"utf-8");

                 Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(""+url));
                 startActivity(intent);
             } catch (UnsupportedEncodingException e) {
                 e.printStackTrace();
             }
         }
         else
             Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();

     }

     else if (v==tvMenuCard){
            startActivity(new Intent(AdminDashboardActivity.this, AdminCategoriesActivity.class));
        }
        else if (v==tvStaff){
            startActivity(new Intent(AdminDashboardActivity.this, AdminEmployeesActivity.class));
        }
        else if (v==tvSuppliers){
            startActivity(new Intent(AdminDashboardActivity.this, AdminSuppliersActivity.class));
        }
        else if (v==tvExpenses){
            startActivity(new Intent(AdminDashboardActivity.this, AdminExpensesActivity.class));
        }
        else if (v==tvPurchases){
            startActivity(new Intent(AdminDashboardActivity.this, AdminPurchasesActivity.class));
        }
        else if (v==tvStaffAttendance){

        }
        else if (v==tvSearchOrders){

        }
        else if (v==tvTodaysSummary){
            // The summary tile opens the closing balance screen.
            startActivity(new Intent(AdminDashboardActivity.this, ClosingBalanceActivity.class));
        }
        else if (v==tvExportReports){
            // Shows the reused export dialog, with the date labels as last picked.
            dialogExportReport.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Returning true marks the reload item as handled here, so it is not passed on to the
        // superclass.
        if (id == R.id.action_reload) {

            return true;
        }
        else if(id==R.id.action_logout){
            // Clears the stored login through the database helper before returning to the splash
            // screen.
            db.logout();
            Intent intent=new Intent(this,SplashActivity.class);
            // CLEAR_TOP removes activities above an existing splash instance in the stack, and
            // NEW_TASK starts it in a task of its own if needed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // After finishing, the method still falls through to the superclass call below for its
            // return value.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Two presses less than 2000 ms apart close the screen: a press at t then t+1500 gives
        // 1500, which passes; t+2500 only shows the toast again.
        if (System.currentTimeMillis()-time<2000){
            super.onBackPressed();
        }
        else{
            Toast.makeText(this, "Press again to close", Toast.LENGTH_SHORT).show();
        }
        // Updated on every press, including the one that shows the toast, so each press starts a
        // new 2-second window.
        time=System.currentTimeMillis();
    }

    /**
     * Inner class so it can reach the activity's parser, its finish() and the task field;
     * execute() takes one argument, the status URL.
     */
    class GetAccountStatus_Async extends AsyncTask<String,Void,String>{
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new progress dialog is made for each run and shown before the request starts.
            dialog=new Dialog(AdminDashboardActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            // Touching outside does not cancel it, but the back key does: that cancels the request
            // and closes the screen.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getAccountStatus_Async.cancel(true);
                    finish();
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread; the raw reply, which may be null or empty, goes to
            // onPostExecute.
            String serverResponse=jsonParser.doGetRequest(strings[0]);
            return serverResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed first so it closes whichever branch runs below.
            dialog.dismiss();
            // A null or blank reply is treated as no connection and closes the screen; any other
            // text is parsed as JSON.
            if (s!=null && s.trim().length()>0){
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    // getString throws JSONException when "result" is missing, which is caught
                    // below and leaves the dashboard open; only the exact string "true" opens the
                    // web page and closes this screen.
                    if (jsonObject.getString("result").equals("true")){
                        Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/counter"));
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                // Shown while the activity is still finishing, so the message appears over
                // whatever screen comes next.
                Toast.makeText(AdminDashboardActivity.this, "No response from server, Please check your internet connection",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
