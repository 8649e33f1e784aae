package com.pp.smartorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.pp.smartorder.utilities.JSONParser;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The order of an occupied table, as the counter opens it: lines, totals, delivery, deletion, payment and checkout. */
@RunWith(RobolectricTestRunner.class)
public class TableOrderTest {
    String orderId;
    ActivityController<AdminTableOrderActivity> controller;
    AdminTableOrderActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.signIn();
        String f = "&franchise_id=" + StandIn.id, category = CategoriesTest.add("Snacks"), c = f + "&category_id=" + category;
        String tea = StandIn.get("action=add_menu" + c + "&menu_name=Tea&menu_price=20").getString("menu_id");
        String dosa = StandIn.get("action=add_menu" + c + "&menu_name=Dosa&menu_price=60").getString("menu_id");
        String data = "[" + line(tea, category, "20", "2", "40.0") + "," + line(dosa, category, "60", "1", "60.0") + "]";
        StandIn.get("action=save_order" + f + "&table_id=3&data=" + StandIn.encode(data));
        orderId = MenuCardTest.table("3").getString("order_id");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdminTableOrderActivity.class)
                .putExtra("table_id", "3").putExtra("order_id", orderId);
        controller = Robolectric.buildActivity(AdminTableOrderActivity.class, intent).setup();
        activity = controller.get();
        StandIn.settle();
    }

    static String line(String menu, String category, String price, String qty, String total) {
        return "{\"menu_id\":\"" + menu + "\",\"menu_category_id\":\"" + category + "\",\"menu_price\":\"" + price
                + "\",\"menu_qty\":\"" + qty + "\",\"menu_total\":\"" + total + "\"}";
    }

    View row(int i) {
        return activity.llOrderDetails.getChildAt(i);
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    String cell(int i, int id) {
        return text(row(i).findViewById(id));
    }

    void checkout() throws Exception {
        activity.tvCheckout.performClick();
        StandIn.settle();
    }

    /** Today's bills on the stand-in's bill report, as the dashboard's Sales report asks for them. */
    static String billReport() {
        LocalDate d = LocalDate.now();
        String day = d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
        return new JSONParser().doGetRequest(StandIn.root + "/report.php?action=get_date_wise_bill_report&franchise_id="
                + StandIn.id + "&from_date=" + day + "&to_date=" + day);
    }

    @Test
    public void listsTheLinesAndTotals() {
        assertEquals(orderId, text(activity.tvOrderId));
        assertEquals("3", text(activity.tvTableId));
        assertEquals(2, activity.llOrderDetails.getChildCount());
        assertEquals("Tea", cell(0, R.id.tvItemName));
        assertEquals("2", cell(0, R.id.tvItemQty));
        assertEquals("40.0/-", cell(0, R.id.tvItemTotal));
        assertEquals(Color.parseColor("#880000"), ((TextView) row(1).findViewById(R.id.tvItemName)).getCurrentTextColor());
        assertEquals("100.0/-", text(activity.tvTotalPrice));
        assertEquals("100.0/-", text(activity.tvFinalTotal));
        assertEquals("100.0", text(activity.tvCashPayment));
    }

    @Test
    public void addItemsOpensTheMenuCardAndShowsItsLinesOnReturn() throws Exception {
        activity.tvAddOrder.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuCardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("table_id"));
        controller.pause().stop();
        MenuCardActivity card = Robolectric.buildActivity(MenuCardActivity.class, next).setup().get();
        StandIn.settle();
        MenuCardTest.menu(card, 1).findViewById(R.id.tvPlus).performClick();
        card.tvSave.performClick();
        StandIn.settle();
        controller.restart().resume();
        StandIn.settle();
        assertEquals(3, activity.llOrderDetails.getChildCount());
        assertEquals("Dosa", cell(2, R.id.tvItemName));
        assertEquals("160.0/-", text(activity.tvTotalPrice));
    }

    @Test
    public void tappingANewLineMarksItDelivered() throws Exception {
        row(0).performClick();
        StandIn.settle();
        assertEquals("Order delivered", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.parseColor("#008800"), ((TextView) row(0).findViewById(R.id.tvItemName)).getCurrentTextColor());
        JSONArray lines = MenuCardTest.lines("3");
        assertEquals("DELIVERED", lines.getJSONObject(0).getString("order_detail_status"));
        assertEquals("NEW", lines.getJSONObject(1).getString("order_detail_status"));
    }

    @Test
    public void deleteRemovesALineAfterConfirming() throws Exception {
        row(1).findViewById(R.id.ivDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.settle();
        assertEquals("Order deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.llOrderDetails.getChildCount());
        assertEquals("40.0/-", text(activity.tvTotalPrice));
        JSONArray lines = MenuCardTest.lines("3");
        assertEquals(1, lines.length());
        assertEquals("Tea", lines.getJSONObject(0).getString("menu_name"));
    }

    /** final = total - discount; cash = final - paytm - card - coupon - credit (no lower bound). */
    @Test
    public void discountAndPaymentsSplitTheFinalTotal() {
        activity.etDiscount.setText("10");
        assertEquals("90.0/-", text(activity.tvFinalTotal));
        assertEquals("90.0", text(activity.tvCashPayment));
        activity.etPaytmPayment.setText("20");
        activity.etCardPayment.setText("30");
        activity.etCouponPayment.setText("5");
        activity.etCreditPayment.setText("15");
        assertEquals("20.0", text(activity.tvCashPayment));
        activity.etDiscount.setText("");
        assertEquals("100.0/-", text(activity.tvFinalTotal));
        assertEquals("30.0", text(activity.tvCashPayment));
        activity.etCardPayment.setText("90");
        assertEquals("-30.0", text(activity.tvCashPayment));
        activity.etDiscount.setText(".");
        activity.etCardPayment.setText(".");
        assertEquals("100.0/-", text(activity.tvFinalTotal));
        assertEquals("60.0", text(activity.tvCashPayment));
    }

    @Test
    public void checkoutStoresTheBillAndFreesTheTable() throws Exception {
        activity.etDiscount.setText("10");
        activity.etClientName.setText("Ravi");
        checkout();
        assertEquals("Order Successfully checked out", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("false", MenuCardTest.table("3").getString("table_status"));
        assertTrue(billReport(), billReport().contains("<td>" + orderId + "</td><td>3</td><td>Ravi</td><td>100.0</td><td>10</td>"
                + "<td>90.0</td><td>90.0</td><td>0</td><td>0</td><td>0</td><td>0</td></tr>"));
    }

    @Test
    public void emptyDiscountIsRefusedBeforeSending() throws Exception {
        activity.etDiscount.setText("");
        checkout();
        assertEquals("Enter discount", activity.etDiscount.getError().toString());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("true", MenuCardTest.table("3").getString("table_status"));
    }

    /** Issue 5.5: a discount typed after the other payments keeps them out of the cash amount. */
    @Test
    public void discountTypedLastKeepsThePaymentsOutOfCash() throws Exception {
        activity.etPaytmPayment.setText("20");
        activity.etCardPayment.setText("30");
        activity.etCreditPayment.setText("5");
        activity.etDiscount.setText("10");
        assertEquals("35.0", text(activity.tvCashPayment));
        checkout();
        assertTrue(billReport(), billReport().contains("<td>90.0</td><td>35.0</td><td>20</td><td>30</td><td>0</td><td>5</td></tr>"));
    }

    /** Issue 9: a reload keeps the typed discount and payments in the final total and cash. */
    @Test
    public void reloadKeepsTheDiscountAndPaymentsInTheBill() throws Exception {
        activity.etDiscount.setText("10");
        activity.etPaytmPayment.setText("20");
        row(0).performClick();
        StandIn.settle();
        assertEquals("90.0/-", text(activity.tvFinalTotal));
        checkout();
        assertTrue(billReport(), billReport().contains("<td>100.0</td><td>10</td><td>90.0</td><td>70.0</td><td>20</td>"));
    }
}
