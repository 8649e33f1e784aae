/*
 * Lists a franchise's menu categories for an administrator and lets them add, rename and delete
 * categories through GET requests built on Config.get_url, with the franchise id taken from
 * DBHelper. Each operation runs in its own AsyncTask subclass. The task shows a blocking progress
 * dialog, fetches JSON on a worker thread, and then, on the main thread, checks the "result" field
 * and edits the adapter in place rather than reloading the whole list. Rename and delete begin in
 * the public updateCategory and deleteCategory methods, which store or capture the category id
 * that the later request needs. Tapping a row opens AdminMenusActivity for that category.
 */
package com.pp.smartorder;

import android.app.AlertDialog;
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

import androidx.appcompat.app.AppCompatActivity;

import com.pp.smartorder.DataModel.AdminCategoryItem;
import com.pp.smartorder.adapters.CategoryAdapter;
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

public class AdminCategoriesActivity extends AppCompatActivity implements View.OnClickListener {

    ConnectionDetector cd;
    DBHelper db;
    JSONParser jsonParser = new JSONParser();

    ListView lvCategories;
    /**
     * Backing data the adapter was built on in onCreate; the row-click handler indexes this list
     * by position, so it must stay the list the adapter shows.
     */
    ArrayList<AdminCategoryItem> list = new ArrayList<>();
    CategoryAdapter adapter;
    TextView tvAdd, tvAddCategory, tvUpdateCategory;
    EditText etCategoryName, etNewCategoryName;
    Dialog dialogAddCategory, dialogUpdateCategory;

    /**
     * Set by updateCategory and read when the rename dialog's button is tapped; category_id stays
     * null until a rename has been started.
     */
    String franchise_id, category_id;

