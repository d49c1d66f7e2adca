package com.dalviren.you.ui.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.server.StandInServer;
import com.dalviren.you.ui.main.HomeActivity;
import com.dalviren.you.widget.AddNumberView;

import org.robolectric.Robolectric;

/** Helpers shared by the product, cart and order tests. */
public final class Shop {

    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    private Shop() {
    }

    /** Empties the seeded salesman's cart of the store in the channel, so a test starts from nothing. */
    public static void emptyCart(StandInServer server, String storeId, String source) {
        // Salesman "1" is the one the test accounts log in as; lines of other salesmen, stores or
        // channels stay.
        server.data.cartLines.removeIf(line -> line.salesmanId.equals("1") && line.storeId.equals(storeId)
                && line.source.equals(source));
    }

    /** The salesman's cart line of the product in the store and channel, or null. */
    public static Data.CartLine cartLine(StandInServer server, String storeId, String source, String skuId) {
        // A line matches only when salesman, store, channel and sku all match; the first such line
        // is returned.
        for (Data.CartLine line : server.data.cartLines) {
            if (line.salesmanId.equals("1") && line.storeId.equals(storeId) && line.source.equals(source)
                    && line.skuId.equals(skuId)) {
                return line;
            }
        }
        return null;
    }

    /** The list of the pager's tab, once it shows rows. */
    public static ListView tab(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                ListView list = fragment.getView().findViewById(R.id.listView);
                // Waits for at least one row, so a tab expected to stay empty cannot be reached
                // through this helper.
                AppTestCase.idleUntil(() -> rows(list) > 0);
                return list;
            }
        }
        // Only fragments attached to the activity are searched; a tab not yet created counts as
        // missing.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Types the keyword into the search screen and presses the keyboard's search; returns its list. */
    public static ListView search(Activity screen, String keyword) {
        EditText edit = screen.findViewById(R.id.et_search);
        edit.setText(keyword);
        // Fires the editor action listener as the keyboard's search key would; setting the text
        // alone starts no search.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return screen.findViewById(R.id.listView);
    }

    /** Logs in, opens the workbench and taps the module of that name; returns what it starts. */
    public static Intent startModule(String name) {
        HomeActivity home = open(AppTestCase.logIn(PHONE, PASSWORD), HomeActivity.class);
        RecyclerView modules = home.findViewById(R.id.recyclerview);
        AppTestCase.idleUntil(() -> modules.getAdapter() != null && modules.getAdapter().getItemCount() > 0);
        // A RecyclerView creates no child views until it is measured and laid out. The 4000-pixel
        // height is enough to create every module row, and a module laid out below it would not be
        // found.
        modules.measure(0, 0);
        modules.layout(0, 0, 1080, 4000);
        for (int i = 0; i < modules.getChildCount(); i++) {
            if (name.equals(text(modules.getChildAt(i), R.id.tv_user_model_name))) {
                modules.getChildAt(i).performClick();
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError("no module " + name);
    }

    /** Adds the product to the store's cart through the add dialog, as a user does. */
    public static void addToCart(String storeId, String dealerId, String skuId, int num, String source) {
        Intent intent = new Intent().putExtra("store_id", storeId).putExtra("dealer_id", dealerId)
                .putExtra("sku_id", skuId).putExtra("source", source);
        AddProductToCartDialogActivity dialog = Robolectric.buildActivity(AddProductToCartDialogActivity.class, intent)
                .setup().get();
        ((AddNumberView) dialog.findViewById(R.id.add_reduce_view)).setNum(num);
        AppTestCase.toastAfter(() -> dialog.findViewById(R.id.confirm_tv).performClick());
    }

    /** The rows a list shows (its headers and footers left out). */
    public static int rows(ListView list) {
        // A list with no adapter counts as 0 rows. For example, an adapter count of 5 with one
        // header and one footer gives 3.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row at position, as the list's adapter builds it (listeners included). */
    public static View row(ListView list, int position) {
        // Offsets by the headers, so position 0 is the first data row. Each call builds a new
        // view, not the one on screen.
        return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The next screen the activity started, which must be of the type. */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be read
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the next screen the activity started, which must be of the type. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }
}
