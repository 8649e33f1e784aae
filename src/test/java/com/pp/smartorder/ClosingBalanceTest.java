/*
 * Seeds a day's records through the same query actions the app sends and checks that
 * ClosingBalanceActivity shows each sum and the balance. The static helpers checkout, expense and
 * payment are shared with DashboardTest, which reuses them for its reports.
 */
package com.pp.smartorder;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Today's summary: sales, expenses, purchase payments and the closing balance. */
@RunWith(RobolectricTestRunner.class)
public class ClosingBalanceTest {

    @Before
    public void setUp() throws Exception {
        StandIn.signIn();
    }

    /** Checks the table's order out, all in cash, for the client Asha. */
    static void checkout(String table, String orderId, String total) throws Exception {
        // The final total equals the order total because the discount is 0.
        StandIn.get("action=checkout&franchise_id=" + StandIn.id + "&order_id=" + orderId + "&table_id=" + table
                + "&order_total=" + total + "&order_discount=0&order_final_total=" + total + "&cash_payment=" + total
                + "&paytm_payment=0&credit_payment=0&coupon_payment=0&card_payment=0&client_name=Asha&client_mobile=");
    }

    static void expense(String title, String amount, String type, String employeeId) throws Exception {
        // Only the title is encoded; type is OTHER for a plain expense, or EMPLOYEE with the
        // employee's id in expense_for, as DashboardTest's salary seeding does.
        StandIn.get("action=add_expense&franchise_id=" + StandIn.id + "&expense_title=" + StandIn.encode(title)
                + "&expense_amount=" + amount + "&expense_type=" + type + "&expense_by=CASH&cheque_no=&cheque_date=&expense_for=" + employeeId);
    }

    /** Adds the supplier and records a cash payment to it. */
    static void payment(String shopName, String amount) throws Exception {
        // Built once so the supplier and its payment share the franchise and shop names.
        String shop = "&franchise_id=" + StandIn.id + "&supplier_shop_name=" + StandIn.encode(shopName) + "&supplier_name=Ramesh";
        String id = StandIn.get("action=add_supplier" + shop + "&supplier_contact=9876543210&supplier_email=&supplier_address=Market"
                + "&supplier_gst_number=").getString("supplier_id");
        StandIn.get("action=add_purchase_payment" + shop + "&supplier_id=" + id + "&order_paid_amount=" + amount
                + "&order_payment_type=CASH&order_cheque_no=&order_cheque_date=");
    }

    String text(ClosingBalanceActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void closingBalanceIsSalesLessExpensesAndPayments() throws Exception {
        // The order is 3 × 50 = 150 and is checked out; the second table's order stays open and
        // adds nothing.
        checkout("1", CounterTest.order("1", "Thali", 3), "150.0");
        CounterTest.order("2", "Tea", 1); // still open: not a sale yet
        expense("Gas bill", "40", "OTHER", "");
        payment("Fresh Farms", "30");
        ClosingBalanceActivity activity = Robolectric.buildActivity(ClosingBalanceActivity.class).setup().get();
        StandIn.settle();
        assertEquals("150.0/-", text(activity, R.id.tvSales));
        assertEquals("40.0/-", text(activity, R.id.tvExpenses));
        assertEquals("30.0/-", text(activity, R.id.tvPayments));
        // Balance: 150 sales - 40 expense - 30 payment = 80.0.
        assertEquals("80.0/-", text(activity, R.id.tvClosingBalance));
    }
}
