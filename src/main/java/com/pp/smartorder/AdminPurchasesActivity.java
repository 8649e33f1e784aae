/*
 * Lists one franchise's purchase records from the server and keeps that list current as the user
 * filters, deletes and adds entries. onCreate reads an optional supplier from the launching intent
 * and starts GetAllPurchases_Async, which fills the shared adapter from the JSON reply. With a
 * supplier the first load and reload send only supplier_id; without one they send the from/to
 * dates kept in the two Calendar fields, which the date pickers change. Deletion goes through a
 * confirmation, then DeletePurchase_Async removes the matching row. Rows added on other screens
 * come back through onActivityResult and are appended locally without a new fetch.
 */
package com.pp.smartorder;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pp.smartorder.DataModel.AdminPurchaseItem;
import com.pp.smartorder.adapters.PurchaseAdapter;
import com.pp.smartorder.utilities.Config;
import com.pp.smartorder.utilities.ConnectionDetector;
import com.pp.smartorder.utilities.DBHelper;
import com.pp.smartorder.utilities.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminPurchasesActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Shared by every GetAllPurchases_Async run, while DeletePurchase_Async creates its own parser
     * for each request.
     */
    JSONParser jsonParser = new JSONParser();
    ListView lvPurchases;

    DBHelper db;
    PurchaseAdapter adapter;
    /**
     * Backing list handed to the adapter; rows are changed through adapter calls such as add,
     * remove and clear.
     */
    ArrayList<AdminPurchaseItem> list = new ArrayList<>();
    ConnectionDetector cd;

    /**
     * Each field holds only the most recently started task, and the progress dialog's cancel
     * listener reads getAllPurchases_Async from here, so cancelling always targets the latest
     * load.
     */
    AsyncTask<String,Void,String> getAllPurchases_Async;
    AsyncTask<String,Void,String> deletePurchase_Async;
    AsyncTask<String,Void,String> updatePurchase_Async;

    /**
     * Built once in onCreate and reshown on every tvAdd tap; it offers the choice between adding a
     * purchase order and adding a payment.
     */
    Dialog dialogPurchaseLayout;
    TextView tvAddPurchaseOrder,tvAddPurchasePayment;

    String purchase_id;

    /**
     * Both come from the launching intent; a null supplier_id puts the screen in date-range mode
     * for the first load and for reload.
     */
    String supplier_id,supplier_name;

    TextView tvAdd;
    TextView tvFromDate,tvToDate,tvSearch;
    LinearLayout llFromDate,llToDate;

    /**
     * Start at the current day, so the first date-range query covers just today; the date pickers
     * overwrite these and every query reads them back.
     */
    Calendar calendarFromDate = Calendar.getInstance();
    Calendar calendarToDate = Calendar.getInstance();
    Calendar calendarChequeDate = Calendar.getInstance();
    Calendar calendarNewChequeDate = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_purchases);

        lvPurchases = findViewById(R.id.lvPurchases);
        tvAdd = findViewById(R.id.tvAdd);
        llFromDate = findViewById(R.id.llFromDate);
        llToDate = findViewById(R.id.llToDate);
        tvFromDate = findViewById(R.id.tvFromDate);
        tvToDate = findViewById(R.id.tvToDate);
        tvSearch = findViewById(R.id.tvSearch);


        adapter = new PurchaseAdapter(AdminPurchasesActivity.this,list);
        lvPurchases.setAdapter(adapter);

        // getStringExtra returns null when the extra is absent, and that null is what the later
        // checks on supplier_id rely on.
        supplier_id = getIntent().getStringExtra("supplier_id");
        supplier_name = getIntent().getStringExtra("supplier_name");

        cd = new ConnectionDetector(AdminPurchasesActivity.this);
        db = new DBHelper(AdminPurchasesActivity.this);

        if(cd.isConnectingToInternet()){
            // Calendar.MONTH is zero-based, hence the +1, and no part is zero-padded, so month
            // index 2 and day 5 print as "-3-5" after the year.
            String from_date = "" + calendarFromDate.get(Calendar.YEAR) + "-" + (calendarFromDate.get(Calendar.MONTH) + 1) + "-" + calendarFromDate.get(Calendar.DAY_OF_MONTH);
            String to_date = "" + calendarToDate.get(Calendar.YEAR) + "-" + (calendarToDate.get(Calendar.MONTH) + 1) + "-" + calendarToDate.get(Calendar.DAY_OF_MONTH);
            // The date labels are filled only in date-range mode; in supplier mode the dates are
            // not sent and only a toast is shown.
            if(supplier_id == null){
                tvFromDate.setText(""+from_date);
                tvToDate.setText(""+to_date);
            }else{
                Toast.makeText(AdminPurchasesActivity.this, "Loading last 90 transactions", Toast.LENGTH_SHORT).show();
            }

            try {
                // In this request supplier_id and the date range are mutually exclusive, and the
                // franchise id always comes from the local DBHelper.
                String url = Config.get_url+"action=get_admin_purchases&franchise_id="+db.getId();
                if(supplier_id != null){
                    url = url + "&supplier_id="+ URLEncoder.encode(supplier_id, "utf-8");
                }else {
                    url = url + "&from_date=" + URLEncoder.encode(from_date, "utf-8") + "&to_date=" + URLEncoder.encode(to_date, "utf-8");
                }

                getAllPurchases_Async = new GetAllPurchases_Async();
                // The result is handled later on the main thread in onPostExecute; onCreate does
                // not wait for it.
                getAllPurchases_Async.execute(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(AdminPurchasesActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
            // finish() does not return from onCreate, so the dialog and listener setup below still
            // runs before the activity closes.
            finish();
        }


        // Title bar removed before setContentView, since window features must be requested before
        // content is added.
        dialogPurchaseLayout = new Dialog(AdminPurchasesActivity.this);
        dialogPurchaseLayout.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPurchaseLayout.setContentView(R.layout.dialog_purchase_layout);

        tvAddPurchaseOrder = dialogPurchaseLayout.findViewById(R.id.tvAddPurchaseOrder);
        tvAddPurchasePayment = dialogPurchaseLayout.findViewById(R.id.tvAddPurchasePayment);

        tvAddPurchaseOrder.setOnClickListener(this);
        tvAddPurchasePayment.setOnClickListener(this);

        llFromDate.setOnClickListener(this);
        llToDate.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        tvAdd.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running when the screen closes or is recreated is cancelled, so it does
        // not dismiss its progress dialog on a window that is gone.
        if (getAllPurchases_Async != null) getAllPurchases_Async.cancel(true);
        if (deletePurchase_Async != null) deletePurchase_Async.cancel(true);
        if (updatePurchase_Async != null) updatePurchase_Async.cancel(true);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference, so each branch depends on the fields having been
        // assigned in onCreate.
        if(v == tvAdd){
            dialogPurchaseLayout.show();
        }else if(v == llFromDate){
            // The picker opens on the date currently held in calendarFromDate; choosing a date
            // updates the label and the Calendar only, and no fetch starts until tvSearch is
            // tapped.
            DatePickerDialog fromDatePicker = new DatePickerDialog(AdminPurchasesActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                    String date = "" + year + "-" + (month + 1) + "-" + dayOfMonth;
                    tvFromDate.setText(""+date);
                    calendarFromDate.set(Calendar.YEAR,year);
                    calendarFromDate.set(Calendar.MONTH,month);
                    calendarFromDate.set(Calendar.DAY_OF_MONTH,dayOfMonth);

                }
            },calendarFromDate.get(Calendar.YEAR),calendarFromDate.get(Calendar.MONTH),calendarFromDate.get(Calendar.DAY_OF_MONTH));
            fromDatePicker.show();
        }else if(v == llToDate){
            // Same as the from-date picker, but for calendarToDate; the two dates are not checked
            // against each other.
            DatePickerDialog toDatePicker = new DatePickerDialog(AdminPurchasesActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                    String date = "" + year + "-" + (month + 1) + "-" + dayOfMonth;
                    tvToDate.setText(""+date);
                    calendarToDate.set(Calendar.YEAR,year);
                    calendarToDate.set(Calendar.MONTH,month);
                    calendarToDate.set(Calendar.DAY_OF_MONTH,dayOfMonth);

                }
            },calendarToDate.get(Calendar.YEAR),calendarToDate.get(Calendar.MONTH),calendarToDate.get(Calendar.DAY_OF_MONTH));
            toDatePicker.show();
        }else if(v == tvSearch){
            // Unlike the first load and reload, a search always sends both dates and adds
            // supplier_id only when one was given.
            if(cd.isConnectingToInternet()){
                String from_date = "" + calendarFromDate.get(Calendar.YEAR) + "-" + (calendarFromDate.get(Calendar.MONTH) + 1) + "-" + calendarFromDate.get(Calendar.DAY_OF_MONTH);
                String to_date = "" + calendarToDate.get(Calendar.YEAR) + "-" + (calendarToDate.get(Calendar.MONTH) + 1) + "-" + calendarToDate.get(Calendar.DAY_OF_MONTH);

                try {
                    String url = Config.get_url+"action=get_admin_purchases&franchise_id="+db.getId()+"&from_date="+URLEncoder.encode(from_date,"utf-8")+
                            "&to_date="+URLEncoder.encode(to_date,"utf-8");

                    if(supplier_id != null){
                        url = url + "&supplier_id="+ URLEncoder.encode(supplier_id, "utf-8");
                    }
                    // A fresh task is created each time because an AsyncTask instance can be
                    // executed only once.
                    getAllPurchases_Async = new GetAllPurchases_Async();
                    getAllPurchases_Async.execute(url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }else{
                Toast.makeText(AdminPurchasesActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
        }else if(v == tvAddPurchaseOrder){

            Intent in = new Intent(AdminPurchasesActivity.this,AddPurchaseOrderActivity.class);
            // String concatenation turns a null supplier_id into the text "null" in the extra.
            in.putExtra("supplier_id",""+supplier_id);
            in.putExtra("supplier_name",""+supplier_name);
            // Both add screens use request code 101, so onActivityResult handles an added order
            // and an added payment the same way.
            startActivityForResult(in,101);

            dialogPurchaseLayout.dismiss();
        }else if(v == tvAddPurchasePayment){
            Intent in = new Intent(AdminPurchasesActivity.this,AddPurchasePaymentActivity.class);
            in.putExtra("supplier_id",""+supplier_id);
            in.putExtra("supplier_name",""+supplier_name);
            startActivityForResult(in,101);

            dialogPurchaseLayout.dismiss();
        }
    }

    public void deletePurchase(String order_id){
        AlertDialog.Builder builder = new AlertDialog.Builder(AdminPurchasesActivity.this);
        builder.setTitle("Delete purchase history");
        builder.setMessage("All the data associated with this purchase history will be deleted, are you sure to delete?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(cd.isConnectingToInternet()){
                    // Nothing is sent until the user confirms with Yes; the order id is appended
                    // as given.
                    String url = Config.get_url+"action=delete_purchase&franchise_id="+db.getId()+"&order_id="+order_id;
                    deletePurchase_Async = new DeletePurchase_Async();
                    deletePurchase_Async.execute(url);
                }else{
                    Toast.makeText(AdminPurchasesActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A null listener means No just closes the dialog without side effects.
        builder.setNegativeButton("No", null);
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Updates an existing row in place: the first row whose order id matches gets the new
        // invoice and totals, then the loop stops; with no match nothing changes.
        if(requestCode == 100 && resultCode == RESULT_OK){
            String order_id = data.getStringExtra("order_id");
            String invoice_no = data.getStringExtra("invoice_no");
            String order_total = data.getStringExtra("order_total");
            String order_adjustment = data.getStringExtra("order_adjustment");
            String order_final_total = data.getStringExtra("order_final_total");

            for(int i=0;i<adapter.getCount();i++){
                // The "" prefix makes a null order_id compare as the text "null" rather than
                // throw.
                if(adapter.getItem(i).getOrder_id().equals(""+order_id)){
                    AdminPurchaseItem item = adapter.getItem(i);
                    item.setInvoice_no(""+invoice_no);
                    item.setOrder_total(""+order_total);
                    item.setOrder_adjustment(""+order_adjustment);
                    item.setOrder_final_total(""+order_final_total);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }else if(requestCode == 101 && resultCode == RESULT_OK){

            // Builds a new row from the returned extras and appends it at the end of the list,
            // whether or not it falls inside the current date or supplier filter.
            String order_id = data.getStringExtra("order_id");
            String supplier_id = data.getStringExtra("supplier_id");
            String supplier_shop_name = data.getStringExtra("supplier_shop_name");
            String supplier_name = data.getStringExtra("supplier_name");
            String invoice_no = data.getStringExtra("invoice_no");
            String order_total = data.getStringExtra("order_total");
            String order_adjustment = data.getStringExtra("order_adjustment");
            String order_final_total = data.getStringExtra("order_final_total");
            String order_paid_amount = data.getStringExtra("order_paid_amount");
            String order_payment_type = data.getStringExtra("order_payment_type");
            String order_cheque_no = data.getStringExtra("order_cheque_no");
            String order_cheque_date = data.getStringExtra("order_cheque_date");
            String order_date = data.getStringExtra("order_date");

            // The franchise id comes from the local DBHelper, not from the returned extras.
            AdminPurchaseItem item = new AdminPurchaseItem(order_id,supplier_id,db.getId(),supplier_shop_name,supplier_name,
                    invoice_no,order_total,order_adjustment,order_final_total,order_paid_amount,order_payment_type,order_cheque_no,
                    order_cheque_date,order_date);

            adapter.add(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_reload) {
            if(cd.isConnectingToInternet()){
                // Clearing first means the list stays empty if the request fails or returns no
                // data.
                adapter.clear();

                String from_date = "" + calendarFromDate.get(Calendar.YEAR) + "-" + (calendarFromDate.get(Calendar.MONTH) + 1) + "-" + calendarFromDate.get(Calendar.DAY_OF_MONTH);
                String to_date = "" + calendarToDate.get(Calendar.YEAR) + "-" + (calendarToDate.get(Calendar.MONTH) + 1) + "-" + calendarToDate.get(Calendar.DAY_OF_MONTH);
                if(supplier_id == null){
                    tvFromDate.setText(""+from_date);
                    tvToDate.setText(""+to_date);
                }else{
                    Toast.makeText(AdminPurchasesActivity.this, "Loading last 90 transactions", Toast.LENGTH_SHORT).show();
                }

                try {
                    // Repeats the first-load query: supplier_id alone in supplier mode, otherwise
                    // the current from/to dates.
                    String url = Config.get_url+"action=get_admin_purchases&franchise_id="+db.getId();
                    if(supplier_id != null){
                        url = url + "&supplier_id="+ URLEncoder.encode(supplier_id, "utf-8");
                    }else {
                        url = url + "&from_date=" + URLEncoder.encode(from_date, "utf-8") + "&to_date=" + URLEncoder.encode(to_date, "utf-8");
                    }


                    getAllPurchases_Async = new GetAllPurchases_Async();
                    getAllPurchases_Async.execute(url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }else{
                Toast.makeText(AdminPurchasesActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
            // Reload consumes the event; logout below falls through to the superclass call
            // instead.
            return true;
        }else if (id == R.id.action_logout) {
            // Local login state is cleared before jumping to the splash screen.
            db.logout();
            Intent in = new Intent(AdminPurchasesActivity.this,SplashActivity.class);
            // CLEAR_TOP removes activities above an existing SplashActivity in the task, and
            // finish() closes this screen too.
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Sends a delete request behind a modal progress dialog and, when the server reports success,
     * removes the row whose order id the server echoes back.
     */
    class DeletePurchase_Async extends AsyncTask<String,Void,String>{
        Dialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(AdminPurchasesActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            // Outside taps cannot close the dialog, and no cancel listener is set here, so Back
            // closes it without stopping the request.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            return new JSONParser().doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The progress dialog is closed before the reply is checked, so it goes away on every
            // outcome.
            dialog.dismiss();

            // A null or whitespace-only reply is treated as no response from the server.
            if(s != null && s.trim().length() > 0){
                try {
                    JSONObject jObj = new JSONObject(s);
                    // Success is the string "true" in the result field; any other value shows the
                    // failure toast.
                    if(jObj.getString("result").equals("true")){
                        // The row to remove is chosen by the order id in the reply, not by the id
                        // that was sent, and only the first matching row is removed.
                        String order_id = jObj.getString("order_id");
                        for(int i=0;i<adapter.getCount();i++){
                            if(adapter.getItem(i).getOrder_id().equals(""+order_id)){
                                AdminPurchaseItem item = adapter.getItem(i);
                                adapter.remove(item);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        Toast.makeText(AdminPurchasesActivity.this,"Purchase order successfully deleted",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(AdminPurchasesActivity.this,"Failed to delete purchase order",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else{
                Toast.makeText(AdminPurchasesActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches purchases for the given URL behind a progress dialog and replaces the adapter's rows
     * with the parsed JSON array.
     */
    class GetAllPurchases_Async extends AsyncTask<String,Void,String>{
        Dialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(AdminPurchasesActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            // Backing out of the dialog cancels the task through the shared field; a cancelled
            // AsyncTask never runs onPostExecute, so the list is left as it was.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getAllPurchases_Async.cancel(true);
                }
            });
            dialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread; the returned string, or null, is passed to
            // onPostExecute.
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();

            if(s != null && s.trim().length() > 0){
                try {
                    JSONObject jObj = new JSONObject(s);
                    // Rows are cleared only on a successful reply, so a failed search keeps the
                    // previous results on screen.
                    if(jObj.getString("result").equals("true")){
                        adapter.clear();
                        JSONArray jarr = jObj.getJSONArray("data");
                        for(int i=0;i<jarr.length();i++){
                            JSONObject obj = jarr.getJSONObject(i);

                            // getString throws JSONException when a key is missing, which stops
                            // the loop partway and keeps the rows added so far.
                            String order_id = obj.getString("order_id");
                            String supplier_id = obj.getString("supplier_id");
                            String supplier_shop_name = obj.getString("supplier_shop_name");
                            String supplier_name = obj.getString("supplier_name");
                            String invoice_no = obj.getString("invoice_no");
                            String order_total = obj.getString("order_total");
                            String order_adjustment = obj.getString("order_adjustment");
                            String order_final_total = obj.getString("order_final_total");
                            String order_paid_amount = obj.getString("order_paid_amount");
                            String order_payment_type = obj.getString("order_payment_type");
                            String order_cheque_no = obj.getString("order_cheque_no");
                            String order_cheque_date = obj.getString("order_cheque_date");
                            String order_date = obj.getString("order_date");

                            // Each value is prefixed with "" to force a String, and the franchise
                            // id is taken from DBHelper rather than from the reply.
                            AdminPurchaseItem item = new AdminPurchaseItem(""+order_id,""+supplier_id,db.getId(),""+supplier_shop_name, ""+supplier_name,""+
                                     invoice_no,""+order_total,""+order_adjustment,""+order_final_total,""+order_paid_amount,""+order_payment_type,""+order_cheque_no,
                                    ""+order_cheque_date,""+order_date);

                            adapter.add(item);
                        }
                    }else{
                        // Shown for any reply whose result is not "true", including a reply with
                        // no purchases.
                        Toast.makeText(AdminPurchasesActivity.this,"No purchase to show",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else{
                // Covers a null or blank reply, the same check used by DeletePurchase_Async.
                Toast.makeText(AdminPurchasesActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