    /**
     * One handle per request kind, kept so onDestroy and the progress dialogs' cancel listeners
     * can cancel it; starting a new request of the same kind overwrites the previous handle.
     */
    AsyncTask<String, Void, String> addCategory_Async, updateCategory_Async, deleteCategory_Async, getAllCategories_Async;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_categories);

        lvCategories = findViewById(R.id.lvCategories);
        tvAdd = findViewById(R.id.tvAdd);

        adapter = new CategoryAdapter(this, list);
        lvCategories.setAdapter(adapter);

        cd = new ConnectionDetector(this);
        db = new DBHelper(this);

        // The first load appends into a list that is still empty, so no clear is needed here,
        // unlike the reload menu action.
        if (cd.isConnectingToInternet()) {
            String url = Config.get_url + "action=get_admin_categories&franchise_id=" + db.getId();

            getAllCategories_Async = new GetAllCategories_Async();
            getAllCategories_Async.execute(url);
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }

        // Both edit dialogs are built once and reused; an outside tap does nothing, so they close
        // only after a successful request or through the back key.
        dialogAddCategory = new Dialog(this);
        dialogAddCategory.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAddCategory.setContentView(R.layout.dialog_add_category_layout);
        dialogAddCategory.setCanceledOnTouchOutside(false);

        etCategoryName = dialogAddCategory.findViewById(R.id.etCategoryName);
        tvAddCategory = dialogAddCategory.findViewById(R.id.tvAddCategory);

        tvAddCategory.setOnClickListener(this);

        dialogUpdateCategory = new Dialog(this);
        dialogUpdateCategory.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdateCategory.setContentView(R.layout.dialog_update_category_layout);
        dialogUpdateCategory.setCanceledOnTouchOutside(false);

        etNewCategoryName = dialogUpdateCategory.findViewById(R.id.etNewCategoryName);
        tvUpdateCategory = dialogUpdateCategory.findViewById(R.id.tvUpdateCategory);

        tvUpdateCategory.setOnClickListener(this);

        tvAdd.setOnClickListener(this);

        // A row tap hands that category's id and name to AdminMenusActivity.
        lvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdminCategoryItem item = list.get(position);

                Intent i = new Intent(AdminCategoriesActivity.this, AdminMenusActivity.class);
                i.putExtra("category_id", item.getCategory_id());
                i.putExtra("category_name", item.getCategory_name());
                startActivity(i);

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running when the screen closes or is recreated is cancelled, so it does
        // not dismiss its progress dialog on a window that is gone.
        if (addCategory_Async != null) addCategory_Async.cancel(true);
        if (updateCategory_Async != null) updateCategory_Async.cancel(true);
        if (deleteCategory_Async != null) deleteCategory_Async.cancel(true);
        if (getAllCategories_Async != null) getAllCategories_Async.cancel(true);
    }

    @Override
    public void onClick(View v) {
        // All clickable views share this handler and are told apart by identity comparison.
        if (v == tvAdd) {
            dialogAddCategory.show();
        } else if (v == tvUpdateCategory) {
            String category_name = etNewCategoryName.getText().toString();

            // Blank or whitespace-only names never reach the server; the field takes focus and
            // shows an inline error instead.
            if (category_name.trim().length() > 0) {
                if (cd.isConnectingToInternet()) {
                    try {
                        // The name is URL-encoded so spaces and symbols survive in the query
                        // string, e.g. "Hot & Cold" becomes "Hot+%26+Cold"; category_id comes from
                        // the last updateCategory call.
                        String url = Config.get_url + "&action=update_category&category_id=" + category_id + "&franchise_id=" + db.getId() + "&category_name=" + URLEncoder.encode(category_name, "utf-8");

                        updateCategory_Async = new UpdateCategory_Async();
                        updateCategory_Async.execute(url);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            } else {
                etNewCategoryName.requestFocus();
                etNewCategoryName.setError("Enter category name");
            }
        } else if (v == tvAddCategory) {
            String category_name = etCategoryName.getText().toString();

            if (category_name.trim().length() > 0) {
                if (cd.isConnectingToInternet()) {
                    try {
                        // Same encoding as the rename request; the server echoes the created row
                        // back, and AddCategory_Async appends that row.
                        String url = Config.get_url + "action=add_category&franchise_id=" + db.getId() + "&category_name=" + URLEncoder.encode(category_name, "utf-8");

                        addCategory_Async = new AddCategory_Async();
                        addCategory_Async.execute(url);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            } else {
                etCategoryName.requestFocus();
                etCategoryName.setError("Enter category name");
            }
        }
    }

    /**
     * Prefills the rename dialog with the current name and records the ids; the tvUpdateCategory
     * click builds its request from category_id, so this must run before that dialog is submitted.
     */
    public void updateCategory(String category_id, String franchise_id, String category_name) {
        this.category_id = category_id;
        this.franchise_id = franchise_id;

        etNewCategoryName.setText(category_name + "");
        dialogUpdateCategory.show();
    }

    /**
     * Asks for confirmation first because the server also removes the category's menus; the ids
     * are captured as final parameters, so unlike renaming no activity field is involved, and "No"
     * simply closes the alert.
     */
    public void deleteCategory(final String category_id, final String franchise_id) {

        new AlertDialog.Builder(AdminCategoriesActivity.this)
                .setTitle("Delete category")
                .setMessage("All the menus associated with this category will be deleted, are you sure to delete?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cd.isConnectingToInternet()) {
                            String url = Config.get_url + "&action=delete_category&category_id=" + category_id + "&franchise_id=" + franchise_id;

                            deleteCategory_Async = new DeleteCategory_Async();
                            deleteCategory_Async.execute(url);
                        } else {
                            Toast.makeText(AdminCategoriesActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("No", null)
                .show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int item_id = item.getItemId();

        // Reload empties the adapter before fetching, because GetAllCategories_Async only appends
        // and would otherwise show every row twice.
        if (item_id == R.id.action_reload) {
            if (cd.isConnectingToInternet()) {
                adapter.clear();

                String url = Config.get_url + "action=get_admin_categories&franchise_id=" + db.getId();

                getAllCategories_Async = new GetAllCategories_Async();
                getAllCategories_Async.execute(url);
            } else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (item_id == R.id.action_logout) {
            // Logout calls db.logout(), then starts SplashActivity with NEW_TASK and CLEAR_TOP and
            // finishes this screen so that back does not return to it.
            db.logout();

            Intent i = new Intent(this, SplashActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Adds one category: on success, the id, franchise id and name that the server echoes become a
     * new row at the end of the adapter. Only then is the add dialog closed, so a failed attempt
     * leaves the typed name in place for a retry.
     */
    class AddCategory_Async extends AsyncTask<String, Void, String> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(AdminCategoriesActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);

            // An outside tap cannot dismiss this dialog, but the back key still cancels it, and
            // that cancels the task; a cancelled AsyncTask skips onPostExecute, so no row is added
            // and no toast appears.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    addCategory_Async.cancel(true);
                }
            });

            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread; onPostExecute treats a null or blank result as no response
            // from the server.
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);

            // The progress dialog is dismissed first, whatever the outcome.
            dialog.dismiss();

            if (json != null && json.trim().length() > 0) {
                try {
                    JSONObject jobj = new JSONObject(json);

                    // Only the exact string "true" counts as success; a missing key throws
                    // JSONException, which is only logged, so the user then sees no toast at all.
                    if (jobj.getString("result").equals("true")) {
                        Toast.makeText(AdminCategoriesActivity.this, "Category successfully added", Toast.LENGTH_SHORT).show();

                        String category_id = jobj.getString("category_id");
                        String franchise_id = jobj.getString("franchise_id");
                        String category_name = jobj.getString("category_name");

                        adapter.add(new AdminCategoryItem(category_id, franchise_id, category_name));

                        dialogAddCategory.dismiss();
                    } else {
                        Toast.makeText(AdminCategoriesActivity.this, "Failed to add category", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            } else {
                Toast.makeText(AdminCategoriesActivity.this, "No response form server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Renames a category in place. The id the server returns is matched against each adapter row,
     * the first match takes the new name, and the list redraws. If no row matches, nothing changes
     * locally, yet the dialog still closes and success is reported.
     */
    class UpdateCategory_Async extends AsyncTask<String, Void, String> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(AdminCategoriesActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    updateCategory_Async.cancel(true);
                }
            });

            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);

            dialog.dismiss();

            if (json != null && json.trim().length() > 0) {
                try {
                    JSONObject jobj = new JSONObject(json);

                    if (jobj.getString("result").equals("true")) {
                        String category_id = jobj.getString("category_id");
                        String franchise_id = jobj.getString("franchise_id");
                        String category_name = jobj.getString("category_name");

                        // Reads the adapter back from the ListView; it is the same CategoryAdapter
                        // the activity set in onCreate.
                        CategoryAdapter adapter = (CategoryAdapter) lvCategories.getAdapter();

                        for (int i = 0; i < adapter.getCount(); i++) {
                            if (adapter.getItem(i).getCategory_id().equals(category_id + "")) {
                                adapter.getItem(i).setCategory_name(category_name + "");

                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }

                        dialogUpdateCategory.dismiss();

                        Toast.makeText(AdminCategoriesActivity.this, "Category successfully updated", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AdminCategoriesActivity.this, "Failed to update category", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            } else {
                Toast.makeText(AdminCategoriesActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Removes the deleted category's row by matching the id the server returns. Unlike the other
     * tasks, its progress dialog registers no cancel listener, and it uses its own JSONParser
     * instead of the shared one.
     */
    class DeleteCategory_Async extends AsyncTask<String, Void, String> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(AdminCategoriesActivity.this);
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
        protected void onPostExecute(String json) {
            super.onPostExecute(json);

            dialog.dismiss();

            if (json != null && json.trim().length() > 0) {
                try {
                    JSONObject jobj = new JSONObject(json);

                    if (jobj.getString("result").equals("true")) {
                        String category_id = jobj.getString("category_id");

                        CategoryAdapter adapter = (CategoryAdapter) lvCategories.getAdapter();

                        for (int i = 0; i < adapter.getCount(); i++) {
                            // Only the first matching row is removed; the break also keeps the
                            // loop from reading indices shifted by the removal.
                            if (adapter.getItem(i).getCategory_id().equals(category_id + "")) {
                                AdminCategoryItem item = adapter.getItem(i);
                                adapter.remove(item);

                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }

                        Toast.makeText(AdminCategoriesActivity.this, "Category successfully deleted", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AdminCategoriesActivity.this, "Failed to delete category", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            } else {
                Toast.makeText(AdminCategoriesActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches every category of the franchise and appends one row per element of the "data" array,
     * in server order; any result other than "true" leaves the list as it is and shows a toast.
     */
    class GetAllCategories_Async extends AsyncTask<String, Void, String> {

        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(AdminCategoriesActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getAllCategories_Async.cancel(true);
                }
            });

            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);

            dialog.dismiss();

            if (json != null && json.trim().length() > 0) {
                try {
                    JSONObject jobj = new JSONObject(json);

                    if (jobj.getString("result").equals("true")) {
                        JSONArray jarr = jobj.getJSONArray("data");

                        // A "data" array of three objects adds three rows; a JSONException partway
                        // through keeps the rows already added and logs the rest.
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jobj1 = jarr.getJSONObject(i);

                            String category_id = jobj1.getString("category_id");
                            String franchise_id = jobj1.getString("franchise_id");
                            String category_name = jobj1.getString("category_name");

                            adapter.add(new AdminCategoryItem(category_id, franchise_id, category_name));
                        }
                    } else {
                        Toast.makeText(AdminCategoriesActivity.this, "No category to show", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            } else {
                Toast.makeText(AdminCategoriesActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
