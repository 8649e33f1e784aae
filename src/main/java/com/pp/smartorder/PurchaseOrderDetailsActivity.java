/*
 * Shows one purchase order and lets the user change it on the server. Header values arrive as
 * intent extras and are shown at once, then the line items are fetched by a GET request and
 * inflated as rows into llOrderDetails. Adding a product, deleting a row and editing the invoice
 * number or adjustment each build a query URL and run their own AsyncTask. A successful response
 * returns fresh order totals that overwrite the shared order_total, order_adjustment and
 * order_final_total fields, refresh the header and go back to the caller through setResult. After
 * an add or a delete the line items are fetched again so the rows match the server.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the click listener for the add button, the two header rows that open the edit dialog, and
 * the submit buttons of both dialogs; onClick tells them apart by view identity.
 */
public class PurchaseOrderDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    TextView tvSupplierShopName, tvSupplierName, tvPurchaseId, tvInvoiceNo, tvPurchaseDate, tvPurchaseTotal,tvPurchaseAdjustment,tvPurchaseAmount;
    TextView tvAdd;
    LinearLayout llOrderDetails;
    /**
     * Order identifiers and totals kept as strings. order_id and supplier_id come only from the
     * intent. invoice_no and the three totals start from the intent and are replaced by each
     * successful add, delete or update response, so they hold the last values the server
     * confirmed. The add and delete requests send the three totals with them, and the edit dialog
     * is prefilled from these fields.
     */
    String order_id, supplier_id, invoice_no, order_total, order_adjustment, order_final_total;
    ConnectionDetector cd;
    DBHelper db;
    JSONParser jsonParser = new JSONParser();

    /**
     * Each field keeps the most recently started task of its kind so onDestroy and that task's
     * progress dialog can cancel it; starting a new request of the same kind replaces the
     * reference.
     */
    AsyncTask<String, Void, String> getPurchaseOrderDetails_Async;
    AsyncTask<String, Void, String> getAllProducts_Async;
    AsyncTask<String, Void, String> addPurchaseProduct_Async;
    AsyncTask<String, Void, String> deletePurchaseProduct_Async;
    AsyncTask<String, Void, String> updatePurchaseOrderDetails_Async;

    //add product
    Dialog dialogAddProduct;
    /**
     * Widgets of the add-product dialog. They are looked up once in onCreate and reused each time
     * the dialog opens, so a previous selection and quantity are still there when it is shown
     * again.
     */
    Spinner spProducts;
    TextView tvProductPrice, tvTotalPrice, tvAddProduct;
    EditText etProductQty;
    /**
     * Backs the product spinner. Entry 0 is the "Select product" placeholder with empty id and
     * price, and products fetched for the supplier follow it. The code indexes this list by
     * spinner position, so it relies on the adapter and the list holding the same entries in the
     * same order.
     */
    ArrayList<SpinnerItem> list_products = new ArrayList<>();
    SpinnerAdapter adapterProducts;

    //update purchase details
    Dialog dialogUpdatePurchaseOrderDetails;
    /**
     * Widgets of the edit dialog. The purchase total is only shown, the invoice number and
     * adjustment are typed, and the final amount is recomputed from total plus adjustment.
     */
    TextView tvUpdatePurchaseDetails, tvNewPurchaseTotal, tvNewPurchaseAmount;
    EditText etNewInvoiceNo, etNewPurchaseAdjustment;
    LinearLayout llInvoiceNo, llPurchaseAdjustment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order_details);

        tvSupplierShopName = findViewById(R.id.tvSupplierShopName);
        tvSupplierName = findViewById(R.id.tvSupplierName);
        tvPurchaseId = findViewById(R.id.tvPurchaseId);
        tvInvoiceNo = findViewById(R.id.tvInvoiceNo);
        tvPurchaseDate = findViewById(R.id.tvPurchaseDate);
        tvPurchaseTotal = findViewById(R.id.tvPurchaseTotal);
        tvPurchaseAdjustment = findViewById(R.id.tvPurchaseAdjustment);
        tvPurchaseAmount = findViewById(R.id.tvPurchaseAmount);
        llOrderDetails = findViewById(R.id.llOrderDetails);
        llInvoiceNo = findViewById(R.id.llInvoiceNo);
        llPurchaseAdjustment = findViewById(R.id.llPurchaseAdjustment);
        tvAdd = findViewById(R.id.tvAdd);

        cd = new ConnectionDetector(this);
        db = new DBHelper(this);

        //get details from intent
        order_id = getIntent().getStringExtra("order_id");
        // A missing extra gives null, which the views below show as the text "null" because each
        // value is concatenated onto "".
        supplier_id = getIntent().getStringExtra("supplier_id");
        String supplier_shop_name = getIntent().getStringExtra("supplier_shop_name");
        String supplier_name = getIntent().getStringExtra("supplier_name");
        invoice_no = getIntent().getStringExtra("invoice_no");
        String order_date = getIntent().getStringExtra("order_date");
        order_total = getIntent().getStringExtra("order_total");
        order_adjustment = getIntent().getStringExtra("order_adjustment");
        order_final_total = getIntent().getStringExtra("order_final_total");

        //set details to views
        tvPurchaseId.setText("" + order_id);
        tvSupplierShopName.setText("" + supplier_shop_name);
        tvSupplierName.setText("" + supplier_name);
        tvInvoiceNo.setText("" + invoice_no);
        tvPurchaseDate.setText("" + order_date);
        // The "/-" suffix is applied to every amount here and again whenever a response replaces
        // the totals.
        tvPurchaseTotal.setText("" + order_total + "/-");
        tvPurchaseAdjustment.setText("" + order_adjustment + "/-");
        tvPurchaseAmount.setText("" + order_final_total + "/-");

        //get purchase order details from server
        if (cd.isConnectingToInternet()) {
            // The franchise id comes from the local database and order_id goes into the URL as
            // received. Without a connection the activity finishes at once; onCreate still runs to
            // its end and builds the dialogs below.
            String get_purchase_details_url = Config.get_url + "action=get_purchase_details&order_id=" + order_id + "&franchise_id=" + db.getId();
            getPurchaseOrderDetails_Async = new GetPurchaseOrderDetails_Async();
            getPurchaseOrderDetails_Async.execute(get_purchase_details_url);
        } else {
            Toast.makeText(PurchaseOrderDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            finish();
        }

        //set add product dialog
        dialogAddProduct = new Dialog(this);
        dialogAddProduct.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAddProduct.setContentView(R.layout.dialog_add_order_product_layout);
        dialogAddProduct.setCanceledOnTouchOutside(false);
        spProducts = dialogAddProduct.findViewById(R.id.spProducts);
        tvProductPrice = dialogAddProduct.findViewById(R.id.tvProductPrice);
        etProductQty = dialogAddProduct.findViewById(R.id.etProductQty);
        tvTotalPrice = dialogAddProduct.findViewById(R.id.tvTotalPrice);
        tvAddProduct = dialogAddProduct.findViewById(R.id.tvAddProduct);
        tvAddProduct.setOnClickListener(this);
        adapterProducts = new SpinnerAdapter(this, list_products);
        spProducts.setAdapter(adapterProducts);
        // Added before any product so position 0 never maps to a real product; the tvAddProduct
        // branch of onClick rejects a submission while it is selected.
        adapterProducts.add(new SpinnerItem("", "Select product", ""));
        spProducts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The price must be set before the quantity: setting the quantity to 1 fires the
                // watcher below, which reads this price. With price "120" the watcher writes
                // "120.0" and the line after replaces it with "120". For the placeholder the price
                // is empty, so the watcher leaves the total alone and the line after sets it to
                // empty.
                tvProductPrice.setText(list_products.get(i).getSpinner_value());
                etProductQty.setText("1");
                tvTotalPrice.setText("" + list_products.get(i).getSpinner_value());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        etProductQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Recomputes the line total on each edit of the quantity. An empty quantity shows
                // 0. An empty price (placeholder selected) leaves the total as it is. Otherwise
                // the total is price times quantity, e.g. "120" and "2.5" give "300.0". The
                // quantity is read again from etProductQty, which at this point already holds the
                // same new text as charSequence.
                String qty = charSequence.toString();
                String price = tvProductPrice.getText().toString();
                if (qty.trim().length() <= 0) {
                    tvTotalPrice.setText("0");
                } else if (price.trim().length() <= 0) {
                    //do nothing
                } else {
                    try {
                        double rate = Double.parseDouble(tvProductPrice.getText().toString());
                        double quantity = Double.parseDouble(etProductQty.getText().toString());
                        tvTotalPrice.setText("" + (rate * quantity));
                    } catch (NumberFormatException e) {
                        // A lone "." is no quantity yet, so it shows 0 as an empty one does.
                        tvTotalPrice.setText("0");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //set update purchase order details dialog
        dialogUpdatePurchaseOrderDetails = new Dialog(this);
        dialogUpdatePurchaseOrderDetails.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdatePurchaseOrderDetails.setContentView(R.layout.dialog_update_purchase_order_details_layout);
        dialogUpdatePurchaseOrderDetails.setCanceledOnTouchOutside(false);
        etNewInvoiceNo = dialogUpdatePurchaseOrderDetails.findViewById(R.id.etNewInvoiceNo);
        tvNewPurchaseTotal = dialogUpdatePurchaseOrderDetails.findViewById(R.id.tvNewPurchaseTotal);
        etNewPurchaseAdjustment = dialogUpdatePurchaseOrderDetails.findViewById(R.id.etNewPurchaseAdjustment);
        tvNewPurchaseAmount = dialogUpdatePurchaseOrderDetails.findViewById(R.id.tvNewPurchaseAmount);
        tvUpdatePurchaseDetails = dialogUpdatePurchaseOrderDetails.findViewById(R.id.tvUpdatePurchaseDetails);
        etNewPurchaseAdjustment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Keeps the final amount equal to total plus adjustment while the adjustment is
                // typed. isDigit checks only a single character and returns true for empty text or
                // two or more characters. So a lone "-" or "." shows the unchanged total, empty
                // text shows the total too, and longer text is parsed, counting as 0 if parsing
                // fails. E.g. total "500" with "-20" gives "480.0", and with "-x" gives "500.0".
                String adjustment = charSequence.toString();
                String purchase_total = tvNewPurchaseTotal.getText().toString();
                if (!isDigit(adjustment.toCharArray())) {
                    tvNewPurchaseAmount.setText("" + tvNewPurchaseTotal.getText().toString());
                } else {
                    if (adjustment.trim().length() <= 0) {
                        tvNewPurchaseAmount.setText("" + tvNewPurchaseTotal.getText().toString());
                    } else {
                        // Unlike the adjustment, the total is parsed without a guard, so
                        // tvNewPurchaseTotal must hold a number whenever the adjustment changes.
                        double pur_total = Double.parseDouble(purchase_total);
                        double pur_adjustment = 0;
                        try {
                            pur_adjustment = Double.parseDouble(adjustment);
                        } catch (Exception e) {

                        }
                        tvNewPurchaseAmount.setText("" + (pur_total + pur_adjustment));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Both header rows open the same edit dialog, and tvAdd opens the add-product dialog.
        tvUpdatePurchaseDetails.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
        llInvoiceNo.setOnClickListener(this);
        llPurchaseAdjustment.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running when the screen closes or is recreated is cancelled, so it does
        // not dismiss its progress dialog on a window that is gone.
        if (getPurchaseOrderDetails_Async != null) getPurchaseOrderDetails_Async.cancel(true);
        if (getAllProducts_Async != null) getAllProducts_Async.cancel(true);
        if (addPurchaseProduct_Async != null) addPurchaseProduct_Async.cancel(true);
        if (deletePurchaseProduct_Async != null) deletePurchaseProduct_Async.cancel(true);
        if (updatePurchaseOrderDetails_Async != null) updatePurchaseOrderDetails_Async.cancel(true);
    }

    /**
     * Returns true without looking at the characters when there are two or more. For an empty
     * array it also returns true, and for one character only if that character is a digit. E.g.
     * "7" gives true, "-" gives false and "-5" gives true.
     */
    boolean isDigit(char[] str) {
        if (str.length > 1) return true;
        for (int i = 0; i < str.length; i++) {
            if (!Character.isDigit(str[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Dispatches by comparing the clicked view with the stored widgets; a view registered with
     * this listener that matches none of the four branches does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == tvAdd) {
            //check whether the product adapter holds only the "Select product" entry
            if (adapterProducts.getCount() <= 1) {
                //no products loaded yet, so fetch them from server
                //products are fetched for this order's supplier only
                if (cd.isConnectingToInternet()) {
                    // The request runs in the background while the dialog below opens straight
                    // away, so the spinner shows only the placeholder until the task adds
                    // products. Because the check is on the count, a failed or empty fetch leaves
                    // it at 1 and the next tap tries again. Once at least one product has been
                    // added the list is not fetched again.
                    String get_admin_product_url = Config.get_url + "action=get_admin_products&supplier_id=" + supplier_id + "&franchise_id=" + db.getId();
                    getAllProducts_Async = new GetAllProducts_Async();
                    getAllProducts_Async.execute(get_admin_product_url);
                } else {
                    Toast.makeText(PurchaseOrderDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
            //now display list of product
            dialogAddProduct.show();
        } else if (view == llInvoiceNo || view == llPurchaseAdjustment) {
            // Prefills from the last confirmed values. Setting the adjustment fires its watcher,
            // which reads the total set on the line before. The amount the watcher computes is
            // then replaced by the stored final total, so the dialog opens showing the server's
            // figure.
            etNewInvoiceNo.setText("" + invoice_no);
            tvNewPurchaseTotal.setText("" + order_total);
            etNewPurchaseAdjustment.setText("" + order_adjustment);
            tvNewPurchaseAmount.setText("" + order_final_total);
            dialogUpdatePurchaseOrderDetails.show();
        } else if (view == tvUpdatePurchaseDetails) {
            //update details
            String new_invoice_no = etNewInvoiceNo.getText().toString();
            // The total comes from a view filled only from order_total, so only the invoice
            // number, the adjustment and the amount derived from them can differ from the stored
            // values.
            String new_order_total = tvNewPurchaseTotal.getText().toString();
            String new_order_adjustment = etNewPurchaseAdjustment.getText().toString();
            String new_order_final_total = tvNewPurchaseAmount.getText().toString();
            //upload
            if (cd.isConnectingToInternet()) {
                try {
                    // The typed values are URL-encoded so spaces or "&" in an invoice number stay
                    // inside their parameter; the ids are appended as they are. The edit dialog
                    // stays open until the response confirms the update.
                    String update_purchase_order_details_url = Config.get_url + "action=update_purchase_order_details&order_id=" + order_id + "&franchise_id=" + db.getId() + "&supplier_id="
                            + supplier_id + "&invoice_no=" + URLEncoder.encode("" + new_invoice_no, "utf-8") + "&order_total=" + URLEncoder.encode("" + new_order_total, "utf-8")
                            + "&order_adjustment=" + URLEncoder.encode("" + new_order_adjustment, "utf-8") + "&order_final_total=" + URLEncoder.encode("" + new_order_final_total, "utf-8");
                    updatePurchaseOrderDetails_Async = new UpdatePurchaseOrderDetails_Async();
                    updatePurchaseOrderDetails_Async.execute(update_purchase_order_details_url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(PurchaseOrderDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        } else if (view == tvAddProduct) {
            // Read before the placeholder check below; at position 0 it is the placeholder's empty
            // id and goes unused.
            String product_id = list_products.get(spProducts.getSelectedItemPosition()).getSpinner_id();
            String product_price = tvProductPrice.getText().toString();
            String product_qty = etProductQty.getText().toString();
            String product_total = tvTotalPrice.getText().toString();
            if (spProducts.getSelectedItemPosition() == 0) {
                spProducts.requestFocus();
                Toast.makeText(PurchaseOrderDetailsActivity.this, "Select product", Toast.LENGTH_SHORT).show();
            } else if (product_qty.trim().length() <= 0) {
                etProductQty.requestFocus();
                etProductQty.setError("Enter quantity");
            } else {
                //upload
                if (cd.isConnectingToInternet()) {
                    try {
                        // Sends the line as priced in the dialog together with the totals
                        // currently held, and the response supplies the new totals. The quantity
                        // is only checked for being non-empty. product_total is whatever the
                        // watcher last showed, e.g. "0" for a quantity of ".".
                        String add_purchase_product_url = Config.get_url + "action=add_purchase_product&order_id=" + order_id + "&supplier_id=" + supplier_id + "&product_id=" + product_id + "&franchise_id=" + db.getId()
                                + "&product_qty=" + URLEncoder.encode(product_qty, "utf-8") + "&product_price=" + URLEncoder.encode(product_price, "utf-8") + "&product_total=" + URLEncoder.encode(product_total, "utf-8") +
                                "&order_total=" + URLEncoder.encode(order_total, "utf-8") + "&order_adjustment=" + URLEncoder.encode(order_adjustment, "utf-8") + "&order_final_total=" + URLEncoder.encode(order_final_total, "utf-8");
                        addPurchaseProduct_Async = new AddPurchaseProduct_Async();
                        addPurchaseProduct_Async.execute(add_purchase_product_url);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(PurchaseOrderDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Loads the order's line items and rebuilds the row list. It starts from onCreate, and again
     * after each successful add or delete while online.
     */
    class GetPurchaseOrderDetails_Async extends AsyncTask<String, Void, String> {
        Dialog dialog;

        /**
         * The progress dialog stays up for the request and does not close on an outside touch.
         * Cancelling it, e.g. with back, cancels the task and finishes the activity; the other
         * tasks only cancel themselves. A cancelled AsyncTask does not run onPostExecute, so no
         * rows or totals are applied.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(PurchaseOrderDetailsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The field refers to this task here because it was assigned just before
                    // execute, and onPreExecute runs inside that call.
                    getPurchaseOrderDetails_Async.cancel(true);
                    finish();
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread with the URL passed to execute; onPostExecute treats a null
            // or blank result as no response.
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            // Dismissed first so every outcome below, including a JSONException, ends with the
            // progress dialog gone.
            super.onPostExecute(s);
            dialog.dismiss();
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The expected reply has "result" equal to "true" and a "data" array of rows,
                    // each with order_details_id, product_id, product_price, product_qty,
                    // product_total, product_name and product_unit. getString throws on a missing
                    // key, so a row without one ends the loop and keeps only the rows built so
                    // far. Any other result closes the screen.
                    if (jsonObject.getString("result").equals("true")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Clearing first lets this task run again after an add or delete without
                        // duplicating rows.
                        llOrderDetails.removeAllViews();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            View v = LayoutInflater.from(PurchaseOrderDetailsActivity.this).inflate(R.layout.admin_purchase_order_item_layout, null);
                            // Final so the delete handler below can capture them; each row's
                            // listener keeps its own pair of ids.
                            final String order_details_id = object.getString("order_details_id");
                            final String product_id = object.getString("product_id");
                            String product_price = object.getString("product_price");
                            String product_qty = object.getString("product_qty");
                            String product_total = object.getString("product_total");
                            String product_name = object.getString("product_name");
                            String product_unit = object.getString("product_unit");
                            TextView tvSrNo = v.findViewById(R.id.tvSrNo);
                            TextView tvItemName = v.findViewById(R.id.tvItemName);
                            TextView tvItemPrice = v.findViewById(R.id.tvItemPrice);
                            TextView tvItemQty = v.findViewById(R.id.tvItemQty);
                            TextView tvItemTotal = v.findViewById(R.id.tvItemTotal);
                            ImageView ivDelete = v.findViewById(R.id.ivDelete);
                            // Rows are numbered by their position in the response, e.g. the third
                            // row shows 3.
                            tvSrNo.setText("" + (i + 1));
                            tvItemName.setText("" + product_name);
                            tvItemPrice.setText("" + product_price + "/-");
                            tvItemQty.setText("" + product_qty + " " + product_unit);
                            tvItemTotal.setText("" + product_total + "/-");

                            ivDelete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseOrderDetailsActivity.this);
                                    builder.setMessage("Are you sure to delete this product?");
                                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Runs after the user confirms. The totals sent are
                                            // read from the fields when Yes is tapped, not when
                                            // the row was built, so they include any add or update
                                            // made since.
                                            if (cd.isConnectingToInternet()) {
                                                try {
                                                    String delete_purchase_product_url = Config.get_url + "action=delete_purchase_product&order_id=" + order_id + "&supplier_id=" + supplier_id
                                                            + "&order_details_id=" + order_details_id + "&product_id=" + product_id + "&franchise_id=" + db.getId() +
                                                            "&order_total=" + URLEncoder.encode(order_total, "utf-8") + "&order_adjustment=" + URLEncoder.encode(order_adjustment, "utf-8") + "&order_final_total=" + URLEncoder.encode(order_final_total, "utf-8");
                                                    // The row is not removed locally; it disappears only
                                                    // when the refresh after a successful delete
                                                    // rebuilds the list.
                                                    deletePurchaseProduct_Async = new DeletePurchaseProduct_Async();
                                                    deletePurchaseProduct_Async.execute(delete_purchase_product_url);
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                Toast.makeText(PurchaseOrderDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                    builder.setNegativeButton("No", null);
                                    builder.show();
                                }
                            });
                            llOrderDetails.addView(v);
                        }
                    } else {
                        Toast.makeText(PurchaseOrderDetailsActivity.this, "No details to show", Toast.LENGTH_SHORT).show();
                        // This task also runs as the refresh after an add or delete, so a false
                        // result then closes the screen as well.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // On a missing response the screen stays open with whatever rows were already
                // shown.
                Toast.makeText(PurchaseOrderDetailsActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills the product spinner for this order's supplier; it is started only from the add button
     * while the spinner holds just the placeholder.
     */
    class GetAllProducts_Async extends AsyncTask<String, Void, String> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(PurchaseOrderDetailsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancelling leaves the spinner with only the placeholder, so the next tap on
                    // the add button fetches again.
                    getAllProducts_Async.cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // On a false result the spinner keeps only the placeholder and the add dialog
                    // stays open.
                    if (jsonObject.getString("result").equals("true")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String product_id = object.getString("product_id");
                            // supplier_id and product_unit are read and dropped, yet the keys must
                            // be present: getString throws on a missing key, which ends the loop
                            // with only the earlier products added.
                            object.getString("supplier_id");
                            String product_name = object.getString("product_name");
                            String product_price = object.getString("product_price");
                            object.getString("product_unit");
                            // The add dialog later reads each entry's id and value back as the
                            // product id and price.
                            adapterProducts.add(new SpinnerItem(product_id, product_name, product_price));
                        }
                    } else {
                        Toast.makeText(PurchaseOrderDetailsActivity.this, "No product to show", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(PurchaseOrderDetailsActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds one line to the order and applies the totals the server returns.
     */
    class AddPurchaseProduct_Async extends AsyncTask<String, Void, String> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(PurchaseOrderDetailsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    addPurchaseProduct_Async.cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("result").equals("true")) {
                        // The totals are taken from the server rather than computed here, so the
                        // header, the edit dialog and later requests all use the server's figures.
                        order_total = jsonObject.getString("order_total");
                        order_adjustment = jsonObject.getString("order_adjustment");
                        order_final_total = jsonObject.getString("order_final_total");
                        tvPurchaseTotal.setText("" + order_total + "/-");
                        tvPurchaseAdjustment.setText("" + order_adjustment + "/-");
                        tvPurchaseAmount.setText("" + order_final_total + "/-");
                        // The result intent carries the current order values and replaces any
                        // result set by an earlier change, so the caller gets the latest totals
                        // whenever the screen closes after this.
                        Intent intent = new Intent();
                        intent.putExtra("order_id",""+order_id);
                        intent.putExtra("invoice_no",""+invoice_no);
                        intent.putExtra("order_total",""+order_total);
                        intent.putExtra("order_adjustment",""+order_adjustment);
                        intent.putExtra("order_final_total",""+order_final_total);
                        setResult(RESULT_OK,intent);
                        Toast.makeText(PurchaseOrderDetailsActivity.this, "Product successfully added", Toast.LENGTH_SHORT).show();
                        // Closed only on success; after a failure the dialog stays open with the
                        // same selection for another try.
                        dialogAddProduct.dismiss();
                        //refresh purchase order details list
                        if (cd.isConnectingToInternet()) {
                            // If the connection is gone here the screen closes, returning the
                            // RESULT_OK just set with the new totals.
                            String get_purchase_details_url = Config.get_url + "action=get_purchase_details&order_id=" + order_id + "&franchise_id=" + db.getId();
                            getPurchaseOrderDetails_Async = new GetPurchaseOrderDetails_Async();
                            getPurchaseOrderDetails_Async.execute(get_purchase_details_url);
                        } else {
                            Toast.makeText(PurchaseOrderDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(PurchaseOrderDetailsActivity.this, "Failed to add product", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(PurchaseOrderDetailsActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Removes one line from the order. It runs after the confirmation dialog has closed on its Yes
     * button, and it handles the reply like the add task does.
     */
    class DeletePurchaseProduct_Async extends AsyncTask<String, Void, String> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(PurchaseOrderDetailsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    deletePurchaseProduct_Async.cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("result").equals("true")) {
                        order_total = jsonObject.getString("order_total");
                        order_adjustment = jsonObject.getString("order_adjustment");
                        order_final_total = jsonObject.getString("order_final_total");
                        tvPurchaseTotal.setText("" + order_total + "/-");
                        tvPurchaseAdjustment.setText("" + order_adjustment + "/-");
                        tvPurchaseAmount.setText("" + order_final_total + "/-");
                        Intent intent = new Intent();
                        intent.putExtra("order_id",""+order_id);
                        intent.putExtra("invoice_no",""+invoice_no);
                        intent.putExtra("order_total",""+order_total);
                        intent.putExtra("order_adjustment",""+order_adjustment);
                        intent.putExtra("order_final_total",""+order_final_total);
                        setResult(RESULT_OK,intent);
                        Toast.makeText(PurchaseOrderDetailsActivity.this, "Product successfully deleted", Toast.LENGTH_SHORT).show();
                        //refresh purchase order details list
                        if (cd.isConnectingToInternet()) {
                            String get_purchase_details_url = Config.get_url + "action=get_purchase_details&order_id=" + order_id + "&franchise_id=" + db.getId();
                            getPurchaseOrderDetails_Async = new GetPurchaseOrderDetails_Async();
                            getPurchaseOrderDetails_Async.execute(get_purchase_details_url);
                        } else {
                            Toast.makeText(PurchaseOrderDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        // On a false result the row and the stored totals are left unchanged.
                        Toast.makeText(PurchaseOrderDetailsActivity.this, "Failed to delete product", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(PurchaseOrderDetailsActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Saves the edited invoice number and totals. No rows change, so unlike add and delete it does
     * not fetch the line items again.
     */
    class UpdatePurchaseOrderDetails_Async extends AsyncTask<String, Void, String> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(PurchaseOrderDetailsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    updatePurchaseOrderDetails_Async.cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("result").equals("true")) {
                        // The invoice number is also taken from the response, so tvInvoiceNo shows
                        // what the server stored even where that differs from what was typed.
                        invoice_no = jsonObject.getString("invoice_no");
                        order_total = jsonObject.getString("order_total");
                        order_adjustment = jsonObject.getString("order_adjustment");
                        order_final_total = jsonObject.getString("order_final_total");
                        tvInvoiceNo.setText("" + invoice_no);
                        tvPurchaseTotal.setText("" + order_total + "/-");
                        tvPurchaseAdjustment.setText("" + order_adjustment + "/-");
                        tvPurchaseAmount.setText("" + order_final_total + "/-");
                        Intent intent = new Intent();
                        intent.putExtra("order_id",""+order_id);
                        intent.putExtra("invoice_no",""+invoice_no);
                        intent.putExtra("order_total",""+order_total);
                        intent.putExtra("order_adjustment",""+order_adjustment);
                        intent.putExtra("order_final_total",""+order_final_total);
                        setResult(RESULT_OK,intent);
                        // Closed only on success; after a failure the typed values stay in the
                        // dialog.
                        dialogUpdatePurchaseOrderDetails.dismiss();
                        Toast.makeText(PurchaseOrderDetailsActivity.this, "Order successfully updated", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PurchaseOrderDetailsActivity.this, "Failed to update order", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(PurchaseOrderDetailsActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
