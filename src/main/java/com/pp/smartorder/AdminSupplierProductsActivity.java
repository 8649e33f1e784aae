/*
 * Shows one supplier's products for the current franchise and lets the admin add, edit and delete
 * them through GET requests to a server. onCreate reads the supplier from the launching Intent,
 * starts a fetch that fills the list through the adapter, and builds two reusable form dialogs
 * whose submit buttons route to onClick. Each request runs in its own AsyncTask: it shows a
 * progress dialog, calls the JSON parser off the UI thread, then applies the record the server
 * sends back to the adapter on the UI thread. The public updateProduct and deleteProduct methods
 * are the entry points for editing and removing a product. updateProduct stores the product id in
 * a field that the later update submit reads, so it must run before the update form is sent.
 */
package com.pp.smartorder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pp.smartorder.DataModel.AdminProductItem;
import com.pp.smartorder.adapters.ProductAdapter;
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
 * One onClick serves the add button and both dialog submit buttons, telling them apart by
 * comparing the clicked view with each stored view.
 */
public class AdminSupplierProductsActivity extends AppCompatActivity implements View.OnClickListener{
    ListView lvProducts;
    TextView tvAdd;
    /**
     * Both form dialogs are built once in onCreate and reused on every show, so text typed into
     * their fields stays until it is replaced.
     */
    Dialog dialogAddProduct, dialogUpdateProduct;
    EditText etProductName, etProductPrice, etProductUnit;
    TextView tvAddProduct, tvUpdateProduct;
    EditText etNewProductName, etNewProductPrice, etNewProductUnit;

    ConnectionDetector cd;
    DBHelper db;
    /**
     * Shared by the fetch, add and update tasks; the delete task creates its own parser instead.
     */
    JSONParser jsonParser = new JSONParser();

    /**
     * Taken from the Intent extras; if an extra is missing the value is null, and string
     * concatenation then writes the text "null" into every request URL.
     */
    String supplier_id, supplier_name;
    /**
     * Handed to the adapter at creation; the tasks change the shown rows through adapter calls
     * rather than by editing this list directly.
     */
    ArrayList<AdminProductItem> list = new ArrayList<>();
    ProductAdapter adapter;

    /**
     * product_id holds the id passed to updateProduct and is read only when the update form is
     * submitted.
     */
    String franchise_id, product_id;

