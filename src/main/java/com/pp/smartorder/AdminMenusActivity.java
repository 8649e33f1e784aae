/*
 * Lets an admin list, add, edit and delete the menu items of one category on a remote server, and
 * keeps the on-screen list in step with each server reply. onCreate reads the category id, sets up
 * the list adapter and two reusable input dialogs, then starts a load. Taps on the add, save-add
 * and save-update views all go through onClick. updateMenu and deleteMenu are public and take a
 * menu id; nothing in this class calls them. Every request is a GET that starts with
 * Config.get_url and carries the franchise id from DBHelper, and each one runs on an AsyncTask
 * that shows a progress dialog and then checks that the JSON reply's "result" equals "true". The
 * menu_id field carries the item chosen in updateMenu over to the later save tap.
 */
package com.pp.smartorder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pp.smartorder.DataModel.MenuItem;
import com.pp.smartorder.adapters.MenuAdapter;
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
 * The menus of one category (extra category_id): list, add, update and delete.
 */
public class AdminMenusActivity extends AppCompatActivity implements View.OnClickListener{
    ListView lvMenus;
    TextView tvAdd;
    /**
     * Both dialogs are built once in onCreate and then only shown and dismissed, so the text typed
     * into their fields stays between openings.
     */
    Dialog dialogAddMenu, dialogUpdateMenu;
    EditText etMenuName, etMenuPrice;
    TextView tvAddMenu, tvUpdateMenu;
    /**
     * The update dialog's fields are prefilled by updateMenu and read back when the update is
     * saved.
     */
    EditText etNewMenuName, etNewMenuPrice;

    ConnectionDetector cd;
    DBHelper db;
    /**
     * One parser is shared by all four tasks, and each task calls doGetRequest on its background
     * thread.
     */
    JSONParser jsonParser = new JSONParser();

    /**
     * category_id comes from the launching intent and scopes the load and add requests. menu_id is
     * set by updateMenu and read when the update is saved, so it holds the last item opened for
     * editing.
     */
    String category_id, menu_id;
    /**
     * The list is handed to the adapter, and this class changes it only through adapter calls
     * (clear, add, remove).
     */
    ArrayList<MenuItem> list = new ArrayList<>();
    MenuAdapter adapter;

