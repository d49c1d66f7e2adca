/*
 * Tests turning a borrow bill into a family-feast order and listing those orders. Each test adds a
 * bill with newBill in status 5, the state in which the details offer order creation, and reaches
 * it with openNewestBill. The create screen starts each line from what is left of the bill, the
 * borrowed number less the sold number. Submitting stores a feast order, raises the sold counts,
 * and opens a success screen that leads to the order's details. The last test adds an order by
 * hand and finds it in the order list's tabs and on the bill's relation screen.
 */
package com.dalviren.you.ui.family_feast;

import static com.dalviren.you.ui.family_feast.FeastScreens.footer;
import static com.dalviren.you.ui.family_feast.FeastScreens.header;
import static com.dalviren.you.ui.family_feast.FeastScreens.newBill;
import static com.dalviren.you.ui.family_feast.FeastScreens.open;
import static com.dalviren.you.ui.family_feast.FeastScreens.openNewestBill;
import static com.dalviren.you.ui.family_feast.FeastScreens.row;
import static com.dalviren.you.ui.family_feast.FeastScreens.started;
import static com.dalviren.you.ui.family_feast.FeastScreens.tab;
import static com.dalviren.you.ui.family_feast.FeastScreens.tapModule;
import static com.dalviren.you.ui.family_feast.FeastScreens.text;
import static com.dalviren.you.ui.family_feast.FeastScreens.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.model.CreateOrderSuccessInfo;
import com.dalviren.you.server.Data;
import com.dalviren.you.widget.AddNumberView;
import com.dalviren.you.ui.family_feast.borrow_goods_order.BorrowGoodsOrderDetailsActivity;
import com.dalviren.you.ui.family_feast.borrow_goods_order.BorrowGoodsOrderRelationActivity;
import com.dalviren.you.ui.family_feast.borrow_goods_order.CreateOrderActivity;
import com.dalviren.you.ui.family_feast.borrow_goods_order.CreateOrderSucceesActivity;
import com.dalviren.you.ui.family_feast.family_feast_order.FamilyFeastOrderDetailsActivity;
import com.dalviren.you.ui.family_feast.family_feast_order.FamilyFeastOrderListActivity;

import org.junit.Test;

public class FeastOrderTest extends AppTestCase {

    @Test
    public void aShippedBillsFeastOrderIsStoredAndShownWithWhatItSold() {
        Data.BorrowBill bill = newBill(server.data, "5");
        BorrowGoodsOrderDetailsActivity detail = openNewestBill(bill.billCode);
        // A bill in status 5 shows the create-order action.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_create_order).getVisibility());
        click(detail.getWindow().getDecorView(), R.id.layout_create_order);
        CreateOrderActivity create = open(CreateOrderActivity.class, started(detail));
        ListView products = create.findViewById(R.id.listView);
        // The create screen's first header shows the bill code once the bill has loaded, and the
        // wait relies on that.
        idleUntil(() -> bill.billCode.equals(text(header(products, 0), R.id.tv_order_number)));
        // Nothing is sold yet, so the first line starts at its full 3.
        assertEquals(3, ((AddNumberView) row(products, 0).findViewById(R.id.add_reduce_view)).getNum());
        // Reducing the second line from 2 to 1 gives 3 × 128.00 + 1 × 96.00 = 480.00, shown in the
        // live first footer.
        click(row(products, 1), R.id.tv_reduce);
        assertEquals("￥480.00", text(footer(products, 0), R.id.tv_total_amount));

        click(create.getWindow().getDecorView(), R.id.layout_confirm_order);
        // The order is submitted asynchronously; peeking leaves the intent for started.
        idleUntil(() -> shadowOf(create).peekNextStartedActivity() != null);
        Intent done = started(create);
        CreateOrderSuccessInfo success = done.getParcelableExtra("success");
        // The new order is the last one in the server's list.
        Data.FeastOrder order = server.data.feastOrders.get(server.data.feastOrders.size() - 1);
        assertEquals(success.getOrderId(), order.id);
        assertEquals(bill.id, order.billId);
        assertEquals("480.00", order.realPayMoney);
        // The second product line keeps the reduced quantity of one, and the gift goes over whole.
        assertEquals(1, order.products.get(1).num);
        assertEquals(1, order.gifts.get(0).num);
        // Sold counts rise by what the order took: 3 on the first line and 1 on the second.
        assertEquals(3, bill.products.get(0).sold);
        assertEquals(1, bill.products.get(1).sold);
        // The bill details finish once the order is created.
        assertTrue(detail.isFinishing());

        CreateOrderSucceesActivity shown = open(CreateOrderSucceesActivity.class, done);
        View root = shown.getWindow().getDecorView();
        assertEquals("订单号：" + order.orderCode, text(root, R.id.tv_borrow_goods_order_code));
        // The product count 4 is the three of the first line plus the one of the second; the gift
        // is not counted.
        assertEquals("商品数量：4", text(root, R.id.tv_product_num));
        click(root, R.id.layout_skip_borrow_goods_order_details);
        FamilyFeastOrderDetailsActivity orderDetail = open(FamilyFeastOrderDetailsActivity.class, started(shown));
        ListView lines = orderDetail.findViewById(R.id.listView);
        View head = header(lines, 0);
        // The wait on the live header ends when the order's code appears.
        idleUntil(() -> order.orderCode.equals(text(head, R.id.tv_order_number)));
        assertEquals("未核销", text(head, R.id.tv_order_state));
        // There are two rows, one for each product line.
        assertEquals(2, FeastScreens.rows(lines));
        // The second row shows the one unit the test kept.
        assertEquals("x1箱", text(row(lines, 1), R.id.product_amount));
    }

