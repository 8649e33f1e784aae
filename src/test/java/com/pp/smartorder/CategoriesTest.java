/*
 * Exercises AdminCategoriesActivity's list, add, rename, delete and open actions, checking both
 * the adapter and the categories read back with get_admin_categories. setUp signs in, adds Snacks
 * then Drinks through add_category and keeps Snacks' id. It builds the screen only after seeding,
 * so the first load lists both.
 */
package com.pp.smartorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The menu admin's categories, as the dashboard's Menu card opens them. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {
    String snacks;
    AdminCategoriesActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.signIn();
        snacks = add("Snacks");
        add("Drinks");
        activity = Robolectric.buildActivity(AdminCategoriesActivity.class).setup().get();
        StandIn.settle();
    }

    /**
     * Answers the category_id carried by the add_category reply.
     */
    static String add(String name) throws Exception {
        return StandIn.get("action=add_category&franchise_id=" + StandIn.id + "&category_name=" + name).getString("category_id");
    }

    static JSONArray stored() throws Exception {
        return StandIn.get("action=get_admin_categories&franchise_id=" + StandIn.id).getJSONArray("data");
    }

    /**
     * Reads the name from the adapter, not from the row views.
     */
    String name(int i) {
        return activity.adapter.getItem(i).getCategory_name();
    }

    /**
     * A Robolectric ListView has no child rows until populateItems lays them out, so this runs
     * before getChildAt; row buttons are found on these views.
     */
    View row(int i) {
        shadowOf(activity.lvCategories).populateItems();
        return activity.lvCategories.getChildAt(i);
    }

    @Test
    public void listsTheCategories() {
        // Order follows insertion: Snacks was added first.
        assertEquals(2, activity.lvCategories.getAdapter().getCount());
        assertEquals("Snacks", name(0));
        assertEquals("Drinks", name(1));
    }

    @Test
    public void addShowsAndStoresANewCategory() throws Exception {
        activity.tvAdd.performClick();
        assertTrue(activity.dialogAddCategory.isShowing());
        activity.etCategoryName.setText("Soft Drinks");
        activity.tvAddCategory.performClick();
        StandIn.settle();
        assertEquals("Category successfully added", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.dialogAddCategory.isShowing());
        // The new category lands at position 2, after the two seeded ones, both on screen and in
        // storage.
        assertEquals("Soft Drinks", name(2));
        assertEquals("Soft Drinks", stored().getJSONObject(2).getString("category_name"));
    }

    @Test
    public void renameChangesTheRowAndTheStoredName() throws Exception {
        row(0).findViewById(R.id.tvUpdate).performClick();
        assertTrue(activity.dialogUpdateCategory.isShowing());
        // The rename dialog opens pre-filled with the row's current name.
        assertEquals("Snacks", activity.etNewCategoryName.getText().toString());
        activity.etNewCategoryName.setText("Starters");
        activity.tvUpdateCategory.performClick();
        StandIn.settle();
        assertEquals("Category successfully updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Starters", name(0));
        assertEquals("Starters", stored().getJSONObject(0).getString("category_name"));
    }

    @Test
    public void deleteRemovesTheCategoryAfterConfirming() throws Exception {
        row(0).findViewById(R.id.tvDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.settle();
        assertEquals("Category successfully deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.adapter.getCount());
        assertEquals("Drinks", name(0));
        assertEquals(1, stored().length());
        assertEquals("Drinks", stored().getJSONObject(0).getString("category_name"));
    }

    @Test
    public void emptyNameIsRefusedBeforeSending() throws Exception {
        activity.tvAdd.performClick();
        // A single space counts as empty: the field error shows, the dialog stays open and the
        // stored count remains 2.
        activity.etCategoryName.setText(" ");
        activity.tvAddCategory.performClick();
        StandIn.settle();
        assertEquals("Enter category name", activity.etCategoryName.getError().toString());
        assertTrue(activity.dialogAddCategory.isShowing());
        assertEquals(2, stored().length());
    }

    @Test
    public void tappingACategoryOpensItsMenus() {
        // Populates the rows first so performItemClick has a view to click.
        row(0);
        shadowOf(activity.lvCategories).performItemClick(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdminMenusActivity.class.getName(), next.getComponent().getClassName());
        // The menus screen receives the id kept from setUp along with the name.
        assertEquals(snacks, next.getStringExtra("category_id"));
        assertEquals("Snacks", next.getStringExtra("category_name"));
    }
}
