package com.dalviren.you.ui.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.login.LoginActivity;
import com.dalviren.you.ui.main.HomeActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the client tests share: reaching a screen from the workbench, reading and tapping list
 * rows, picking in a list dialog, and stores and salesmen a test makes for itself.
 */
public abstract class ClientTesting extends AppTestCase {

    /** Logs in as the seeded salesman "1", with the phone and password he has now (other tests may change them). */
    public static LoginActivity logInAsSeededSalesman() {
        Data.Salesman salesman = server.data.salesman("1");
        return logIn(salesman.phoneNumber, salesman.password);
    }

    /** Logs in as the seeded salesman, taps the workbench module of that name; the intent it starts. */
    static Intent fromWorkbench(String moduleName) {
        LoginActivity login = logInAsSeededSalesman();
        HomeActivity home = open(HomeActivity.class, shadowOf(login).getNextStartedActivity());
        RecyclerView modules = home.findViewById(R.id.recyclerview);
        // The modules come from the server; no cell exists before the adapter has some.
        idleUntil(() -> modules.getAdapter() != null && modules.getAdapter().getItemCount() > 0);
        // Child views exist only once laid out, and only as many as fit; 4000 pixels of height
        // lets every module be a child.
        modules.measure(0, 0);
        modules.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < modules.getChildCount(); i++) {
            View cell = modules.getChildAt(i);
            names.add(((TextView) cell.findViewById(R.id.tv_user_model_name)).getText().toString());
            if (moduleName.equals(names.get(i))) {
                cell.performClick();
                return shadowOf(home).getNextStartedActivity();
            }
        }
        // Lists the names laid out and the adapter's count, to tell a missing module from one that
        // did not fit.
        throw new AssertionError("no module " + moduleName + " in " + names + " of " + modules.getAdapter().getItemCount());
    }

    /** The screens a test opened, closed after it so none hears the next test's events and broadcasts. */
    private static final List<ActivityController<?>> sOpened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : sOpened) {
            // Pause and stop come first, as an activity is destroyed only after them.
            screen.pause().stop().destroy();
        }
        // Emptied so the next test does not close these screens again.
        sOpened.clear();
    }

    /** The screen the activity started next, opened; it must be of that class. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        return open(screen, started(from, screen));
    }

    /** The intent the activity started next; it must open that class. */
    static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Only explicit intents pass, since the class compared is the one of the intent's
        // component.
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup brings the activity to resumed and visible; every opened screen is kept for
        // closing after the test.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        sOpened.add(controller);
        return controller.get();
    }

    private static Adapter rowsOf(ListView list) {
        Adapter adapter = list.getAdapter();
        // Header and footer rows are left out, so positions count data rows only.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The texts of that view in every row of the list (none before the list has an adapter). */
    public static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        Adapter adapter = rowsOf(list);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The row whose view of that id shows the text, as the adapter builds it (listeners set). */
    public static View row(ListView list, int id, String text) {
        Adapter adapter = rowsOf(list);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Built anew by the adapter, so the row carries its listeners but is not the one on
            // screen.
            View row = adapter.getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(id)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list, id));
    }

    /** Waits for the condition (the server answers on other threads); fails if it never holds. */
    public static void eventually(BooleanSupplier condition) {
        idleUntil(condition);
        // Checked once more, so a condition that never holds fails here with this message.
        assertTrue("never came to hold", condition.getAsBoolean());
    }

    /** Waits for the list to show a row with that text in the view of that id. */
    public static void waitForRow(ListView list, int id, String text) {
        idleUntil(() -> texts(list, id).contains(text));
        assertTrue("no row " + text + " in " + texts(list, id), texts(list, id).contains(text));
    }

    /** Picks the entry with that text in the list dialog last shown. */
    static void choose(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            // The entries must be the strings themselves, compared with equals.
            if (text.equals(list.getItemAtPosition(i))) {
                // No row view is passed; the position also serves as the id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no choice " + text);
    }

    /** Waits for the list dialog with that entry (its list comes from the server). */
    static void chooseWhenShown(String text) {
        // The latest dialog may be an older one, or still empty while its list loads, so it must
        // be showing and have entries.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).getCount() > 0);
        choose(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the filter tab once it shows; the drop-down it opens. */
    static PopupWindow openFilter(Activity screen, int tab) {
        View tabView = screen.findViewById(tab);
        eventually(tabView::isShown);
        tabView.performClick();
        // The last popup of the whole application, taken as the one this tap opened, and it must
        // still be showing.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("the tab opens nothing", pop != null && pop.isShowing());
        return pop;
    }

    /** The options of a filter drop-down. */
    static List<String> offered(PopupWindow pop) {
        ListView options = pop.getContentView().findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < options.getCount(); i++) {
            // The options must be strings.
            names.add((String) options.getItemAtPosition(i));
        }
        return names;
    }

    /** Opens the filter tab once its options are in and picks the option of that name. */
    static void filter(Activity screen, int tab, String option) {
        PopupWindow pop = openFilter(screen, tab);
        int i = offered(pop).indexOf(option);
        assertTrue("no option " + option + " in " + offered(pop), i >= 0);
        ((ListView) pop.getContentView().findViewById(R.id.listView)).performItemClick(null, i, i);
    }

    static Object field(Object screen, String name) {
        try {
            // Only the screen's own class is searched, not its superclasses.
            java.lang.reflect.Field field = screen.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(screen);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test.
            throw new AssertionError(e);
        }
    }

    /**
     * Opens the score tab before any assess tag is picked (it offers nothing yet) and closes it,
     * picks the tag 陈列达标 and then, once its grades are in, the grade 60至90分.
     */
    static void pickAGradeWithTheScoreTabOpenedBeforeTheTag(Activity list) {
        PopupWindow early = openFilter(list, R.id.layout_select_client_score);
        // No tag is picked yet, so the score tab offers nothing.
        assertTrue(offered(early).isEmpty());
        early.getContentView().performClick();
        filter(list, R.id.layout_select_assess_tag, "陈列达标");
        // scoreFilter is set once the tag's grades are in; picking before then would find no
        // 60至90分.
        eventually(() -> field(list, "scoreFilter") != null);
        filter(list, R.id.layout_select_client_score, "60至90分");
    }

    /** Gives the store assess tag 1 (陈列达标) with that score grade. */
    static Data.Store scored(Data.Store store, String gradeId) {
        Data.StoreCheckTag tag = new Data.StoreCheckTag();
        tag.tagId = "1";
        tag.gradeId = gradeId;
        store.checkTags.add(tag);
        return store;
    }

    /** The store of that name in the server's state, or null. */
    static Data.Store storeNamed(String name) {
        for (Data.Store store : server.data.stores) {
            if (name.equals(store.storeName)) {
                return store;
            }
        }
        return null;
    }

    /** A store of the salesman in 西湖区/西溪街道 with one contact, added to the server's state. */
    static Data.Store store(String name, String salesmanId) {
        Data.Store store = new Data.Store();
        // Fields built from the new id (delivery address, boss name and mobile) differ from store
        // to store.
        store.id = server.data.newId();
        store.storeName = name;
        store.storeAddress = "浙江省杭州市西湖区" + name;
        store.deliveryAddress = "文三路" + store.id + "号";
        store.longitude = "120.13";
        // The coordinates putDeviceAt gives the device.
        store.latitude = "30.28";
        store.provinceCode = "330000";
        store.cityCode = "330100";
        store.areaCode = "330106";
        store.streetCode = "330106001";
        store.dealerId = "1";
        store.storeType = "1";
        store.storeGrade = "1";
        store.bossName = "店主" + store.id;
        store.bossMobile = "1390000" + store.id;
        // With a null id, no salesman has the store.
        if (salesmanId != null) {
            store.salesmanIds.add(salesmanId);
        }
        server.data.stores.add(store);
        return store;
    }

    /** Another salesman of dealer 1, with a name, not logged in. */
    static Data.Salesman colleague(String name) {
        Data.Salesman salesman = new Data.Salesman();
        salesman.id = server.data.newId();
        salesman.phoneNumber = "1370000" + salesman.id;
        salesman.password = "123456";
        salesman.salesmanName = name;
        salesman.salesmanType = "1";
        salesman.dealerId = "1";
        // The dealer goes both in dealerId and in dealerIds.
        salesman.dealerIds.add("1");
        server.data.salesmen.add(salesman);
        return salesman;
    }

    /** A new salesman of dealer 1, logged in; the login screen's next activity is home. */
    static Data.Salesman newSalesmanLoggedIn() {
        Data.Salesman salesman = colleague("测试");
        logIn(salesman.phoneNumber, salesman.password);
        return salesman;
    }
}
