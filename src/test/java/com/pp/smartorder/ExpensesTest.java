/*
 * Drives the admin expenses screen under Robolectric. Each test seeds data with action queries
 * through StandIn.get, opens AdminExpensesActivity with the shared open helper, and works its
 * spinners, date pickers and dialogs. It then checks both the list rows and what
 * get_admin_expenses returns for today. setUp signs in and adds two employees, Anil before Sunita,
 * so the staff spinner holds its first entry followed by Anil at position 1 and Sunita at position
 * 2. Dates are compared as unpadded year-month-day strings built by day, which must equal what the
 * activity writes into its date fields.
 */
package com.pp.smartorder;

import static com.pp.smartorder.SuppliersTest.click;
import static com.pp.smartorder.SuppliersTest.confirm;
import static com.pp.smartorder.SuppliersTest.open;
import static com.pp.smartorder.SuppliersTest.row;
import static com.pp.smartorder.SuppliersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Expenses: AdminExpensesActivity and ExpenseAdapter. */
@RunWith(RobolectricTestRunner.class)
public class ExpensesTest {
    /**
     * Employee ids of the two seeded staff, plus today's date string used as both ends of the
     * stored() range.
     */
    String anil, sunita, today;

    @Before
    public void setUp() throws Exception {
        StandIn.signIn();
        anil = employee("Anil");
        sunita = employee("Sunita");
        // Computed once per test, so every lookup in a test uses the same day.
        today = day(Calendar.getInstance());
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1, and no part is zero-padded: the seventh day of
     * the fifth month gives "<year>-5-7". The first test asserts this equals tvFromDate's text.
     */
    static String day(Calendar c) {
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Adds an employee with fixed contact data and returns the employee_id from the reply. In the
     * query, %40 is an encoded @ and + is an encoded space.
     */
    String employee(String name) throws Exception {
        return StandIn.get("action=add_employee&franchise_id=" + StandIn.id + "&employee_name=" + name
                + "&employee_contact=9812345670&employee_email=e%40shop.in&employee_address=Hill+Road"
                + "&employee_adhar_card=&employee_salary=15000&employee_working_hours=8").getString("employee_id");
    }

    /**
     * Seeds a Tea expense of 120 paid by CASH with the given expense_type and expense_for, which
     * is empty for non-staff types. No date is passed, and the tests expect the expense to fall in
     * today's range.
     */
    void expense(String type, String staff) throws Exception {
        StandIn.get("action=add_expense&franchise_id=" + StandIn.id + "&expense_title=Tea&expense_amount=120"
                + "&expense_type=" + type + "&expense_by=CASH&cheque_no=&cheque_date=&expense_for=" + staff);
    }

    /**
     * Reads the franchise's stored expenses from today to today, where both seeded and UI-added
     * expenses land.
     */
    JSONArray stored() throws Exception {
        return StandIn.get("action=get_admin_expenses&franchise_id=" + StandIn.id + "&from_date=" + today
                + "&to_date=" + today).getJSONArray("data");
    }

    /**
     * A spinner's selection listener only runs once the main looper is idled, so idle must come
     * before StandIn.settle or the listener's work would not yet have happened when the test
     * asserts.
     */
    static void select(Spinner s, int i) throws Exception {
        s.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.settle();
    }

    /**
     * The click must open a DatePickerDialog that is then the latest dialog. The date is set and
     * confirmed with the positive button, and the looper is idled so the date listener has updated
     * the view.
     */
    static void pick(View v, Calendar c) {
        v.performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calendar.add rolls over month and year, so daysAgo(10) early in a month lands in the
     * previous month.
     */
    static Calendar daysAgo(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -n);
        return c;
    }

    /** The range includes both its ends: today's expense shows for today..today and past..today, not for a past range. */
    @Test
    public void listByDateRangeIncludesBothEnds() throws Exception {
        expense("OTHER", "");
        AdminExpensesActivity a = open(AdminExpensesActivity.class);
        assertEquals(today, a.tvFromDate.getText().toString());
        assertEquals(1, a.lvExpenses.getCount());
        View r = row(a.lvExpenses, 0);
        assertEquals("Tea", text(r, R.id.tvExpenseTitle));
        assertEquals("120/-", text(r, R.id.tvExpenseAmount));
        // A range from ten days back to yesterday leaves out today's expense, so the search finds
        // nothing. Moving the end back to today brings it back, which shows the end date counts as
        // inside the range.
        pick(a.llFromDate, daysAgo(10));
        pick(a.llToDate, daysAgo(1));
        assertEquals(day(daysAgo(1)), a.tvToDate.getText().toString());
        click(a.tvSearch);
        assertEquals(0, a.lvExpenses.getCount());
        pick(a.llToDate, Calendar.getInstance());
        click(a.tvSearch);
        assertEquals(1, a.lvExpenses.getCount());
    }

    @Test
    public void addStaffSalaryShowsTheEmployee() throws Exception {
        AdminExpensesActivity a = open(AdminExpensesActivity.class);
        a.tvAdd.performClick();
        // Type position 2 is stored as EMPLOYEE and reveals llExpenseFor. Its three entries are
        // the first entry plus Anil and Sunita, so position 1 picks Anil.
        select(a.spExpenseType, 2);
        assertEquals(View.VISIBLE, a.llExpenseFor.getVisibility());
        assertEquals(3, a.spExpenseFor.getCount());
        select(a.spExpenseFor, 1);
        a.etExpenseTitle.setText("Salary");
        a.etExpenseAmount.setText("15000");
        // Payment position 1 is stored as CASH, as the stored record checks below.
        select(a.spExpenseBy, 1);
        click(a.tvAddExpense);
        assertEquals("Expense successfully added", ShadowToast.getTextOfLatestToast());
        assertFalse(a.dialogAddExpense.isShowing());
        View r = row(a.lvExpenses, 0);
        assertEquals("Anil", text(r, R.id.tvExpenseFor));
        assertEquals(View.VISIBLE, r.findViewById(R.id.llExpenseFor).getVisibility());
        JSONObject e = stored().getJSONObject(0);
        assertEquals("EMPLOYEE", e.getString("expense_type"));
        assertEquals("CASH", e.getString("expense_by"));
        assertEquals("Anil", e.getString("expense_for"));
    }

    @Test
    public void chequeNeedsChequeNoAndDate() throws Exception {
        AdminExpensesActivity a = open(AdminExpensesActivity.class);
        a.tvAdd.performClick();
        // Type position 4 with payment position 3, which is stored as CHEQUE, reveals the cheque
        // fields. Validation runs in order: a missing number is a field error, then a missing date
        // is a toast, and nothing is stored until both are given.
        select(a.spExpenseType, 4);
        a.etExpenseTitle.setText("Fan repair");
        a.etExpenseAmount.setText("750");
        select(a.spExpenseBy, 3);
        assertEquals(View.VISIBLE, a.llChequeDetails.getVisibility());
        click(a.tvAddExpense);
        assertEquals("Enter cheque number", a.etChequeNo.getError().toString());
        a.etChequeNo.setText("004512");
        click(a.tvAddExpense);
        assertEquals("Select cheque date", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored().length());
        Calendar c = Calendar.getInstance();
        c.set(2025, Calendar.DECEMBER, 15);
        pick(a.tvChequeDate, c);
        assertEquals("2025-12-15", a.tvChequeDate.getText().toString());
        click(a.tvAddExpense);
        assertEquals("004512", text(row(a.lvExpenses, 0), R.id.tvChequeNo));
        JSONObject e = stored().getJSONObject(0);
        assertEquals("CHEQUE", e.getString("expense_by"));
        assertEquals("004512", e.getString("cheque_no"));
        assertEquals("2025-12-15", e.getString("cheque_date"));
    }

    /** The dialog preselects type, payment and (once the staff are loaded) the employee by name. */
    @Test
    public void editExpense() throws Exception {
        // The seed stores Anil's id as expense_for, yet the row shows the name "Anil".
        expense("EMPLOYEE", anil);
        AdminExpensesActivity a = open(AdminExpensesActivity.class);
        assertEquals("Anil", text(row(a.lvExpenses, 0), R.id.tvExpenseFor));
        click(row(a.lvExpenses, 0).findViewById(R.id.tvUpdate));
        // The edit dialog preselects type 2 and payment 1 from the stored EMPLOYEE and CASH
        // values.
        assertEquals(2, a.spNewExpenseType.getSelectedItemPosition());
        assertEquals(1, a.spNewExpenseBy.getSelectedItemPosition());
        assertEquals(View.VISIBLE, a.llNewExpenseFor.getVisibility());
        select(a.spNewExpenseFor, 2);
        a.etNewExpenseAmount.setText("16000");
        click(a.tvUpdateExpense);
        assertEquals("Expense successfully updated", ShadowToast.getTextOfLatestToast());
        View r = row(a.lvExpenses, 0);
        assertEquals("Sunita", text(r, R.id.tvExpenseFor));
        assertEquals("16000/-", text(r, R.id.tvExpenseAmount));
        JSONObject e = stored().getJSONObject(0);
        assertEquals("Sunita", e.getString("expense_for"));
        assertEquals("16000", e.getString("expense_amount"));
        // After the update stores the name "Sunita", reopening the dialog must again select
        // position 2, so the employee is matched by name once the staff list has loaded.
        click(r.findViewById(R.id.tvUpdate));
        assertEquals(2, a.spNewExpenseFor.getSelectedItemPosition());
    }

    @Test
    public void deleteExpense() throws Exception {
        expense("OTHER", "");
        AdminExpensesActivity a = open(AdminExpensesActivity.class);
        row(a.lvExpenses, 0).findViewById(R.id.tvDelete).performClick();
        // confirm accepts the delete prompt. Both the list and the stored data must then be empty.
        confirm();
        assertEquals("Expense successfully deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.lvExpenses.getCount());
        assertEquals(0, stored().length());
    }
}
