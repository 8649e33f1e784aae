/*
 * Signs a franchise user in, or skips sign-in when DBHelper already holds a login. onCreate checks
 * the stored login first and, if one is found, opens AdminDashboardActivity and finishes before
 * any layout is inflated; otherwise it wires the two buttons. A Login tap validates the fields,
 * checks connectivity with ConnectionDetector and hands a GET URL to Login_Async. Login_Async
 * fetches it through JSONParser on a worker thread, then back on the main thread stores the
 * returned franchise details with the typed password and moves to the dashboard.
 */
package com.pp.smartorder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.smartorder.utilities.Config;
import com.pp.smartorder.utilities.ConnectionDetector;
import com.pp.smartorder.utilities.DBHelper;
import com.pp.smartorder.utilities.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start screen. A stored login goes straight to the dashboard, else the user signs in or registers.
 */
public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
    EditText etUsername, etPassword;
    Button btnLogin, btnRegister;

    ConnectionDetector cd;
    DBHelper db;
    JSONParser jsonParser = new JSONParser();

    /**
     * onPostExecute reads the other login fields from the reply but the password from here, so the
     * typed value must outlive the click handler; each Login tap overwrites it.
     */
    String password;
    /**
     * Null until the first Login tap; kept so onDestroy and the dialog's cancel listener can
     * cancel the running request.
     */
    AsyncTask<String, Void, String> login_Async;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new DBHelper(SplashActivity.this);
        if (db.isLoggedIn()) {
            startActivity(new Intent(SplashActivity.this, AdminDashboardActivity.class));
            finish();
            // finish() does not end onCreate, so without this return the login layout would still
            // be inflated and wired.
            return;
        }
        setContentView(R.layout.activity_splash);

        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        btnRegister = findViewById(R.id.btnRegister);
        cd = new ConnectionDetector(SplashActivity.this);

        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running when the screen closes or is recreated is cancelled, so it does
        // not dismiss its progress dialog on a window that is gone.
        if (login_Async != null) login_Async.cancel(true);
    }

    @Override
    public void onClick(View v) {
        if (v == btnRegister) {
            // RegistrationActivity toasts and returns RESULT_OK; the user then signs in here.
            startActivityForResult(new Intent(SplashActivity.this, RegistrationActivity.class), 100);
        }
        else if (v == btnLogin) {
            String username = etUsername.getText().toString();
            password = etPassword.getText().toString();

            // Trimmed only for the check: blank-only input is refused, but the untrimmed text is
            // what gets sent.
            if (username.trim().length() <= 0) {
                etUsername.requestFocus();
                etUsername.setError("Enter username");
            }
            else if (password.trim().length() <= 0) {
                etPassword.requestFocus();
                etPassword.setError("Enter password");
            }
            else if (cd.isConnectingToInternet()) {
                try {
                    // Encoding keeps the values from splitting the query: "a b&c" is sent as
                    // "a+b%26c". UTF-8 is a charset every JVM must support.
                    String login_url = Config.get_url + "action=franchise_login&franchise_username=" + URLEncoder.encode(username, "utf-8")
                            + "&franchise_password=" + URLEncoder.encode(password, "utf-8");
                    login_Async = new Login_Async();
                    login_Async.execute(login_url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            else {
                Toast.makeText(SplashActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Inner class, so it reads the activity's jsonParser, db and password and shows its dialog on
     * the activity's window.
     */
    class Login_Async extends AsyncTask<String, Void, String> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(SplashActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            // Outside touches cannot close the dialog, but Back still cancels it; the listener
            // then cancels the task, and a cancelled AsyncTask runs onCancelled instead of
            // onPostExecute.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    login_Async.cancel(true);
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
            // Dismissed before any branch, so the dialog closes whatever the reply holds.
            dialog.dismiss();
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only the exact string "true" signs in. A reply that is not JSON or lacks a
                    // key read here ends in the catch, leaving the user on this screen without a
                    // toast.
                    if (jsonObject.getString("result").equals("true")) {
                        db.insertLogin(jsonObject.getString("franchise_id"), jsonObject.getString("franchise_name"),
                                jsonObject.getString("franchise_address"), jsonObject.getString("franchise_username"),
                                password, jsonObject.getString("franchise_login_type"));
                        startActivity(new Intent(SplashActivity.this, AdminDashboardActivity.class));
                        // Finishing drops the login screen from the back stack.
                        finish();
                    }
                    else {
                        Toast.makeText(SplashActivity.this, "Invalid username or password", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                Toast.makeText(SplashActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
