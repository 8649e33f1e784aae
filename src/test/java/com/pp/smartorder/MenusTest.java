/*
 * Tests AdminMenusActivity for one Snacks category. setUp adds Tea at 20 and Dosa at 60 via
 * add_menu, starts the activity with category_id and category_name extras, and settles, so each
 * test begins with those two rows. The tests drive the add, update and delete dialogs. They then
 * compare the ListView rows with the get_admin_menus reply, whose order matches the list's.
 */
package com.pp.smartorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The menus of one category, as a tap on the category opens them. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    String category;
    AdminMenusActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.signIn();
        category = CategoriesTest.add("Snacks");
        // Both menus share the same query prefix and differ only in name and price.
        for (String menu : new String[]{"menu_name=Tea&menu_price=20", "menu_name=Dosa&menu_price=60"})
            StandIn.get("action=add_menu&franchise_id=" + StandIn.id + "&category_id=" + category + "&" + menu);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdminMenusActivity.class)
                .putExtra("category_id", category).putExtra("category_name", "Snacks");
        activity = Robolectric.buildActivity(AdminMenusActivity.class, intent).setup().get();
        StandIn.settle();
    }

    JSONArray stored() throws Exception {
        return StandIn.get("action=get_admin_menus&franchise_id=" + StandIn.id + "&category_id=" + category).getJSONArray("data");
    }

    View row(int i) {
        // A Robolectric ListView has no child views until populateItems lays them out. It is
        // called before every lookup so that rows changed by an update are laid out again.
        shadowOf(activity.lvMenus).populateItems();
        return activity.lvMenus.getChildAt(i);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheCategorysMenus() {
        assertEquals(2, activity.lvMenus.getAdapter().getCount());
        assertEquals("Tea", text(row(0), R.id.tvMenuName));
        assertEquals("20/-", text(row(0), R.id.tvMenuPrice));
        assertEquals("Dosa", text(row(1), R.id.tvMenuName));
    }

    @Test
    public void addShowsAndStoresANewMenu() throws Exception {
        activity.tvAdd.performClick();
        assertTrue(activity.dialogAddMenu.isShowing());
        activity.etMenuName.setText("Masala Dosa");
        activity.etMenuPrice.setText("75");
        activity.tvAddMenu.performClick();
        StandIn.settle();
        assertEquals("Menu successfully added", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.dialogAddMenu.isShowing());
        assertEquals("Masala Dosa", text(row(2), R.id.tvMenuName));
        // The new menu is third both on screen and in the stored data.
        JSONObject menu = stored().getJSONObject(2);
        assertEquals("Masala Dosa", menu.getString("menu_name"));
        assertEquals("75", menu.getString("menu_price"));
    }

    @Test
    public void updateChangesTheRowAndTheStoredMenu() throws Exception {
        // The update dialog is prefilled with the tapped row's name and price.
        row(1).findViewById(R.id.tvUpdate).performClick();
        assertTrue(activity.dialogUpdateMenu.isShowing());
        assertEquals("Dosa", activity.etNewMenuName.getText().toString());
        assertEquals("60", activity.etNewMenuPrice.getText().toString());
        activity.etNewMenuName.setText("Plain Dosa");
        activity.etNewMenuPrice.setText("55");
        activity.tvUpdateMenu.performClick();
        StandIn.settle();
        assertEquals("Menu successfully updated", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.dialogUpdateMenu.isShowing());
        assertEquals("Plain Dosa", text(row(1), R.id.tvMenuName));
        assertEquals("55/-", text(row(1), R.id.tvMenuPrice));
        assertEquals("Plain Dosa", stored().getJSONObject(1).getString("menu_name"));
        assertEquals("55", stored().getJSONObject(1).getString("menu_price"));
    }

    @Test
    public void deleteRemovesTheMenuAfterConfirming() throws Exception {
        // Delete asks first; the positive button confirms it, leaving Dosa alone at position 0.
        row(0).findViewById(R.id.tvDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.settle();
        assertEquals("Menu successfully deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.lvMenus.getAdapter().getCount());
        assertEquals("Dosa", text(row(0), R.id.tvMenuName));
        assertEquals(1, stored().length());
        assertEquals("Dosa", stored().getJSONObject(0).getString("menu_name"));
    }
}