    /**
     * Each field holds the latest task of its kind, so the progress dialog's cancel listener and
     * onDestroy can cancel it; starting a new request replaces the reference.
     */
    AsyncTask<String, Void, String> addMenu_Async;
    AsyncTask<String, Void, String> getAllMenus_Async;
    AsyncTask<String, Void, String> updateMenu_Async;
    AsyncTask<String, Void, String> deleteMenu_Async;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_menus);

        lvMenus = findViewById(R.id.lvMenus);
        tvAdd = findViewById(R.id.tvAdd);
        adapter = new MenuAdapter(AdminMenusActivity.this,list);
        lvMenus.setAdapter(adapter);

        // This is read before getAllMenus runs, because the load URL embeds it.
        category_id = getIntent().getStringExtra("category_id");
        cd = new ConnectionDetector(AdminMenusActivity.this);
        db = new DBHelper(AdminMenusActivity.this);

        // The load starts before the dialogs exist, which works because the reply reaches
        // onPostExecute on the main thread, and that can only happen after onCreate has returned.
        getAllMenus();

        dialogAddMenu = new Dialog(AdminMenusActivity.this);
        dialogAddMenu.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAddMenu.setContentView(R.layout.dialog_add_menu_layout);
        // Only a tap outside is kept from closing the dialog; the back key can still cancel it.
        dialogAddMenu.setCanceledOnTouchOutside(false);

        etMenuName = dialogAddMenu.findViewById(R.id.etMenuName);
        etMenuPrice = dialogAddMenu.findViewById(R.id.etMenuPrice);
        tvAddMenu = dialogAddMenu.findViewById(R.id.tvAddMenu);
        // The save view inside the dialog uses this activity's onClick, which tells the clicked
        // views apart by reference.
        tvAddMenu.setOnClickListener(this);

        dialogUpdateMenu = new Dialog(AdminMenusActivity.this);
        dialogUpdateMenu.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdateMenu.setContentView(R.layout.dialog_update_menu_layout);
        dialogUpdateMenu.setCanceledOnTouchOutside(false);

        etNewMenuName = dialogUpdateMenu.findViewById(R.id.etNewMenuName);
        etNewMenuPrice = dialogUpdateMenu.findViewById(R.id.etNewMenuPrice);
        tvUpdateMenu = dialogUpdateMenu.findViewById(R.id.tvUpdateMenu);
        tvUpdateMenu.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running when the screen closes or is recreated is cancelled, so it does
        // not dismiss its progress dialog on a window that is gone.
        if (addMenu_Async != null) addMenu_Async.cancel(true);
        if (getAllMenus_Async != null) getAllMenus_Async.cancel(true);
        if (updateMenu_Async != null) updateMenu_Async.cancel(true);
        if (deleteMenu_Async != null) deleteMenu_Async.cancel(true);
    }

    /**
     * The list is cleared before fetching so that a reload replaces the rows instead of appending
     * to them. It is emptied only when a connection is present, so offline the old rows stay and a
     * toast is shown.
     */
    void getAllMenus() {
        if (cd.isConnectingToInternet()){
            adapter.clear();
            String getAllMenus_url =  Config.get_url+"action=get_admin_menus&category_id="+category_id+"&franchise_id="+db.getId();
            getAllMenus_Async = new GetAllMenus_Async();
            getAllMenus_Async.execute(getAllMenus_url);
        }
        else {
            Toast.makeText(AdminMenusActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, because this activity is the listener for all three.
        if (v == tvAdd){
            dialogAddMenu.show();
        }
        else if (v == tvAddMenu){
            String menuName = etMenuName.getText().toString();
            String menuPrice = etMenuPrice.getText().toString();

            // Blank or whitespace-only input gets an inline error, and this code checks the price
            // only for being non-blank. The name is checked first, so when both are empty only the
            // name shows an error.
            if (menuName.trim().length() <= 0) {
                etMenuName.requestFocus();
                etMenuName.setError("Enter menu name");
            }
            else if (menuPrice.trim().length() <= 0) {
                etMenuPrice.requestFocus();
                etMenuPrice.setError("Enter menu price");
            }
            else {
                if (cd.isConnectingToInternet()){
                    try {
                        // The typed name and price are URL-encoded as UTF-8 so that spaces and &
                        // do not break the query. For example, "Veg Roll & Tea" is sent as
                        // Veg+Roll+%26+Tea; the ids are appended as they are.
                        String addMenu_url =  Config.get_url+"action=add_menu" +"&franchise_id="+db.getId()+"&category_id="+category_id
                                +"&menu_name="+ URLEncoder.encode(menuName,"utf-8")+ "&menu_price="+URLEncoder.encode(menuPrice,"utf-8");
                        addMenu_Async = new AddMenu_Async();
                        addMenu_Async.execute(addMenu_url);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Toast.makeText(AdminMenusActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (v == tvUpdateMenu){
            // The checks are the same as for adding. The item to change comes from menu_id, which
            // the last updateMenu call set, not from the dialog.
            String newMenuName = etNewMenuName.getText().toString();
            String newMenuPrice = etNewMenuPrice.getText().toString();

            if (newMenuName.trim().length() <= 0) {
                etNewMenuName.requestFocus();
                etNewMenuName.setError("Enter menu name");
            }
            else if (newMenuPrice.trim().length() <= 0) {
                etNewMenuPrice.requestFocus();
                etNewMenuPrice.setError("Enter menu price");
            }
            else {
                if (cd.isConnectingToInternet()){
                    try {
                        // This URL has no category_id: the item is identified only by menu_id
                        // together with the franchise id.
                        String updateMenu_url =  Config.get_url+"action=update_menu&menu_id="+menu_id+"&franchise_id="+db.getId()
                                +"&menu_name="+URLEncoder.encode(newMenuName,"utf-8")+"&menu_price="+URLEncoder.encode(newMenuPrice,"utf-8");
                        updateMenu_Async = new UpdateMenu_Async();
                        updateMenu_Async.execute(updateMenu_url);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(AdminMenusActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Fetches the category's menus and appends one MenuItem for each entry of the reply's "data"
     * array.
     */
    class GetAllMenus_Async extends AsyncTask<String, Void, String> {
        Dialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(AdminMenusActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            // Pressing back on the progress dialog closes it and cancels the task, and AsyncTask
            // then skips onPostExecute for that task.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getAllMenus_Async.cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Whatever this returns is passed to onPostExecute, which treats null or blank text as
            // no response.
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before parsing, so it closes on every path, including a
            // parse error.
            dialog.dismiss();
            if (s != null && s.trim().length() >0){
                try {
                    JSONObject jObject = new JSONObject(s);
                    // Any result other than "true" is reported as no menus. Malformed JSON or a
                    // missing field throws JSONException, which is only printed, so the list keeps
                    // whatever rows were added before the failure.
                    if (jObject.getString("result").equals("true")){
                        JSONArray data_array = jObject.getJSONArray("data");
                        for (int i=0; i<data_array.length();i++){
                            JSONObject menuObject = data_array.getJSONObject(i);
                            // The two trailing constructor arguments are fixed to "0" for every
                            // row, both here and when adding.
                            adapter.add(new MenuItem(menuObject.getString("menu_id"),menuObject.getString("category_id"),
                                    menuObject.getString("menu_name"),menuObject.getString("menu_price"),"0","0"));
                        }
                    }
                    else {
                        Toast.makeText(AdminMenusActivity.this,"No menu to show", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                Toast.makeText(AdminMenusActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the new menu and, on success, appends an item built from the fields the server sends
     * back, so the row shows the server's id and stored values rather than the typed text.
     */
    class AddMenu_Async extends AsyncTask<String, Void, String>{
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(AdminMenusActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    addMenu_Async.cancel(true);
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
                    if (jsonObject.getString("result").equals("true")){
                        Toast.makeText(AdminMenusActivity.this,"Menu successfully added", Toast.LENGTH_SHORT).show();
                        adapter.add(new MenuItem(jsonObject.getString("menu_id"),jsonObject.getString("category_id"),
                                jsonObject.getString("menu_name"),jsonObject.getString("menu_price"),"0","0"));
                        // The add dialog closes only on success. On failure or no response it
                        // stays open with the typed values.
                        dialogAddMenu.dismiss();
                    }
                    else {
                        Toast.makeText(AdminMenusActivity.this,"Failed to add menu", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                Toast.makeText(AdminMenusActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Saves the edit and, on success, updates the matching row in place from the reply.
     */
    class UpdateMenu_Async extends AsyncTask<String, Void, String>{
        Dialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(AdminMenusActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    updateMenu_Async.cancel(true);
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
                        String menuId = jsonObject.getString("menu_id");
                        // The row is found by a linear scan comparing menu_id strings, and only
                        // the first match is changed. If no row matches, nothing is redrawn, but
                        // the dialog still closes and success is shown.
                        for (int i=0; i<adapter.getCount(); i++){
                            if (adapter.getItem(i).getMenu_id().equals(""+menuId)){
                                MenuItem item = adapter.getItem(i);
                                item.setMenu_name(jsonObject.getString("menu_name"));
                                item.setMenu_price(jsonObject.getString("menu_price"));
                                // The item is changed in place rather than replaced, so the
                                // adapter has to be told to redraw.
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }

                        dialogUpdateMenu.dismiss();
                        Toast.makeText(AdminMenusActivity.this,"Menu successfully updated", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(AdminMenusActivity.this,"Failed to update menu", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                Toast.makeText(AdminMenusActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stores the chosen id in menu_id for the later save and prefills the update dialog. Prefixing
     * "" turns a null name or price into the text "null" instead of passing null to setText.
     */
    public void updateMenu(String menu_id, String menu_name, String menu_price){
        this.menu_id = menu_id;
        etNewMenuName.setText(""+menu_name);
        etNewMenuPrice.setText(""+menu_price);

        dialogUpdateMenu.show();
    }

    /**
     * Asks for confirmation first: only Yes sends the request, and No just closes the alert. The
     * id is captured as a final parameter, so unlike update it does not go through the menu_id
     * field.
     */
    public void deleteMenu(final String menu_id){
        AlertDialog.Builder alert = new AlertDialog.Builder(AdminMenusActivity.this);
        alert.setTitle("Delete menu");
        alert.setMessage("Are you sure to delete this menu?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cd.isConnectingToInternet()){
                    String delete_menu_url = Config.get_url+"action=delete_menu&franchise_id="+db.getId()+"&menu_id="+menu_id;
                    deleteMenu_Async = new DeleteMenu_Async();
                    deleteMenu_Async.execute(delete_menu_url);
                }
                else {
                    Toast.makeText(AdminMenusActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
        alert.setNegativeButton("No", null);
        alert.show();
    }

    /**
     * No cancel listener is set on this task's progress dialog, so closing the dialog with back
     * leaves the request running, and its reply is still applied.
     */
    class DeleteMenu_Async extends AsyncTask<String, Void, String> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(AdminMenusActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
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
                        String menuId = jsonObject.getString("menu_id");
                        // Removes the first row whose id equals the id the server sends back. The
                        // break matters because removing an item shifts the indexes of the rows
                        // after it.
                        for (int i=0; i<adapter.getCount(); i++){
                            if (adapter.getItem(i).getMenu_id().equals(""+menuId)){
                                adapter.remove(adapter.getItem(i));
                                break;
                            }
                        }
                        Toast.makeText(AdminMenusActivity.this,"Menu successfully deleted", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(AdminMenusActivity.this,"Failed to delete menu", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                Toast.makeText(AdminMenusActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the shared options menu resource; reload and logout are handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int item_id = item.getItemId();
        // Reload repeats the initial load, which clears the list and fills it again.
        if (item_id == R.id.action_reload) {
            getAllMenus();
            return true;
        }
        // Logout clears the stored login through DBHelper, restarts at SplashActivity with
        // CLEAR_TOP so the activities above it in the task are removed, and finishes this one.
        // Unlike reload, this branch then falls through to the superclass call.
        if (item_id == R.id.action_logout) {
            db.logout();
            Intent logout_intent = new Intent(AdminMenusActivity.this,SplashActivity.class);
            logout_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(logout_intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
