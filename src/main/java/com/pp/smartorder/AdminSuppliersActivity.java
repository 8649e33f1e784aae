/*
 * Manages a franchise's supplier list. It fetches all suppliers from the server when the screen
 * opens or on reload, adds a supplier through one form dialog, edits one through a second dialog
 * filled in beforehand, deletes one after a confirmation, and opens a product screen when a row is
 * tapped. Each server call is a GET request built from Config.get_url, an action name and the id
 * from DBHelper as franchise_id, run on an AsyncTask that shows a progress dialog. Each task
 * parses the reply as JSON with a "result" field and, when it reads "true", changes the adapter's
 * rows directly instead of refetching. The edit and delete paths share supplier_id, which
 * updateSupplier or deleteSupplier sets before a request is built.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pp.smartorder.DataModel.AdminSupplierItem;
import com.pp.smartorder.adapters.SupplierAdapter;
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
 * Handles clicks for the add button and for the submit buttons of both dialogs; onClick tells them
 * apart by comparing view references.
 */
public class AdminSuppliersActivity extends AppCompatActivity implements View.OnClickListener{

    ConnectionDetector cd;
    /**
     * Shared parser used by the fetch, add and update tasks; the delete task creates its own.
     */
    JSONParser jsonParser = new JSONParser();
    /**
     * Supplies the id sent as franchise_id in every request, and performs logout.
     */
    DBHelper db;

    /**
     * Each started task is kept in a field so its progress dialog's cancel listener and onDestroy
     * can cancel it; starting a new request of the same kind replaces the reference.
     */
    AsyncTask<String, Void , String> getAllSuppliers_Async, addSupplier_Async, updateSupplier_Async, deleteSupplier_Async;

    ListView lvSuppliers;

    SupplierAdapter adapter;
    /**
     * Handed to the adapter in onCreate; the row-click handler reads this list by position, so it
     * relies on the adapter's add, remove and clear acting on this same list.
     */
    ArrayList<AdminSupplierItem> list = new ArrayList<>();

    TextView tvAdd, tvAddSupplier, tvUpdateSupplier;
    EditText etSupplierShopName, etSupplierName, etSupplierContact, etSupplierContact1, etSupplierEmail, etSupplierAddress,
            etSupplierGSTNumber;
    /**
     * Form for a new supplier, built once in onCreate and reused; its fields keep their text
     * between openings because nothing here clears them.
     */
    Dialog dialogAddSupplier;

    EditText etNewSupplierShopName, etNewSupplierName, etNewSupplierContact, etNewSupplierContact1, etNewSupplierEmail,
            etNewSupplierAddress, etNewSupplierGSTNumber;
    /**
     * Edit form, refilled by updateSupplier each time it is opened.
     */
    Dialog dialogUpdateSupplier;
    /**
     * Id of the supplier being edited or deleted; updateSupplier and deleteSupplier set it, and
     * the update submit reads it when building its URL.
     */
    String supplier_id;

    Dialog dialogDeleteSupplier;

    String franchise_id;

