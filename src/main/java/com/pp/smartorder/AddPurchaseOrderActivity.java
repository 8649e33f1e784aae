/*
 * Builds and submits one purchase order for a supplier. onCreate loads the supplier list from the
 * server into a spinner. On the first Add after a supplier is picked, that supplier's products are
 * fetched into a reusable dialog, where price times quantity gives each line's total. Each added
 * line is kept in three places that must stay in step: a map in list_hm, an inflated row in
 * llOrderDetails, and its amount inside purchase_total. The adjustment field shifts
 * purchase_final_total. Save turns list_hm into a JSON array and sends everything in one GET
 * request. The three AsyncTask classes share one pattern: show a progress dialog, run doGetRequest
 * off the main thread, then parse a JSON reply whose "result" must be "true".
 */
package com.pp.smartorder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for tvAdd, tvAddProduct and tvSaveOrder, and onClick tells
 * them apart by comparing view references.
 */
public class AddPurchaseOrderActivity extends AppCompatActivity implements View.OnClickListener {

    Spinner spSuppliers;
    LinearLayout llOrderDetails;
    TextView tvAdd;
    EditText etInvoiceNo;
    TextView tvOrderTotal;
    EditText etOrderAdjustment;
    TextView tvOrderFinalTotal;
    TextView tvSaveOrder;
    /**
     * The three task handles are kept so onDestroy and each progress dialog's cancel listener can
     * cancel the request that is running.
     */
    AsyncTask<String, Void, String> getAllSuppliers_Async;
    AsyncTask<String, Void, String> getAllProducts_Async;
    AsyncTask<String, Void, String> savePurchaseOrder_Async;
    ConnectionDetector cd;
    DBHelper db;
    JSONParser jsonParser = new JSONParser();
    SpinnerAdapter adapterSuppliers;
    SpinnerAdapter adapterProducts;
    /**
     * onClick reads the chosen supplier from this list by spinner position, so the code relies on
     * it matching adapterSuppliers, whose placeholder sits at index 0.
     */
    ArrayList<SpinnerItem> list = new ArrayList<SpinnerItem>();
    /**
     * Read by spinner position in the same way; index 0 is the "Select product" placeholder, whose
     * id and value are empty strings.
     */
    ArrayList<SpinnerItem> list_products = new ArrayList<SpinnerItem>();
    Dialog dialogAddProduct;
    Spinner spProducts;
    TextView tvProductPrice;
    EditText etProductQty;
    TextView tvTotalPrice;
    TextView tvAddProduct;
    /**
     * Each map holds one order line as strings under product_id, product_name, product_qty,
     * product_unit, product_price and product_total. remove(hm) drops the first map equal in
     * content, so two identical lines give the same result either way.
     */
    ArrayList<HashMap<String,String>> list_hm = new ArrayList<HashMap<String, String>>();
    /**
     * purchase_total is the sum of the line totals, and purchase_final_total is purchase_total
     * plus purchase_adjustment. Example: lines of 100.0 and 50.0 with an adjustment of -5 give
     * 150.0 and 145.0.
     */
    double purchase_total, purchase_adjustment, purchase_final_total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_purchase_order);

        spSuppliers = findViewById(R.id.spSuppliers);
        llOrderDetails = findViewById(R.id.llOrderDetails);
        tvAdd = findViewById(R.id.tvAdd);
        etInvoiceNo = findViewById(R.id.etInvoiceNo);
        tvOrderTotal = findViewById(R.id.tvOrderTotal);
        etOrderAdjustment = findViewById(R.id.etOrderAdjustment);
        tvOrderFinalTotal = findViewById(R.id.tvOrderFinalTotal);
        tvSaveOrder = findViewById(R.id.tvSaveOrder);

        adapterSuppliers = new SpinnerAdapter(this, list);
        spSuppliers.setAdapter(adapterSuppliers);
        // The placeholder goes in first so that position 0 means nothing is chosen; the checks in
        // onClick test for position == 0.
        adapterSuppliers.add(new SpinnerItem("", "Select supplier", ""));

        cd = new ConnectionDetector(this);
        db = new DBHelper(this);

        if (adapterSuppliers.getCount() <= 1) {
            if (cd.isConnectingToInternet()) {
                // Suppliers are requested with db.getId() as franchise_id; GetAllSuppliers_Async
                // appends them after the placeholder.
                String url = Config.get_url + "action=get_admin_suppliers&franchise_id=" + db.getId();
                getAllSuppliers_Async = new GetAllSuppliers_Async();
                getAllSuppliers_Async.execute(url);
            } else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }

        // One dialog is built here and reused for every line added, so its spinner and quantity
        // keep their last values between shows.
        dialogAddProduct = new Dialog(this);
        dialogAddProduct.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAddProduct.setContentView(R.layout.dialog_add_order_product_layout);
        // A touch outside does not close the dialog; it closes on Back or after a line is added.
        dialogAddProduct.setCanceledOnTouchOutside(false);

        spProducts = dialogAddProduct.findViewById(R.id.spProducts);
        tvProductPrice = dialogAddProduct.findViewById(R.id.tvProductPrice);
        etProductQty = dialogAddProduct.findViewById(R.id.etProductQty);
        tvTotalPrice = dialogAddProduct.findViewById(R.id.tvTotalPrice);
        tvAddProduct = dialogAddProduct.findViewById(R.id.tvAddProduct);
        // The dialog's add button goes to the activity's onClick, which matches it by reference to
        // tvAddProduct.
        tvAddProduct.setOnClickListener(this);

        adapterProducts = new SpinnerAdapter(this, list_products);
        spProducts.setAdapter(adapterProducts);
        adapterProducts.add(new SpinnerItem("", "Select product", ""));

        spProducts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The price is set before the quantity because setting the quantity fires the
                // quantity watcher, which reads this price. The placeholder's empty value leaves
                // the price blank.
                tvProductPrice.setText(list_products.get(position).getSpinner_value());
                etProductQty.setText("1");
                // This overwrites whatever the watcher computed for a quantity of 1 with the raw
                // price text. Example: a price of "25.5" shows "25.5" rather than "25.5" times 1.
                tvTotalPrice.setText(""+ list_products.get(position).getSpinner_value());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        etProductQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = s.toString();
                String price_value = tvProductPrice.getText().toString();

                // An empty quantity shows 0. An empty price, as with the placeholder, leaves the
                // total as it was. Otherwise the total is price times quantity. Example: 12.5 and
                // "4" show "50.0".
                if (value.trim().length() <= 0) {
                    tvTotalPrice.setText("0");
                } else if (price_value.trim().length() <= 0) {

                } else {
                    try {
                        double price = Double.parseDouble(tvProductPrice.getText().toString());
                        double quantity = Double.parseDouble(etProductQty.getText().toString());
                        tvTotalPrice.setText("" + price * quantity);
                    } catch (NumberFormatException e) {
                        // A lone "." is no quantity yet, so it shows 0 as an empty one does.
                        tvTotalPrice.setText("0");
                    }
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        spSuppliers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing supplier discards every added line, the loaded products and both
                // totals. Only the placeholder is left in adapterProducts, so the next Add fetches
                // products for the new supplier.
                llOrderDetails.removeAllViews();
                list_hm.clear();
                adapterProducts.clear();
                purchase_total = 0;
                purchase_final_total = 0;
                tvOrderTotal.setText("0/-");
                tvOrderFinalTotal.setText("0/-");
                adapterProducts.add(new SpinnerItem("", "Select product", ""));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // This watcher keeps purchase_adjustment and purchase_final_total with the displayed final
        // total. Example: with a total of 150.0, typing "-5" shows "145.0/-" and typing "5"
        // shows "155.0/-".
        etOrderAdjustment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = s.toString();
                // Each edit starts again from no adjustment, so clearing the field or typing a
                // rejected value drops the earlier adjustment. Example: a lone "-" fails isDigit
                // and shows the plain total.
                purchase_adjustment = 0;
                purchase_final_total = purchase_total;

                // isDigit rejects only a single non-digit character, such as "-" or "." typed
                // alone.
                if (!isDigit(value.toCharArray())) {
                    tvOrderFinalTotal.setText("" + purchase_total + "/-");
                } else {
                    if (value.trim().length() <= 0) {
                        tvOrderFinalTotal.setText("" + purchase_total + "/-");
                    } else {
                        double adjustment = 0;
                        // Text longer than one character that is not a number, such as "1a",
                        // leaves adjustment at 0, so the plain total is shown.
                        try {
                            adjustment = Double.parseDouble(value);
                        } catch (Exception e) {

                        }

                        purchase_adjustment = adjustment;
                        purchase_final_total = purchase_total + purchase_adjustment;
                        tvOrderFinalTotal.setText("" + purchase_final_total + "/-");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tvAdd.setOnClickListener(this);
        tvSaveOrder.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running when the screen closes or is recreated is cancelled, so it does
        // not dismiss its progress dialog on a window that is gone.
        if (getAllSuppliers_Async != null) getAllSuppliers_Async.cancel(true);
        if (getAllProducts_Async != null) getAllProducts_Async.cancel(true);
        if (savePurchaseOrder_Async != null) savePurchaseOrder_Async.cancel(true);
    }

    @Override
    public void onClick(View v) {
        if (v == tvAdd) {
            int position = spSuppliers.getSelectedItemPosition();

            // Adding a line needs a supplier; position 0 is the placeholder.
            if (position == 0) {
                spSuppliers.requestFocus();
                Toast.makeText(this, "Select supplier", Toast.LENGTH_SHORT).show();
            } else {
                String supplier_id = "" + list.get(spSuppliers.getSelectedItemPosition()).getSpinner_id();

                // Products are fetched only while the product list holds just the placeholder.
                // That happens on the first Add after a supplier is chosen, or when the previous
                // fetch added nothing.
                if (adapterProducts.getCount() <= 1) {
                    if (cd.isConnectingToInternet()) {
                        String url = Config.get_url + "action=get_admin_products&supplier_id=" + supplier_id + "&franchise_id=" + db.getId();
                        getAllProducts_Async = new GetAllProducts_Async();
                        getAllProducts_Async.execute(url);
                    } else {
                        Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
                // The dialog opens at once, even offline or while the product request runs; the
                // request's progress dialog then shows over it.
                dialogAddProduct.show();
            }
        } else if (v == tvAddProduct) {
            // These values are read before the position check; for the placeholder they are empty
            // strings and are not used.
            final String product_id = list_products.get(spProducts.getSelectedItemPosition()).getSpinner_id();
            final String product_name = list_products.get(spProducts.getSelectedItemPosition()).getSpinner_title();
            final String product_unit = list_products.get(spProducts.getSelectedItemPosition()).getSpinner_value2();
            final String product_price = tvProductPrice.getText().toString();
            final String product_qty = etProductQty.getText().toString();
            String order_adjustment = etOrderAdjustment.getText().toString();
            // The line total is taken as shown in the dialog, so it matches whatever the quantity
            // watcher or the spinner listener last wrote.
            final String product_total = tvTotalPrice.getText().toString();

            int position = spProducts.getSelectedItemPosition();

            if (position == 0) {
                spProducts.requestFocus();
                Toast.makeText(this, "Select product", Toast.LENGTH_SHORT).show();
            } else if (product_qty.trim().length() <= 0) {
                etProductQty.requestFocus();
                etProductQty.setError("Enter quantity");
            } else {
                // The adjustment is stored here too, when a line is added. This stored value is
                // the one sent on save and used on delete. If the field is empty, fails isDigit or
                // is no number, such as "-.", the previous value is kept.
                if (order_adjustment.trim().length() > 0) {
                    if (isDigit(order_adjustment.toCharArray())) {
                        try {
                            purchase_adjustment = Double.parseDouble(order_adjustment);
                        } catch (NumberFormatException e) {

                        }
                    }
                }

                final HashMap<String, String> hm = new HashMap<String, String>();
                hm.put("product_id", "" + product_id);
                hm.put("product_name", "" + product_name);
                hm.put("product_qty", "" + product_qty);
                hm.put("product_unit", "" + product_unit);
                hm.put("product_price", "" + product_price);
                hm.put("product_total", "" + product_total);

                list_hm.add(hm);

                // Example: a line total of "50.0" added to 100.0 gives 150.0. With a stored
                // adjustment of -5, the final total is 145.0.
                purchase_total = purchase_total + Double.parseDouble(product_total);
                purchase_final_total = purchase_total + purchase_adjustment;
                tvOrderTotal.setText(purchase_total + "/-");
                tvOrderFinalTotal.setText(purchase_final_total + "/-");

                // Each row gets its own delete listener, which captures this line's map, view and
                // total. Deleting therefore subtracts exactly the amount this line added.
                final View item = LayoutInflater.from(this).inflate(R.layout.admin_purchase_order_item_layout, null);
                TextView tvSrNo = item.findViewById(R.id.tvSrNo);
                TextView tvItemName = item.findViewById(R.id.tvItemName);
                TextView tvItemPrice = item.findViewById(R.id.tvItemPrice);
                TextView tvItemQty = item.findViewById(R.id.tvItemQty);
                TextView tvItemTotal = item.findViewById(R.id.tvItemTotal);
                ImageView ivDelete = item.findViewById(R.id.ivDelete);

                // The serial-number column is left blank for every row.
                tvSrNo.setText("");
                tvItemName.setText("" + product_name);
                tvItemPrice.setText(product_price + "/-");
                tvItemQty.setText(product_qty + " " + product_unit);
                tvItemTotal.setText(product_total + "/-");
                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddPurchaseOrderActivity.this);
                        builder.setMessage("Are you sure to delete this product?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                // The captured line total is taken off and the final total is
                                // rebuilt with the stored adjustment. Then the map and the row are
                                // removed, keeping the three in step.
                                purchase_total = purchase_total - Double.parseDouble(product_total);
                                purchase_final_total = purchase_total + purchase_adjustment;
                                tvOrderTotal.setText(purchase_total + "/-");
                                tvOrderFinalTotal.setText(purchase_final_total + "/-");

                                list_hm.remove(hm);
                                llOrderDetails.removeView(item);
                            }
                        });
                        builder.setNegativeButton("No", null);
                        builder.show();
                    }
                });


                // Dismissing the dialog keeps its selection, so the next Add opens on the last
                // product.
                dialogAddProduct.dismiss();
                llOrderDetails.addView(item);
            }

        } else if (v == tvSaveOrder) {
            int position = spSuppliers.getSelectedItemPosition();

            // These are read before the position check. For suppliers, the title holds the shop
            // name and the value holds the supplier name, as GetAllSuppliers_Async fills them.
            String supplier_id = list.get(spSuppliers.getSelectedItemPosition()).getSpinner_id();
            String supplier_shop_name = list.get(spSuppliers.getSelectedItemPosition()).getSpinner_title();
            String supplier_name = list.get(spSuppliers.getSelectedItemPosition()).getSpinner_value();
            String invoice_no = etInvoiceNo.getText().toString();

            if (position == 0) {
                spSuppliers.requestFocus();
                Toast.makeText(this, "Select supplier", Toast.LENGTH_SHORT).show();
            } else if (list_hm.size() <= 0) {
                Toast.makeText(this, "Please add at least one product to create order", Toast.LENGTH_SHORT).show();
            } else {
                // product_unit is stored in each map but not copied into the JSON; it is used only
                // for the row's display.
                JSONArray purchase_array = new JSONArray();

                for (int i = 0; i < list_hm.size(); i++) {
                    HashMap<String, String> hm_data = list_hm.get(i);

                    try {
                        JSONObject purchase_object = new JSONObject();

                        purchase_object.put("product_id", hm_data.get("product_id"));
                        purchase_object.put("product_name", hm_data.get("product_name"));
                        purchase_object.put("product_price", hm_data.get("product_price"));
                        purchase_object.put("product_qty", hm_data.get("product_qty"));
                        purchase_object.put("product_total", hm_data.get("product_total"));

                        purchase_array.put(purchase_object);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                if (cd.isConnectingToInternet()) {
                    try {
                        // Every parameter is URL-encoded as UTF-8 into one GET URL, with the lines
                        // sent as JSON text in data. Totals go as Java double strings, such as
                        // "145.0". The paid amount is fixed at 0 and the cheque fields are empty.
                        String url = Config.get_url + "action=save_purchase_order&"
                                + "franchise_id=" +  URLEncoder.encode(db.getId(), "utf-8")
                                + "&supplier_id=" + URLEncoder.encode("" + supplier_id, "utf-8")
                                + "&supplier_name=" + URLEncoder.encode("" + supplier_name, "utf-8")
                                + "&supplier_shop_name=" + URLEncoder.encode("" + supplier_shop_name, "utf-8")
                                + "&invoice_no=" + URLEncoder.encode("" + invoice_no, "utf-8")
                                + "&order_total=" + URLEncoder.encode("" + purchase_total, "utf-8")
                                + "&order_adjustment=" + URLEncoder.encode("" + purchase_adjustment, "utf-8")
                                + "&order_final_total=" + URLEncoder.encode("" + purchase_final_total, "utf-8")
                                + "&order_paid_amount=" + URLEncoder.encode("0", "utf-8")
                                + "&order_cheque_no=" + URLEncoder.encode("", "utf-8")
                                + "&order_cheque_date=" + URLEncoder.encode("", "utf-8")
                                + "&data=" + URLEncoder.encode("" + purchase_array.toString(), "utf-8");
                        savePurchaseOrder_Async = new SavePurchaseOrder_Async();
                        savePurchaseOrder_Async.execute(url);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // Any input longer than one character is accepted; a single character must be a digit
    boolean isDigit(char[] word) {
        // Examples: "5" gives true, "a" gives false, "ab" gives true, and "" gives true because
        // the loop never runs. Callers therefore check for empty text on their own.
        if (word.length > 1) {
            return true;
        }

        for (int i = 0; i < word.length; i++) {
            if (!Character.isDigit(word[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Saves the order and, on success, finishes with RESULT_OK and an intent of order fields.
     * Cancelling its progress dialog with Back also closes the activity, with no result set.
     */
    class SavePurchaseOrder_Async extends AsyncTask<String, Void, String> {

        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(AddPurchaseOrderActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            TextView tvTextMessage = dialog.findViewById(R.id.tvTextMessage);
            tvTextMessage.setText("Saving order");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // This uses the field, not the task itself; the field is set before execute,
                    // at the save click.
                    savePurchaseOrder_Async.cancel(true);
                    finish();
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The whole request runs on a background thread; its returned string, possibly null or
            // empty, is handled in onPostExecute.
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog is dismissed first so that every outcome below removes it.
            dialog.dismiss();

            if (result != null && result.trim().length() > 0) {

                try {
                    JSONObject object = new JSONObject(result);
                    // A missing "result" key throws JSONException, which is only printed, so the
                    // user sees no message.
                    if (object.getString("result").equals("true")) {
                        Toast.makeText(AddPurchaseOrderActivity.this, "Order successfully saved", Toast.LENGTH_SHORT).show();

                        // The extras are copied from the server's reply, not from local values. A
                        // missing key throws after the success toast, and then setResult and
                        // finish are skipped.
                        Intent intent = new Intent();

                        intent.putExtra("order_id", ""+ object.getString("order_id"));
                        intent.putExtra("supplier_id", ""+ object.getString("supplier_id"));
                        intent.putExtra("supplier_shop_name", ""+ object.getString("supplier_shop_name"));
                        intent.putExtra("supplier_name", ""+ object.getString("supplier_name"));
                        intent.putExtra("invoice_no", ""+ object.getString("invoice_no"));
                        intent.putExtra("order_total", ""+ object.getString("order_total"));
                        intent.putExtra("order_adjustment", ""+ object.getString("order_adjustment"));
                        intent.putExtra("order_final_total", ""+ object.getString("order_final_total"));
                        intent.putExtra("order_paid_amount", ""+ object.getString("order_paid_amount"));
                        intent.putExtra("order_payment_type", ""+ object.getString("order_payment_type"));
                        intent.putExtra("order_cheque_no", ""+ object.getString("order_cheque_no"));
                        intent.putExtra("order_cheque_date", ""+ object.getString("order_cheque_date"));
                        intent.putExtra("order_date", ""+ object.getString("order_date"));

                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(AddPurchaseOrderActivity.this, "Failed to save order", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AddPurchaseOrderActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Appends the supplier's products after the placeholder without clearing first. It relies on
     * onClick starting it only when the placeholder is all there is.
     */
    class GetAllProducts_Async extends AsyncTask<String, Void, String> {

        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(AddPurchaseOrderActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // A cancelled AsyncTask skips onPostExecute, so no products are added.
                    getAllProducts_Async.cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            dialog.dismiss();

            if (result != null && result.trim().length() > 0) {

                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("result").equals("true")) {
                        JSONArray data_array = object.getJSONArray("data");

                        for (int i = 0; i < data_array.length(); i++) {
                            JSONObject data_object = data_array.getJSONObject(i);

                            String product_id = data_object.getString("product_id");
                            String supplier_id = data_object.getString("supplier_id");
                            String product_name = data_object.getString("product_name");
                            String product_price = data_object.getString("product_price");
                            String product_unit = data_object.getString("product_unit");
                            // The four arguments go to id, title, value and value2, which onClick
                            // and the product spinner listener read back as id, name, price and
                            // unit.
                            adapterProducts.add(new SpinnerItem(product_id, product_name, product_price, product_unit));
                        }

                    } else {
                        Toast.makeText(AddPurchaseOrderActivity.this, "No product to show", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(AddPurchaseOrderActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Appends suppliers after the placeholder. onCreate starts it with only the placeholder
     * present, and the reload menu item clears down to the placeholder first.
     */
    class GetAllSuppliers_Async extends AsyncTask<String, Void, String> {

        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(AddPurchaseOrderActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getAllSuppliers_Async.cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            dialog.dismiss();

            if (result != null && result.trim().length() > 0) {

                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("result").equals("true")) {
                        JSONArray data_array = object.getJSONArray("data");

                        for (int i = 0; i < data_array.length(); i++) {
                            JSONObject data_object = data_array.getJSONObject(i);

                            String supplier_id = data_object.getString("supplier_id");
                            String supplier_shop_name = data_object.getString("supplier_shop_name");
                            String supplier_name = data_object.getString("supplier_name");

                            // The shop name is stored as the title and the supplier name as the
                            // value; the save click reads them back in that order.
                            adapterSuppliers.add(new SpinnerItem(supplier_id, supplier_shop_name, supplier_name));
                        }

                    } else {
                        Toast.makeText(AddPurchaseOrderActivity.this, "No supplier to show", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(AddPurchaseOrderActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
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

            if (cd.isConnectingToInternet()) {
                // The list is cleared and the placeholder put back before refetching, so position
                // 0 still means nothing is chosen.
                adapterSuppliers.clear();
                adapterSuppliers.add(new SpinnerItem("", "Select supplier", ""));
                String url = Config.get_url + "action=get_admin_suppliers&franchise_id=" + db.getId();
                getAllSuppliers_Async = new GetAllSuppliers_Async();
                getAllSuppliers_Async.execute(url);
            } else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }

            return true;
        }

        if (id == R.id.action_logout) {
            // After db.logout() the splash screen starts with CLEAR_TOP and NEW_TASK, and this
            // activity finishes.
            db.logout();
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }

        // Logout also reaches this call, as do items this method does not handle.
        return super.onOptionsItemSelected(item);
    }
}
