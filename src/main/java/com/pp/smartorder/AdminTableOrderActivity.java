/*
 * Shows one table's open order to a franchise admin, who can mark items delivered, delete items,
 * add items through the menu card and check the order out. The order and table ids come from the
 * launching intent. GetTableOrder_Async fetches the items, rebuilds the rows and sets the totals.
 * Text watchers on the discount field and the four payment fields keep the final total and the
 * cash share up to date. The deliver and delete tasks fetch the order again when they succeed, and
 * the checkout task sends every amount and closes the screen when it succeeds. The money fields
 * are shared by the watchers, the fetch task and the checkout click.
 */
package com.pp.smartorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the checkout button, so onClick below only reacts to
 * tvCheckout.
 */
public class AdminTableOrderActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * tvCashPayment is a TextView, not an input: cash is what is left after the other payments and
     * is only ever written by code.
     */
    TextView tvOrderId, tvTableId, tvAddOrder, tvTotalPrice, tvFinalTotal, tvCashPayment;
    LinearLayout llOrderDetails;
    EditText etDiscount, etPaytmPayment, etCreditPayment, etCouponPayment, etCardPayment;
    EditText etClientName, etClientMobile;
    TextView tvCheckout;

    ConnectionDetector cd;
    JSONParser jsonParser = new JSONParser();
    DBHelper db;

    /**
     * Read once from the intent extras in onCreate and put into every request for this screen.
     */
    String order_id, table_id;
    /**
     * Shared money state: total is the item sum from the last fetch, final_total is total minus
     * discount, and cash_amount is final_total minus the paytm, card, coupon and credit amounts.
     * Example: total 500, discount 50, paytm 200 and card 100 give final_total 450.0 and
     * cash_amount 150.0.
     */
    double total, discount, final_total, cash_amount, paytm_amount, credit_amount, coupon_amount, card_amount;

    /**
     * Each request task is kept in a field so that its dialog's cancel listener and onDestroy can
     * reach the instance that is running; starting a new request replaces the field.
     */
    AsyncTask<String, Void, String> getTableOrder_Async, deliverOrder_Async, deleteOrder_Async, checkoutOrder_Async;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_table_order);

        tvOrderId = findViewById(R.id.tvOrderId);
        tvTableId = findViewById(R.id.tvTableId);

        tvAddOrder = findViewById(R.id.tvAddOrder);
        tvTotalPrice = findViewById(R.id.tvTotalPrice);
        tvFinalTotal = findViewById(R.id.tvFinalTotal);
        llOrderDetails = findViewById(R.id.llOrderDetails);
        etDiscount = findViewById(R.id.etDiscount);
        tvCashPayment = findViewById(R.id.tvCashPayment);
        etPaytmPayment = findViewById(R.id.etPaytmPayment);
        etCreditPayment = findViewById(R.id.etCreditPayment);
        etCouponPayment = findViewById(R.id.etCouponPayment);
        etCardPayment = findViewById(R.id.etCardPayment);
        etClientName = findViewById(R.id.etClientName);
        etClientMobile = findViewById(R.id.etClientMobile);

        tvCheckout = findViewById(R.id.tvCheckout);

        // getStringExtra returns null when an extra is absent, and a null id would then appear as
        // the text "null" in the URLs.
        order_id = getIntent().getStringExtra("order_id");
        table_id = getIntent().getStringExtra("table_id");

        cd = new ConnectionDetector(this);
        db = new DBHelper(this);

        // The order is fetched only when there is a connection; without one the screen shows a
        // toast and closes, since nothing can be displayed.
        if (cd.isConnectingToInternet()) {
            String url = Config.get_url + "action=get_table_order&order_id=" + order_id + "&table_id=" + table_id + "&franchise_id=" + db.getId();
            getTableOrder_Async = new GetTableOrder_Async();
            getTableOrder_Async.execute(new String[]{url});
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            finish();
        }

        // These lines still run after finish() above, because finish only schedules the close and
        // does not return from onCreate.
        tvOrderId.setText("" + order_id);
        tvTableId.setText("" + table_id);

        // Opens the menu card for the same table; on return, onRestart fetches the order again so
        // that newly added items appear.
        tvAddOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdminTableOrderActivity.this, MenuCardActivity.class);
                intent.putExtra("table_id", "" + table_id);
                startActivity(intent);
            }
        });

        // Gives the starting focus to a read-only view so that none of the EditTexts gets it when
        // the screen opens.
        tvOrderId.setFocusable(true);
        tvOrderId.requestFocus();

        // The discount is the one watcher that moves final_total; the payment watchers only move
        // the cash share, which they compute from whatever final_total holds at that moment.
        etDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Blank or whitespace-only text counts as a discount of 0, so clearing the field
                // restores final_total to total.
                if (str.trim().length() > 0) {
                    try {
                        discount = Double.parseDouble(str);
                    } catch (NumberFormatException e) {
                        // A lone "." is no number yet, so it counts as 0 until a digit follows.
                        discount = 0;
                    }
                } else {
                    discount = 0;
                }
                // Doubles print with a decimal point; with total 500 and "50" typed, the label
                // reads "450.0/-".
                final_total = total - discount;
                tvFinalTotal.setText(final_total + "/-");
                // Cash is recomputed here too, so changing the discount moves the cash share by
                // the same amount while the other payments stay fixed.
                cash_amount = final_total - paytm_amount - card_amount - coupon_amount - credit_amount;
                tvCashPayment.setText(cash_amount + "");
            }
        });

        // Paytm amount: the same parse rule as the discount, where blank text or text that does
        // not parse counts as 0.
        etPaytmPayment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (str.trim().length() > 0) {
                    try {
                        paytm_amount = Double.parseDouble(str);
                    } catch (NumberFormatException e) {
                        paytm_amount = 0;
                    }
                } else {
                    paytm_amount = 0;
                }
                // final_total is left unchanged here; with final_total 450 and paytm "200", cash
                // becomes 250.0.
                cash_amount = final_total - paytm_amount - card_amount - coupon_amount - credit_amount;
                tvCashPayment.setText(cash_amount + "");
            }
        });

        // Card amount: the same parse rule and cash update as the paytm watcher.
        etCardPayment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (str.trim().length() > 0) {
                    try {
                        card_amount = Double.parseDouble(str);
                    } catch (NumberFormatException e) {
                        card_amount = 0;
                    }
                } else {
                    card_amount = 0;
                }
                cash_amount = final_total - paytm_amount - card_amount - coupon_amount - credit_amount;
                tvCashPayment.setText(cash_amount + "");
            }
        });

        // Coupon amount: the same parse rule and cash update as the paytm watcher.
        etCouponPayment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (str.trim().length() > 0) {
                    try {
                        coupon_amount = Double.parseDouble(str);
                    } catch (NumberFormatException e) {
                        coupon_amount = 0;
                    }
                } else {
                    coupon_amount = 0;
                }
                cash_amount = final_total - paytm_amount - card_amount - coupon_amount - credit_amount;
                tvCashPayment.setText(cash_amount + "");
            }
        });

        // Credit amount: the same parse rule and cash update as the paytm watcher.
        etCreditPayment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (str.trim().length() > 0) {
                    try {
                        credit_amount = Double.parseDouble(str);
                    } catch (NumberFormatException e) {
                        credit_amount = 0;
                    }
                } else {
                    credit_amount = 0;
                }
                cash_amount = final_total - paytm_amount - card_amount - coupon_amount - credit_amount;
                tvCashPayment.setText(cash_amount + "");
            }
        });

        // The checkout click is handled by this activity's onClick method.
        tvCheckout.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running when the screen closes or is recreated is cancelled, so it does
        // not dismiss its progress dialog on a window that is gone.
        if (getTableOrder_Async != null) getTableOrder_Async.cancel(true);
        if (deliverOrder_Async != null) deliverOrder_Async.cancel(true);
        if (deleteOrder_Async != null) deleteOrder_Async.cancel(true);
        if (checkoutOrder_Async != null) checkoutOrder_Async.cancel(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared menu, which supplies the reload and logout actions handled below.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {

            // Reload repeats the fetch from onCreate, including closing the screen when there is
            // no connection.
            case R.id.action_reload:
                if (cd.isConnectingToInternet()) {
                    String url = Config.get_url + "action=get_table_order&order_id=" + order_id + "&table_id=" + table_id + "&franchise_id=" + db.getId();
                    getTableOrder_Async = new GetTableOrder_Async();
                    getTableOrder_Async.execute(new String[]{url});
                } else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;

            // Logout clears the stored session through DBHelper, then opens the splash screen as a
            // new task with CLEAR_TOP and finishes this screen.
            case R.id.action_logout:
                db.logout();
                Intent intent = new Intent(this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;

        }
        // The superclass result is returned even for the items handled above, and any other item
        // falls through to it.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs when the screen comes back after being stopped, for example on return from the menu
     * card, so the item list and totals reflect changes made there.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (cd.isConnectingToInternet()) {
            String url = Config.get_url + "action=get_table_order&order_id=" + order_id + "&table_id=" + table_id + "&franchise_id=" + db.getId();
            getTableOrder_Async = new GetTableOrder_Async();
            getTableOrder_Async.execute(new String[]{url});
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Reads every value at click time, checks that the discount and payment fields are filled,
     * then sends the checkout request.
     */
    @Override
    public void onClick(View v) {
        if (v == tvCheckout) {
            // The total comes from the field set by the last fetch, and the final total from the
            // field the discount watcher keeps current.
            String order_total = total + "";
            // The discount is sent as the raw field text rather than the parsed double.
            String order_discount = etDiscount.getText().toString() + "";
            String order_final_total = final_total + "";
            // Cash is taken from the label, which holds the last value written by a watcher or by
            // the fetch task.
            String cash_payment = tvCashPayment.getText().toString();
            String paytm_payment = etPaytmPayment.getText().toString();
            String credit_payment = etCreditPayment.getText().toString();
            String coupon_payment = etCouponPayment.getText().toString();
            String card_payment = etCardPayment.getText().toString();
            String client_name = etClientName.getText().toString();
            String client_mobile = etClientMobile.getText().toString();

            // Checked in this order: discount, paytm, coupon, card, credit. The first empty field
            // gets an error and the focus, and nothing is sent. A field holding "0" passes. Client
            // name and mobile are not checked and may be sent empty.
            if (order_discount.trim().length() <= 0) {
                etDiscount.setError("Enter discount");
                etDiscount.requestFocus();
                return;

            } else if (paytm_payment.trim().length() <= 0) {
                etPaytmPayment.setError("Enter amount");
                etPaytmPayment.requestFocus();
                return;

            } else if (coupon_payment.trim().length() <= 0) {
                etCouponPayment.setError("Enter amount");
                etCouponPayment.requestFocus();
                return;

            } else if (card_payment.trim().length() <= 0) {
                etCardPayment.setError("Enter amount");
                etCardPayment.requestFocus();
                return;

            } else if (credit_payment.trim().length() <= 0) {
                etCreditPayment.setError("Enter amount");
                etCreditPayment.requestFocus();
                return;
            }

            if (cd.isConnectingToInternet()) {
                try {
                    // Each value is URL-encoded as UTF-8 so that spaces or ampersands cannot break
                    // the query; a client name "A & B" is sent as "A+%26+B".
                    String url = Config.get_url +
                            "action=checkout" +
                            "&order_id=" + URLEncoder.encode(order_id, "utf-8") +
                            "&franchise_id=" + URLEncoder.encode(db.getId(), "utf-8") +
                            "&table_id=" + URLEncoder.encode(table_id, "utf-8") +
                            "&order_total=" + URLEncoder.encode(order_total, "utf-8") +
                            "&order_discount=" + URLEncoder.encode(order_discount, "utf-8") +
                            "&order_final_total=" + URLEncoder.encode(order_final_total, "utf-8") +
                            "&cash_payment=" + URLEncoder.encode(cash_payment, "utf-8") +
                            "&paytm_payment=" + URLEncoder.encode(paytm_payment, "utf-8") +
                            "&credit_payment=" + URLEncoder.encode(credit_payment, "utf-8") +
                            "&coupon_payment=" + URLEncoder.encode(coupon_payment, "utf-8") +
                            "&card_payment=" + URLEncoder.encode(card_payment, "utf-8") +
                            "&client_name=" + URLEncoder.encode(client_name, "utf-8") +
                            "&client_mobile=" + URLEncoder.encode(client_mobile, "utf-8");

                    checkoutOrder_Async = new CheckoutOrder_Async();
                    checkoutOrder_Async.execute(new String[]{url});
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the order's items, rebuilds the item list and recomputes the totals from the item sum, discount and payments.
     */
    class GetTableOrder_Async extends AsyncTask<String, Void, String> {
        /**
         * The progress dialog for this request, created in onPreExecute and dismissed in
         * onPostExecute.
         */
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A title-less progress dialog. Touching outside it does nothing, but the back key
            // cancels it, and the listener then cancels the task.
            dialog = new Dialog(AdminTableOrderActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            TextView tvTextMessage = dialog.findViewById(R.id.tvTextMessage);
            tvTextMessage.setText("Getting order details");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new Dialog.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the rows
                    // and totals stay as they were.
                    getTableOrder_Async.cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread, and its returned body is handed to onPostExecute on the UI
            // thread.
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Dismissed before the reply is inspected, so the dialog closes on every outcome,
            // including error replies.
            dialog.dismiss();

            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject jobj = new JSONObject(s);
                    // Only a "true" result changes the screen. Any other value leaves the rows and
                    // totals untouched, and a missing key throws JSONException, which is caught
                    // below.
                    if (jobj.getString("result").equals("true")) {

                        JSONArray jarr = jobj.getJSONArray("data");
                        // Old rows are cleared first so that a refetch replaces the list instead
                        // of appending a second copy.
                        llOrderDetails.removeAllViews();

                        // This local total shadows the field while the items are summed; the field
                        // is assigned only after the loop.
                        double total = 0;
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jobj1 = jarr.getJSONObject(i);

                            LayoutInflater inflater = LayoutInflater.from(AdminTableOrderActivity.this);
                            // Inflated without a parent, then attached with addView at the end of
                            // each pass.
                            View v = inflater.inflate(R.layout.admin_order_item_layout, null);

                            TextView tvSrNo, tvItemName, tvItemPrice, tvItemQty, tvItemTotal;
                            ImageView ivDelete;

                            tvSrNo = v.findViewById(R.id.tvSrNo);
                            tvItemName = v.findViewById(R.id.tvItemName);
                            tvItemPrice = v.findViewById(R.id.tvItemPrice);
                            tvItemQty = v.findViewById(R.id.tvItemQty);
                            tvItemTotal = v.findViewById(R.id.tvItemTotal);
                            ivDelete = v.findViewById(R.id.ivDelete);

                            tvSrNo.setText("" + (i + 1));
                            // Captured as final so that the deliver and delete listeners for this
                            // row send its own detail id.
                            final String order_details_id = jobj1.getString("order_details_id");
                            tvItemName.setText(jobj1.getString("menu_name"));
                            tvItemPrice.setText(jobj1.getString("menu_price") + "/-");
                            tvItemQty.setText(jobj1.getString("menu_qty"));
                            tvItemTotal.setText(jobj1.getString("menu_total") + "/-");

                            // The "0" prefix lets an empty menu_total count as 0: "" becomes "0" →
                            // 0.0, and "120.5" becomes "0120.5" → 120.5.
                            total += Double.parseDouble("0" + jobj1.getString("menu_total"));

                            // NEW items are shown in dark red and the whole row becomes a
                            // tap-to-deliver button. DELIVERED items are green and have no row
                            // listener. Any other status keeps the default colour and no row
                            // listener.
                            if (jobj1.getString("order_detail_status").equals("NEW")) {
                                tvItemName.setTextColor(Color.parseColor("#880000"));

                                v.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Marks only this detail line delivered; the deliver task
                                        // fetches the order again on success.
                                        if (cd.isConnectingToInternet()) {
                                            String url = Config.get_url + "action=delivered" +
                                                    "&franchise_id=" + db.getId() +
                                                    "&order_details_id=" + order_details_id;
                                            deliverOrder_Async = new DeliverOrder_Async();
                                            deliverOrder_Async.execute(new String[]{url});
                                        } else {
                                            Toast.makeText(AdminTableOrderActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            } else if (jobj1.getString("order_detail_status").equals("DELIVERED")) {
                                tvItemName.setTextColor(Color.parseColor("#008800"));
                            }

                            // Delete is offered on every row whatever its status, behind a yes/no
                            // confirmation.
                            ivDelete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(AdminTableOrderActivity.this);

                                    builder.setTitle("Delete order");
                                    builder.setMessage("Are you sure to delete this order?");

                                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Yes sends the delete for this detail line; No only
                                            // closes the dialog.
                                            if (cd.isConnectingToInternet()) {
                                                String url = Config.get_url + "action=delete_order" +
                                                        "&franchise_id=" + db.getId() +
                                                        "&order_details_id=" + order_details_id;
                                                deleteOrder_Async = new DeleteOrder_Async();
                                                deleteOrder_Async.execute(new String[]{url});
                                            } else {
                                                Toast.makeText(AdminTableOrderActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                                    builder.setNegativeButton("No", null);

                                    builder.show();
                                }
                            });

                            llOrderDetails.addView(v);

                        }
                        // Final total and cash follow the discount and payments still held,
                        // by the same rule as their watchers.
                        AdminTableOrderActivity.this.total = total;
                        // With total 500 and a discount of 50 still typed, a refetch shows 450.0
                        // even though the discount field is not touched.
                        final_total = total - discount;
                        cash_amount = final_total - paytm_amount - card_amount - coupon_amount - credit_amount;
                        tvTotalPrice.setText(total + "/-");
                        tvFinalTotal.setText(final_total + "/-");

                        tvCashPayment.setText("" + cash_amount);

                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; the screen keeps its previous rows and
                    // shows no toast.
                    e.printStackTrace();
                }
            } else {
                // A null or blank reply is reported as a connection problem.
                Toast.makeText(AdminTableOrderActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Marks one order detail line delivered, then fetches the whole order again so that the row
     * colours and totals match the server.
     */
    class DeliverOrder_Async extends AsyncTask<String, Void, String> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // No message is set on this dialog, so it shows whatever text the progress layout
            // holds by default.
            dialog = new Dialog(AdminTableOrderActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);

            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new Dialog.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Back-key cancel stops this task, and then neither the success toast nor the
                    // refetch happens.
                    deliverOrder_Async.cancel(true);
                }
            });

            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            dialog.dismiss();

            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject jobj = new JSONObject(s);

                    if (jobj.getString("result").equals("true")) {
                        Toast.makeText(AdminTableOrderActivity.this, "Order delivered", Toast.LENGTH_SHORT).show();

                        // The refetch happens only with a connection; without one the rows keep
                        // the old status and no message is shown.
                        if (cd.isConnectingToInternet()) {
                            String url = Config.get_url + "action=get_table_order&order_id=" + order_id + "&table_id=" + table_id + "&franchise_id=" + db.getId();
                            getTableOrder_Async = new GetTableOrder_Async();
                            getTableOrder_Async.execute(new String[]{url});
                        }

                    } else {
                        // A reply whose result is not "true" leaves the row as it was.
                        Toast.makeText(AdminTableOrderActivity.this, "Failed to deliver", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AdminTableOrderActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Deletes one order detail line after the row's confirmation, then fetches the order again so
     * that the removed row and its price drop out of the totals.
     */
    class DeleteOrder_Async extends AsyncTask<String, Void, String> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(AdminTableOrderActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Like the deliver dialog, this one keeps the layout's default message.
            dialog.setContentView(R.layout.layout_progress_dialog);

            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new Dialog.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    deleteOrder_Async.cancel(true);
                }
            });

            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            dialog.dismiss();

            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject jobj = new JSONObject(s);

                    if (jobj.getString("result").equals("true")) {
                        Toast.makeText(AdminTableOrderActivity.this, "Order deleted", Toast.LENGTH_SHORT).show();

                        // On success the fetch rebuilds the list, which removes the deleted row
                        // and lowers total, final_total and cash together.
                        if (cd.isConnectingToInternet()) {
                            String url = Config.get_url + "action=get_table_order&order_id=" + order_id + "&table_id=" + table_id + "&franchise_id=" + db.getId();
                            getTableOrder_Async = new GetTableOrder_Async();
                            getTableOrder_Async.execute(new String[]{url});
                        }

                    } else {
                        // A reply whose result is not "true" leaves the list unchanged.
                        Toast.makeText(AdminTableOrderActivity.this, "Failed to delete", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AdminTableOrderActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Sends the checkout built in onClick; on success the screen closes, and otherwise it stays
     * open with the values typed so far.
     */
    class CheckoutOrder_Async extends AsyncTask<String, Void, String> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(AdminTableOrderActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            TextView tvTextMessage = dialog.findViewById(R.id.tvTextMessage);
            // Unlike the deliver and delete dialogs, this one sets its own message.
            tvTextMessage.setText("Checking out order");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new Dialog.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling stops only the local task; whether the server has already
                    // received the request is not checked here.
                    checkoutOrder_Async.cancel(true);
                }
            });

            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            dialog.dismiss();

            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject jobj = new JSONObject(s);
                    if (jobj.getString("result").equals("true")) {
                        Toast.makeText(AdminTableOrderActivity.this, "Order Successfully checked out", Toast.LENGTH_SHORT).show();

                        // Closing returns to the previous screen, and nothing from this screen is
                        // kept.
                        AdminTableOrderActivity.this.finish();

                    } else {
                        // The user is told to reload with the menu action, which fetches the order
                        // again before a new checkout attempt.
                        Toast.makeText(AdminTableOrderActivity.this, "Failed to checkout order, Please press refresh button and try again", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null or blank reply leaves the screen open so that checkout can be pressed
                // again.
                Toast.makeText(AdminTableOrderActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
