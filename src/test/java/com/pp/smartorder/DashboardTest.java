/*
 * Opens AdminDashboardActivity after sign-in and checks the account-check redirect, the tiles, the
 * export dialog's date pickers and report links, and the offline path. open() consumes the
 * vendor-page intent, so later getNextStartedActivity calls see only what the test's own taps
 * start. report() both checks the URL a report button opens and fetches that same query. The
 * report tests therefore assert on the returned page, built from records seeded with the
 * ClosingBalanceTest and CounterTest helpers.
 */
package com.pp.smartorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.pp.smartorder.utilities.JSONParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The dashboard: the account check, the screens it opens and the exported reports. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void setUp() throws Exception {
        StandIn.signIn();
    }

    /** Opens the dashboard and lets the account check answer; its vendor page is the first started activity. */
    AdminDashboardActivity open() throws Exception {
        AdminDashboardActivity activity = Robolectric.buildActivity(AdminDashboardActivity.class).setup().get();
        StandIn.settle();
        // getNextStartedActivity removes the intent it returns, so this must be the first start,
        // and it is gone for later checks.
        Intent vendor = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, vendor.getAction());
        assertEquals("http://vendor.example/counter", vendor.getDataString());
        return activity;
    }

    /** Taps v, which must open a new date picker set to the shown date, and picks day there. */
    void pick(View v, LocalDate shown, LocalDate day) {
        // Kept to prove the tap shows a new picker rather than leaving an older dialog on top.
        Dialog before = ShadowDialog.getLatestDialog();
        v.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertNotSame(before, picker);
        assertTrue(picker.isShowing());
        // DatePicker months are 0-based, hence +1 here and -1 when updating.
        assertEquals(shown, LocalDate.of(picker.getDatePicker().getYear(), picker.getDatePicker().getMonth() + 1,
                picker.getDatePicker().getDayOfMonth()));
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date-set callback so the label is updated before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(LocalDate day) {
        // No zero padding, matching the on-screen labels and the report query values; a
        // single-digit month is written as one digit.
        return day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth();
    }

    /** Taps the report button; checks the URL opened and answers the stand-in's page for the same query. */
    String report(AdminDashboardActivity activity, int button, String action, LocalDate from, LocalDate to) {
        // Buttons are looked up inside the export dialog, since they live in its layout.
        activity.dialogExportReport.findViewById(button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri url = intent.getData();
        assertEquals("counter.vendor.example", url.getHost());
        assertEquals("/report.php", url.getPath());
        assertEquals(action, url.getQueryParameter("action"));
        assertEquals(StandIn.id, url.getQueryParameter("franchise_id"));
        assertEquals(text(from), url.getQueryParameter("from_date"));
        assertEquals(text(to), url.getQueryParameter("to_date"));
        // Same query string, still encoded, against StandIn.root; doGetRequest gives null if that
        // fetch fails.
        return new JSONParser().doGetRequest(StandIn.root + "/report.php?" + url.getEncodedQuery());
    }

    @Test
    public void unpaidAccountOpensVendorPageAndClosesDashboard() throws Exception {
        AdminDashboardActivity activity = open();
        // Only the redirect is observed here: the dashboard finishes after opening the vendor
        // page.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        AdminDashboardActivity activity = open();
        // Tiles and screens are paired by index; each start must carry no extras.
        View[] tiles = {activity.tvCounter, activity.tvMenuCard, activity.tvStaff, activity.tvSuppliers, activity.tvExpenses,
                activity.tvPurchases, activity.tvTodaysSummary};
        Class<?>[] screens = {AdminCounterActivity.class, AdminCategoriesActivity.class, AdminEmployeesActivity.class,
                AdminSuppliersActivity.class, AdminExpensesActivity.class, AdminPurchasesActivity.class, ClosingBalanceActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertNull(next.getExtras());
        }
    }

    @Test
    public void exportedReportsShowTheShopsRecordsOfThePickedDates() throws Exception {
        // Seeds a 3 × 50 = 150 sale, a 40 general expense, a 20 salary to Ravi and a 30 supplier
        // payment.
        ClosingBalanceTest.checkout("1", CounterTest.order("1", "Thali", 3), "150.0");
        ClosingBalanceTest.expense("Gas bill", "40", "OTHER", "");
        String ravi = StandIn.get("action=add_employee&franchise_id=" + StandIn.id + "&employee_name=Ravi&employee_contact=9876543210"
                + "&employee_email=&employee_address=&employee_adhar_card=&employee_salary=20&employee_working_hours=8")
                .getString("employee_id");
        ClosingBalanceTest.expense("Salary", "20", "EMPLOYEE", ravi);
        ClosingBalanceTest.payment("Fresh Farms", "30");

        AdminDashboardActivity activity = open();
        activity.tvExportReports.performClick();
        assertTrue(activity.dialogExportReport.isShowing());
        LocalDate today = LocalDate.now(), from = today.minusDays(1), to = today.plusDays(1);
        assertEquals(text(today), activity.tvFromDate.getText().toString());
        // Both the row and its label open the picker, and each new picker starts on the last
        // chosen date: today, then today - 5 for from; today, then today + 3 for to.
        pick(activity.llFromDate, today, today.minusDays(5));
        pick(activity.tvFromDate, today.minusDays(5), from);
        assertEquals(text(from), activity.tvFromDate.getText().toString());
        pick(activity.tvToDate, today, today.plusDays(3));
        pick(activity.llToDate, today.plusDays(3), to);
        // The final range is yesterday to tomorrow, so records made today fall inside.
        assertEquals(text(to), activity.tvToDate.getText().toString());

        String page = report(activity, R.id.tvSalesReport, "get_date_wise_bill_report", from, to);
        assertTrue(page, page.contains("<td>Asha</td>") && page.contains("<th>Total</th>") && page.contains("<th>150.0</th>"));
        page = report(activity, R.id.tvPurchaseReport, "get_datewise_purchase_report", from, to);
        assertTrue(page, page.contains("<td>Fresh Farms</td>") && page.contains("<th>Total</th>") && page.contains("<th>30.0</th>"));
        page = report(activity, R.id.tvExpenseReport, "get_date_wise_expense_report", from, to);
        // The expense total of 60 covers both the 40 and the 20 salary, while the salary report
        // lists only the 20 salary.
        assertTrue(page, page.contains("<td>Gas bill</td>") && page.contains("<td>Ravi</td>") && page.contains("<th>60.0</th>"));
        page = report(activity, R.id.tvSalaryReport, "get_date_wise_salary_report", from, to);
        assertTrue(page, page.contains("<td>Ravi</td>") && !page.contains("Gas bill") && page.contains("<th>20.0</th>"));
        page = report(activity, R.id.tvClosingReport, "get_date_wise_closing_balance_report", from, to);
        // Closing row: sales 150, expenses 60, payments 30 and balance 150 - 60 - 30 = 60.
        assertTrue(page, page.contains("<td>" + today + "</td><td>150.0</td><td>60.0</td><td>30.0</td><td>60.0</td>")
                && page.contains("<th>Total</th>"));
    }

    @Test
    public void offlineReportTapShowsTheErrorAndOpensNothing() throws Exception {
        AdminDashboardActivity activity = open();
        activity.tvExportReports.performClick();
        // The network is cut after the dialog opened, so only the report tap meets the offline
        // check; ConnectionDetector sees null info and reports offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.tvSalesReport.performClick();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        // Null means nothing was started after the vendor page that open() already consumed.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Issue 10: the screens' own dialogs open wide enough for their fields to be seen and typed into. */
    @Test
    public void dialogsGiveTheirFieldsRoom() throws Exception {
        PurchasesTest.product(PurchasesTest.supplier("Fresh Farms", "Ravi"), "Rice", "12.5");
        AddPurchaseOrderActivity order = Robolectric.buildActivity(AddPurchaseOrderActivity.class,
                new Intent().putExtra("supplier_id", "null").putExtra("supplier_name", "null")).setup().get();
        StandIn.settle();
        AddPurchaseOrderTest.choose(order.spSuppliers, 1);
        order.tvAdd.performClick();
        StandIn.settle();
        // A positive width shows the quantity field was laid out inside the line dialog.
        assertTrue(order.etProductQty.getWidth() > 0);
        AdminDashboardActivity dashboard = open();
        dashboard.tvExportReports.performClick();
        // Idling lets the just-shown export dialog lay out before widths are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dashboard.tvFromDate.getWidth() > 0 && dashboard.tvToDate.getWidth() > 0);
    }
}