    /**
     * Builds the list, starts the first fetch, builds both dialogs and installs the click
     * handlers. The fetch can start before the dialogs exist because AsyncTask delivers its result
     * on the main thread after onCreate returns, and that result only touches the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_suppliers);

        lvSuppliers = findViewById(R.id.lvSuppliers);

        tvAdd = findViewById(R.id.tvAdd);

        // set supplier adapter
        adapter = new SupplierAdapter(this, list);
        // The adapter is attached before any fetch starts, since the fetch task fills the list
        // through it.
        lvSuppliers.setAdapter(adapter);

        cd = new ConnectionDetector(AdminSuppliersActivity.this);
        db = new DBHelper(AdminSuppliersActivity.this);

        // call API to get all suppliers
        if(cd.isConnectingToInternet()){
            // The id is appended without encoding; for example, an id of 7 gives a query ending in
            // action=get_admin_suppliers&franchise_id=7.
            String url = Config.get_url+"action=get_admin_suppliers&franchise_id="+db.getId();
            getAllSuppliers_Async = new GetAllSuppliers_Async();
            getAllSuppliers_Async.execute(new String[]{url});
        }
        else{
            // With no connection no fetch starts, and the list stays empty until the reload menu
            // action succeeds.
            Toast.makeText(AdminSuppliersActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }

        // add supplier dialog
        dialogAddSupplier = new Dialog(AdminSuppliersActivity.this);
        // Android requires window features to be requested before content is set, so this call
        // must stay above setContentView.
        dialogAddSupplier.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAddSupplier.setContentView(R.layout.dialog_add_supplier_layout);
        // Taps outside do not close the form, so typed input is not lost by accident; the Back key
        // still cancels the dialog.
        dialogAddSupplier.setCanceledOnTouchOutside(false);

        // The form's fields live in the dialog's layout, so they are looked up on the dialog, not
        // on the activity.
        etSupplierShopName = dialogAddSupplier.findViewById(R.id.etSupplierShopName);
        etSupplierName = dialogAddSupplier.findViewById(R.id.etSupplierName);
        etSupplierContact = dialogAddSupplier.findViewById(R.id.etSupplierContact);
        etSupplierEmail = dialogAddSupplier.findViewById(R.id.etSupplierEmail);
        etSupplierAddress = dialogAddSupplier.findViewById(R.id.etSupplierAddress);
        etSupplierGSTNumber = dialogAddSupplier.findViewById(R.id.etSupplierGSTNumber);

        tvAddSupplier = dialogAddSupplier.findViewById(R.id.tvAddSupplier);
        tvAddSupplier.setOnClickListener(this);

        // update supplier dialog
        dialogUpdateSupplier = new Dialog(AdminSuppliersActivity.this);
        dialogUpdateSupplier.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdateSupplier.setContentView(R.layout.dialog_update_supplier_layout);
        dialogUpdateSupplier.setCanceledOnTouchOutside(false);

        etNewSupplierShopName = dialogUpdateSupplier.findViewById(R.id.etNewSupplierShopName);
        etNewSupplierName = dialogUpdateSupplier.findViewById(R.id.etNewSupplierName);
        etNewSupplierContact = dialogUpdateSupplier.findViewById(R.id.etNewSupplierContact);
        etNewSupplierEmail = dialogUpdateSupplier.findViewById(R.id.etNewSupplierEmail);
        etNewSupplierAddress = dialogUpdateSupplier.findViewById(R.id.etNewSupplierAddress);
        etNewSupplierGSTNumber = dialogUpdateSupplier.findViewById(R.id.etNewSupplierGSTNumber);

        tvUpdateSupplier = dialogUpdateSupplier.findViewById(R.id.tvUpdateSupplier);
        // Both submit buttons and tvAdd share this activity's onClick.
        tvUpdateSupplier.setOnClickListener(this);

        tvAdd.setOnClickListener(this);

        // Opens the product screen for the tapped supplier, passing its id and name as extras.
        lvSuppliers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdminSupplierItem  item = list.get(position);
                Intent intent = new Intent(AdminSuppliersActivity.this, AdminSupplierProductsActivity.class);
                intent.putExtra("supplier_id", item.getSupplier_id());
                intent.putExtra("supplier_name", item.getSupplier_name());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running when the screen closes or is recreated is cancelled, so it does
        // not dismiss its progress dialog on a window that is gone.
        if (getAllSuppliers_Async != null) getAllSuppliers_Async.cancel(true);
        if (addSupplier_Async != null) addSupplier_Async.cancel(true);
        if (updateSupplier_Async != null) updateSupplier_Async.cancel(true);
        if (deleteSupplier_Async != null) deleteSupplier_Async.cancel(true);
    }

    /**
     * For each submit button the fields are checked in form order; only the first failing field
     * gets focus and an error, and nothing is sent until every check passes.
     */
    @Override
    public void onClick(View v) {
        if(v==tvAdd){
            // Shows the add form with whatever text its fields still hold.
            dialogAddSupplier.show();

        }
        else if(v == tvAddSupplier){
            String shopName = etSupplierShopName.getText().toString();
            String supplierName = etSupplierName.getText().toString();
            String contact = etSupplierContact.getText().toString();
            String email = etSupplierEmail.getText().toString();
            String address = etSupplierAddress.getText().toString();
            String gstNumber = etSupplierGSTNumber.getText().toString();

            // Trimming makes input of only spaces count as empty.
            if(shopName.trim().length()<=0){
                etSupplierShopName.requestFocus();
                etSupplierShopName.setError("Enter shop name");

            }
            else if(supplierName.trim().length()<=0){
                etSupplierName.requestFocus();
                etSupplierName.setError("Enter supplier name");
            }
            else if(contact.trim().length()<=0){
                etSupplierContact.requestFocus();
                etSupplierContact.setError("Enter contact number");
            }
            else if(contact.trim().length()<10){
                etSupplierContact.requestFocus();
                etSupplierContact.setError("Enter 10 digit number");
            }
            else if(email.trim().length()<=0){
                etSupplierEmail.requestFocus();
                etSupplierEmail.setError("Enter email address");
            }
            else if(!email.contains("@") || !email.contains(".")){
                etSupplierEmail.requestFocus();
                etSupplierEmail.setError("Enter correct email address");
            }
            else if(address.trim().length()<=0){
                etSupplierAddress.requestFocus();
                etSupplierAddress.setError("Enter address");
            }
            else if(gstNumber.trim().length()>0 && gstNumber.trim().length()<15){
                etSupplierGSTNumber.requestFocus();
                etSupplierGSTNumber.setError("Enter 15 digit GST number");
            }
            else{
                // call API to add supplier
                if(cd.isConnectingToInternet()){

                    try {
                        // Each typed field is percent-encoded as UTF-8 so spaces, ampersands and
                        // equals signs cannot break the query; for example "A & B" becomes
                        // "A+%26+B".
                        String url = Config.get_url+"action=add_supplier&franchise_id="+db.getId()+"" +
                                "&supplier_shop_name="+URLEncoder.encode(shopName, "utf-8")+"" +
                                "&supplier_name="+URLEncoder.encode(supplierName, "utf-8")+"" +
                                "&supplier_contact="+URLEncoder.encode(contact, "utf-8")+"" +
                                "&supplier_email="+URLEncoder.encode(email, "utf-8")+"" +
                                "&supplier_address="+URLEncoder.encode(address, "utf-8")+"" +
                                "&supplier_gst_number="+URLEncoder.encode(gstNumber, "utf-8");

                        addSupplier_Async = new AddSupplier_Async();
                        addSupplier_Async.execute(new String[]{url});
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
                else{
                    Toast.makeText(AdminSuppliersActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if(v == tvUpdateSupplier){
            String newShopName = etNewSupplierShopName.getText().toString();
            String newSupplierName = etNewSupplierName.getText().toString();
            String newContact = etNewSupplierContact.getText().toString();
            String newEmail = etNewSupplierEmail.getText().toString();
            String newAddress = etNewSupplierAddress.getText().toString();
            String gstNumber = etNewSupplierGSTNumber.getText().toString();

            // The same checks as the add form, applied to the edit fields.
            if(newShopName.trim().length()<=0){
                etNewSupplierShopName.requestFocus();
                etNewSupplierShopName.setError("Enter shop name");
            }
            else if(newSupplierName.trim().length()<=0){
                etNewSupplierName.requestFocus();
                etNewSupplierName.setError("Enter supplier name");
            }
            else if(newContact.trim().length()<=0){
                etNewSupplierContact.requestFocus();
                etNewSupplierContact.setError("Enter contact number");
            }
            else if(newContact.trim().length()<10){
                etNewSupplierContact.requestFocus();
                etNewSupplierContact.setError("Enter 10 digit number");
            }
            else if(newEmail.trim().length()<=0){
                etNewSupplierEmail.requestFocus();
                etNewSupplierEmail.setError("Enter email address");
            }
            else if(!newEmail.contains("@") || !newEmail.contains(".")){
                etNewSupplierEmail.requestFocus();
                etNewSupplierEmail.setError("Enter correct email address");
            }
            else if(newAddress.trim().length()<=0){
                etNewSupplierAddress.requestFocus();
                etNewSupplierAddress.setError("Enter address");
            }
            else if(gstNumber.trim().length()>0 && gstNumber.trim().length()<15){
                etNewSupplierGSTNumber.requestFocus();
                etNewSupplierGSTNumber.setError("Enter 15 digit GST number");
            }
            else{
                // call API to update supplier details
                if(cd.isConnectingToInternet()){

                    try {
                        // supplier_id comes from the last updateSupplier call and goes into the
                        // URL as it is; the edited fields are encoded.
                        String url = Config.get_url+"action=update_supplier&" +
                                "supplier_id="+supplier_id+"" +
                                "&franchise_id="+db.getId()+"" +
                                "&supplier_shop_name="+URLEncoder.encode(newShopName, "utf-8")+"" +
                                "&supplier_name="+URLEncoder.encode(newSupplierName, "utf-8")+"" +
                                "&supplier_contact="+URLEncoder.encode(newContact, "utf-8")+"" +
                                "&supplier_email="+URLEncoder.encode(newEmail, "utf-8")+"" +
                                "&supplier_address="+URLEncoder.encode(newAddress, "utf-8")+"" +
                                "&supplier_gst_number="+URLEncoder.encode(gstNumber, "utf-8");

                        updateSupplier_Async = new UpdateSupplier_Async();
                        updateSupplier_Async.execute(new String[]{url});

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(AdminSuppliersActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Fills the edit form with a supplier's current values and opens it, storing the id so the
     * later submit targets this supplier. Each value is joined onto an empty string, so a null
     * argument appears in its field as the text null.
     */
    public void updateSupplier(String supplierId, String shopName, String supplierName, String contact, String email, String address, String gstNumber){
        supplier_id = supplierId;
        etNewSupplierShopName.setText(""+shopName);
        etNewSupplierName.setText(""+supplierName);
        etNewSupplierContact.setText(""+contact);
        etNewSupplierEmail.setText(""+email);
        etNewSupplierAddress.setText(""+address);
        etNewSupplierGSTNumber.setText(""+gstNumber);

        // The dialog is shown only after every field is filled, so it opens with current values.
        dialogUpdateSupplier.show();
    }

    /**
     * Asks for confirmation before deleting. The Yes listener reads the supplierId parameter
     * directly, which is why it is declared final.
     */
    public void deleteSupplier(final String supplierId){
        supplier_id = supplierId;

        AlertDialog.Builder builder = new AlertDialog.Builder(AdminSuppliersActivity.this);
        builder.setTitle("Delete supplier");
        builder.setMessage("All the data associated with this supplier will be deleted, are you sure to delete?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // call API to delete the supplier
                if(cd.isConnectingToInternet()){
                    // supplierId goes into the URL without encoding.
                    String url = Config.get_url+"action=delete_supplier&franchise_id="+db.getId()+"" +
                            "&supplier_id="+supplierId;

                    deleteSupplier_Async = new DeleteSupplier_Async();
                    deleteSupplier_Async.execute(new String[]{url});
                }
                else{
                    Toast.makeText(AdminSuppliersActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A null listener makes No simply close the prompt without sending anything.
        builder.setNegativeButton("No", null);
        builder.show();
    }

    /**
     * Sends the delete request and, on success, removes the row whose id matches the one the
     * server echoes back.
     */
    class DeleteSupplier_Async extends AsyncTask<String, Void, String>{

        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(AdminSuppliersActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // Uses a fresh parser rather than the shared jsonParser field.
            return new JSONParser().doGetRequest(args[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The spinner is dismissed first, so it closes on every outcome, including empty
            // replies and JSON errors.
            dialog.dismiss();

            // A null or blank reply is treated as a network failure.
            if(s == null || s.trim().length()<=0){
                Toast.makeText(AdminSuppliersActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
            else{
                try {
                    JSONObject obj = new JSONObject(s);
                    // getString throws JSONException when a key is absent; the catch below only
                    // logs it, so the user sees no message.
                    String result = obj.getString("result");

                    if(result.equals("true")){
                        // supplier successfully deleted
                        String supplierId = obj.getString("supplier_id");

                        // Scans by id and stops at the first match, since removing a row shifts
                        // those after it. If no row matches, the list is left as it was and the
                        // success toast still shows.
                        for(int i=0; i<adapter.getCount(); i++){
                            if(adapter.getItem(i).getSupplier_id().equals(""+supplierId)){
                                AdminSupplierItem item = adapter.getItem(i);
                                adapter.remove(item);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }

                        Toast.makeText(AdminSuppliersActivity.this, "Supplier successfully deleted", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        // failed to delete the supplier
                        Toast.makeText(AdminSuppliersActivity.this, "Failed to delete supplier", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the edit and, on success, copies the values the server returns onto the matching row,
     * rather than the values that were typed.
     */
    class UpdateSupplier_Async extends AsyncTask<String, Void, String>{

        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(AdminSuppliersActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            // Back cancels the progress dialog, and this listener then cancels the task too;
            // AsyncTask then calls onCancelled instead of onPostExecute, so the edit form stays
            // open.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Reads the field, which refers to this task as long as no newer update has
                    // been started.
                    updateSupplier_Async.cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            return jsonParser.doGetRequest(args[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            dialog.dismiss();

            if(s == null || s.trim().length()<=0){
                Toast.makeText(AdminSuppliersActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
            else{
                try {
                    JSONObject obj = new JSONObject(s);
                    String result = obj.getString("result");

                    if(result.equals("true")){
                        // The row is found by the id in the reply, not by supplier_id, so the
                        // match holds even if supplier_id changed while the request ran.
                        String supplierId = obj.getString("supplier_id");
                        String supplierShopName = obj.getString("supplier_shop_name");
                        String supplierName = obj.getString("supplier_name");
                        String supplierContact = obj.getString("supplier_contact");
                        String supplierEmail = obj.getString("supplier_email");
                        String supplierAddress = obj.getString("supplier_address");
                        String gstNumber = obj.getString("supplier_gst_number");

                        // Changes the existing item in place; notifyDataSetChanged then redraws
                        // the visible rows.
                        for(int i=0; i<adapter.getCount(); i++){
                            if(adapter.getItem(i).getSupplier_id().equals(""+supplierId)){
                                AdminSupplierItem item = adapter.getItem(i);
                                item.setSupplier_shop_name(""+supplierShopName);
                                item.setSupplier_name(""+supplierName);
                                item.setSupplier_contact(""+supplierContact);
                                item.setSupplier_email(""+supplierEmail);
                                item.setSupplier_address(""+supplierAddress);
                                item.setSupplier_gst_number(""+gstNumber);

                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }

                        // The form closes only on success; on failure it stays open with the typed
                        // values so the user can retry.
                        dialogUpdateSupplier.dismiss();

                        Toast.makeText(AdminSuppliersActivity.this, "Supplier successfully updated", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(AdminSuppliersActivity.this, "Failed to update supplier", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds a supplier and appends the server's record to the list without refetching.
     */
    class AddSupplier_Async extends AsyncTask<String, Void, String>{

        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(AdminSuppliersActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            // Back on the spinner cancels the request, so onPostExecute never runs and the add
            // form stays open.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    addSupplier_Async.cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            return jsonParser.doGetRequest(args[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            dialog.dismiss();

            if(s == null || s.trim().length()<=0){
                Toast.makeText(AdminSuppliersActivity.this, "No response form server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
            else{
                try {
                    JSONObject obj = new JSONObject(s);

                    String result = obj.getString("result");
                    if(result.equals("true")){
                        // The toast shows before the fields are parsed, so it still appears if a
                        // key below is missing and no row is added.
                        Toast.makeText(AdminSuppliersActivity.this, "Supplier successfully added", Toast.LENGTH_SHORT).show();

                        // The reply must carry every key read below, including supplier_contact2
                        // and supplier_email2, which the add request does not send.
                        String supplierId = obj.getString("supplier_id");
                        String franchiseId = obj.getString("franchise_id");
                        String supplierName = obj.getString("supplier_name");
                        String supplierShopName = obj.getString("supplier_shop_name");
                        String supplierContact = obj.getString("supplier_contact");
                        String supplierContact2 = obj.getString("supplier_contact2");
                        String supplierEmail = obj.getString("supplier_email");
                        String supplierEmail2 = obj.getString("supplier_email2");
                        String supplierAddress = obj.getString("supplier_address");
                        String gstNumber = obj.getString("supplier_gst_number");

                        // The constructor takes the name before the shop name, and the GST number
                        // and address before the contacts, an order unlike the reply's; "0.00"
                        // fills the pending amount because no pending value is read from this
                        // reply.
                        adapter.add(new AdminSupplierItem(
                                supplierId,
                                franchiseId,
                                supplierName,
                                supplierShopName,
                                gstNumber,
                                supplierAddress,
                                supplierContact,
                                supplierContact2,
                                supplierEmail,
                                supplierEmail2,
                                "0.00"
                        ));

                        // The form closes only after the row is added; on a failed result it stays
                        // open for another try.
                        dialogAddSupplier.dismiss();
                    }
                    else{
                        Toast.makeText(AdminSuppliersActivity.this, "Failed to add supplier", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads every supplier for the franchise and appends each one to the adapter; it does not
     * clear the list first.
     */
    class GetAllSuppliers_Async extends AsyncTask<String, Void, String>{

        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(AdminSuppliersActivity.this);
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
        protected String doInBackground(String... args) {
            // The returned text is handed to onPostExecute on the main thread.
            return jsonParser.doGetRequest(args[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            dialog.dismiss();

            if(s == null || s.trim().length()<=0){
                Toast.makeText(AdminSuppliersActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
            else{
                try {
                    JSONObject obj = new JSONObject(s);

                    String result = obj.getString("result");

                    if(result.equals("true")){
                        // Rows are added one at a time as they are parsed; if a later element
                        // lacks a key, the rows already added stay and the rest are skipped.
                        JSONArray jsonArray = obj.getJSONArray("data");
                        for(int i=0; i<jsonArray.length(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);

                            String supplierId = object.getString("supplier_id");
                            String franchiseId = object.getString("franchise_id");
                            String supplierShopName = object.getString("supplier_shop_name");
                            String supplierName = object.getString("supplier_name");
                            String supplierContact = object.getString("supplier_contact");
                            String supplierContact2 = object.getString("supplier_contact2");
                            String supplierEmail = object.getString("supplier_email");
                            String supplierEmail2 = object.getString("supplier_email2");
                            String supplierAddress = object.getString("supplier_address");
                            String gstNumber = object.getString("supplier_gst_number");
                            // The pending amount is kept as the text the server sent.
                            String pendingAmount = object.getString("supplier_pending");

                            adapter.add(new AdminSupplierItem(
                                    supplierId,
                                    franchiseId,
                                    supplierName,
                                    supplierShopName,
                                    gstNumber,
                                    supplierAddress,
                                    supplierContact,
                                    supplierContact2,
                                    supplierEmail,
                                    supplierEmail2,
                                    pendingAmount
                            ));
                        }
                    }
                    else{
                        // Any result other than "true" is reported as having no suppliers.
                        Toast.makeText(AdminSuppliersActivity.this, "No supplier to show", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds the reload and logout actions to the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.action_reload){
            if(cd.isConnectingToInternet()){

                    // The list is emptied first because the fetch task appends; with 3 rows shown,
                    // skipping this would show 6 after a fetch that returns the same 3.
                    adapter.clear();
                    String url = Config.get_url+"action=get_admin_suppliers&franchise_id="+db.getId();
                    getAllSuppliers_Async = new GetAllSuppliers_Async();
                    getAllSuppliers_Async.execute(new String[]{url});

            }
            else{
                Toast.makeText(AdminSuppliersActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        // Clears the stored login through DBHelper and returns to the splash screen; finish
        // removes this screen so Back does not return to it.
        if(id == R.id.action_logout){
            db.logout();
            Intent i = new Intent(AdminSuppliersActivity.this, SplashActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }

        // Logout falls through to the superclass result, while reload returns true above to mark
        // it handled.
        return super.onOptionsItemSelected(item);
    }
}