    @Test
    public void aFeastOrderTakesNoMoreThanIsLeftOfTheBill() {
        Data.BorrowBill bill = newBill(server.data, "5");
        // Two of the first line's three are already sold, leaving one.
        bill.products.get(0).sold = 2;
        BorrowGoodsOrderDetailsActivity detail = openNewestBill(bill.billCode);
        click(detail.getWindow().getDecorView(), R.id.layout_create_order);
        CreateOrderActivity create = open(CreateOrderActivity.class, started(detail));
        ListView products = create.findViewById(R.id.listView);
        idleUntil(() -> bill.billCode.equals(text(header(products, 0), R.id.tv_order_number)));
        // what is left to sell: 1 × 128.00 + 2 × 96.00
        assertEquals("￥320.00", text(footer(products, 0), R.id.tv_total_amount));
        // Raising the first line to two asks for more than the one left.
        click(row(products, 0), R.id.tv_add);
        assertEquals("下单数量超出可用的借货数量",
                toastAfter(() -> click(create.getWindow().getDecorView(), R.id.layout_confirm_order)));
        // The refused order changes no sold count, and the create screen stays open.
        assertEquals(2, bill.products.get(0).sold);
        assertFalse(create.isFinishing());
    }

    @Test
    public void feastOrdersAreListedByVerifyStateAndUnderTheirBill() {
        Data.BorrowBill bill = newBill(server.data, "5");
        // The order is built by hand with verify status 1, which the lists show as 未核销.
        Data.FeastOrder order = new Data.FeastOrder();
        order.id = server.data.newId();
        // The code is a fixed prefix plus the new id, so it differs for each order.
        order.orderCode = "JY20261211" + order.id;
        order.salesmanId = "1";
        order.billId = bill.id;
        order.orderTime = "2026-12-11 20:00";
        order.verifyStatus = "1";
        order.realPayMoney = "128.00";
        // Added last to the server's orders, it is the newest.
        server.data.feastOrders.add(order);

        FamilyFeastActivity hub = open(FamilyFeastActivity.class, tapModule("家宴"));
        click(hub.getWindow().getDecorView(), R.id.layout_family_feast_order);
        FamilyFeastOrderListActivity orders = open(FamilyFeastOrderListActivity.class, started(hub));
        ListView all = tab(orders, "0");
        // Tab 0 lists all orders; the new one is first, and an order already in the data is read
        // from the last row.
        waitForRows(all, 2);
        assertEquals(bill.customerName, text(row(all, 0), R.id.tv_name));
        assertEquals("王建国", text(row(all, FeastScreens.rows(all) - 1), R.id.tv_name));
        // Tab 1 holds only unverified orders, and every one of its rows has its state checked.
        ListView unverified = tab(orders, "1");
        waitForRows(unverified, 1);
        for (int i = 0; i < FeastScreens.rows(unverified); i++) {
            assertEquals("未核销", text(row(unverified, i), R.id.tv_order_state));
        }
        row(all, 0).performClick();
        // Clicking the first row passes the new order's id as order_id.
        assertEquals(order.id, started(orders).getStringExtra("order_id"));

        BorrowGoodsOrderDetailsActivity detail = openNewestBill(bill.billCode);
        // The details' right-hand title action opens the orders made from this bill, keyed by the
        // billId extra.
        click(detail.getWindow().getDecorView(), R.id.right_text);
        Intent relation = started(detail);
        assertEquals(bill.id, relation.getStringExtra("billId"));
        ListView related = open(BorrowGoodsOrderRelationActivity.class, relation).findViewById(R.id.listView);
        waitForRows(related, 1);
        // Exactly one order belongs to the new bill.
        assertEquals(1, FeastScreens.rows(related));
        assertEquals("未核销", text(row(related, 0), R.id.tv_order_state));
    }
}
