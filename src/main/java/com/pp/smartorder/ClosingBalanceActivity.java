/*
 * Fetches one summary for the logged-in franchise and shows four totals computed by the server,
 * each followed by "/-". onCreate binds the four text views and starts the request, reload in the
 * options menu repeats it, and logout ends the session. GetClosingBalance_Async shows a progress
 * dialog, fetches through the shared JSONParser and fills the views in onPostExecute. No
 * arithmetic happens here: the closing balance is shown exactly as the server sends it.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.smartorder.utilities.Config;
import com.pp.smartorder.utilities.ConnectionDetector;
import com.pp.smartorder.utilities.DBHelper;
import com.pp.smartorder.utilities.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Today's summary: sales, expenses, purchase payments and the closing balance left after them.
 */
public class ClosingBalanceActivity extends AppCompatActivity {
    TextView tvSales, tvExpenses, tvPayments, tvClosingBalance;

    ConnectionDetector cd;
    DBHelper db;
    JSONParser jsonParser = new JSONParser();

    /**
     * Holds the latest request so that the progress dialog's cancel listener and onDestroy can
     * cancel it.
     */
    AsyncTask<String, Void, String> getClosingBalance_Async;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_closing_balance);

        tvSales = findViewById(R.id.tvSales);
        tvExpenses = findViewById(R.id.tvExpenses);
        tvPayments = findViewById(R.id.tvPayments);
        tvClosingBalance = findViewById(R.id.tvClosingBalance);

        cd = new ConnectionDetector(this);
        db = new DBHelper(this);
        getClosingBalance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running when the screen closes or is recreated is cancelled, so it does
        // not dismiss its progress dialog on a window that is gone.
        if (getClosingBalance_Async != null) getClosingBalance_Async.cancel(true);
    }

    /**
     * Each call starts a new task. The views keep their previous values until a reply arrives, so
     * a failed reload leaves the old figures on screen.
     */
    void getClosingBalance() {
        if (cd.isConnectingToInternet()) {
            getClosingBalance_Async = new GetClosingBalance_Async();
            getClosingBalance_Async.execute(Config.get_url + "action=get_closing_balance&franchise_id=" + db.getId());
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    class GetClosingBalance_Async extends AsyncTask<String, Void, String> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(ClosingBalanceActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            // Pressing back on the progress dialog cancels the task, and AsyncTask then skips
            // onPostExecute.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getClosingBalance_Async.cancel(true);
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
                    // The four fields are read in order, and a missing one throws JSONException,
                    // which is only printed. For example, if payment_total is missing, sales and
                    // expenses show the new values while payments and closing balance keep their
                    // old ones.
                    if (jObject.getString("result").equals("true")) {
                        // Each value is shown as the server's text with "/-" appended, so 1250.50
                        // becomes 1250.50/-; no number formatting is applied.
                        tvSales.setText(jObject.getString("sales_total") + "/-");
                        tvExpenses.setText(jObject.getString("expense_total") + "/-");
                        tvPayments.setText(jObject.getString("payment_total") + "/-");
                        tvClosingBalance.setText(jObject.getString("closing_balance") + "/-");
                    } else {
                        Toast.makeText(ClosingBalanceActivity.this, "No summary to show", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(ClosingBalanceActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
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
        if (item_id == R.id.action_reload) {
            getClosingBalance();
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
