/*
 * Collects a shop's name, owner, address, mobile number and email, checks them locally, and sends
 * them to the server as a franchise registration. Validation stops at the first failing field,
 * focusing it and showing an error on it. Signup_Async sends the GET request behind a progress
 * dialog. On a true result it returns RESULT_OK to the caller and closes the screen.
 */
package com.pp.smartorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener{

    EditText etShopName,etShopOwnerName,etShopAddress,etShopOwnerMobile,etShopOwnerEmail;
    Button btnCreateAccount;

    JSONParser jsonParser=new JSONParser();

    /**
     * Kept as a field so onDestroy and the progress dialog's cancel listener can cancel the
     * running request.
     */
    AsyncTask<String,Void,String> signup_Async;
    ConnectionDetector cd;
    DBHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        etShopName=findViewById(R.id.etShopName);
        etShopOwnerName=findViewById(R.id.etShopOwnerName);
        etShopAddress=findViewById(R.id.etShopAddress);
        etShopOwnerMobile=findViewById(R.id.etShopOwnerMobile);
        etShopOwnerEmail=findViewById(R.id.etShopOwnerEmail);
        btnCreateAccount=findViewById(R.id.btnCreateAccount);

        cd=new ConnectionDetector(RegistrationActivity.this);
        db=new DBHelper(RegistrationActivity.this);

        btnCreateAccount.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running when the screen closes or is recreated is cancelled, so it does
        // not dismiss its progress dialog on a window that is gone.
        if (signup_Async != null) signup_Async.cancel(true);
    }

    @Override
    public void onClick(View v) {
        if(v==btnCreateAccount){
            String shopName=etShopName.getText().toString();
            String shopOwnerName=etShopOwnerName.getText().toString();
            String shopAddress=etShopAddress.getText().toString();
            String shopOwnerMobile=etShopOwnerMobile.getText().toString();
            String shopOwnerEmail=etShopOwnerEmail.getText().toString();

            // Fields are checked in screen order and trimmed only for the checks; the raw text,
            // surrounding spaces included, is what gets sent.
            if(shopName.trim().length()<=0){
                etShopName.requestFocus();
                etShopName.setError("Enter your shop name");
                return;
            }
            if(shopOwnerName.trim().length()<=0){
                etShopOwnerName.requestFocus();
                etShopOwnerName.setError("Enter shop owner's name");
                return;
            }
            if(shopAddress.trim().length()<=0){
                etShopAddress.requestFocus();
                etShopAddress.setError("Enter your shop address");
                return;
            }
            if(shopOwnerMobile.trim().length()<=0){
                etShopOwnerMobile.requestFocus();
                etShopOwnerMobile.setError("Enter your mobile no");
                return;
            }
            // Any trimmed length of 10 or more passes; only shorter input is rejected. Example:
            // "98765 4321" is 10 characters and passes, inner space included.
            if(shopOwnerMobile.trim().length()<10){
                etShopOwnerMobile.requestFocus();
                etShopOwnerMobile.setError("Enter only 10 digit mobile no");
                return;
            }
            if(shopOwnerEmail.trim().length()<=0){
                etShopOwnerEmail.requestFocus();
                etShopOwnerEmail.setError("Enter your email address");
                return;
            }
            if(!shopOwnerEmail.contains("@")||!shopOwnerEmail.contains(".")||shopOwnerEmail.trim().length()<5){
                etShopOwnerEmail.requestFocus();
                etShopOwnerEmail.setError("Enter correct email address");
                return;
            }

            if(cd.isConnectingToInternet()){
                try {
                    // Form fields map to server names: mobile to franchise_office_contact, owner
                    // to franchise_contact_person1, email to franchise_office_email; each value is
                    // UTF-8 URL-encoded so spaces and symbols survive in the query.
                    String signup_url=Config.get_url+"action=franchise_registration&franchise_name="+ URLEncoder.encode(shopName,"utf-8")+"&franchise_office_contact="+ URLEncoder.encode(shopOwnerMobile,"utf-8")+"&franchise_contact_person1="+ URLEncoder.encode(shopOwnerName,"utf-8")+"&franchise_office_email="+ URLEncoder.encode(shopOwnerEmail,"utf-8")+"&franchise_address="+ URLEncoder.encode(shopAddress,"utf-8");
                    signup_Async=new Signup_Async();
                    signup_Async.execute(signup_url);
                    Log.e("url","url "+signup_url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }else {
                // Offline, the form stays filled so the user can retry.
                Toast.makeText(RegistrationActivity.this,"Please check your internet connection",Toast.LENGTH_LONG).show();
            }
        }
    }

    class Signup_Async extends AsyncTask<String,Void,String>{

        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog=new Dialog(RegistrationActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            TextView tvTextMessage=dialog.findViewById(R.id.tvTextMessage);
            tvTextMessage.setText("Authenticating");
            // Touching outside does not cancel the dialog, so only the back key can.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling stops only the request; unlike on the menu screen, the form stays
                    // open for another try.
                    signup_Async.cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String responseStr) {
            super.onPostExecute(responseStr);
            // The dialog is dismissed first, so every outcome below clears it.
            dialog.dismiss();

            if(responseStr!=null&&responseStr.trim().length()>0){
                try {
                    JSONObject responseObj=new JSONObject(responseStr);
                    String result=responseObj.getString("result");
                    if(result.equals("true")){
                        Toast.makeText(RegistrationActivity.this,"Registration successful! Your login credentials are sent on your email address...",Toast.LENGTH_LONG).show();
                        Intent intent=new Intent();
                        // The empty intent carries no data; a caller that started this screen for
                        // a result learns only that registration succeeded.
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    }else {
                        // Any result other than "true" counts as failure; the form keeps its text
                        // for another attempt.
                        Toast.makeText(RegistrationActivity.this,"Registration failed, Please try again with different mobile number",Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON or lacks result is only printed, with no message to
                    // the user.
                    e.printStackTrace();
                }
            }else {
                // A null or blank body gives this message, and the form stays as it was.
                Toast.makeText(RegistrationActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_LONG).show();
            }
        }
    }
}