    /**
     * Each field holds the latest task of its kind, so onDestroy and the progress dialog's cancel
     * listener can cancel it; starting a new task of that kind replaces the reference.
     */
    AsyncTask<String, Void, String> addProduct_Async;
    AsyncTask<String, Void, String> getAllProducts_Async;
    AsyncTask<String, Void, String> updateProduct_Async;
    AsyncTask<String, Void, String> deleteProduct_Async;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_supplier_products);

        lvProducts = findViewById(R.id.lvProducts);
        tvAdd = findViewById(R.id.tvAdd);
        // The adapter is bound before any fetch starts, so rows added when the first response
        // arrives are displayed at once.
        adapter = new ProductAdapter(AdminSupplierProductsActivity.this,list);
        lvProducts.setAdapter(adapter);

        Intent intent = getIntent();
        supplier_id = intent.getStringExtra("supplier_id");
        supplier_name = intent.getStringExtra("supplier_name");
        cd = new ConnectionDetector(AdminSupplierProductsActivity.this);
        db = new DBHelper(AdminSupplierProductsActivity.this);

        // execute runs onPreExecute at once, so the progress dialog appears during onCreate, but
        // onPostExecute is posted to the UI thread and runs only after onCreate has returned and
        // the dialogs below exist.
        if (cd.isConnectingToInternet()){
            // The ids are appended raw after Config.get_url; with supplier_id "7" and a stored id
            // of "3" the query ends in action=get_admin_products&supplier_id=7&franchise_id=3.
            String getAllProducts_url =  Config.get_url+"action=get_admin_products&supplier_id="+supplier_id+"&franchise_id="+db.getId();
            getAllProducts_Async = new GetAllProducts_Async();
            getAllProducts_Async.execute(getAllProducts_url);
        }
        else {
            Toast.makeText(AdminSupplierProductsActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
        }

        dialogAddProduct = new Dialog(AdminSupplierProductsActivity.this);
        dialogAddProduct.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAddProduct.setContentView(R.layout.dialog_add_product_layout);
        // Touching outside does not close the form, but the back key still cancels it because the
        // dialog stays cancelable.
        dialogAddProduct.setCanceledOnTouchOutside(false);

        etProductName = dialogAddProduct.findViewById(R.id.etProductName);
        etProductPrice = dialogAddProduct.findViewById(R.id.etProductPrice);
        etProductUnit = dialogAddProduct.findViewById(R.id.etProductUnit);
        tvAddProduct = dialogAddProduct.findViewById(R.id.tvAddProduct);
        // The activity listens for this button and tvUpdateProduct even though they live inside
        // dialogs, which is why onClick compares against dialog views.
        tvAddProduct.setOnClickListener(this);

        dialogUpdateProduct = new Dialog(AdminSupplierProductsActivity.this);
        dialogUpdateProduct.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdateProduct.setContentView(R.layout.dialog_update_product_layout);
        dialogUpdateProduct.setCanceledOnTouchOutside(false);

        etNewProductName = dialogUpdateProduct.findViewById(R.id.etNewProductName);
        etNewProductPrice = dialogUpdateProduct.findViewById(R.id.etNewProductPrice);
        etNewProductUnit = dialogUpdateProduct.findViewById(R.id.etNewProductUnit);
        tvUpdateProduct = dialogUpdateProduct.findViewById(R.id.tvUpdateProduct);
        tvUpdateProduct.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running when the screen closes or is recreated is cancelled, so it does
        // not dismiss its progress dialog on a window that is gone.
        if (addProduct_Async != null) addProduct_Async.cancel(true);
        if (getAllProducts_Async != null) getAllProducts_Async.cancel(true);
        if (updateProduct_Async != null) updateProduct_Async.cancel(true);
        if (deleteProduct_Async != null) deleteProduct_Async.cancel(true);
    }

    @Override
    public void onClick(View v) {
        if (v == tvAdd){
            dialogAddProduct.show();
        }
        else if (v == tvAddProduct){
            String productName = etProductName.getText().toString();
            String productPrice = etProductPrice.getText().toString();
            String productUnit = etProductUnit.getText().toString();

            // Fields are checked in the order name, price, unit, and only the first empty one gets
            // an error; whitespace-only input counts as empty, yet the untrimmed text is what gets
            // sent.
            if (productName.trim().length() <= 0) {
                etProductName.requestFocus();
                etProductName.setError("Enter product name");
            }
            else if (productPrice.trim().length() <= 0) {
                etProductPrice.requestFocus();
                etProductPrice.setError("Enter product price");
            }
            else if (productUnit.trim().length() <= 0) {
                etProductUnit.requestFocus();
                etProductUnit.setError("Enter product unit");
            }
            else {
                // Connectivity is checked before the URL is built, so nothing is sent while
                // offline and the form stays open.
                if (cd.isConnectingToInternet()){
                    try {
                        // Only the user's text is URL-encoded as UTF-8, so a unit of "1 kg" is
                        // sent as 1+kg; the ids are appended as they are, and the price is sent as
                        // text with no numeric check.
                        String addProduct_url =  Config.get_url+"action=add_product" +"&franchise_id="+db.getId()+"&supplier_id="+supplier_id
                                +"&product_name="+ URLEncoder.encode(productName,"utf-8")+ "&product_price="+URLEncoder.encode(productPrice,"utf-8")+ "&product_unit="+URLEncoder.encode(productUnit,"utf-8");
                        addProduct_Async = new AddProduct_Async();
                        addProduct_Async.execute(addProduct_url);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Toast.makeText(AdminSupplierProductsActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (v == tvUpdateProduct){
            String newProductName = etNewProductName.getText().toString();
            String newProductPrice = etNewProductPrice.getText().toString();
            String newProductUnit = etNewProductUnit.getText().toString();

            if (newProductName.trim().length() <= 0) {
                etNewProductName.requestFocus();
                etNewProductName.setError("Enter product name");
            }
            else if (newProductPrice.trim().length() <= 0) {
                etNewProductPrice.requestFocus();
                etNewProductPrice.setError("Enter product price");
            }
            else if (newProductUnit.trim().length() <= 0) {
                etNewProductUnit.requestFocus();
                etNewProductUnit.setError("Enter product unit");
            }
            else {
                if (cd.isConnectingToInternet()){
                    try {
                        String updateProduct_url =  Config.get_url+"action=update_product&product_id="+product_id+"&supplier_id="+supplier_id+
                                "&franchise_id="+db.getId()+"&product_name="+URLEncoder.encode(newProductName,"utf-8")+
                                "&product_price="+URLEncoder.encode(newProductPrice,"utf-8")+
                                "&product_unit="+URLEncoder.encode(newProductUnit,"utf-8");
                        updateProduct_Async = new UpdateProduct_Async();
                        updateProduct_Async.execute(updateProduct_url);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(AdminSupplierProductsActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Appends one row per product in the response without clearing first, which is why the reload
     * menu action clears the adapter before starting it.
     */
    class GetAllProducts_Async extends AsyncTask<String, Void, String> {
        Dialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(AdminSupplierProductsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            // Pressing back closes the progress dialog, and this listener cancels the request too,
            // so AsyncTask skips onPostExecute and no rows are added.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The outer field is used rather than this task; it points at this task as
                    // long as no newer fetch has replaced it.
                    getAllProducts_Async.cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread; a null or blank result is reported later as no response
            // from the server.
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before any parsing, so the progress dialog closes on every outcome,
            // including malformed JSON.
            dialog.dismiss();
            if (s != null && s.trim().length() >0){
                try {
                    JSONObject jObject = new JSONObject(s);
                    // A response without a "result" key throws JSONException, which is caught
                    // below and only printed, so the user sees no message.
                    if (jObject.getString("result").equals("true")){
                        JSONArray data_array = jObject.getJSONArray("data");
                        for (int i=0; i<data_array.length();i++){
                            JSONObject productObject = data_array.getJSONObject(i);
                            // Every entry must carry all five keys; a missing key throws and ends
                            // the loop, keeping the rows already added.
                            String product_id = productObject.getString("product_id");
                            String supplier_id = productObject.getString("supplier_id");
                            String product_name = productObject.getString("product_name");
                            String product_price = productObject.getString("product_price");
                            String product_unit = productObject.getString("product_unit");
                            // The franchise id for each row comes from the local database, not
                            // from the response.
                            adapter.add(new AdminProductItem(product_id,supplier_id,db.getId(), product_name,product_price,product_unit));
                        }
                    }
                    else {
                        Toast.makeText(AdminSupplierProductsActivity.this,"No product to show", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                Toast.makeText(AdminSupplierProductsActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the new product and, on success, appends the record the server returns, so the row
     * shows the server's values and id rather than the typed text.
     */
    class AddProduct_Async extends AsyncTask<String, Void, String>{
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(AdminSupplierProductsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the progress dialog with back cancels the request, so
                    // onPostExecute is skipped and the add form stays open with its text.
                    addProduct_Async.cancel(true);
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
            if (s != null && s.trim().length() >0){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // "result" is compared as the string "true"; any other value, including a JSON
                    // boolean read back as text other than "true", counts as failure.
                    if (jsonObject.getString("result").equals("true")){
                        Toast.makeText(AdminSupplierProductsActivity.this,"Product successfully added", Toast.LENGTH_SHORT).show();
                        String product_id = jsonObject.getString("product_id");
                        String supplier_id = jsonObject.getString("supplier_id");
                        String product_name = jsonObject.getString("product_name");
                        String product_price = jsonObject.getString("product_price");
                        String product_unit = jsonObject.getString("product_unit");

                        adapter.add(new AdminProductItem(product_id,supplier_id,db.getId(),product_name,product_price,product_unit));
                        // The form closes only after a successful add, so after a failure the user
                        // can correct the fields and submit again.
                        dialogAddProduct.dismiss();
                    }
                    else {
                        Toast.makeText(AdminSupplierProductsActivity.this,"Failed to add product", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                Toast.makeText(AdminSupplierProductsActivity.this,"No response form server, Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the edited values and, on success, finds the matching row by the id in the response
     * and rewrites its fields in place.
     */
    class UpdateProduct_Async extends AsyncTask<String, Void, String>{
        Dialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(AdminSupplierProductsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    updateProduct_Async.cancel(true);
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
            if (s != null && s.trim().length() > 0){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("result").equals("true")){
                        String product_id = jsonObject.getString("product_id");
                        String supplier_id = jsonObject.getString("supplier_id");
                        String product_name = jsonObject.getString("product_name");
                        String product_price = jsonObject.getString("product_price");
                        String product_unit = jsonObject.getString("product_unit");

                        // Linear search that stops at the first row whose id equals the response's
                        // product_id; if no row matches, the form still closes and the success
                        // message still shows.
                        for (int i=0; i<adapter.getCount(); i++){
                            if (adapter.getItem(i).getProduct_id().equals(""+product_id)){
                                AdminProductItem item = adapter.getItem(i);
                                item.setProduct_name(""+product_name);
                                item.setProduct_price(""+product_price);
                                item.setProduct_unit(""+product_unit);
                                // Needed because the item object is changed in place rather than
                                // replaced, so the adapter would not otherwise redraw the row.
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }

                        dialogUpdateProduct.dismiss();
                        Toast.makeText(AdminSupplierProductsActivity.this,"Product successfully updated", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(AdminSupplierProductsActivity.this,"Failed to update product", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                Toast.makeText(AdminSupplierProductsActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Called with a product's current values; it remembers the id for the later submit and
     * pre-fills the form, where a null argument would appear as the text "null".
     */
    public void updateProduct(String product_id,String product_name, String product_price, String product_unit){
        this.product_id = product_id;
        etNewProductName.setText(""+product_name);
        etNewProductPrice.setText(""+product_price);
        etNewProductUnit.setText(""+product_unit);

        dialogUpdateProduct.show();
    }

    /**
     * Shows a confirmation first; the request is built and sent only when the user taps Yes. The
     * id is final so the click listener can capture it.
     */
    public void deleteProduct(final String product_id){
        AlertDialog.Builder alert = new AlertDialog.Builder(AdminSupplierProductsActivity.this);
        alert.setTitle("Delete product");
        alert.setMessage("All the data associated with this product will be deleted, are you sure to delete?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cd.isConnectingToInternet()){
                    // With supplier_id "7", a stored id "3" and product_id "12" the query ends in
                    // action=delete_product&supplier_id=7&franchise_id=3&product_id=12.
                    String delete_product_url = Config.get_url+"action=delete_product&"+"supplier_id="+supplier_id+"&"+"franchise_id="+db.getId()
                            +"&"+"product_id="+product_id;
                    deleteProduct_Async = new DeleteProduct_Async();
                    deleteProduct_Async.execute(delete_product_url);
                }
                else {
                    Toast.makeText(AdminSupplierProductsActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A null listener makes No simply close the confirmation with no request sent.
        alert.setNegativeButton("No", null);
        alert.show();
    }

    /**
     * Unlike the other three tasks, its progress dialog has no cancel listener, so closing it with
     * back leaves the request running and its result is still applied.
     */
    class DeleteProduct_Async extends AsyncTask<String, Void, String> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(AdminSupplierProductsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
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
            dialog.dismiss();
            if (s != null && s.trim().length() > 0){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("result").equals("true")){
                        String product_id = jsonObject.getString("product_id");
                        // Removes the first row whose id matches the id the server returns, then
                        // breaks, so the loop never reads indexes shifted by the removal.
                        for (int i=0; i<adapter.getCount(); i++){
                            if (adapter.getItem(i).getProduct_id().equals(""+product_id)){
                                AdminProductItem item = adapter.getItem(i);
                                adapter.remove(item);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        // Shown whenever the server reports success, even if no row in the list
                        // had that id.
                        Toast.makeText(AdminSupplierProductsActivity.this,"Product successfully deleted", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(AdminSupplierProductsActivity.this,"Failed to delete product", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                Toast.makeText(AdminSupplierProductsActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu resource that holds the reload and logout items handled below.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int item_id = item.getItemId();
        // Reload clears the adapter first because the fetch task only appends rows; when offline
        // the current list is left untouched.
        if (item_id == R.id.action_reload) {
            if (cd.isConnectingToInternet()){
                adapter.clear();
                String getAllProducts_url =  Config.get_url+"action=get_admin_products&supplier_id="+supplier_id+"&franchise_id="+db.getId();
                getAllProducts_Async = new GetAllProducts_Async();
                getAllProducts_Async.execute(getAllProducts_url);
            }
            else {
                Toast.makeText(AdminSupplierProductsActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        if (item_id == R.id.action_logout) {
            // Logout clears the stored session through the database helper, then opens
            // SplashActivity with flags that clear the activities above it and finishes this
            // screen.
            db.logout();
            Intent logout_intent = new Intent(AdminSupplierProductsActivity.this,SplashActivity.class);
            logout_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(logout_intent);
            finish();
        }
        // The logout branch does not return early, so it also falls through to here and returns
        // the superclass result.
        return super.onOptionsItemSelected(item);
    }
}
