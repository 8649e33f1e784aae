/*
 * Tests for the purchases list screen, run against the server process that StandIn starts and
 * queries directly. The static helpers send actions straight to that server to create a supplier,
 * its products, purchase orders and payments, and to read back what it stored. Each test builds
 * its records first, then opens AdminPurchasesActivity and drives it with clicks. After each
 * click, StandIn.settle waits for the screen's background requests and idles the main looper
 * before the test reads rows or the server's data.
 */
package com.pp.smartorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Iterator;
import java.util.concurrent.Callable;

/** Purchases list (AdminPurchasesActivity, PurchaseAdapter); its static helpers seed the purchases family's tests. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    /**
     * Needs StandIn.id from a prior signIn. Returns the server's JSON reply, whose supplier_id and
     * name fields feed product, of and stored. Both names are URL-encoded because they may hold
     * spaces.
     */
    static JSONObject supplier(String shopName, String name) throws Exception {
        return StandIn.get("action=add_supplier&franchise_id=" + StandIn.id + "&supplier_shop_name=" + StandIn.encode(shopName)
                + "&supplier_name=" + StandIn.encode(name) + "&supplier_contact=9876500001&supplier_email=s%40x.in"
                + "&supplier_address=Road&supplier_gst_number=G1");
    }

    /**
     * Name and price are appended without encoding, so callers pass plain words and numbers. The
     * reply's product_id, product_name and product_price are what line reads.
     */
    static JSONObject product(JSONObject supplier, String name, String price) throws Exception {
        return StandIn.get("action=add_product&franchise_id=" + StandIn.id + "&supplier_id=" + supplier.getString("supplier_id")
                + "&product_name=" + name + "&product_price=" + price + "&product_unit=kg");
    }

    /** An order line as AddPurchaseOrderActivity sends it. */
    static JSONObject line(JSONObject product, String qty) throws Exception {
        // Price and quantity stay strings in the JSON, and the total is their parsed product. For
        // example, price "30" and qty "2" give "60.0", because a double concatenated to "" always
        // keeps a decimal part.
        String price = product.getString("product_price");
        return new JSONObject().put("product_id", product.getString("product_id")).put("product_name", product.getString("product_name"))
                .put("product_price", price).put("product_qty", qty).put("product_total", "" + Double.parseDouble(price) * Double.parseDouble(qty));
    }

    /**
     * Starts with "&" so it can follow an action name directly. order and payment share it, so
     * both kinds of record carry the same supplier fields.
     */
    static String of(JSONObject supplier) throws Exception {
        return "&franchise_id=" + StandIn.id + "&supplier_id=" + supplier.getString("supplier_id") + "&supplier_name="
                + StandIn.encode(supplier.getString("supplier_name")) + "&supplier_shop_name=" + StandIn.encode(supplier.getString("supplier_shop_name"));
    }

    /** A purchase order (invoice INV-1) of the given lines and adjustment, as the stand-in stored it. */
    static JSONObject order(JSONObject supplier, String adjustment, JSONObject... lines) throws Exception {
        // The lines become one JSON array, URL-encoded into the data parameter. The paid amount is
        // 0 and the cheque fields are empty, so the order is saved unpaid under invoice INV-1.
        return StandIn.get("action=save_purchase_order" + of(supplier) + "&invoice_no=INV-1&order_adjustment=" + adjustment
                + "&order_paid_amount=0&order_cheque_no=&order_cheque_date=&data=" + StandIn.encode(new JSONArray(lines).toString()));
    }

    /**
     * The payment type is fixed to CASH, which is the text the payment row later shows in
     * tvPurchaseBy.
     */
    static JSONObject payment(JSONObject supplier, String amount) throws Exception {
        return StandIn.get("action=add_purchase_payment" + of(supplier) + "&order_paid_amount=" + amount
                + "&order_payment_type=CASH&order_cheque_no=&order_cheque_date=");
    }

    /** The supplier's purchase records the stand-in holds. */
    static JSONArray stored(JSONObject supplier) throws Exception {
        // Only the reply's data array is returned, so tests can count records the server still
        // holds after a screen acts.
        return StandIn.get("action=get_admin_purchases&franchise_id=" + StandIn.id + "&supplier_id=" + supplier.getString("supplier_id"))
                .getJSONArray("data");
    }

    /**
     * Reassigned by setUp before every test, so no test sees another test's supplier or product.
     */
    JSONObject sup, rice;

    @Before
    public void setUp() throws Exception {
        // Registers and signs in a new shop each time, so the counts asserted below cover only
        // this test's records.
        StandIn.signIn();
        // Every test then has one supplier with one product, priced 30 per kg.
        sup = supplier("Fresh Farms", "Ravi");
        rice = product(sup, "Rice", "30");
    }

    static AdminPurchasesActivity open(Intent intent) throws Exception {
        // setup() runs the activity through create, start and resume. The list request it triggers
        // runs in the background, so settle must finish before callers read the adapter.
        AdminPurchasesActivity activity = Robolectric.buildActivity(AdminPurchasesActivity.class, intent).setup().get();
        StandIn.settle();
        return activity;
    }

    static View row(AdminPurchasesActivity activity, int i) {
        // populateItems lays out the adapter's rows into the ListView; without it, getChildAt has
        // no child to return.
        shadowOf(activity.lvPurchases).populateItems();
        return activity.lvPurchases.getChildAt(i);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Picks from and to (days from today) with the two date pickers, then taps tvSearch; answers the rows listed. */
    int search(AdminPurchasesActivity activity, int from, int to) throws Exception {
        // Runs twice: pass 0 sets the from date through llFromDate, and pass 1 sets the to date
        // through llToDate.
        for (int i = 0; i < 2; i++) {
            Calendar day = Calendar.getInstance();
            // Offsets are in days from today; for example, from = -1 means yesterday.
            day.add(Calendar.DAY_OF_MONTH, i == 0 ? from : to);
            activity.findViewById(i == 0 ? R.id.llFromDate : R.id.llToDate).performClick();
            // The latest dialog is the picker opened by the click just before it.
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the positive button's listener finish before the next picker opens or
            // the search is sent.
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.tvSearch.performClick();
        StandIn.settle();
        // Counts the rows after the search reply has been applied, because settle ran first.
        return activity.adapter.getCount();
    }

    @Test
    public void listsByDateRangeWithBothEndsIncluded() throws Exception {
        // Both records are created today, so only ranges that include today can list them.
        order(sup, "0", line(rice, "2"));
        payment(sup, "20");
        AdminPurchasesActivity activity = open(new Intent());
        // A bare Intent carries no supplier extras, and this screen lists both records: one order
        // and one payment.
        assertEquals(2, activity.adapter.getCount());
        // A range of yesterday to yesterday returns none, while yesterday to today and today to
        // tomorrow both return two. Today counts at either end of the range, and tomorrow to
        // tomorrow again returns none.
        assertEquals(0, search(activity, -1, -1));
        assertEquals(2, search(activity, -1, 0));
        assertEquals(2, search(activity, 0, 1));
        assertEquals(0, search(activity, 1, 1));
    }

    @Test
    public void listsOneSuppliersPurchasesFromItsRow() throws Exception {
        JSONObject other = supplier("Dairy Den", "Meena");
        // The payment for the other supplier is the record that must be filtered out.
        payment(other, "15");
        payment(sup, "20");
        AdminSuppliersActivity suppliers = Robolectric.buildActivity(AdminSuppliersActivity.class).setup().get();
        StandIn.settle();
        shadowOf(suppliers.lvSuppliers).populateItems();
        // The first supplier row here is sup, as the id assertion below confirms; its tvInfo
        // starts the purchases screen.
        suppliers.lvSuppliers.getChildAt(0).findViewById(R.id.tvInfo).performClick();
        // The captured intent is reused as-is, so the extras set by the suppliers screen are what
        // filter the list to one row.
        AdminPurchasesActivity activity = open(shadowOf(suppliers).getNextStartedActivity());
        assertEquals(1, activity.adapter.getCount());
        assertEquals(sup.getString("supplier_id"), activity.adapter.getItem(0).getSupplier_id());
        assertEquals("Fresh Farms", text(row(activity, 0), R.id.tvSupplierShopName));
    }

    @Test
    public void orderRowsAndPaymentRowsDiffer() throws Exception {
        // Two units at 30 give a total of 60.0, and the -5 adjustment gives an amount of 55.0.
        order(sup, "-5", line(rice, "2"));
        payment(sup, "20");
        AdminPurchasesActivity activity = open(new Intent());
        // Index 0 is the order and index 1 the payment, following the order of the list the server
        // returned.
        View order = row(activity, 0), payment = row(activity, 1);
        // The row background is what tells the two kinds apart: plain for orders and light gray
        // for payments.
        assertEquals(R.drawable.rounded_corner_background,
                shadowOf(order.findViewById(R.id.llContainer).getBackground()).getCreatedFromResId());
        assertEquals("60.0/-", text(order, R.id.tvPurchaseTotal));
        assertEquals("55.0/-", text(order, R.id.tvPurchaseAmount));
        // Only order rows show tvInfo, which opens details, and only payment rows show the paid-by
        // block.
        assertEquals(View.VISIBLE, order.findViewById(R.id.tvInfo).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.llPaidBy).getVisibility());
        assertEquals(R.drawable.rounded_corner_lightgray_background,
                shadowOf(payment.findViewById(R.id.llContainer).getBackground()).getCreatedFromResId());
        assertEquals("20.0/-", text(payment, R.id.tvPurchaseAmount));
        assertEquals("CASH", text(payment, R.id.tvPurchaseBy));
        assertEquals(View.VISIBLE, payment.findViewById(R.id.llPaidBy).getVisibility());
        assertEquals(View.GONE, payment.findViewById(R.id.tvInfo).getVisibility());
    }

    /** tvAdd, then the dialog's choice starts the add screen for result 101; the RESULT_OK record it saves becomes a new row. */
    void addsThrough(int choice, Class<?> screen, Callable<JSONObject> save, String amount) throws Exception {
        // The list must start empty, so the added record becomes row 0.
        AdminPurchasesActivity activity = open(new Intent());
        assertEquals(0, activity.adapter.getCount());
        activity.tvAdd.performClick();
        assertTrue(activity.dialogPurchaseLayout.isShowing());
        activity.dialogPurchaseLayout.findViewById(choice).performClick();
        // The dialog choice launches the add screen for a result; the captured intent is the one
        // the reply must answer.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(101, started.requestCode);
        // The record is saved on the server directly, in place of what the add screen would save.
        JSONObject record = save.call();
        Intent result = new Intent();
        // Each reply field is copied as a string extra under the same key, such as order_id and
        // the amount fields.
        for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
            String key = keys.next();
            result.putExtra(key, record.getString(key));
        }
        // No settle follows this result, so the row asserted next is built from these extras.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(record.getString("order_id"), text(row(activity, 0), R.id.tvPurchaseId));
        assertEquals(amount, text(row(activity, 0), R.id.tvPurchaseAmount));
    }

    @Test
    public void newPurchaseOrderAddsItsRow() throws Exception {
        // Three units at 30 with no adjustment give "90.0/-".
        addsThrough(R.id.tvAddPurchaseOrder, AddPurchaseOrderActivity.class, () -> order(sup, "0", line(rice, "3")), "90.0/-");
    }

    @Test
    public void newPaymentAddsItsRow() throws Exception {
        // A 35 cash payment is shown as "35.0/-".
        addsThrough(R.id.tvAddPurchasePayment, AddPurchasePaymentActivity.class, () -> payment(sup, "35"), "35.0/-");
    }

    @Test
    public void deleteRemovesTheRowAndTheRecord() throws Exception {
        order(sup, "0", line(rice, "2"));
        JSONObject kept = payment(sup, "20");
        AdminPurchasesActivity activity = open(new Intent());
        // Row 0 is the order; its delete button asks for confirmation first.
        row(activity, 0).findViewById(R.id.tvDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling waits for the delete request, its toast and the list update.
        StandIn.settle();
        assertEquals("Purchase order successfully deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.adapter.getCount());
        // The server now holds only the payment, so the deletion reached it, not just the list.
        assertEquals(1, stored(sup).length());
        assertEquals(kept.getString("order_id"), stored(sup).getJSONObject(0).getString("order_id"));
    }

    @Test
    public void infoOpensOrderDetailsAndItsResultUpdatesTheRow() throws Exception {
        // The saved reply supplies the values that the details intent is expected to carry.
        JSONObject saved = order(sup, "0", line(rice, "2"));
        AdminPurchasesActivity activity = open(new Intent());
        row(activity, 0).findViewById(R.id.tvInfo).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PurchaseOrderDetailsActivity.class.getName(), started.intent.getComponent().getClassName());
        // Code 100 keeps this result apart from the add screens' 101.
        assertEquals(100, started.requestCode);
        // Each order field must pass as a string extra of the same name; the key doubles as the
        // failure message.
        for (String key : new String[]{"order_id", "supplier_id", "supplier_shop_name", "supplier_name", "invoice_no",
                "order_date", "order_total", "order_adjustment", "order_final_total"})
            assertEquals(key, saved.getString(key), started.intent.getStringExtra(key));
        // The details screen is built from the very intent the list sent, so it starts with those
        // extras.
        PurchaseOrderDetailsActivity details = Robolectric.buildActivity(PurchaseOrderDetailsActivity.class, started.intent).setup().get();
        StandIn.settle();
        // llInvoiceNo is clicked before the new adjustment is typed and the update is sent.
        details.llInvoiceNo.performClick();
        details.etNewPurchaseAdjustment.setText("-10");
        details.tvUpdatePurchaseDetails.performClick();
        StandIn.settle();
        // The result code and intent that the details screen set are handed back to the list, as
        // Android would.
        shadowOf(activity).receiveResult(started.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        // 2 × 30 = 60, and the -10 adjustment leaves 50.0.
        assertEquals("50.0/-", text(row(activity, 0), R.id.tvPurchaseAmount));
    }
}
