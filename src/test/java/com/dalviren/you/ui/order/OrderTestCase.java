package com.dalviren.you.ui.order;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.MainApplication;
import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.login.LoginActivity;
import com.dalviren.you.ui.main.HomeActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the order, debt and balance tests: the seeded salesman's session, a workbench module
 * opened as he taps it, orders put on the server as a committed cart puts them (and taken away
 * after the test), and the rows of a list.
 */
public abstract class OrderTestCase extends AppTestCase {

    /**
     * The seeded salesman's phone. Every login here uses password 123456.
     */
    protected static final String PHONE = "13800138000";

    /**
     * Orders this test adds to the shared server data. They are removed after each test.
     */
    private final List<Data.Order> mAdded = new ArrayList<>();

    @After
    public void removeAddedOrders() {
        server.data.orders.removeAll(mAdded);
    }

    /** Logs the seeded salesman in, taps the workbench module of that name and returns what it starts. */
    protected static Intent openModule(String name) {
        // 张伟 is the name the workbench shows for the seeded salesman.
        return openModule(PHONE, "张伟", name);
    }

    protected static Intent openModule(String phone, String salesman, String name) {
        LoginActivity login = logIn(phone, "123456");
        // the login stores its user on another thread: a second login in a test may still read the first
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        idleUntil(() -> salesman.equals(app.getUserInfo().getUserName()));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
        View root = home.getWindow().getDecorView();
        // The name view may not exist until the home screen has loaded its user, so the check
        // waits for both the view and the name.
        idleUntil(() -> root.findViewById(R.id.tv_name) != null
                && salesman.equals(((TextView) root.findViewById(R.id.tv_name)).getText().toString()));
        RecyclerView modules = root.findViewById(R.id.recyclerview);
        // A RecyclerView creates child views only for what is laid out. The tall 1080×4000 layout
        // lets every module become a child that getChildCount can reach.
        modules.measure(0, 0);
        modules.layout(0, 0, 1080, 4000);
        for (int i = 0; i < modules.getChildCount(); i++) {
            View module = modules.getChildAt(i);
            if (name.equals(text(module, R.id.tv_user_model_name))) {
                module.performClick();
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError("no module " + name);
    }

    /** An order of the seeded salesman as a commit stores it (pending review), newer than the seed's. */
    protected Data.Order addOrder(String storeId, String dealerId, String orderTime, String realPayMoney) {
        Data.Order order = new Data.Order();
        order.id = server.data.newId();
        // Time digits plus id make the code unique per order, e.g. "2027-05-01 09:00" with id "7"
        // gives "DD2027050109007".
        order.orderCode = "DD" + orderTime.replaceAll("\\D", "") + order.id;
        order.salesmanId = "1";
        order.storeId = storeId;
        order.storeName = server.data.store(storeId).storeName;
        order.dealerId = dealerId;
        // "1" is pending review, shown as 待审核.
        order.orderStatus = "1";
        order.orderTime = orderTime;
        order.realPayMoney = realPayMoney;
        // A default commission. Tests that check commission set their own.
        order.commissionMoney = "1.00";
        order.settled = "0";
        server.data.orders.add(order);
        mAdded.add(order);
        return order;
    }

    /** A product line of the seed's product. */
    protected static Data.OrderLine line(String skuId, String num) {
        // The sku must exist on the server. Name, image and price are copied into the line when it
        // is made.
        Data.Product product = server.data.product(skuId);
        Data.OrderLine line = new Data.OrderLine();
        line.skuId = skuId;
        line.skuName = product.skuName;
        line.skuImage = product.skuImage;
        line.price = product.productPrice;
        line.num = num;
        return line;
    }

    /** The list of the tab's fragment: page 0 self-run, page 1 alliance. */
    protected static ListView tab(OrderListActivity screen, Class<? extends Fragment> tab) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /** The list's own rows, without its header and footer views. */
    protected static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        assertNotNull(adapter);
        // A ListView with header or footer views wraps its adapter. Unwrapping makes position 0
        // the first real row.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    protected static View row(ListView list, int position) {
        return rows(list).getView(position, null, list);
    }

    protected static int count(ListView list) {
        // Returns 0 while the list has no adapter yet, so idleUntil can poll before the first
        // load. rows() would fail its assertion instead.
        return list.getAdapter() == null ? 0 : rows(list).getCount();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of that view in each row. */
    protected static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            texts.add(text(row(list, i), id));
        }
        return texts;
    }

    /** Taps the list's footer ("load more"). */
    protected static void loadMore(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The footer is the last view of the full adapter, not of rows().
        adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.tv_xlistview_footer).performClick();
    }

    /** What pulling the list down ends in: the layout's refresh listener runs. */
    protected static void pullToRefresh(SwipeRefreshLayout swipe) {
        try {
            // SwipeRefreshLayout keeps its listener in the private field mListener. If the field
            // is renamed, this fails with an AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // Refreshing is set first, as a real pull does, so the listener's reload is the one
            // expected to clear it.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Confirms the dialog on screen, whose message holds that text. */
    protected static void confirm(String message) {
        // Takes the most recent dialog. The message need only contain the text, not equal it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = text(dialog.findViewById(android.R.id.content), R.id.tv_message);
        assertTrue(shown, shown.contains(message));
        dialog.findViewById(R.id.tv_confirm).performClick();
    }
}
