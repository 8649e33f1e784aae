/*
 * Manages a franchise's expense records on one screen: it lists expenses for a chosen date range
 * and lets the user add, edit and delete them through a remote service. Every server call is a GET
 * URL built from Config.get_url plus an action name and the franchise id from DBHelper. Each URL
 * is run by its own AsyncTask, which shows a progress dialog and then parses a JSON reply whose
 * "result" field must equal "true". Two dialogs, one for adding and one for updating, are built
 * once in onCreate and share the same spinner adapters. The list, the spinner lists and the
 * calendars are activity fields that the dialogs, click handlers and tasks all read and change.
 */
package com.pp.smartorder;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pp.smartorder.DataModel.AdminExpenseItem;
import com.pp.smartorder.DataModel.SpinnerItem;
import com.pp.smartorder.adapters.ExpenseAdapter;
import com.pp.smartorder.adapters.SpinnerAdapter;
import com.pp.smartorder.utilities.Config;
import com.pp.smartorder.utilities.ConnectionDetector;
import com.pp.smartorder.utilities.DBHelper;
import com.pp.smartorder.utilities.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handler serves every clickable view in the activity and the dialogs, so each
 * new clickable view needs both a setOnClickListener call and a branch in onClick.
 */
public class AdminExpensesActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * One parser instance is shared by the fetch, add, update and employee tasks; their
     * doInBackground calls run off the main thread.
     */
    JSONParser jsonParser = new JSONParser();

    /**
     * Assigned in onCreate before any request is built; every request path checks it first and
     * shows a toast instead of sending when offline.
     */
    ConnectionDetector cd;
    /**
     * db.getId() is read fresh for every request and for every AdminExpenseItem built, so the
     * franchise id is never cached in this activity.
     */
    DBHelper db;

    ExpenseAdapter adapter;
    /**
     * Each of these adapters is set on both the add-dialog spinner and the matching update-dialog
     * spinner, so both dialogs see the same entries in the same order.
     */
    SpinnerAdapter adapterExpenseTypes, adapterExpenseBy, adapterExpenseFor;
    /**
     * Spinner positions are used directly as indexes into this list, so its order must match the
     * order the adapter shows; index 0 is the "Expense type" placeholder.
     */
    ArrayList<SpinnerItem> list_expense_types = new ArrayList<>();
    ArrayList<SpinnerItem> list_expense_by = new ArrayList<>();
    /**
     * Holds the "Staff" placeholder at index 0 and then the employees once they are loaded; a size
     * of 1 or less means the employees have not been fetched yet.
     */
    ArrayList<SpinnerItem> list_expense_for = new ArrayList<>();
    /**
     * Backing list for ExpenseAdapter; the tasks change it through the adapter so the ListView is
     * told about changes.
     */
    ArrayList<AdminExpenseItem> list = new ArrayList<>();

    ListView lvExpenses;
    TextView tvAdd;

    LinearLayout llFromDate, llToDate;
    TextView tvFromDate, tvToDate, tvSearch;

    /**
     * Each field holds the most recently started task of its kind, and the progress dialogs'
     * cancel listeners cancel whatever task the field points to at that moment.
     */
    AsyncTask<String, Void, String> getAllExpenses_Async, deleteExpense_Async,
            addExpense_Async, updateExpense_Async, getAllEmployees_Async;

    /**
     * Set only by updateExpense and read when the update dialog is submitted, so it stays null
     * until an expense has been opened for editing.
     */
    String expense_id;
    Dialog dialogAddExpense, dialogUpdateExpense;
    Spinner spExpenseType, spNewExpenseType,
            spExpenseFor, spNewExpenseFor,
            spExpenseBy, spNewExpenseBy;
    EditText etExpenseTitle, etNewExpenseTitle,
            etExpenseAmount, etNewExpenseAmount,
            etChequeNo, etNewChequeNo;
    TextView tvAddExpense, tvUpdateExpense, tvChequeDate, tvNewChequeDate;
    LinearLayout llChequeDetails, llNewChequeDetails, llExpenseFor, llNewExpenseFor;

    /**
     * All four start at the moment the activity is created; the from and to calendars are changed
     * by their date pickers, and the two cheque calendars are never changed afterwards.
     */
    Calendar calendarFromDate = Calendar.getInstance();
    Calendar calendarToDate = Calendar.getInstance();
    Calendar calendarChequeDate = Calendar.getInstance();
    Calendar calendarNewChequeDate = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_expenses);

        lvExpenses = findViewById(R.id.lvExpenses);
        tvAdd = findViewById(R.id.tvAdd);
        llFromDate = findViewById(R.id.llFromDate);
        llToDate = findViewById(R.id.llToDate);
        tvFromDate = findViewById(R.id.tvFromDate);
        tvToDate = findViewById(R.id.tvToDate);
        tvSearch = findViewById(R.id.tvSearch);

        // The adapter wraps the same list object, so rows added or removed through the adapter
        // also change list.
        adapter = new ExpenseAdapter(this, list);
        lvExpenses.setAdapter(adapter);

        cd = new ConnectionDetector(AdminExpensesActivity.this);
        db = new DBHelper(AdminExpensesActivity.this);

        // The first fetch happens only when online; offline, the list stays empty until Search or
        // Reload is used.
        if (cd.isConnectingToInternet()){

            String franchise_id = db.getId();

            // Calendar.MONTH is zero based, hence the +1, and no padding is applied, so month
            // index 2 with day 5 becomes "year-3-5".
            int fromYear = calendarFromDate.get(Calendar.YEAR);
            int fromMonth = calendarFromDate.get(Calendar.MONTH)+1;
            int fromDay = calendarFromDate.get(Calendar.DAY_OF_MONTH);
            String f_date = fromYear + "-" + fromMonth + "-" + fromDay;

            int toYear = calendarToDate.get(Calendar.YEAR);
            int toMonth = calendarToDate.get(Calendar.MONTH)+1;
            int toDay = calendarToDate.get(Calendar.DAY_OF_MONTH);
            String t_date = toYear + "-" + toMonth + "-" + toDay;

            // Both labels start on the same day, so the first request covers only that single day.
            tvFromDate.setText(""+f_date);
            tvToDate.setText(""+t_date);

            try {
                // franchise_id is added unencoded, while the dates go through URLEncoder; digits
                // and hyphens pass through it unchanged, so the dates are sent exactly as shown on
                // the labels.
                String url = Config.get_url + "action=get_admin_expenses"
                        + "&franchise_id="+franchise_id
                        + "&from_date=" + URLEncoder.encode(f_date, "utf-8")
                        + "&to_date=" + URLEncoder.encode(t_date, "utf-8");

                getAllExpenses_Async = new GetAllExpenses_Async();
                getAllExpenses_Async.execute(url);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }

        // Both dialogs are created once and reused, so their fields keep whatever was last typed
        // or selected between openings.
        dialogAddExpense = new Dialog(AdminExpensesActivity.this);
        dialogAddExpense.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAddExpense.setContentView(R.layout.dialog_add_expense_layout);
        // This only stops a touch outside from closing the dialog; the cancel setting of the
        // dialog itself is left as it is.
        dialogAddExpense.setCanceledOnTouchOutside(false);

        spExpenseType = dialogAddExpense.findViewById(R.id.spExpenseType);
        etExpenseTitle = dialogAddExpense.findViewById(R.id.etExpenseTitle);
        spExpenseBy = dialogAddExpense.findViewById(R.id.spExpenseBy);
        etExpenseAmount = dialogAddExpense.findViewById(R.id.etExpenseAmount);
        etChequeNo = dialogAddExpense.findViewById(R.id.etChequeNo);
        tvChequeDate = dialogAddExpense.findViewById(R.id.tvChequeDate);
        spExpenseFor = dialogAddExpense.findViewById(R.id.spExpenseFor);
        llChequeDetails = dialogAddExpense.findViewById(R.id.llChequeDetails);
        llExpenseFor = dialogAddExpense.findViewById(R.id.llExpenseFor);
        tvAddExpense = dialogAddExpense.findViewById(R.id.tvAddExpense);

        tvAddExpense.setOnClickListener(this);
        tvChequeDate.setOnClickListener(this);

        // Items are added after the adapters are set, further down, so the spinners fill in from
        // those later add calls.
        adapterExpenseTypes = new SpinnerAdapter(this, list_expense_types);
        spExpenseType.setAdapter(adapterExpenseTypes);

        adapterExpenseBy = new SpinnerAdapter(this, list_expense_by);
        spExpenseBy.setAdapter(adapterExpenseBy);

        adapterExpenseFor = new SpinnerAdapter(this, list_expense_for);
        spExpenseFor.setAdapter(adapterExpenseFor);

        dialogUpdateExpense = new Dialog(AdminExpensesActivity.this);
        dialogUpdateExpense.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdateExpense.setContentView(R.layout.dialog_update_expense_layout);
        dialogUpdateExpense.setCanceledOnTouchOutside(false);

        spNewExpenseType = dialogUpdateExpense.findViewById(R.id.spNewExpenseType);
        etNewExpenseTitle = dialogUpdateExpense.findViewById(R.id.etNewExpenseTitle);
        spNewExpenseBy = dialogUpdateExpense.findViewById(R.id.spNewExpenseBy);
        etNewExpenseAmount = dialogUpdateExpense.findViewById(R.id.etNewExpenseAmount);
        etNewChequeNo = dialogUpdateExpense.findViewById(R.id.etNewChequeNo);
        tvNewChequeDate = dialogUpdateExpense.findViewById(R.id.tvNewChequeDate);

        spNewExpenseFor = dialogUpdateExpense.findViewById(R.id.spNewExpenseFor);

        llNewChequeDetails = dialogUpdateExpense.findViewById(R.id.llNewChequeDetails);
        llNewExpenseFor = dialogUpdateExpense.findViewById(R.id.llNewExpenseFor);

        tvUpdateExpense = dialogUpdateExpense.findViewById(R.id.tvUpdateExpense);

        tvUpdateExpense.setOnClickListener(this);
        tvNewChequeDate.setOnClickListener(this);

        // Using the same adapters in the update dialog means employees loaded from either dialog
        // show up in both.
        spNewExpenseType.setAdapter(adapterExpenseTypes);

        spNewExpenseBy.setAdapter(adapterExpenseBy);

        spNewExpenseFor.setAdapter(adapterExpenseFor);

        // The add order fixes the positions the listeners test: 0 is the placeholder, 1 "General
        // Expense", 2 "Staff Salary", 3 "Electricity Bill", 4 "Maintenance" and 5 "Rent".
        adapterExpenseTypes.add(new SpinnerItem("", "Expense type", ""));
        adapterExpenseTypes.add(new SpinnerItem("", "General Expense", "OTHER"));
        adapterExpenseTypes.add(new SpinnerItem("", "Staff Salary", "EMPLOYEE"));
        adapterExpenseTypes.add(new SpinnerItem("", "Electricity Bill", "ELECTRICITY"));
        adapterExpenseTypes.add(new SpinnerItem("", "Maintenance", "MAINTENANCE"));
        adapterExpenseTypes.add(new SpinnerItem("","Rent", "RENT"));

        // Positions here are 0 placeholder, 1 "Today's Cash", 2 "Petty Cash", 3 "Cheque" and 4
        // "Other"; the cheque rows depend on position 3.
        adapterExpenseBy.add(new SpinnerItem("", "Payment type", ""));
        adapterExpenseBy.add(new SpinnerItem("", "Today's Cash", "CASH"));
        adapterExpenseBy.add(new SpinnerItem("", "Petty Cash", "PETTY CASH"));
        adapterExpenseBy.add(new SpinnerItem("", "Cheque", "CHEQUE"));
        adapterExpenseBy.add(new SpinnerItem("","Other", "OTHER"));

        // This placeholder keeps index 0 for "not chosen", so fetched employees start at index 1
        // and the size check below can tell whether they are loaded.
        adapterExpenseFor.add(new SpinnerItem("","Staff", ""));

        llFromDate.setOnClickListener(this);
        llToDate.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        tvAdd.setOnClickListener(this);

        // Choosing position 2 ("Staff Salary") shows the staff row and loads the employees the
        // first time; any other choice hides the row, which also removes the staff check when the
        // dialog is submitted.
        spExpenseType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (spExpenseType.getSelectedItemPosition() == 2){

                    llExpenseFor.setVisibility(View.VISIBLE);

                    // The fetch runs only while the placeholder is the sole entry, so employees
                    // load once for both dialogs; a failed or empty fetch leaves the size at 1,
                    // and the next time Staff Salary is chosen the fetch runs again.
                    if (list_expense_for.size()<=1){

                        if (cd.isConnectingToInternet()){

                            String franchise_id = db.getId();

                            String url = Config.get_url + "action=get_admin_employees"
                                    + "&franchise_id="+franchise_id;

                            getAllEmployees_Async = new GetAllEmployees_Async();
                            getAllEmployees_Async.execute(url);

                        }else {
                            Toast.makeText(AdminExpensesActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else {
                    llExpenseFor.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Mirrors the add-dialog listener for the update dialog and shares the same employee list
        // and size check.
        spNewExpenseType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (spNewExpenseType.getSelectedItemPosition() == 2){

                    llNewExpenseFor.setVisibility(View.VISIBLE);

                    if (list_expense_for.size()<=1){

                        if (cd.isConnectingToInternet()){

                            String franchise_id = db.getId();

                            String url = Config.get_url + "action=get_admin_employees"
                                    + "&franchise_id="+franchise_id;

                            getAllEmployees_Async = new GetAllEmployees_Async();
                            getAllEmployees_Async.execute(url);

                        }else {
                            Toast.makeText(AdminExpensesActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else {
                    llNewExpenseFor.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Position 3 ("Cheque") shows the cheque number and date row; the visibility of that row
        // later decides whether those fields are required.
        spExpenseBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (spExpenseBy.getSelectedItemPosition() == 3){
                    llChequeDetails.setVisibility(View.VISIBLE);
                }else {
                    llChequeDetails.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Same cheque-row rule for the update dialog, using its own row.
        spNewExpenseBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (spNewExpenseBy.getSelectedItemPosition() == 3){
                    llNewChequeDetails.setVisibility(View.VISIBLE);
                }else {
                    llNewChequeDetails.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running when the screen closes or is recreated is cancelled, so it does
        // not dismiss its progress dialog on a window that is gone.
        if (getAllExpenses_Async != null) getAllExpenses_Async.cancel(true);
        if (deleteExpense_Async != null) deleteExpense_Async.cancel(true);
        if (addExpense_Async != null) addExpense_Async.cancel(true);
        if (updateExpense_Async != null) updateExpense_Async.cancel(true);
        if (getAllEmployees_Async != null) getAllEmployees_Async.cancel(true);
    }

    @Override
    public void onClick(View view) {

        if (view == tvAdd){

            dialogAddExpense.show();

        }else if (view == llFromDate){

            // Picking a date updates the label and calendarFromDate but does not fetch; the new
            // range is used only when Search or Reload is pressed. The picker opens on the last
            // chosen date because it reads the calendar.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                    String date = ""+year+"-"+(month+1)+"-"+day;

                    tvFromDate.setText(""+date);

                    calendarFromDate.set(Calendar.YEAR, year);
                    calendarFromDate.set(Calendar.MONTH, month);
                    calendarFromDate.set(Calendar.DAY_OF_MONTH, day);
                }
            }, calendarFromDate.get(Calendar.YEAR), calendarFromDate.get(Calendar.MONTH), calendarFromDate.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.show();

        }else if (view == llToDate){

            // Works like the from picker but for the end of the range; the pair of dates is sent
            // as picked, with no check on which one comes first.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                    String date = ""+year+"-"+(month+1)+"-"+day;

                    tvToDate.setText(""+date);

                    calendarToDate.set(Calendar.YEAR, year);
                    calendarToDate.set(Calendar.MONTH, month);
                    calendarToDate.set(Calendar.DAY_OF_MONTH, day);
                }
            }, calendarToDate.get(Calendar.YEAR), calendarToDate.get(Calendar.MONTH), calendarToDate.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.show();

        }else if (view == tvSearch){

            // The URL is rebuilt from the calendars rather than from the label text, so the
            // calendars are the real source of the range.
            if (cd.isConnectingToInternet()){

                String franchise_id = db.getId();

                int fromYear = calendarFromDate.get(Calendar.YEAR);
                int fromMonth = calendarFromDate.get(Calendar.MONTH)+1;
                int fromDay = calendarFromDate.get(Calendar.DAY_OF_MONTH);
                String f_date = fromYear + "-" + fromMonth + "-" + fromDay;

                int toYear = calendarToDate.get(Calendar.YEAR);
                int toMonth = calendarToDate.get(Calendar.MONTH)+1;
                int toDay = calendarToDate.get(Calendar.DAY_OF_MONTH);
                String t_date = toYear + "-" + toMonth + "-" + toDay;

                try {
                    String url = Config.get_url + "action=get_admin_expenses"
                            + "&franchise_id="+franchise_id
                            + "&from_date=" + URLEncoder.encode(f_date, "utf-8")
                            + "&to_date=" + URLEncoder.encode(t_date, "utf-8");

                    // The list is not cleared here; GetAllExpenses_Async clears it only when the
                    // reply has result "true", so a failed search leaves the old rows on screen.
                    getAllExpenses_Async = new GetAllExpenses_Async();
                    getAllExpenses_Async.execute(url);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }

        }else if (view == tvChequeDate){

            // Only the label is set; calendarChequeDate is not updated, so this picker always
            // opens on the activity's creation date, and the submit handler reads the cheque date
            // back from the label text.
            DatePickerDialog datePickerDialog = new DatePickerDialog(AdminExpensesActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                    String date = ""+year+"-"+(month+1)+"-"+day;

                    tvChequeDate.setText(""+date);
                }
            }, calendarChequeDate.get(Calendar.YEAR), calendarChequeDate.get(Calendar.MONTH), calendarChequeDate.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.show();

        }else if (view == tvNewChequeDate){

            DatePickerDialog datePickerDialog = new DatePickerDialog(AdminExpensesActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                    String date = ""+year+"-"+(month+1)+"-"+day;

                    tvNewChequeDate.setText(""+date);
                }
            }, calendarNewChequeDate.get(Calendar.YEAR), calendarNewChequeDate.get(Calendar.MONTH), calendarNewChequeDate.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.show();

        }else if (view== tvAddExpense){

            // Builds and sends an add request from the add dialog, stopping at the first field
            // that fails its check.
            String franchise_id = db.getId();

            // This is read before validation; at position 0 it is the placeholder's value, but the
            // check just below returns before that value could be sent.
            String get_expense_type = list_expense_types.get(spExpenseType.getSelectedItemPosition()).getSpinner_value();
            String get_title = etExpenseTitle.getText().toString();
            String get_amount = etExpenseAmount.getText().toString();
            String get_chequeNo = etChequeNo.getText().toString();
            String get_chequeDate = tvChequeDate.getText().toString();
            String get_expense_by = "";
            String get_expense_for_id = "";

            // Checks run in a fixed order (type, title, amount, payment type), and only the first
            // failure is reported; title and amount are checked only for being blank, not for
            // their content.
            if (spExpenseType.getSelectedItemPosition() == 0){
                Toast.makeText(AdminExpensesActivity.this, "Select expense type", Toast.LENGTH_SHORT).show();
                return;
            }else if (get_title.trim().length()<=0){

                etExpenseTitle.requestFocus();
                etExpenseTitle.setError("Enter expense details");
                return;

            }else if (get_amount.trim().length()<=0){

                etExpenseAmount.requestFocus();
                etExpenseAmount.setError("Enter amount");
                return;

            }else if (spExpenseBy.getSelectedItemPosition() == 0){
                Toast.makeText(AdminExpensesActivity.this, "Select payment type", Toast.LENGTH_SHORT).show();
                return;
            }else {

                // get_expense_by stays empty unless every earlier check passed, and in that case
                // it is the chosen entry's value.
                get_expense_by = list_expense_by.get(spExpenseBy.getSelectedItemPosition()).getSpinner_value();
            }

            // The row's visibility, set by the payment spinner listener, is what makes the cheque
            // number and date required; while it is hidden they are sent empty.
            if (llChequeDetails.getVisibility() == View.VISIBLE){

                if (get_chequeNo.trim().length()<=0){

                    etChequeNo.requestFocus();
                    etChequeNo.setError("Enter cheque number");
                    return;

                }else if (get_chequeDate.trim().length()<=0){

                    tvChequeDate.requestFocus();
                    Toast.makeText(AdminExpensesActivity.this, "Select cheque date", Toast.LENGTH_SHORT).show();
                    return;

                }
            }else {
                get_chequeNo = "";
                get_chequeDate = "";
            }

            // A staff member is required only while the staff row is shown; the item's id, not its
            // value, is sent as expense_for.
            if (llExpenseFor.getVisibility() == View.VISIBLE){

                if (spExpenseFor.getSelectedItemPosition() == 0){

                    Toast.makeText(AdminExpensesActivity.this, "Select staff name", Toast.LENGTH_SHORT).show();
                    return;

                }else {

                    get_expense_for_id = list_expense_for.get(spExpenseFor.getSelectedItemPosition()).getSpinner_id();
                }
            }

            if (cd.isConnectingToInternet()){

                try {
                    // All user text is URL encoded; the cheque number, cheque date and expense_for
                    // are always sent, and are empty unless their rows are shown and filled in.
                    String url = Config.get_url + "action=add_expense"
                            + "&franchise_id=" + franchise_id
                            + "&expense_title=" + URLEncoder.encode(get_title, "utf-8")
                            + "&expense_amount=" + URLEncoder.encode(get_amount, "utf-8")
                            + "&expense_type=" + URLEncoder.encode(get_expense_type, "utf-8")
                            + "&expense_by=" + URLEncoder.encode(get_expense_by, "utf-8")
                            + "&cheque_no=" + URLEncoder.encode(get_chequeNo, "utf-8")
                            + "&cheque_date=" + URLEncoder.encode(get_chequeDate, "utf-8")
                            + "&expense_for=" + URLEncoder.encode(get_expense_for_id, "utf-8");

                    addExpense_Async = new AddExpense_Async();
                    addExpense_Async.execute(url);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }

        }else if (view == tvUpdateExpense){

            // Same validation and URL as the add branch but reads the update dialog's fields, and
            // also sends expense_id, which updateExpense stored.
            String franchise_id = db.getId();

            String get_expense_type = list_expense_types.get(spNewExpenseType.getSelectedItemPosition()).getSpinner_value();
            String get_title = etNewExpenseTitle.getText().toString();
            String get_amount = etNewExpenseAmount.getText().toString();
            String get_chequeNo = etNewChequeNo.getText().toString();
            String get_chequeDate = tvNewChequeDate.getText().toString();
            String get_expense_by = "";
            String get_expense_for_id = "";

            if (spNewExpenseType.getSelectedItemPosition() == 0){
                Toast.makeText(AdminExpensesActivity.this, "Select expense type", Toast.LENGTH_SHORT).show();
                return;
            }else if (get_title.trim().length()<=0){

                etNewExpenseTitle.requestFocus();
                etNewExpenseTitle.setError("Enter expense details");
                return;

            }else if (get_amount.trim().length()<=0){

                etNewExpenseAmount.requestFocus();
                etNewExpenseAmount.setError("Enter amount");
                return;

            }else if (spNewExpenseBy.getSelectedItemPosition() == 0){
                Toast.makeText(AdminExpensesActivity.this, "Select payment type", Toast.LENGTH_SHORT).show();
                return;
            }else {

                get_expense_by = list_expense_by.get(spNewExpenseBy.getSelectedItemPosition()).getSpinner_value();
            }

            if (llNewChequeDetails.getVisibility() == View.VISIBLE){

                if (get_chequeNo.trim().length()<=0){

                    etNewChequeNo.requestFocus();
                    etNewChequeNo.setError("Enter cheque number");
                    return;

                }else if (get_chequeDate.trim().length()<=0){

                    tvNewChequeDate.requestFocus();
                    Toast.makeText(AdminExpensesActivity.this, "Select cheque date", Toast.LENGTH_SHORT).show();
                    return;

                }
            }else {
                get_chequeNo = "";
                get_chequeDate = "";
            }

            if (llNewExpenseFor.getVisibility() == View.VISIBLE){

                if (spNewExpenseFor.getSelectedItemPosition() == 0){

                    Toast.makeText(AdminExpensesActivity.this, "Select staff name", Toast.LENGTH_SHORT).show();
                    return;

                }else {

                    get_expense_for_id = list_expense_for.get(spNewExpenseFor.getSelectedItemPosition()).getSpinner_id();
                }
            }

            if (cd.isConnectingToInternet()){

                try {
                    // expense_id is added unencoded and is null if updateExpense was never called,
                    // which would send the text "null".
                    String url = Config.get_url + "action=update_expense"
                            + "&expense_id=" + expense_id
                            + "&franchise_id=" + franchise_id
                            + "&expense_title=" + URLEncoder.encode(get_title, "utf-8")
                            + "&expense_amount=" + URLEncoder.encode(get_amount, "utf-8")
                            + "&expense_type=" + URLEncoder.encode(get_expense_type, "utf-8")
                            + "&expense_by=" + URLEncoder.encode(get_expense_by, "utf-8")
                            + "&cheque_no=" + URLEncoder.encode(get_chequeNo, "utf-8")
                            + "&cheque_date=" + URLEncoder.encode(get_chequeDate, "utf-8")
                            + "&expense_for=" + URLEncoder.encode(get_expense_for_id, "utf-8");

                    updateExpense_Async = new UpdateExpense_Async();
                    updateExpense_Async.execute(url);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills the update dialog from an existing row and shows it; it stores expense_id so that the
     * later submit in onClick knows which record to update.
     */
    public void updateExpense(String expense_id, String expense_title, String expense_amount, String expense_type,
                              String expense_by, String cheque_no, String cheque_date, String expense_for){

        this.expense_id = expense_id;

        // String concatenation turns a null argument into the text "null" rather than throwing an
        // exception.
        etNewExpenseTitle.setText(""+expense_title);
        etNewExpenseAmount.setText(""+expense_amount);

        // Selects the spinner entry whose value equals the stored type; with no match the spinner
        // keeps whatever it showed last, and any selection change fires the listener that toggles
        // the staff row.
        for (int i =0; i<list_expense_types.size(); i++){
            if (list_expense_types.get(i).getSpinner_value().equals(expense_type)){
                spNewExpenseType.setSelection(i);
                break;
            }
        }

        // Same matching for payment type; choosing "CHEQUE" moves to position 3, which makes the
        // cheque row visible through its listener.
        for (int j=0; j<list_expense_by.size(); j++){
            if (list_expense_by.get(j).getSpinner_value().equals(expense_by)){
                spNewExpenseBy.setSelection(j);
                break;
            }
        }

        etNewChequeNo.setText(""+cheque_no);
        tvNewChequeDate.setText(""+cheque_date);

        // Staff is matched by title, not id, and only employees already in list_expense_for can
        // match, so before the first employee fetch only the "Staff" placeholder is there.
        for (int k=0; k<list_expense_for.size(); k++){
            if (list_expense_for.get(k).getSpinner_title().equals(expense_for)){
                spNewExpenseFor.setSelection(k);
                break;
            }
        }

        dialogUpdateExpense.show();
    }

    /**
     * Asks for confirmation before sending the delete; the expense_id parameter is captured by the
     * button listener and used only if "Yes" is pressed.
     */
    public void deleteExpense(String expense_id){

        AlertDialog.Builder builder = new AlertDialog.Builder(AdminExpensesActivity.this);
        builder.setTitle("Delete expense");
        builder.setMessage("All the data associated with this expense will be deleted, are you sure to delete?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                if (cd.isConnectingToInternet()){

                    String franchise_id = db.getId();

                    String url = Config.get_url + "action=delete_expense"
                            + "&franchise_id="+franchise_id
                            + "&expense_id="+expense_id;

                    deleteExpense_Async = new DeleteExpense_Async();
                    deleteExpense_Async.execute(url);

                }else {
                    Toast.makeText(AdminExpensesActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A null listener means "No" just closes the alert without sending anything.
        builder.setNegativeButton("No", null);
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Reload clears the rows before fetching, so unlike Search the list stays empty if the
        // request fails or returns no data.
        if (item.getItemId() == R.id.action_reload){

            if (cd.isConnectingToInternet()){

                adapter.clear();

                String franchise_id = db.getId();

                int fromYear = calendarFromDate.get(Calendar.YEAR);
                int fromMonth = calendarFromDate.get(Calendar.MONTH)+1;
                int fromDay = calendarFromDate.get(Calendar.DAY_OF_MONTH);
                String f_date = fromYear + "-" + fromMonth + "-" + fromDay;

                int toYear = calendarToDate.get(Calendar.YEAR);
                int toMonth = calendarToDate.get(Calendar.MONTH)+1;
                int toDay = calendarToDate.get(Calendar.DAY_OF_MONTH);
                String t_date = toYear + "-" + toMonth + "-" + toDay;

                try {
                    String url = Config.get_url + "action=get_admin_expenses"
                            + "&franchise_id="+franchise_id
                            + "&from_date=" + URLEncoder.encode(f_date, "utf-8")
                            + "&to_date=" + URLEncoder.encode(t_date, "utf-8");

                    getAllExpenses_Async = new GetAllExpenses_Async();
                    getAllExpenses_Async.execute(url);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }

            return true;

        }else if (item.getItemId() == R.id.action_logout){

            // After db.logout(), SplashActivity is started with NEW_TASK and CLEAR_TOP and this
            // activity is finished, so Back does not return to the expense screen.
            db.logout();

            Intent i = new Intent(AdminExpensesActivity.this, SplashActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }

        // The logout branch does not return early, so it also reaches the superclass call.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the expenses for the range in the URL and replaces the adapter's rows with them.
     */
    class GetAllExpenses_Async extends AsyncTask<String, Void, String> {

        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(AdminExpensesActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            // Cancelling the progress dialog cancels the task held in getAllExpenses_Async; a
            // cancelled AsyncTask does not run onPostExecute, so the list is left as it was.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    getAllExpenses_Async.cancel(true);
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
            // The progress dialog is dismissed before any parsing, so it closes whatever the reply
            // turns out to be.
            dialog.dismiss();

            // A null or blank reply counts as a network failure.
            if (s!=null && s.trim().length()>0){

                try {
                    JSONObject mainObject = new JSONObject(s);
                    String result = mainObject.getString("result");

                    // Old rows are cleared only on success; any other result leaves them in place
                    // and only shows a toast.
                    if (result.equals("true")){

                        adapter.clear();

                        JSONArray array = mainObject.getJSONArray("data");

                        for (int i=0; i<array.length(); i++){

                            JSONObject innerObject = array.getJSONObject(i);

                            String expense_id = innerObject.getString("expense_id");
                            String expense_title = innerObject.getString("expense_title");
                            String expense_amount = innerObject.getString("expense_amount");
                            String expense_type = innerObject.getString("expense_type");
                            String expense_by = innerObject.getString("expense_by");
                            String expense_for = innerObject.getString("expense_for");
                            String cheque_no = innerObject.getString("cheque_no");
                            String cheque_date = innerObject.getString("cheque_date");
                            String expense_date = innerObject.getString("expense_date");

                            // The franchise id on each row comes from DBHelper, not from the
                            // reply.
                            adapter.add(new AdminExpenseItem(expense_id, db.getId(), expense_title, expense_amount,
                                    expense_type, expense_by, expense_for, cheque_no, cheque_date, expense_date));
                        }

                    }else {
                        Toast.makeText(AdminExpensesActivity.this, "No expense to show", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else {
                Toast.makeText(AdminExpensesActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends a delete request and removes the matching row once the server confirms it.
     */
    class DeleteExpense_Async extends AsyncTask<String, Void, String> {

        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(AdminExpensesActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            // No cancel listener is set here, so closing this progress dialog does not cancel the
            // request.
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Uses its own parser instance instead of the shared jsonParser.
            return new JSONParser().doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();

            if (s!= null && s.trim().length()>0){

                try {
                    JSONObject mainObject = new JSONObject(s);
                    String result = mainObject.getString("result");

                    if (result.equals("true")){

                        // The row to remove is found by the id in the reply; if no row matches,
                        // nothing is removed but the success toast still appears.
                        String expense_id = mainObject.getString("expense_id");

                        AdminExpenseItem item;

                        for (int i=0; i<adapter.getCount(); i++){

                            if (adapter.getItem(i).getExpense_id().equals(""+expense_id)){
                                item = adapter.getItem(i);
                                adapter.remove(item);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }

                        Toast.makeText(AdminExpensesActivity.this, "Expense successfully deleted", Toast.LENGTH_SHORT).show();

                    }else {
                        Toast.makeText(AdminExpensesActivity.this, "Failed to delete expense", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else {
                Toast.makeText(AdminExpensesActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends an add request and, on success, appends the row built from the server's reply.
     */
    class AddExpense_Async extends AsyncTask<String, Void, String> {

        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(AdminExpensesActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    addExpense_Async.cancel(true);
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

            if (s != null && s.trim().length()>0){

                try {
                    JSONObject mainObject = new JSONObject(s);
                    String result = mainObject.getString("result");

                    if (result.equals("true")){

                        // The success toast is shown before the fields are read, so if a field is
                        // missing the toast still appears while no row is added and the dialog
                        // stays open.
                        Toast.makeText(AdminExpensesActivity.this, "Expense successfully added", Toast.LENGTH_SHORT).show();

                        String expense_id = mainObject.getString("expense_id");
                        String expense_title = mainObject.getString("expense_title");
                        String expense_amount = mainObject.getString("expense_amount");
                        String expense_type = mainObject.getString("expense_type");
                        String expense_by = mainObject.getString("expense_by");
                        String expense_for = mainObject.getString("expense_for");
                        String cheque_no = mainObject.getString("cheque_no");
                        String cheque_date = mainObject.getString("cheque_date");
                        String expense_date = mainObject.getString("expense_date");

                        // The new row is appended whatever the current date range is, so it can
                        // show up even outside the range on screen.
                        adapter.add(new AdminExpenseItem(expense_id, db.getId(), expense_title, expense_amount,
                                expense_type, expense_by, expense_for, cheque_no, cheque_date, expense_date));

                        // The add dialog closes only on success, and its fields are not cleared,
                        // so reopening it shows the last values.
                        dialogAddExpense.dismiss();

                    }else {
                        Toast.makeText(AdminExpensesActivity.this, "Failed to add expense", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else {
                Toast.makeText(AdminExpensesActivity.this, "No response form server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the employees into the shared staff spinner adapter, after the placeholder.
     */
    class GetAllEmployees_Async extends AsyncTask<String, Void, String> {

        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(AdminExpensesActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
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

            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();

            if (s!=null && s.trim().length()>0){

                try {
                    JSONObject mainObject = new JSONObject(s);
                    String result = mainObject.getString("result");

                    if (result.equals("true")){

                        JSONArray array = mainObject.getJSONArray("data");

                        for (int i=0; i<array.length(); i++){

                            JSONObject object = array.getJSONObject(i);

                            String employee_id = object.getString("employee_id");
                            String employee_name = object.getString("employee_name");

                            // The employee id is used as both the first and third argument, and
                            // the submit handlers read it back with getSpinner_id.
                            adapterExpenseFor.add(new SpinnerItem(employee_id, employee_name, employee_id));
                        }

                    }else {
                        // On a non-true result nothing is added, so the size check in the type
                        // listeners will run the fetch again next time.
                        Toast.makeText(AdminExpensesActivity.this, "No employee to show", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else {
                Toast.makeText(AdminExpensesActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends an update request and, on success, changes the matching row in place.
     */
    class UpdateExpense_Async extends AsyncTask<String, Void, String> {

        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(AdminExpensesActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    updateExpense_Async.cancel(true);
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

            if (s != null && s.trim().length()>0){

                try {
                    JSONObject mainObject = new JSONObject(s);
                    String result = mainObject.getString("result");

                    if (result.equals("true")){

                        Toast.makeText(AdminExpensesActivity.this, "Expense successfully updated", Toast.LENGTH_SHORT).show();

                        // The row is found by the id in the reply, not by the expense_id field of
                        // this activity.
                        String expense_id = mainObject.getString("expense_id");
                        String expense_title = mainObject.getString("expense_title");
                        String expense_amount = mainObject.getString("expense_amount");
                        String expense_type = mainObject.getString("expense_type");
                        String expense_by = mainObject.getString("expense_by");
                        String expense_for = mainObject.getString("expense_for");
                        String cheque_no = mainObject.getString("cheque_no");
                        String cheque_date = mainObject.getString("cheque_date");

                        AdminExpenseItem item;

                        // The item is changed in place, so notifyDataSetChanged is needed to
                        // redraw it; expense_date is not changed, and if no row matches, nothing
                        // in the list changes.
                        for (int i=0; i<adapter.getCount(); i++){

                            if (adapter.getItem(i).getExpense_id().equals(""+expense_id)){

                                item = adapter.getItem(i);
                                item.setExpense_title(""+expense_title);
                                item.setExpense_amount(""+expense_amount);
                                item.setExpense_type(""+expense_type);
                                item.setExpense_by(""+expense_by);
                                item.setExpense_for(""+expense_for);
                                item.setCheque_no(""+cheque_no);
                                item.setCheque_date(""+cheque_date);

                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }

                        // The update dialog closes only on success; on failure it stays open with
                        // the entered values so they can be corrected.
                        dialogUpdateExpense.dismiss();

                    }else {
                        Toast.makeText(AdminExpensesActivity.this, "Failed to update expense", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else {
                Toast.makeText(AdminExpensesActivity.this, "No response form server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
