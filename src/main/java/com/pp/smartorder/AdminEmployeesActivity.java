/*
 * Lets an admin list, add, edit and delete a franchise's employee records held on a server, shown
 * in a ListView through an EmployeeAdapter. Every server call is an HTTP GET. Each URL is
 * Config.get_url followed by an "action=..." query and the franchise id from getId(). One of four
 * AsyncTask subclasses runs it behind a progress dialog and fetches the text with JSONParser. Back
 * on the UI thread, the JSON reply is accepted only when its "result" reads "true". The add and
 * update forms are dialogs built once in onCreate and reused, and a single onClick routes the add
 * button and both dialog buttons. A successful reply changes the adapter in place, and only the
 * reload menu action fetches the whole list again.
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

import com.pp.smartorder.DataModel.AdminEmployeeItem;
import com.pp.smartorder.adapters.EmployeeAdapter;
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
 * One onClick serves three views: tvAdd opens the add dialog, and the buttons inside the add and
 * update dialogs submit their forms. Views are told apart by reference, so each must be registered
 * with this activity and kept in its field.
 */
public class AdminEmployeesActivity extends AppCompatActivity implements View.OnClickListener{

    ListView lvEmployees;
    TextView tvAdd;

    EmployeeAdapter adapter;

    ConnectionDetector cd;
    DBHelper db;
    JSONParser jsonParser = new JSONParser();
    /**
     * Backing list handed to the EmployeeAdapter in onCreate; after that, rows are added, changed
     * and removed only through the adapter's methods.
     */
    ArrayList<AdminEmployeeItem> list = new ArrayList<>();

    /**
     * Each task field holds the latest task of its kind, so onDestroy and that task's own progress
     * dialog can cancel it; starting a new one overwrites the reference to the previous one.
     */
    AsyncTask<String, Void, String> addEmployee_Async;

    AsyncTask<String, Void, String> getAllEmployees_Async;

    AsyncTask<String, Void, String> deleteEmployee_Async;

    AsyncTask<String, Void, String> updateEmployee_Async;

    /**
     * Add form dialog, created once in onCreate and shown again on each tap of tvAdd, so it and
     * its EditText fields live as long as the activity.
     */
    Dialog dialogAddEmployee;

    TextView tvAddEmployee;

    EditText etEmployeeName;
    EditText etEmployeeContact;
    EditText etEmployeeContact1;
    EditText etEmployeeEmail;
    EditText etEmployeeAddress;
    EditText etEmployeeAdharCard;
    EditText etEmployeeSalary;
    EditText etEmployeeWorkingHours;

    /**
     * Update form dialog, also built once; updateEmployee overwrites all seven of its fields
     * before each showing.
     */
    Dialog dialogUpdateEmployee;

    TextView tvUpdateEmployee;

    EditText etNewEmployeeName;
    EditText etNewEmployeeContact;
    EditText etNewEmployeeContact1;
    EditText etNewEmployeeEmail;
    EditText etNewEmployeeAddress;
    EditText etNewEmployeeAdharCard;
    EditText etNewEmployeeSalary;
    EditText etNewEmployeeWorkingHours;

    Dialog dialogDeleteEmployee;

    /**
     * Id of the employee being edited. updateEmployee writes it before the update dialog opens,
     * and the update button reads it when building the URL, so the request targets the row from
     * the latest updateEmployee call.
     */
    String employee_id;

