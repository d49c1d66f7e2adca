/*
 * Exercises the order list screen and its two search screens against orders seeded through the
 * OrderTestCase helpers. Each test seeds orders, opens the list logged in, waits for the self-run
 * and alliance tabs to fill, and then checks rows, the filter drawer, paging, pull-to-refresh and
 * searching by reading text columns off the rendered ListViews. The helpers pick and search drive
 * the drawer's option rows and the search field through the same click and editor-action handlers
 * a user triggers. The last test repoints HttpHelper.HTTP_URL so that a search fails on purpose.
 */
package com.dalviren.you.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.you.R;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.server.Data;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

public class OrderListActivityTest extends OrderTestCase {

    private static OrderListActivity open() {
        // The login comes first because setup() runs the screen's creation, which loads orders and
        // needs the session at that point.
        logIn(PHONE, "123456");
        return Robolectric.buildActivity(OrderListActivity.class).setup().get();
    }

    /** Taps the option of that name in the drawer's filter. */
    private static void pick(View filter, String name) {
        ViewGroup items = filter.findViewById(R.id.layout_items);
        // Options are matched by their shown text and only the first match is clicked; an unknown
        // name throws an AssertionError instead of leaving the filter silently unchanged.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (name.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no option " + name);
    }

    /** Types the key into the search screen and presses the keyboard's search key. */
    static void search(android.app.Activity screen, String key) {
        EditText field = screen.findViewById(R.id.et_search);
        field.setText(key);
        // onEditorAction with IME_ACTION_SEARCH goes through the field's editor-action listener,
        // the path of the keyboard's search key; setText alone starts no search.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void aCommittedOrderShowsOnTheSelfRunTabAndAnAllianceOrderOnTheOther() {
        // The two orders differ in their second argument, and the test expects the first on the
        // self-run tab and the second on the alliance tab.
        Data.Order committed = addOrder("1", "1", "2027-01-05 09:00", "520.00");
        committed.lines.add(line("101", "4"));
        Data.Order alliance = addOrder("2", "2", "2027-01-05 10:00", "336.00");
        // A commission is set so the alliance row's commission column has a value, which must come
        // out with the currency sign, as in the check below.
        alliance.commissionMoney = "16.80";

        Intent intent = openModule("订单");
        assertEquals(OrderListActivity.class.getName(), intent.getComponent().getClassName());
        OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
        ListView self = tab(screen, SelfOrderFragment.class);
        ListView other = tab(screen, OtherOrderListFragment.class);
        // The tabs load separately, so the wait covers both lists before any row is read.
        idleUntil(() -> count(self) > 0 && count(other) > 0);

        View first = row(self, 0);
        assertEquals("好又多便利店", text(first, R.id.tv_client_name));
        assertEquals("待审核", text(first, R.id.tv_order_state));
        assertEquals("￥520.00", text(first, R.id.tv_amount_payable));
        // The self-run tab must not list the alliance order's store, so each tab keeps only its
        // own kind of order.
        assertFalse(column(self, R.id.tv_client_name).contains("湖滨烟酒店"));
        first.performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetailsActivity2.class.getName(), details.getComponent().getClassName());
        assertEquals(committed.id, details.getStringExtra("order_id"));
        // A self-run row opens the details with order_type "1" next to the order id.
        assertEquals("1", details.getStringExtra("order_type"));

