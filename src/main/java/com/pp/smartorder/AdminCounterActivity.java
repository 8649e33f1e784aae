/*
 * Shows the franchise's tables as coloured tiles in a grid loaded by a get_all_tables request. A
 * tap on a tile routes either to the open order of an occupied table or to the menu card of a free
 * one. The grid is rebuilt from scratch on each successful load, which happens at creation, on
 * returning to the screen (onRestart) and from the reload menu item. Two buttons open the token
 * summary and closing-balance screens, and back must be pressed twice within two seconds to leave.
 */
package com.pp.smartorder;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.smartorder.DataModel.TableItem;
import com.pp.smartorder.utilities.Config;
import com.pp.smartorder.utilities.ConnectionDetector;
import com.pp.smartorder.utilities.DBHelper;
import com.pp.smartorder.utilities.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminCounterActivity extends AppCompatActivity implements View.OnClickListener {

    ConnectionDetector cd;
    DBHelper db;
    JSONParser jsonParser = new JSONParser();

    GridLayout glTables;
    Button btnTokenSummary, btnSalesSummary;
    ArrayList<TableItem> list = new ArrayList<>();

    AsyncTask<String, Void, String> getAllTables_Async;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_counter);

        glTables = findViewById(R.id.glTables);
        btnTokenSummary = findViewById(R.id.btnTokenSummary);
        btnSalesSummary = findViewById(R.id.btnTodaysSalesSummary);

        cd = new ConnectionDetector(this);
        db = new DBHelper(this);

        // Without a connection the screen closes at once instead of showing an empty grid.
        if (cd.isConnectingToInternet()) {
            String url = Config.get_url + "action=get_all_tables&franchise_id=" + db.getId();

            getAllTables_Async = new GetAllTables_Async();
            getAllTables_Async.execute(url);
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            finish();
        }

        btnTokenSummary.setOnClickListener(this);
        btnSalesSummary.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running when the screen closes or is recreated is cancelled, so it does
        // not dismiss its progress dialog on a window that is gone.
        if (getAllTables_Async != null) getAllTables_Async.cancel(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (cd.isConnectingToInternet()) {
            String url = Config.get_url + "action=get_all_tables&franchise_id=" + db.getId();

            getAllTables_Async = new GetAllTables_Async();
            getAllTables_Async.execute(url);
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnTokenSummary) {
            Intent i = new Intent(this, KitchenPanelActivity.class);
            startActivity(i);

        } else if (v == btnSalesSummary) {
            Intent i = new Intent(this, ClosingBalanceActivity.class);
            startActivity(i);
        }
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

        if (item_id == R.id.action_reload) {
            if (cd.isConnectingToInternet()) {
                String url = Config.get_url + "action=get_all_tables&franchise_id=" + db.getId();

                getAllTables_Async = new GetAllTables_Async();
                getAllTables_Async.execute(url);
            } else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                finish();
            }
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

    /**
     * Time of the last back press; it starts at 0, so the first press always falls outside the
     * two-second window.
     */
    long time = 0;

    @Override
    public void onBackPressed() {

        // Example: presses at t and t+1500 ms close the screen, while a second press at t+2500
        // only shows the toast again; the timestamp is reset on every press.
        if (System.currentTimeMillis() - time < 2000)
            super.onBackPressed();
        else
            Toast.makeText(this, "Press again to close", Toast.LENGTH_SHORT).show();

        time = System.currentTimeMillis();
    }

    /**
     * No progress dialog is shown, so loads triggered by onRestart or reload run without blocking
     * the grid.
     */
    class GetAllTables_Async extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(final String json) {
            super.onPostExecute(json);

            if (json != null && json.trim().length() > 0) {
                try {
                    JSONObject jobj = new JSONObject(json);

                    if (jobj.getString("result").equals("true")) {
                        // Old tiles are removed only after a "true" response, so a failed or empty
                        // reply keeps the previous grid.
                        glTables.removeAllViews();

                        JSONArray jarr = jobj.getJSONArray("data");

                        for (int i = 0; i < jarr.length(); i++) {
                            // Each object is captured as final so the tile's click listener can
                            // read order_id from it later, at tap time.
                            final JSONObject jobj1 = jarr.getJSONObject(i);

                            final String table_id = jobj1.getString("table_id");
                            final String table_status = jobj1.getString("table_status");
                            final String table_code = jobj1.getString("table_code");

                            list.add(new TableItem(table_id, table_id, table_code));

                            View view = getLayoutInflater().inflate(R.layout.table_item_layout, null);
                            TextView tvTableName = view.findViewById(R.id.tvTableName);
                            tvTableName.setText("" + table_id);
                            // table_code must be a colour string that Color.parseColor accepts,
                            // such as "#4CAF50"; the tile shows the table id on that background.
                            tvTableName.setBackgroundColor(Color.parseColor(table_code));

                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A status of exactly "true" marks an occupied table and opens
                                    // its existing order; any other value opens MenuCardActivity
                                    // so a new order can be started for the table.
                                    if (table_status.equals("true")) {
                                        Intent intent = new Intent(AdminCounterActivity.this, AdminTableOrderActivity.class);
                                        intent.putExtra("table_id", table_id);

                                        // If the object has no order_id, the exception is only
                                        // logged and AdminTableOrderActivity starts without that
                                        // extra.
                                        try {
                                            intent.putExtra("order_id", jobj1.getString("order_id"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        startActivity(intent);

                                    } else {
                                        Intent intent = new Intent(AdminCounterActivity.this, MenuCardActivity.class);
                                        intent.putExtra("table_id", table_id);
                                        startActivity(intent);
                                    }
                                }
                            });

                            glTables.addView(view);
                        }
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            } else {
                Toast.makeText(AdminCounterActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
