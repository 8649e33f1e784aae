/*
 * Records a payment made to a supplier and hands the server's saved record back to the screen that
 * started it. On creation it fetches the franchise's suppliers with GetAllSuppliers_Async and
 * fills the supplier spinner, showing the chosen supplier's pending amount. Save checks the form
 * in onClick, builds a GET query from Config.get_url with the action add_purchase_payment, and
 * runs it with SavePurchasePayment_Async. On success that task's onPostExecute sets the result
 * Intent and finishes. Both spinners read from the two list fields by spinner position, with a
 * placeholder at index 0 that validation treats as "nothing chosen".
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
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.smartorder.DataModel.SpinnerItem;
import com.pp.smartorder.adapters.SpinnerAdapter;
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

/**
 * Screen that collects supplier, amount, payment type and optional cheque details, and also serves
 * as the click handler for the Save and cheque-date views.
 */
public class AddPurchasePaymentActivity extends AppCompatActivity implements View.OnClickListener
{
    Spinner spSuppliers, spPaymentBy;
    LinearLayout llChequeDetails;
    TextView tvChequeDate, tvTotalPending, tvSavePayment;
    SpinnerAdapter adapterSuppliers, adapterPurchaseBy;

    /**
     * Kept in fields so onDestroy and each progress dialog's cancel listener can cancel the task
     * that is running.
     */
    AsyncTask<String, Void, String> savePurchasePayment_Async, getAllSuppliers_Async;
    DBHelper db;
    /**
     * One parser shared by both background tasks for their GET requests.
     */
    JSONParser jsonParser = new JSONParser();
    ConnectionDetector cd;
    EditText etAmount, etChequeNo;
    /**
     * Backs the supplier spinner; index 0 is the placeholder and each later index equals the
     * spinner position, so list.get(position) gives the selected supplier.
     */
    ArrayList<SpinnerItem> list = new ArrayList<>();
    /**
     * Backs the payment-type spinner; the order of entries added in onCreate fixes which position
     * means Cheque.
     */
    ArrayList<SpinnerItem> list_purchase_by = new ArrayList<>();
    /**
     * Captured once when the activity is created, so the date picker always opens on that day, not
     * on a previously chosen date.
     */
    Calendar calendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_purchase_payment);

        spSuppliers = findViewById(R.id.spSuppliers);
        etAmount = findViewById(R.id.etAmount);
        spPaymentBy = findViewById(R.id.spPaymentBy);
        llChequeDetails = findViewById(R.id.llChequeDetails);
        etChequeNo = findViewById(R.id.etChequeNo);
        tvTotalPending = findViewById(R.id.tvTotalPending);
        tvChequeDate = findViewById(R.id.tvChequeDate);
        tvSavePayment = findViewById(R.id.tvSavePayment);

        adapterSuppliers = new SpinnerAdapter(this, list);
        spSuppliers.setAdapter(adapterSuppliers);
        // The placeholder must be added first so that position 0 means no supplier chosen, which
        // the Save check relies on.
        adapterSuppliers.add(new SpinnerItem("", "Select supplier", ""));

        adapterPurchaseBy = new SpinnerAdapter(this, list_purchase_by);
        spPaymentBy.setAdapter(adapterPurchaseBy);
        // Order matters: position 0 is the placeholder and position 3 is Cheque, which the
        // payment-type listener uses to show the cheque fields.
        adapterPurchaseBy.add(new SpinnerItem("", "Payment type", ""));
        adapterPurchaseBy.add(new SpinnerItem("", "Today's Cash", "CASH"));
        adapterPurchaseBy.add(new SpinnerItem("", "Petty Cash", "PETTY CASH"));
        adapterPurchaseBy.add(new SpinnerItem("", "Cheque", "CHEQUE"));
        adapterPurchaseBy.add(new SpinnerItem("", "Other", "OTHER"));

        cd = new ConnectionDetector(this);
        db = new DBHelper(this);

        // Right after the placeholder is added the count is 1, so on each creation the supplier
        // list is fetched when the device is online.
        if (adapterSuppliers.getCount() <= 1)
        {
            if (cd.isConnectingToInternet())
            {
                String url = Config.get_url+"action=get_admin_suppliers&franchise_id="+db.getId();
                getAllSuppliers_Async = new GetAllSuppliers_Async();
                getAllSuppliers_Async.execute(url);
            }
            else
            {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }

        spSuppliers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Choosing the placeholder leaves the label unchanged, so the previous supplier's
                // pending amount stays on screen.
                if(position > 0)
                {
                    tvTotalPending.setText(list.get(position).getSpinner_value2()+"/-");        // value 2 holds the pending amount of the selected supplier
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        spPaymentBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 3 is the Cheque entry; any other choice, the placeholder included,
                // hides the cheque fields.
                if(spPaymentBy.getSelectedItemPosition() == 3)          // if payment by cheque
                {
                    llChequeDetails.setVisibility(View.VISIBLE);
                }
                else
                {
                    llChequeDetails.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        tvSavePayment.setOnClickListener(this);
        tvChequeDate.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running when the screen closes or is recreated is cancelled, so it does
        // not dismiss its progress dialog on a window that is gone.
        if (savePurchasePayment_Async != null) savePurchasePayment_Async.cancel(true);
        if (getAllSuppliers_Async != null) getAllSuppliers_Async.cancel(true);
    }


    @Override
    public void onClick(View v)
    {
        // The handler tells the two registered views apart by identity.
        if(v == tvChequeDate)
        {
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                {
                    // DatePicker months are zero-based, hence the +1, and no zero padding is
                    // added: month index 0 and day 5 give "year-1-5", not "year-01-05".
                    String date = year + "-" + (monthOfYear+1) + "-" + dayOfMonth;
                    tvChequeDate.setText("" + date);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        }
        else if(v == tvSavePayment)
        {
            String supplier_id, supplier_name, supplier_shop_name, order_paid_amount, order_cheque_no, order_cheque_date;
            // These are read before validation; with the placeholder selected they come from its
            // empty fields and are then discarded by the first check.
            supplier_id = list.get(spSuppliers.getSelectedItemPosition()).getSpinner_id();
            supplier_shop_name = list.get(spSuppliers.getSelectedItemPosition()).getSpinner_title();
            supplier_name = list.get(spSuppliers.getSelectedItemPosition()).getSpinner_value();
            order_paid_amount = etAmount.getText().toString();
            order_cheque_no = etChequeNo.getText().toString();
            order_cheque_date = tvChequeDate.getText().toString();

            // Checks run in order (supplier, amount, payment type, then cheque number and date),
            // and the first failure stops the save. The amount is only checked for being
            // non-blank; no numeric check is made here and the text is sent as typed.
            if(spSuppliers.getSelectedItemPosition() == 0)
            {
                spSuppliers.requestFocus();
                Toast.makeText(this, "Select supplier", Toast.LENGTH_SHORT).show();
            }
            else if(order_paid_amount.trim().length() <= 0)
            {
                etAmount.requestFocus();
                etAmount.setError("Enter amount");
            }
            else if(spPaymentBy.getSelectedItemPosition() == 0)
            {
                Toast.makeText(this, "Select payment type", Toast.LENGTH_SHORT).show();
            }
            else
            {
                // Sends the entry's value field rather than its visible title.
                String order_payment_type = list_purchase_by.get(spPaymentBy.getSelectedItemPosition()).getSpinner_value();
                // Cheque number and date are required and sent only for cheque payments; other
                // payments send them empty.
                if(llChequeDetails.getVisibility() == View.VISIBLE)
                {
                    if(order_cheque_no.trim().length() <= 0)
                    {
                        etChequeNo.requestFocus();
                        etChequeNo.setError("Enter cheque number");
                    }
                    else if(order_cheque_date.trim().length() <= 0)
                    {
                        tvChequeDate.requestFocus();
                        Toast.makeText(this, "Select cheque date", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Checked again at save time because the connection may have dropped since
                        // the suppliers were loaded.
                        if (cd.isConnectingToInternet())
                        {
                            try{
                                // Each value is URL-encoded as UTF-8 so that names with spaces or
                                // '&' don't break the query; for example "A & B" is sent as
                                // "A+%26+B".
                                String url = Config.get_url + "action=add_purchase_payment&franchise_id=" + URLEncoder.encode(db.getId(), "utf-8")+
                                        "&supplier_id=" + URLEncoder.encode(""+supplier_id, "utf-8")+
                                        "&supplier_name=" + URLEncoder.encode(""+supplier_name, "utf-8")+
                                        "&supplier_shop_name=" + URLEncoder.encode(""+supplier_shop_name, "utf-8")+
                                        "&order_paid_amount=" + URLEncoder.encode(""+order_paid_amount, "utf-8")+
                                        "&order_payment_type=" + URLEncoder.encode(""+order_payment_type, "utf-8")+
                                        "&order_cheque_no=" + URLEncoder.encode(""+order_cheque_no, "utf-8")+
                                        "&order_cheque_date=" + URLEncoder.encode(""+order_cheque_date, "utf-8");
                                savePurchasePayment_Async = new SavePurchasePayment_Async();
                                savePurchasePayment_Async.execute(url);
                            } catch (UnsupportedEncodingException e) {
                                // Java requires every platform to support UTF-8, so this catch is
                                // not expected to run.
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else
                {
                    if (cd.isConnectingToInternet())
                    {
                        try{
                            // In this branch any cheque number or date typed before switching away
                            // from Cheque is ignored, because the cheque fields are sent as empty
                            // strings.
                            String url = Config.get_url + "action=add_purchase_payment&franchise_id=" + URLEncoder.encode(db.getId(), "utf-8")+
                                    "&supplier_id=" + URLEncoder.encode(""+supplier_id, "utf-8")+
                                    "&supplier_name=" + URLEncoder.encode(""+supplier_name, "utf-8")+
                                    "&supplier_shop_name=" + URLEncoder.encode(""+supplier_shop_name, "utf-8")+
                                    "&order_paid_amount=" + URLEncoder.encode(""+order_paid_amount, "utf-8")+
                                    "&order_payment_type=" + URLEncoder.encode(""+order_payment_type, "utf-8")+
                                    "&order_cheque_no=" + URLEncoder.encode("", "utf-8")+
                                    "&order_cheque_date=" + URLEncoder.encode("", "utf-8");
                            savePurchasePayment_Async = new SavePurchasePayment_Async();
                            savePurchasePayment_Async.execute(url);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }
    }

    boolean isDigit(char[] s)
    {
        if(s.length > 1)
        {
            return true;
        }
        else
        {
            for(int x=0; x<s.length; x++)
            {
                char c = s[x];
                if(!Character.isDigit(c))
                {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Reload rebuilds the supplier spinner from the server.
        if (id == R.id.action_reload)
        {
            if (cd.isConnectingToInternet())
            {
                // Clearing and then re-adding the placeholder before the fetch stops suppliers
                // from being listed twice and keeps index 0 as "Select supplier".
                adapterSuppliers.clear();
                adapterSuppliers.add(new SpinnerItem("", "Select supplier", ""));
                String url = Config.get_url+"action=get_admin_suppliers&franchise_id="+db.getId();
                getAllSuppliers_Async = new GetAllSuppliers_Async();
                getAllSuppliers_Async.execute(url);
            }
            else
            {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        else if(id == R.id.action_logout)
        {
            // Clears the stored login, then restarts at SplashActivity in a fresh task; finish()
            // removes this screen from the back stack.
            db.logout();
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }

        // Logout also reaches this line, so its return value comes from the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the supplier list in the background behind a progress dialog, then appends each
     * supplier to the spinner on the UI thread.
     */
    class GetAllSuppliers_Async extends AsyncTask<String, Void, String>
    {

        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        Dialog dialog;
        /**
         * Runs on the UI thread before doInBackground and shows a modal, untitled progress dialog.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            dialog = new Dialog(AddPurchasePaymentActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            // Only outside touches are blocked; the back key still cancels the dialog and triggers
            // the listener below.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener
            (
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            // Cancels the task through the activity's field, which holds the
                            // instance most recently started.
                            getAllSuppliers_Async.cancel(true);

                        }
                    }
            );
            dialog.show();

        }

        /**
         * getting all suppliers from url
         * */

        protected String doInBackground(String... args)
        {
            // Runs off the UI thread; the raw response text, or null, goes straight to
            // onPostExecute.
            return jsonParser.doGetRequest(args[0]);
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String json)
        {

            super.onPostExecute(json);
            // dismiss the dialog after getting all suppliers
            dialog.dismiss();
            // A null or blank response is reported as a connection problem.
            if (json != null && json.trim().length()>0)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString("result");
                    // The server marks success with the string "true" under "result"; any other
                    // value is shown as an empty list.
                    if(result.equals("true"))
                    {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for(int x=0; x<data.length(); x++)
                        {
                            JSONObject jo = data.getJSONObject(x);
                            String supplier_id = jo.getString("supplier_id");
                            String supplier_shop_name = jo.getString("supplier_shop_name");
                            String supplier_name = jo.getString("supplier_name");
                            String supplier_pending = jo.getString("supplier_pending");

                            // Each supplier is appended after the placeholder, so spinner
                            // positions and list indexes stay aligned. The fourth field,
                            // supplier_pending, is what the selection listener shows as the
                            // pending amount.
                            adapterSuppliers.add(new SpinnerItem(supplier_id, supplier_shop_name, supplier_name, supplier_pending));
                        }
                    }
                    else
                    {
                        Toast.makeText(AddPurchasePaymentActivity.this, "No supplier to show", Toast.LENGTH_SHORT).show();
                    }
                } catch(JSONException e)
                {
                    // If an entry lacks a key, the JSONException stops the loop; suppliers already
                    // added stay in the spinner.
                    e.printStackTrace();
                }

            }
            else
            {
                Toast.makeText(AddPurchasePaymentActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Sends the payment request behind a progress dialog and, on success, returns the saved
     * payment to the caller as the activity result.
     */
    class SavePurchasePayment_Async extends AsyncTask<String, Void, String>
    {
        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        Dialog dialog;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            dialog = new Dialog(AddPurchasePaymentActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            // Reuses the shared progress layout and changes only its message text.
            TextView tvTextMessage = dialog.findViewById(R.id.tvTextMessage);
            tvTextMessage.setText("Saving payment");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener
            (
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Cancelling the save with the back key also closes the screen without
                        // setting a result.
                        savePurchasePayment_Async.cancel(true);
                        finish();
                    }
                }
            );
            dialog.show();

        }

        /**
         * sending the payment to the url
         */

        protected String doInBackground(String... args)
        {
            // Performs the add_purchase_payment GET request off the UI thread and returns the
            // response text.
            return jsonParser.doGetRequest(args[0]);
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String json)
        {

            super.onPostExecute(json);
            dialog.dismiss();
            // A null or blank response keeps the screen open so the user can retry.
            if (json != null && json.trim().length()>0)
            {
                try {
                    JSONObject jsonObject = new JSONObject(json);

                    String result = jsonObject.getString("result");
                    // Success requires "result" to equal the string "true"; any other value keeps
                    // the form open with a failure toast.
                    if(result.equals("true"))
                    {
                        Toast.makeText(AddPurchasePaymentActivity.this, "Payment successfully saved", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // All thirteen keys below are read from the response. A missing key throws
                        // a JSONException, which is caught below, and the screen then stays open
                        // without setting a result.
                        intent.putExtra("order_id", "" + jsonObject.getString("order_id"));
                        intent.putExtra("supplier_id", "" + jsonObject.getString("supplier_id"));
                        intent.putExtra("supplier_shop_name", "" + jsonObject.getString("supplier_shop_name"));
                        intent.putExtra("supplier_name", "" + jsonObject.getString("supplier_name"));
                        intent.putExtra("invoice_no", "" + jsonObject.getString("invoice_no"));
                        intent.putExtra("order_total", "" + jsonObject.getString("order_total"));
                        intent.putExtra("order_adjustment", "" + jsonObject.getString("order_adjustment"));
                        intent.putExtra("order_final_total", "" + jsonObject.getString("order_final_total"));
                        intent.putExtra("order_paid_amount", "" + jsonObject.getString("order_paid_amount"));
                        intent.putExtra("order_payment_type", "" + jsonObject.getString("order_payment_type"));
                        intent.putExtra("order_cheque_no", "" + jsonObject.getString("order_cheque_no"));
                        intent.putExtra("order_cheque_date", "" + jsonObject.getString("order_cheque_date"));
                        intent.putExtra("order_date", "" + jsonObject.getString("order_date"));
                        // The caller gets these extras with RESULT_OK when this activity finishes.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    else
                    {
                        // The form keeps its values, so Save can be pressed again.
                        Toast.makeText(AddPurchasePaymentActivity.this, "Failed to save payment", Toast.LENGTH_SHORT).show();
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }


            }
            else
            {
                Toast.makeText(AddPurchasePaymentActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
