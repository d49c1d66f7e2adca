/*
 * Tests the order details screen opened from the order list: the products, gifts, amounts and
 * history of a self order, cancelling it, and calling the dealer of an alliance order. tapNewest()
 * logs in, opens the list on a tab, taps its first row and returns the intent the row started.
 * part() takes the header or the footer held by the details list's adapter. The cancel test then
 * returns to the list screen, passed out through a one-element array, to see the refreshed row.
 */
package com.dalviren.you.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalviren.you.R;
import com.dalviren.you.server.Data;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class OrderDetailsTest extends OrderTestCase {

    /** Opens the order list and taps the row of the order on that tab (the newest order). */
    private static Intent tapNewest(Class<? extends Fragment> tab, OrderListActivity[] list) {
        logIn(PHONE, "123456");
        OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        // The list screen is handed back through the array because the method already returns the
        // intent.
        list[0] = screen;
        ListView rows = tab(screen, tab);
        idleUntil(() -> count(rows) > 0);
        row(rows, 0).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetailsActivity2.class.getName(), details.getComponent().getClassName());
        return details;
    }

    /** The details list's header (index 0) or footer (last). */
    private static View part(ListView details, boolean header) {
        ListAdapter adapter = details.getAdapter();
        // The header is adapter item 0 and the footer is the last item, with the product rows
        // between them.
        return adapter.getView(header ? 0 : adapter.getCount() - 1, null, details);
    }

    @Test
    public void detailsShowProductsAmountsAndHistoryAndACancelledOrderShowsCancelledInTheList() {
        Data.Order order = addOrder("1", "1", "2027-05-01 09:00", "486.00");
        // Two product lines of 3 each, shown in each product's own unit, in the order they were
        // added.
        order.lines.addAll(Arrays.asList(line("101", "3"), line("103", "3")));
        order.couponMoney = "6.00";
        order.cemotionMoney = "36.00";
        order.cemotions.add(line("103", "1"));
        // One gift line of 2; the footer's gift list shows it before the one-unit line from
        // cemotions.
        order.gifts.add(line("102", "2"));
        order.intro = "放门口";
        order.payType = "2";
        OrderListActivity[] list = new OrderListActivity[1];
        OrderDetailsActivity2 screen = Robolectric.buildActivity(OrderDetailsActivity2.class,
                tapNewest(SelfOrderFragment.class, list)).setup().get();
        ListView details = screen.findViewById(R.id.listView);
        idleUntil(() -> count(details) > 0);

        View header = part(details, true);
        assertEquals("好又多便利店", text(header, R.id.tv_client_name));
        assertEquals("待审核", text(header, R.id.tv_order_state));
        assertEquals("陈明", text(header, R.id.tv_contact_name));
        assertEquals("城东酒水经销部", text(header, R.id.tv_dealer_name));
        assertEquals(Arrays.asList("x3瓶", "x3箱"), column(details, R.id.product_amount));
        assertEquals("￥128.00", text(row(details, 0), R.id.product_money));
        View footer = part(details, false);
        // The footer works down from the product total: 492.00 minus the coupon's 6.00 minus the
        // 36.00 discount gives the 450.00 total.
        assertEquals("￥492.00", text(footer, R.id.tv_product_money));
        assertEquals("- ￥6.00", text(footer, R.id.tv_full_reduction));
        assertEquals("- ￥36.00", text(footer, R.id.tv_keqing_discount));
        assertEquals("￥450.00", text(footer, R.id.tv_total_amount));
        assertEquals("现金支付", text(footer, R.id.tv_pay_type));
        assertEquals(order.orderCode, text(footer, R.id.tv_order_number));
        assertEquals(Arrays.asList("x2", "x1"), column(footer.findViewById(R.id.lv_product_gift), R.id.product_amount));
        // A new order's history has a single step, its submission.
        assertEquals(Arrays.asList("提交订单"), column(footer.findViewById(R.id.lv_process), R.id.tv_procress_state));

        click(screen.getWindow().getDecorView(), R.id.layout_cancel_order);
        // Cancelling asks for confirmation; then the toast appears and the screen finishes.
        assertEquals("订单已取消", toastAfter(() -> confirm("确定取消该订单吗？")));
        assertTrue(screen.isFinishing());
        // The server sets the status to "4" and records the cancellation as the first log entry.
        assertEquals("4", order.orderStatus);
        assertEquals("取消订单", order.logs.get(0).operateType);
        ListView self = tab(list[0], SelfOrderFragment.class);
        // The list screen reloads, and its first row shows the cancelled state with the order's
        // time.
        idleUntil(() -> "已取消".equals(text(row(self, 0), R.id.tv_order_state)));
        assertEquals(order.orderTime, text(row(self, 0), R.id.tv_order_time));
    }

    @Test
    public void anAllianceOrdersDetailsCallItsDealer() {
        // A second order, for the other dealer's tab, with a commission that the footer shows.
        Data.Order order = addOrder("2", "2", "2027-05-02 09:00", "120.00");
        order.lines.add(line("202", "2"));
        order.commissionMoney = "6.00";
        OrderDetailsActivity2 screen = Robolectric.buildActivity(OrderDetailsActivity2.class,
                tapNewest(OtherOrderListFragment.class, new OrderListActivity[1])).setup().get();
        ListView details = screen.findViewById(R.id.listView);
        idleUntil(() -> count(details) > 0);
        assertEquals("城西副食批发", text(part(details, true), R.id.tv_dealer_name));
        assertEquals("￥6.00", text(part(details, false), R.id.tv_commission_amount));

        part(details, true).findViewById(R.id.iv_call_phone).performClick();
        // The call icon first asks for confirmation, showing the dealer's number; only after
        // confirming does it start the dialer with a tel: URI.
        confirm("0571-88002002");
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0571-88002002", dial.getDataString());
    }
}
