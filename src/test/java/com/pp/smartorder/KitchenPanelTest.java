/*
 * Checks the kitchen token list built from the NEW lines of open orders. Orders are seeded through
 * CounterTest.order and StandIn actions before KitchenPanelActivity is built, and StandIn.settle
 * runs before its adapter is read. Each row reads "Table N: item x qty", and an empty result also
 * shows a toast.
 */
package com.pp.smartorder;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Token summary: the NEW lines of the open orders. */
@RunWith(RobolectricTestRunner.class)
public class KitchenPanelTest {

    @Before
    public void setUp() throws Exception {
        StandIn.signIn();
    }

    @Test
    public void noOpenOrderSaysSo() throws Exception {
        KitchenPanelActivity activity = Robolectric.buildActivity(KitchenPanelActivity.class).setup().get();
        StandIn.settle();
        assertEquals(0, activity.lvKitchenOrders.getAdapter().getCount());
        assertEquals("No order to show", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsTheNewLinesOfOpenOrdersOnly() throws Exception {
        // Table 1's Tea stays. Table 2's Coffee is marked delivered, so only its Cake shows. Table
        // 3 is checked out, so its Juice line is left out even though it was never delivered.
        CounterTest.order("1", "Tea", 2);
        String order = CounterTest.order("2", "Coffee", 1);
        CounterTest.order("2", "Cake", 3);
        // The first line of table 2's order is Coffee, because it was added before Cake.
        String coffee = StandIn.get("action=get_table_order&franchise_id=" + StandIn.id + "&order_id=" + order + "&table_id=2")
                .getJSONArray("data").getJSONObject(0).getString("order_details_id");
        StandIn.get("action=delivered&franchise_id=" + StandIn.id + "&order_details_id=" + coffee);
        ClosingBalanceTest.checkout("3", CounterTest.order("3", "Juice", 4), "200.0");

        KitchenPanelActivity activity = Robolectric.buildActivity(KitchenPanelActivity.class).setup().get();
        StandIn.settle();
        ListAdapter rows = activity.lvKitchenOrders.getAdapter();
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) shown.add(rows.getItem(i));
        assertEquals(Arrays.asList("Table 1: Tea x 2", "Table 2: Cake x 3"), shown);
    }
}
