/*
 * Drives AddPurchaseOrderActivity through its own widgets and checks the screen, the toast, the
 * result intent and the records read back with PurchasesTest.stored. setUp signs in and seeds
 * Fresh Farms with Rice at 12.5 and Dal at 30. open() starts the screen and settles its loading
 * requests. choose, addLine and save then act as a user would, each waiting for the work its tap
 * starts.
 */
package com.pp.smartorder;

import static com.pp.smartorder.PurchasesTest.product;
import static com.pp.smartorder.PurchasesTest.stored;
import static com.pp.smartorder.PurchasesTest.supplier;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** New purchase order (AddPurchaseOrderActivity), started as AdminPurchasesActivity's tvAddPurchaseOrder does. */
@RunWith(RobolectricTestRunner.class)
public class AddPurchaseOrderTest {

    /**
     * Supplier record returned by PurchasesTest.supplier, also the key for reading its stored
     * orders.
     */
    JSONObject farms;
    AddPurchaseOrderActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.signIn();
        farms = supplier("Fresh Farms", "Ravi");
        product(farms, "Rice", "12.5");
        product(farms, "Dal", "30");
    }

    void open() throws Exception {
        // Both extras carry the text "null" rather than a missing value, so tests pick the
        // supplier themselves from spSuppliers.
        Intent intent = new Intent().putExtra("supplier_id", "null").putExtra("supplier_name", "null");
        // setup() runs the create-start-resume sequence; settle then lets the screen's startup
        // requests answer before any spinner is read.
        activity = Robolectric.buildActivity(AddPurchaseOrderActivity.class, intent).setup().get();
        StandIn.settle();
    }

    /**
     * Static because AddPurchasePaymentTest and DashboardTest reuse it; idling the main looper
     * runs what the selection posted, so its listeners have fired before the next step.
     */
    static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void addLine(int product, String qty) throws Exception {
        activity.tvAdd.performClick();
        StandIn.settle();
        choose(activity.spProducts, product);
        activity.etProductQty.setText(qty);
        activity.tvAddProduct.performClick();
    }

    void save() throws Exception {
        activity.tvSaveOrder.performClick();
        StandIn.settle();
    }

    @Test
    public void savesTheOrderWithTheSuppliersNames() throws Exception {
        open();
        choose(activity.spSuppliers, 1);
        // Product position 1 is Rice: 4 × 12.5 = 50.0, shown with the "/-" suffix.
        addLine(1, "4");
        assertEquals(1, activity.llOrderDetails.getChildCount());
        assertEquals("50.0/-", activity.tvOrderTotal.getText().toString());
        activity.etInvoiceNo.setText("INV-7");
        save();
        assertEquals("Order successfully saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        JSONObject record = stored(farms).getJSONObject(0);
        // The result intent must name the same order_id the saved record got.
        assertEquals(record.getString("order_id"), shadowOf(activity).getResultIntent().getStringExtra("order_id"));
        assertEquals("Fresh Farms", record.getString("supplier_shop_name"));
        assertEquals("Ravi", record.getString("supplier_name"));
        assertEquals("INV-7", record.getString("invoice_no"));
        assertEquals("50.0", record.getString("order_final_total"));
    }

    @Test
    public void adjustmentTypedAfterTheLastLineIsSaved() throws Exception {
        open();
        choose(activity.spSuppliers, 1);
        // Rice 4 × 12.5 = 50 plus Dal 1 × 30 = 30 gives 80; the -5 adjustment typed afterwards
        // makes 75, and the saved record keeps all three as formatted doubles.
        addLine(1, "4");
        addLine(2, "1");
        activity.etOrderAdjustment.setText("-5");
        assertEquals("80.0/-", activity.tvOrderTotal.getText().toString());
        assertEquals("75.0/-", activity.tvOrderFinalTotal.getText().toString());
        save();
        JSONObject record = stored(farms).getJSONObject(0);
        assertEquals("80.0", record.getString("order_total"));
        assertEquals("-5.0", record.getString("order_adjustment"));
        assertEquals("75.0", record.getString("order_final_total"));
        assertEquals("75.0", shadowOf(activity).getResultIntent().getStringExtra("order_final_total"));
    }

    @Test
    public void halfTypedNumbersCountAsNothing() throws Exception {
        open();
        choose(activity.spSuppliers, 1);
        // Both half-typed inputs must read as zero: the line price shows "0" and the saved
        // adjustment "0.0", so the final total is just the 4 × 12.5 = 50 line.
        activity.etOrderAdjustment.setText("-.");
        activity.tvAdd.performClick();
        StandIn.settle();
        choose(activity.spProducts, 1);
        activity.etProductQty.setText(".");
        assertEquals("0", activity.tvTotalPrice.getText().toString());
        activity.etProductQty.setText("4");
        activity.tvAddProduct.performClick();
        save();
        JSONObject record = stored(farms).getJSONObject(0);
        assertEquals("0.0", record.getString("order_adjustment"));
        assertEquals("50.0", record.getString("order_final_total"));
    }

    @Test
    public void anotherSupplierDropsTheEarlierLines() throws Exception {
        // A second supplier, Dairy Den with Milk at 25, is seeded before opening so it becomes
        // spinner position 2.
        JSONObject dairy = supplier("Dairy Den", "Meena");
        product(dairy, "Milk", "25");
        open();
        choose(activity.spSuppliers, 1);
        addLine(1, "2");
        choose(activity.spSuppliers, 2);
        // Changing supplier empties the lines and resets the total to "0/-".
        assertEquals(0, activity.llOrderDetails.getChildCount());
        assertEquals("0/-", activity.tvOrderTotal.getText().toString());
        // Product position 1 is now Milk: 2 × 25 = 50.0, and only the Dairy Den order is saved.
        addLine(1, "2");
        save();
        assertEquals("Order successfully saved", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored(farms).length());
        JSONObject record = stored(dairy).getJSONObject(0);
        assertEquals("Dairy Den", record.getString("supplier_shop_name"));
        assertEquals("50.0", record.getString("order_total"));
        // Reads the saved lines back by order and franchise id: just the Milk line, so the dropped
        // Rice line was never sent.
        JSONArray lines = StandIn.get("action=get_purchase_details&order_id=" + record.getString("order_id")
                + "&franchise_id=" + StandIn.id).getJSONArray("data");
        assertEquals(1, lines.length());
        assertEquals("Milk", lines.getJSONObject(0).getString("product_name"));
        assertEquals("2", lines.getJSONObject(0).getString("product_qty"));
    }

    @Test
    public void orderWithoutLinesIsRefused() throws Exception {
        open();
        choose(activity.spSuppliers, 1);
        save();
        assertEquals("Please add at least one product to create order", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, stored(farms).length());
    }
}
