/*
 * Fetches the kitchen orders of the logged-in franchise and lists each as one line of text.
 * onCreate connects a plain ArrayAdapter of strings to the ListView and starts the load; reload
 * repeats it and logout ends the session. GetKitchenOrders_Async shows a progress dialog, runs the
 * GET through the shared JSONParser, and then turns each entry of the reply's "data" array into a
 * row.
 */
package com.pp.smartorder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.smartorder.utilities.Config;
import com.pp.smartorder.utilities.ConnectionDetector;
import com.pp.smartorder.utilities.DBHelper;
import com.pp.smartorder.utilities.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Token summary: the order lines still NEW in the open orders, one row per line.
 */
public class KitchenPanelActivity extends AppCompatActivity {
    ListView lvKitchenOrders;

    ConnectionDetector cd;
    DBHelper db;
    JSONParser jsonParser = new JSONParser();

    /**
     * Each row is stored only as its formatted text, with no ids or separate fields kept.
     */
    ArrayList<String> list = new ArrayList<>();
    ArrayAdapter<String> adapter;

    /**
     * Holds the latest request so that the progress dialog's cancel listener and onDestroy can
     * cancel it.
     */
    AsyncTask<String, Void, String> getKitchenOrders_Async;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kitchen_panel);

        lvKitchenOrders = findViewById(R.id.lvKitchenOrders);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
        lvKitchenOrders.setAdapter(adapter);

        cd = new ConnectionDetector(this);
        db = new DBHelper(this);
        getKitchenOrders();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running when the screen closes or is recreated is cancelled, so it does
        // not dismiss its progress dialog on a window that is gone.
        if (getKitchenOrders_Async != null) getKitchenOrders_Async.cancel(true);
    }

    /**
     * The list is cleared before fetching so that a reload replaces the rows. Offline, the old
     * rows stay and only a toast is shown.
     */
    void getKitchenOrders() {
        if (cd.isConnectingToInternet()) {
            adapter.clear();
            getKitchenOrders_Async = new GetKitchenOrders_Async();
            getKitchenOrders_Async.execute(Config.get_url + "action=get_kitchen_orders&franchise_id=" + db.getId());
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    class GetKitchenOrders_Async extends AsyncTask<String, Void, String> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(KitchenPanelActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            // Pressing back on the progress dialog cancels the task, and AsyncTask then skips
            // onPostExecute.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getKitchenOrders_Async.cancel(true);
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
            // Dismissing first closes the dialog on every path, including a parse error.
            dialog.dismiss();
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject jObject = new JSONObject(s);
                    if (jObject.getString("result").equals("true")) {
                        JSONArray data_array = jObject.getJSONArray("data");
                        for (int i = 0; i < data_array.length(); i++) {
                            JSONObject orderObject = data_array.getJSONObject(i);
                            // For example, table_id 4, menu_name Tea and menu_qty 2 give the row
                            // "Table 4: Tea x 2".
                            adapter.add("Table " + orderObject.getString("table_id") + ": " + orderObject.getString("menu_name")
                                    + " x " + orderObject.getString("menu_qty"));
                        }
                    }
                    // Because this check comes after the result test, a result other than "true"
                    // and a "true" result with an empty data array both end with zero rows and
                    // show the same toast.
                    if (adapter.getCount() == 0) {
                        Toast.makeText(KitchenPanelActivity.this, "No order to show", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(KitchenPanelActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int item_id = item.getItemId();
        // Reload clears the rows and fetches them again.
        if (item_id == R.id.action_reload) {
            getKitchenOrders();
            return true;
        } else if (item_id == R.id.action_logout) {
            db.logout();
            Intent i = new Intent(this, SplashActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
