/*
 * Checks that the workbench module 速惠订单 opens the personal order list for source "3", and that the
 * list and its search both keep to that source. The test seeds two orders for salesman "1" through
 * addOrder: one marked source "3", and one left with no source set. It then reads the order-number
 * column of the list and of the search results. Each shown code is checked against the server's
 * orders, and the results must lead to details keyed by the order's id.
 */
package com.dalviren.you.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dalviren.you.R;
import com.dalviren.you.server.Data;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class PersonalOrderListActivityTest extends OrderTestCase {

    /** Every row is a 速惠E送 order of the salesman. */
    private static void assertOnlyReceived(List<String> codes) {
        // For each shown code, every server order with that code must belong to salesman "1" and
        // carry source "3". A code that matches no server order passes unchecked.
        for (String code : codes) {
            for (Data.Order order : server.data.orders) {
                if (order.orderCode.equals(code)) {
                    assertEquals("1", order.salesmanId);
                    assertEquals("3", order.source);
                }
            }
        }
    }

    @Test
    public void theReceivedOrdersAndTheirSearchHoldOnlyTheModulesSource() {
        Data.Order received = addOrder("1", "2", "2027-08-01 09:00", "96.00");
        received.source = "3";
        // Dated a day after the received order and of the same store, but without source "3", so
        // it must stay out of both the list and the search.
        Data.Order own = addOrder("1", "2", "2027-08-02 09:00", "48.00");

        Intent intent = openModule("速惠订单");
        assertEquals(PersonalOrderListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3", intent.getStringExtra("source"));
        PersonalOrderListActivity screen = Robolectric.buildActivity(PersonalOrderListActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        idleUntil(() -> count(list) > 0);
        List<String> codes = column(list, R.id.tv_order_number);
        // The received order is expected at the top, while the newer own order is filtered out
        // instead of coming first.
        assertEquals(received.orderCode, codes.get(0));
        assertFalse(codes.contains(own.orderCode));
        assertOnlyReceived(codes);

        click(screen.getWindow().getDecorView(), R.id.layout_search);
        Intent search = shadowOf(screen).getNextStartedActivity();
        // The search screen is handed the same source extra as the list, so its results are
        // filtered the same way.
        assertEquals("3", search.getStringExtra("source"));
        SearchOtherOrderActivity searching = Robolectric.buildActivity(SearchOtherOrderActivity.class, search).setup().get();
        ListView found = searching.findViewById(R.id.listView);
        // Reuses the search helper of OrderListActivityTest to type the keyword and run the
        // search.
        OrderListActivityTest.search(searching, "好又多");
        idleUntil(() -> count(found) > 0);
        codes = column(found, R.id.tv_order_number);
        assertEquals(received.orderCode, codes.get(0));
        assertFalse(codes.contains(own.orderCode));
        assertOnlyReceived(codes);
        row(found, 0).performClick();
        Intent details = shadowOf(searching).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Tapping the first result opens the order details with the order's server id, not its
        // order code.
        assertEquals(received.id, details.getStringExtra("order_id"));
    }
}
