/*
 * Tests the receivables flow against the test server's seeded data, where each order added through
 * owe is on credit and standing, and the screens must add it to the seeded debts. The first test
 * walks from the workbench module to the store totals, into one store's unpaid orders and on to
 * one order's details, checking the extras each screen passes on. The second adds orders that must
 * not count, then flips the money and date sorts, waiting for each reload before reading the rows.
 */
package com.dalviren.you.ui.debt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.order.OrderDetailsActivity2;
import com.dalviren.you.ui.order.OrderTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** The seed owes 640.00 (好又多便利店) and 200.00 (福满楼, 288.00 less 88.00 paid) on credit. */
public class ReceivableDebtTest extends OrderTestCase {

    /**
     * Adds an order for the store with pay type "4" and status "2", the pair that counts as owed.
     * The second test shows that status "4" or pay type "2" does not count. The one product line
     * gives the details screen rows to show.
     */
    private Data.Order owe(String storeId, String orderTime, String money) {
        Data.Order order = addOrder(storeId, "1", orderTime, money);
        order.payType = "4";
        order.orderStatus = "2";
        order.lines.add(line("101", "1"));
        return order;
    }

    @Test
    public void receivablesLeadThroughAStoresUnpaidOrdersToTheOrder() {
        Data.Order order = owe("1", "2027-09-01 09:00", "500.00");
        Intent intent = openModule("欠款");
        assertEquals(ReceivableDebtActivity.class.getName(), intent.getComponent().getClassName());
        ReceivableDebtActivity receivables = Robolectric.buildActivity(ReceivableDebtActivity.class, intent).setup().get();
        ListView stores = receivables.findViewById(R.id.listView);
        // The list fills asynchronously, so the assertions wait for its first row.
        idleUntil(() -> count(stores) > 0);
        // 1340.00 is the seed's 640.00 and 200.00 plus the 500.00 just added; store "1" is 好又多便利店,
        // so its row reads 640.00 + 500.00 = 1140.00.
        assertEquals("1340.00", text(receivables.getWindow().getDecorView(), R.id.tv_total_money));
        assertEquals(Arrays.asList("好又多便利店", "福满楼"), column(stores, R.id.tv_client_name));
        assertEquals(Arrays.asList("￥1140.00", "￥200.00"), column(stores, R.id.tv_client_money));

        click(row(stores, 0), R.id.layout_content);
        intent = shadowOf(receivables).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("store_id"));
        DebtListActivity debts = Robolectric.buildActivity(DebtListActivity.class, intent).setup().get();
        ListView orders = debts.findViewById(R.id.listView);
        idleUntil(() -> count(orders) > 0);
        View root = debts.getWindow().getDecorView();
        assertEquals("好又多便利店", text(root, R.id.tv_client_name));
        assertEquals("￥1140.00", text(root, R.id.tv_debt_money));
        // The order added here is listed above the seeded DD20261208153.
        assertEquals(Arrays.asList(order.orderCode, "DD20261208153"), column(orders, R.id.tv_order_code));
        assertEquals(Arrays.asList("500.00", "640.00"), column(orders, R.id.tv_order_money));

        click(row(orders, 0), R.id.layout_content);
        intent = shadowOf(debts).getNextStartedActivity();
        assertEquals(OrderDetailsActivity2.class.getName(), intent.getComponent().getClassName());
        assertEquals(order.id, intent.getStringExtra("order_id"));
        assertEquals("2", intent.getStringExtra("order_type"));
        OrderDetailsActivity2 details = Robolectric.buildActivity(OrderDetailsActivity2.class, intent).setup().get();
        ListView products = details.findViewById(R.id.listView);
        idleUntil(() -> count(products) > 0);
        // The order number sits in the last item of the product list's adapter, so that view is
        // built straight from the adapter rather than found among the laid-out rows.
        View footer = products.getAdapter().getView(products.getAdapter().getCount() - 1, null, products);
        assertEquals(order.orderCode, text(footer, R.id.tv_order_number));
        // The details of this credit order hide the pay-type row.
        assertEquals(View.GONE, footer.findViewById(R.id.layout_pay_type).getVisibility());
    }

    @Test
    public void onlyStandingOrdersOnCreditOweAndTheHeadersSortByMoneyAndDate() {
        owe("2", "2027-09-02 09:00", "50.00");
        // Status "4" keeps this 70.00 out of the totals, and pay type "2" keeps the next 90.00
        // out. So 好又多便利店 still owes only 640.00, while 福满楼 owes 200.00 + 50.00 = 250.00, or 890.00
        // in all.
        owe("1", "2027-09-03 09:00", "70.00").orderStatus = "4";
        addOrder("1", "1", "2027-09-04 09:00", "90.00").payType = "2";
        logIn(PHONE, "123456");
        ReceivableDebtActivity screen = Robolectric.buildActivity(ReceivableDebtActivity.class).setup().get();
        ListView stores = screen.findViewById(R.id.listView);
        View root = screen.getWindow().getDecorView();
        idleUntil(() -> count(stores) > 0);
        assertEquals("890.00", text(root, R.id.tv_total_money));
        // 福满楼 comes first though it owes less, so the opening order is not by money, highest
        // first.
        assertEquals(Arrays.asList("福满楼", "好又多便利店"), column(stores, R.id.tv_client_name));
        assertEquals(Arrays.asList("￥250.00", "￥640.00"), column(stores, R.id.tv_client_money));

        click(root, R.id.layout_money);
        // The first money tap leaves the rows in the same order as before, so there is no row
        // change to wait for; the test waits instead until the money header is enabled again.
        idleUntil(() -> root.findViewById(R.id.layout_money).isEnabled());
        // After the first money tap 250.00 comes before 640.00; the second tap reverses that.
        assertEquals(Arrays.asList("￥250.00", "￥640.00"), column(stores, R.id.tv_client_money));
        click(root, R.id.layout_money);
        idleUntil(() -> "￥640.00".equals(column(stores, R.id.tv_client_money).get(0)));
        click(root, R.id.layout_date);
        idleUntil(() -> "好又多便利店".equals(column(stores, R.id.tv_client_name).get(0)));
        // The date sort shows its up arrow while 好又多便利店 leads; a second date tap puts 福满楼 first
        // again.
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_date_up_check).getVisibility());
        click(root, R.id.layout_date);
        idleUntil(() -> "福满楼".equals(column(stores, R.id.tv_client_name).get(0)));
    }
}