        click(screen.getWindow().getDecorView(), R.id.rb_order_other);
        View allianceRow = row(other, 0);
        assertEquals(alliance.orderCode, text(allianceRow, R.id.tv_order_number));
        assertEquals("北山路8号", text(allianceRow, R.id.tv_client_address));
        assertEquals("￥16.80", text(allianceRow, R.id.tv_amount_commission));
        // The alliance tab in turn must not contain the committed order's code.
        assertFalse(column(other, R.id.tv_order_number).contains(committed.orderCode));
    }

    @Test
    public void theDrawerFiltersTheSelfRunListByStateAndPayTypeAndResetShowsAllAgain() {
        // Of the three orders, two have status "8" and two have pay type "4"; only the first has
        // both, which is the one left after both filters are applied.
        Data.Order signedOnCredit = addOrder("1", "1", "2027-02-03 10:00", "100.00");
        signedOnCredit.orderStatus = "8";
        signedOnCredit.payType = "4";
        Data.Order signedInCash = addOrder("2", "1", "2027-02-02 10:00", "200.00");
        signedInCash.orderStatus = "8";
        signedInCash.payType = "2";
        Data.Order pendingOnCredit = addOrder("1", "1", "2027-02-01 10:00", "300.00");
        pendingOnCredit.payType = "4";
        OrderListActivity screen = open();
        ListView self = tab(screen, SelfOrderFragment.class);
        idleUntil(() -> count(self) > 0);

        click(screen.getWindow().getDecorView(), R.id.right_text);
        View states = screen.findViewById(R.id.filter_order_status);
        View payTypes = screen.findViewById(R.id.filter_pay_type);
        // Five pay-type options mean the drawer's option lists have arrived; picking earlier would
        // find no option and pick would throw.
        idleUntil(() -> ((ViewGroup) payTypes.findViewById(R.id.layout_items)).getChildCount() == 5);
        pick(states, "已签收");
        click(screen.getWindow().getDecorView(), R.id.layout_confirm);
        // The reload is done once the pending order has dropped out; only then are the times read.
        idleUntil(() -> !column(self, R.id.tv_order_time).contains(pendingOnCredit.orderTime));
        List<String> times = column(self, R.id.tv_order_time);
        // Only the top two are pinned, newest first; the next check requires every shown row to
        // carry the picked state.
        assertEquals(Arrays.asList("2027-02-03 10:00", "2027-02-02 10:00"), times.subList(0, 2));
        assertTrue(column(self, R.id.tv_order_state).stream().allMatch("已签收"::equals));

        click(screen.getWindow().getDecorView(), R.id.right_text);
        // The state picked before is still selected, so this narrows further: only the order
        // matching both the state and pay type remains, as the next assertion requires.
        pick(payTypes, "赊销");
        click(screen.getWindow().getDecorView(), R.id.layout_confirm);
        idleUntil(() -> !column(self, R.id.tv_order_time).contains(signedInCash.orderTime));
        assertEquals(Arrays.asList("2027-02-03 10:00"), column(self, R.id.tv_order_time));

        click(screen.getWindow().getDecorView(), R.id.right_text);
        click(screen.getWindow().getDecorView(), R.id.layout_reset);
        // After reset the list returns to a full first page of ten, more than the three seeded
        // here, so the data already holds other orders.
        idleUntil(() -> count(self) == 10);
        assertEquals(Arrays.asList("2027-02-03 10:00", "2027-02-02 10:00", "2027-02-01 10:00"),
                column(self, R.id.tv_order_time).subList(0, 3));
    }

    @Test
    public void theListPagesByTenNewestFirstLoadsMoreAtItsFootAndRefreshesFromTheTop() {
        // Twelve orders on consecutive days: newest first, the first page holds the ten latest and
        // the two oldest need the next page.
        for (int day = 10; day < 22; day++) {
            addOrder("1", "1", "2027-03-" + day + " 08:00", "10.00");
        }
        OrderListActivity screen = open();
        ListView self = tab(screen, SelfOrderFragment.class);
        idleUntil(() -> count(self) > 0);
        assertEquals(10, count(self));
        assertEquals("2027-03-21 08:00", column(self, R.id.tv_order_time).get(0));
        assertEquals("2027-03-12 08:00", column(self, R.id.tv_order_time).get(9));

        loadMore(self);
        idleUntil(() -> count(self) > 10);
        // Twenty rather than twelve, because the second page also fills with older orders already
        // in the data; the two added orders sit at positions 10 and 11.
        assertEquals(20, count(self));
        assertEquals(Arrays.asList("2027-03-11 08:00", "2027-03-10 08:00"), column(self, R.id.tv_order_time).subList(10, 12));

        addOrder("2", "1", "2027-03-25 08:00", "10.00");
        // The cast relies on the ListView sitting directly inside the SwipeRefreshLayout.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) self.getParent();
        pullToRefresh(swipe);
        // A refresh drops the loaded pages and starts again at ten rows, so the order added just
        // now shows on top.
        idleUntil(() -> count(self) == 10);
        assertEquals("2027-03-25 08:00", column(self, R.id.tv_order_time).get(0));
        // The refresh indicator must be turned off once the reload has finished.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void eachTabsSearchFindsItsOrdersByStoreOrCode() {
        Data.Order self = addOrder("2", "1", "2027-04-01 08:00", "10.00");
        Data.Order alliance = addOrder("2", "2", "2027-04-02 08:00", "20.00");
        OrderListActivity screen = open();
        // With the self-run tab selected, the search button starts the self-run search screen, as
        // the class check below asserts.
        click(screen.getWindow().getDecorView(), R.id.layout_search);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchSelfOrderActivity.class.getName(), intent.getComponent().getClassName());
        SearchSelfOrderActivity searchSelf = Robolectric.buildActivity(SearchSelfOrderActivity.class, intent).setup().get();
        ListView found = searchSelf.findViewById(R.id.listView);
        search(searchSelf, "福满");
        idleUntil(() -> count(found) > 0);
        assertEquals(self.orderTime, column(found, R.id.tv_order_time).get(0));
        assertTrue(column(found, R.id.tv_client_name).stream().allMatch("福满楼"::equals));
        // Both orders belong to the same store, yet the self-run search must leave out the
        // alliance one.
        assertFalse(column(found, R.id.tv_order_time).contains(alliance.orderTime));

        click(screen.getWindow().getDecorView(), R.id.rb_order_other);
        click(screen.getWindow().getDecorView(), R.id.layout_search);
        intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchOtherOrderActivity.class.getName(), intent.getComponent().getClassName());
        SearchOtherOrderActivity searchOther = Robolectric.buildActivity(SearchOtherOrderActivity.class, intent).setup().get();
        ListView other = searchOther.findViewById(R.id.listView);
        search(searchOther, alliance.orderCode);
        idleUntil(() -> count(other) > 0);
        assertEquals(Arrays.asList(alliance.orderCode), column(other, R.id.tv_order_number));
        search(searchOther, self.orderCode);
        // The check that the adapter is not null keeps an empty list from before the first
        // response from passing as the answer.
        idleUntil(() -> other.getAdapter() != null && count(other) == 0);
        // Searching the alliance screen by a self-run order's code finds nothing, and the no-data
        // view is shown instead.
        assertTrue(searchOther.findViewById(R.id.tv_no_data).isShown());
    }

    @Test
    public void aSecondSearchThatFailsShowsTheOrdersFoundBeforeAgain() {
        addOrder("2", "1", "2027-05-01 08:00", "10.00");
        OrderListActivity screen = open();
        click(screen.getWindow().getDecorView(), R.id.layout_search);
        SearchSelfOrderActivity searchSelf = Robolectric.buildActivity(SearchSelfOrderActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView found = searchSelf.findViewById(R.id.listView);
        search(searchSelf, "福满");
        idleUntil(() -> count(found) > 0);

        // Every request after this line goes to an address where nothing listens, so the second
        // search fails.
        HttpHelper.HTTP_URL = "http://127.0.0.1:1";
        toastAfter(() -> search(searchSelf, "好又多"));
        // After the failed search the earlier results must stay on screen instead of being
        // cleared.
        assertTrue("the orders found before are hidden", found.isShown());
    }
}