    String franchise_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_employees);
        lvEmployees = findViewById(R.id.lvEmployees);
        tvAdd = findViewById(R.id.tvAdd);
        adapter = new EmployeeAdapter(this, list);
        lvEmployees.setAdapter(adapter);
        cd = new ConnectionDetector(this);
        db = new DBHelper(this);
        // The first load starts only when isConnectingToInternet() reports a connection; otherwise
        // the list stays empty until the reload menu action.
        if (cd.isConnectingToInternet()) {
            // The query part is "action=get_admin_employees&franchise_id=" followed by getId()'s
            // value; nothing is inserted between Config.get_url and "action", so that prefix must
            // already end where a query can begin.
            String get_url = Config.get_url+"action=get_admin_employees&franchise_id="+db.getId();
            getAllEmployees_Async = new GetAllEmployees_Async();
            getAllEmployees_Async.execute(get_url);
        } else {
            Toast.makeText(AdminEmployeesActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }

        // The add dialog exists before any click can arrive. setCanceledOnTouchOutside(false)
        // stops a tap outside from closing a half-filled form, though Back can still close it.
        dialogAddEmployee = new Dialog(this);
        dialogAddEmployee.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAddEmployee.setContentView(R.layout.dialog_add_employee_layout);
        dialogAddEmployee.setCanceledOnTouchOutside(false);

        etEmployeeName = dialogAddEmployee.findViewById(R.id.etEmployeeName);
        etEmployeeContact = dialogAddEmployee.findViewById(R.id.etEmployeeContact);
        etEmployeeEmail = dialogAddEmployee.findViewById(R.id.etEmployeeEmail);
        etEmployeeAddress = dialogAddEmployee.findViewById(R.id.etEmployeeAddress);
        etEmployeeAdharCard = dialogAddEmployee.findViewById(R.id.etEmployeeAdharCard);
        etEmployeeSalary = dialogAddEmployee.findViewById(R.id.etEmployeeSalary);
        etEmployeeWorkingHours = dialogAddEmployee.findViewById(R.id.etEmployeeWorkingHours);

        tvAddEmployee = dialogAddEmployee.findViewById(R.id.tvAddEmployee);

        // The dialog's button shares this activity's onClick, which recognises it by comparing the
        // clicked view against tvAddEmployee.
        tvAddEmployee.setOnClickListener(this);

        dialogUpdateEmployee = new Dialog(this);
        dialogUpdateEmployee.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdateEmployee.setContentView(R.layout.dialog_update_employee_layout);
        dialogUpdateEmployee.setCanceledOnTouchOutside(false);

        etNewEmployeeName = dialogUpdateEmployee.findViewById(R.id.etNewEmployeeName);
        etNewEmployeeContact = dialogUpdateEmployee.findViewById(R.id.etNewEmployeeContact);
        etNewEmployeeEmail = dialogUpdateEmployee.findViewById(R.id.etNewEmployeeEmail);
        etNewEmployeeAddress = dialogUpdateEmployee.findViewById(R.id.etNewEmployeeAddress);
        etNewEmployeeAdharCard = dialogUpdateEmployee.findViewById(R.id.etNewEmployeeAdharCard);
        etNewEmployeeSalary = dialogUpdateEmployee.findViewById(R.id.etNewEmployeeSalary);
        etNewEmployeeWorkingHours = dialogUpdateEmployee.findViewById(R.id.etNewEmployeeWorkingHours);

        tvUpdateEmployee = dialogUpdateEmployee.findViewById(R.id.tvUpdateEmployee);

        tvUpdateEmployee.setOnClickListener(this);

        tvAdd.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running when the screen closes or is recreated is cancelled, so it does
        // not dismiss its progress dialog on a window that is gone.
        if (addEmployee_Async != null) addEmployee_Async.cancel(true);
        if (getAllEmployees_Async != null) getAllEmployees_Async.cancel(true);
        if (deleteEmployee_Async != null) deleteEmployee_Async.cancel(true);
        if (updateEmployee_Async != null) updateEmployee_Async.cancel(true);
    }

    @Override
    public void onClick(View v) {
        // Tapping tvAdd only shows the existing add dialog; nothing is sent until tvAddEmployee is
        // tapped.
        if (v == tvAdd) {
            dialogAddEmployee.show();
        } else if (v == tvAddEmployee) {
            // The raw text is kept untrimmed for the request; trim() is used only in the checks,
            // so leading or trailing spaces reach the server as typed.
            String sName = etEmployeeName.getText().toString();
            String sContact = etEmployeeContact.getText().toString();
            String sEmail = etEmployeeEmail.getText().toString();
            String sAddress = etEmployeeAddress.getText().toString();
            String sAdharCard = etEmployeeAdharCard.getText().toString();
            String sSalary = etEmployeeSalary.getText().toString();
            String sWorkingHours = etEmployeeWorkingHours.getText().toString();

            // Checks run in form order and stop at the first failure, focusing that field and
            // setting its error, so each tap shows at most one error.
            if (sName.trim().length() <= 0) {
                etEmployeeName.requestFocus();
                etEmployeeName.setError("Enter employee name");
                return;
            }
            if (sContact.trim().length() <= 0) {
                etEmployeeContact.requestFocus();
                etEmployeeContact.setError("Enter contact number");
                return;
            }
            // Needs at least 10 characters after trimming, with no upper limit and no digit check.
            // "98765" (5) fails, while "98765 43210" (11, counting the inner space) passes.
            if (sContact.trim().length() < 10) {
                etEmployeeContact.requestFocus();
                etEmployeeContact.setError("Enter 10 digit number");
                return;
            }
            if (sEmail.trim().length() <= 0) {
                etEmployeeEmail.requestFocus();
                etEmployeeEmail.setError("Enter email address");
                return;
            }
            // Only requires an "@" and a "." somewhere in the text. "a@b" fails, while "a.b@c"
            // passes even though the dot comes before the @.
            if (!(sEmail.contains("@") && sEmail.contains("."))) {
                etEmployeeEmail.requestFocus();
                etEmployeeEmail.setError("Enter correct email address");
                return;
            }
            if (sAddress.trim().length() <= 0) {
                etEmployeeAddress.requestFocus();
                etEmployeeAddress.setError("Enter address");
                return;
            }
            // The adhar card field is optional: empty or blank text passes, 1 to 11 characters
            // after trimming fail (e.g. "1234"), and 12 or more pass.
            if (sAdharCard.trim().length() > 0 && sAdharCard.trim().length() < 12) {
                etEmployeeAdharCard.requestFocus();
                etEmployeeAdharCard.setError("Enter 12 digit adhar card number");
                return;
            }
            if (sSalary.trim().length() <= 0) {
                etEmployeeSalary.requestFocus();
                etEmployeeSalary.setError("Enter salary");
                return;
            }
            if (sWorkingHours.trim().length() <= 0) {
                etEmployeeWorkingHours.requestFocus();
                etEmployeeWorkingHours.setError("Enter working hours");
                return;
            }

            if (cd.isConnectingToInternet()) {
                try {
                    // Each typed value is URL-encoded as UTF-8 so spaces and symbols survive the
                    // query string: "New Hire" becomes "New+Hire" and "@" becomes "%40". The
                    // franchise id from getId() is appended without encoding.
                    String add_employee_url = Config.get_url+"action=add_employee&franchise_id="+db.getId()+"&employee_name="+URLEncoder.encode(sName, "utf-8")+"&employee_contact="+URLEncoder.encode(sContact, "utf-8")+"&employee_email="+URLEncoder.encode(sEmail, "utf-8")+"&employee_address="+URLEncoder.encode(sAddress, "utf-8")+"&employee_adhar_card="+URLEncoder.encode(sAdharCard, "utf-8")+"&employee_salary="+URLEncoder.encode(sSalary, "utf-8")+"&employee_working_hours="+URLEncoder.encode(sWorkingHours, "utf-8");
                    addEmployee_Async = new AddEmployee_Async();
                    addEmployee_Async.execute(add_employee_url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AdminEmployeesActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        } else if (v == tvUpdateEmployee) {
            // Same checks in the same order as the add form, applied to the update dialog fields
            // that updateEmployee prefilled.
            String sName = etNewEmployeeName.getText().toString();
            String sContact = etNewEmployeeContact.getText().toString();
            String sEmail = etNewEmployeeEmail.getText().toString();
            String sAddress = etNewEmployeeAddress.getText().toString();
            String sAdharCard = etNewEmployeeAdharCard.getText().toString();
            String sSalary = etNewEmployeeSalary.getText().toString();
            String sWorkingHours = etNewEmployeeWorkingHours.getText().toString();

            if (sName.trim().length() <= 0) {
                etNewEmployeeName.requestFocus();
                etNewEmployeeName.setError("Enter employee name");
                return;
            }
            if (sContact.trim().length() <= 0) {
                etNewEmployeeContact.requestFocus();
                etNewEmployeeContact.setError("Enter contact number");
                return;
            }
            if (sContact.trim().length() < 10) {
                etNewEmployeeContact.requestFocus();
                etNewEmployeeContact.setError("Enter 10 digit number");
                return;
            }
            if (sEmail.trim().length() <= 0) {
                etNewEmployeeEmail.requestFocus();
                etNewEmployeeEmail.setError("Enter email address");
                return;
            }
            if (!(sEmail.contains("@") && sEmail.contains("."))) {
                etNewEmployeeEmail.requestFocus();
                etNewEmployeeEmail.setError("Enter correct email address");
                return;
            }
            if (sAddress.trim().length() <= 0) {
                etNewEmployeeAddress.requestFocus();
                etNewEmployeeAddress.setError("Enter address");
                return;
            }
            if (sAdharCard.trim().length() > 0 && sAdharCard.trim().length() < 12) {
                etNewEmployeeAdharCard.requestFocus();
                etNewEmployeeAdharCard.setError("Enter 12 digit adhar card number");
                return;
            }
            if (sSalary.trim().length() <= 0) {
                etNewEmployeeSalary.requestFocus();
                etNewEmployeeSalary.setError("Enter salary");
                return;
            }
            if (sWorkingHours.trim().length() <= 0) {
                etNewEmployeeWorkingHours.requestFocus();
                etNewEmployeeWorkingHours.setError("Enter working hours");
                return;
            }

            if (cd.isConnectingToInternet()) {
                try {
                    // employee_id is the field set by updateEmployee and, like the getId() value,
                    // is appended without encoding.
                    String update_employee_url = Config.get_url+"action=update_employee&employee_id="+employee_id+"&franchise_id="+db.getId()+"&employee_name="+URLEncoder.encode(sName, "utf-8")+"&employee_contact="+URLEncoder.encode(sContact, "utf-8")+"&employee_email="+URLEncoder.encode(sEmail, "utf-8")+"&employee_address="+URLEncoder.encode(sAddress, "utf-8")+"&employee_adhar_card="+URLEncoder.encode(sAdharCard, "utf-8")+"&employee_salary="+URLEncoder.encode(sSalary, "utf-8")+"&employee_working_hours="+URLEncoder.encode(sWorkingHours, "utf-8");
                    updateEmployee_Async = new UpdateEmployee_Async();
                    updateEmployee_Async.execute(update_employee_url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AdminEmployeesActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stores id for the later submit, then prefills each update field, turning every argument into
     * text through ""+value before setText, and opens the dialog. It must run before the update
     * button is pressed, because that button reads employee_id.
     */
    public void updateEmployee(String id, String name, String contact, String email, String address, String adharCard, String salary, String workingHours) {
        employee_id = id;
        etNewEmployeeName.setText(""+name);
        etNewEmployeeContact.setText(""+contact);
        etNewEmployeeEmail.setText(""+email);
        etNewEmployeeAddress.setText(""+address);
        etNewEmployeeAdharCard.setText(""+adharCard);
        etNewEmployeeSalary.setText(""+salary);
        etNewEmployeeWorkingHours.setText(""+workingHours);

        dialogUpdateEmployee.show();
    }

    /**
     * Asks for confirmation first. Only "Yes" sends delete_employee with the id captured here,
     * which is final so the listener can read it; "No" has a null listener and just closes the
     * alert.
     */
    public void deleteEmployee(final String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AdminEmployeesActivity.this);
        builder.setTitle("Delete employee");
        builder.setMessage("All the data associated with this employee will be deleted, are you sure to delete?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The connection is checked when "Yes" is tapped, not when the alert opened.
                if (cd.isConnectingToInternet()) {
                    String del_employee_url = Config.get_url+"action=delete_employee&franchise_id="+db.getId()+"&employee_id="+id;
                    deleteEmployee_Async = new DeleteEmployee_Async();
                    deleteEmployee_Async.execute(del_employee_url);
                } else {
                    Toast.makeText(AdminEmployeesActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    /**
     * Loads every employee of the franchise and appends them to the adapter. It never clears the
     * adapter itself, so a caller must clear first to avoid duplicate rows, as the reload action
     * does.
     */
    class GetAllEmployees_Async extends AsyncTask<String, Void, String> {

        Dialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(AdminEmployeesActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            // Back on the progress dialog cancels the task with interruption, and a cancelled
            // AsyncTask skips onPostExecute, so no rows from that reply are added.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    getAllEmployees_Async.cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the UI thread; the fetched body goes straight to onPostExecute, where null
            // or blank text is treated as no response.
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The progress dialog is dismissed before anything else, so it closes on every
            // outcome, including a JSON error.
            dialog.dismiss();
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Any reply whose "result" is not the text "true" is reported as having no
                    // employees, whatever else it contains.
                    if (jsonObject.getString("result").equals("true")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Each row needs all ten keys. A missing key throws JSONException and
                        // stops the loop, so rows already added stay and later rows are skipped.
                        for (int i=0;i<jsonArray.length();i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String employee_id = object.getString("employee_id");
                            String franchise_id = object.getString("franchise_id");
                            String employee_name = object.getString("employee_name");
                            String employee_contact = object.getString("employee_contact");
                            String employee_contact2 = object.getString("employee_contact2");
                            String employee_email = object.getString("employee_email");
                            String employee_address = object.getString("employee_address");
                            String employee_adhar_card = object.getString("employee_adhar_card");
                            String employee_salary = object.getString("employee_salary");
                            String employee_working_hours = object.getString("employee_working_hours");

                            adapter.add(new AdminEmployeeItem(employee_id, franchise_id, employee_name, employee_contact, employee_contact2, employee_email, employee_address, employee_adhar_card, employee_salary, employee_working_hours));
                        }
                    } else {
                        Toast.makeText(AdminEmployeesActivity.this, "No employee to show", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AdminEmployeesActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the add request; on success the new list row is built from the record the server
     * returns, including its new employee_id, not from the typed text.
     */
    class AddEmployee_Async extends AsyncTask<String, Void, String> {

        Dialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(AdminEmployeesActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    addEmployee_Async.cancel(true);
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
                        Toast.makeText(AdminEmployeesActivity.this, "Employee successfully added", Toast.LENGTH_SHORT).show();
                        String employee_id = jsonObject.getString("employee_id");
                        String franchise_id = jsonObject.getString("franchise_id");
                        String employee_name = jsonObject.getString("employee_name");
                        String employee_contact = jsonObject.getString("employee_contact");
                        String employee_contact2 = jsonObject.getString("employee_contact2");
                        String employee_email = jsonObject.getString("employee_email");
                        String employee_address = jsonObject.getString("employee_address");
                        String employee_adhar_card = jsonObject.getString("employee_adhar_card");
                        String employee_salary = jsonObject.getString("employee_salary");
                        String employee_working_hours = jsonObject.getString("employee_working_hours");

                        adapter.add(new AdminEmployeeItem(employee_id, franchise_id, employee_name, employee_contact, employee_contact2, employee_email, employee_address, employee_adhar_card, employee_salary, employee_working_hours));
                        // The add dialog closes only on success, so after a failed or missing
                        // reply the typed values stay for another try.
                        dialogAddEmployee.dismiss();
                    } else {
                        Toast.makeText(AdminEmployeesActivity.this, "Failed to add employee", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AdminEmployeesActivity.this, "No response form server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Applies an edit: on success it finds the first adapter row whose id equals the returned
     * employee_id and overwrites seven fields. The row's franchise_id and employee_contact2 are
     * left as they were, since the reply is not read for them.
     */
    class UpdateEmployee_Async extends AsyncTask<String, Void, String> {

        Dialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(AdminEmployeesActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    updateEmployee_Async.cancel(true);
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
                        String employee_id = jsonObject.getString("employee_id");
                        String employee_name = jsonObject.getString("employee_name");
                        String employee_contact = jsonObject.getString("employee_contact");
                        String employee_email = jsonObject.getString("employee_email");
                        String employee_address = jsonObject.getString("employee_address");
                        String employee_adhar_card = jsonObject.getString("employee_adhar_card");
                        String employee_salary = jsonObject.getString("employee_salary");
                        String employee_working_hours = jsonObject.getString("employee_working_hours");

                        for (int i=0;i<adapter.getCount();i++) {
                            // Ids are compared as strings. A reply with employee_id "7" updates
                            // the row whose getEmployee_id() is "7"; if none match, the list is
                            // unchanged but the dialog still closes and success is shown.
                            if (adapter.getItem(i).getEmployee_id().equals(""+employee_id)) {
                                AdminEmployeeItem item = adapter.getItem(i);
                                item.setEmployee_name(""+employee_name);
                                item.setEmployee_contact(""+employee_contact);
                                item.setEmployee_email(""+employee_email);
                                item.setEmployee_address(""+employee_address);
                                item.setEmployee_adhar_card(""+employee_adhar_card);
                                item.setEmployee_salary(""+employee_salary);
                                item.setEmployee_working_hours(""+employee_working_hours);
                                // The item is changed in place through its setters, so the adapter
                                // is told explicitly to redraw before the loop stops at this first
                                // match.
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }

                        dialogUpdateEmployee.dismiss();

                        Toast.makeText(AdminEmployeesActivity.this, "Employee successfully updated", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AdminEmployeesActivity.this, "Failed to update employee", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AdminEmployeesActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class DeleteEmployee_Async extends AsyncTask<String, Void, String> {

        Dialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(AdminEmployeesActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Fetches with a newly created JSONParser rather than the activity's shared jsonParser
            // field.
            return new JSONParser().doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Removal uses the employee_id returned in the reply, not the id passed to
                    // deleteEmployee. Only the first matching row is removed; with no match the
                    // list stays as it is, yet success is still shown.
                    if (jsonObject.getString("result").equals("true")) {
                        String employee_id = jsonObject.getString("employee_id");

                        for (int i=0;i<adapter.getCount();i++) {

                            if (adapter.getItem(i).getEmployee_id().equals(""+employee_id)) {
                                AdminEmployeeItem item = adapter.getItem(i);
                                adapter.remove(item);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        Toast.makeText(AdminEmployeesActivity.this, "Employee successfully deleted", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AdminEmployeesActivity.this, "Failed to delete employee", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AdminEmployeesActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Reload clears the adapter first because GetAllEmployees_Async only appends; with no
        // connection the current list is left untouched.
        if (id == R.id.action_reload) {
            if (cd.isConnectingToInternet()) {
                adapter.clear();
                String get_url = Config.get_url+"action=get_admin_employees&franchise_id="+db.getId();
                getAllEmployees_Async = new GetAllEmployees_Async();
                getAllEmployees_Async.execute(get_url);
            } else {
                Toast.makeText(AdminEmployeesActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        // Logout calls logout(), then starts SplashActivity with FLAG_ACTIVITY_CLEAR_TOP and
        // FLAG_ACTIVITY_NEW_TASK, and finish() removes this screen so Back does not return to it.
        if(id == R.id.action_logout) {
            db.logout();
            Intent intent = new Intent(AdminEmployeesActivity.this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
