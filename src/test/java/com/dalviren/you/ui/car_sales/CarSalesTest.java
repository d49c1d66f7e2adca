/*
 * Runs the car sales flows against the server's seeded data: the car bill list and its paging, a
 * bill's details and its stock-return request, an order from the car's stock paid from a store's
 * balance, a discounted order with gifts taken from the car, and the screen shown after a borrow
 * application. All tests share one server. Each test either adds bills newer than the seeded ones
 * or puts back what it changed (a price, ledger entries, an instore status), so later tests see
 * the same data. Screens are reached through the static helpers imported from FeastScreens and
 * checked through the text in their rows.
 */
package com.dalviren.you.ui.car_sales;

import static com.dalviren.you.ui.family_feast.FeastScreens.PHONE;
import static com.dalviren.you.ui.family_feast.FeastScreens.clickInDialog;
import static com.dalviren.you.ui.family_feast.FeastScreens.footer;
import static com.dalviren.you.ui.family_feast.FeastScreens.header;
import static com.dalviren.you.ui.family_feast.FeastScreens.logInAs;
import static com.dalviren.you.ui.family_feast.FeastScreens.open;
import static com.dalviren.you.ui.family_feast.FeastScreens.row;
import static com.dalviren.you.ui.family_feast.FeastScreens.rows;
import static com.dalviren.you.ui.family_feast.FeastScreens.started;
import static com.dalviren.you.ui.family_feast.FeastScreens.tapModule;
import static com.dalviren.you.ui.family_feast.FeastScreens.text;
import static com.dalviren.you.ui.family_feast.FeastScreens.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.model.BorrowGoodsApplySuccess;
import com.dalviren.you.model.CarSalesCart;
import com.dalviren.you.model.CommitOrder;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.client.SelectClientActivity;
import com.dalviren.you.ui.commit_order.ConfirmOrderActivity;
import com.dalviren.you.ui.commit_order.GiftChoiceActivity;
import com.dalviren.you.ui.commit_order.OrderCommitSuccessActivity;
import com.dalviren.you.ui.order.OrderDetailsActivity2;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class CarSalesTest extends AppTestCase {

    /** A car bill of the seeded salesman, newest of all: 5 of SKU 101 at 128.00 and 8 of 103 at 36.00. */
    private static Data.BorrowBill newCarBill(String status, String instoreStatus) {
        Data.BorrowBill bill = new Data.BorrowBill();
        // A fresh id per bill also makes the bill code and the car number unique, since both
        // append it.
        bill.id = server.data.newId();
        bill.billCode = "JH20261212" + bill.id;
        // Type "2" and salesman "1" are the values theCarBillsListPagesByTenNewestFirst counts, so
        // every bill made here belongs in the hub's list.
        bill.billType = "2";
        bill.salesmanId = "1";
        bill.billStatus = status;
        bill.billTime = "2026-12-12 07:30";
        bill.sendCarNum = "浙A·D" + bill.id;
        bill.instoreStatus = instoreStatus;
        for (String[] sku : new String[][]{{"101", "128.00", "5"}, {"103", "36.00", "8"}}) {
            Data.BorrowLine line = new Data.BorrowLine();
            line.skuId = sku[0];
            line.price = sku[1];
            line.num = Integer.parseInt(sku[2]);
            bill.products.add(line);
        }
        // Appended after the seeded bills; the list tests expect the last bill made at row 0.
        server.data.borrowBills.add(bill);
        return bill;
    }

    @Test
    public void aCarBillsDetailsAskToReturnItsStockAndTheListShowsIt() {
        // Status "5" with instore "1" is the case whose list row reads 未入库 and whose detail screen
        // has a usable return-to-stock action.
        Data.BorrowBill bill = newCarBill("5", "1");
        CarSalesActivity hub = open(CarSalesActivity.class, tapModule("车销"));
        ListView bills = hub.findViewById(R.id.listView);
        waitForRows(bills, 1);
        assertEquals(bill.billCode, text(row(bills, 0), R.id.tv_name));
        assertEquals("未入库", text(row(bills, 0), R.id.tv_order_state));
        row(bills, 0).performClick();
        Intent intent = started(hub);
        assertEquals(bill.id, intent.getStringExtra("billId"));
        BorrowGoodsOrderDetailActivity detail = open(BorrowGoodsOrderDetailActivity.class, intent);
        ListView products = detail.findViewById(R.id.listView);
        // The bill code and car number sit in the product list's header view and are filled in
        // only when the detail reply arrives, which is why the test waits on the code.
        View head = header(products, 0);
        idleUntil(() -> bill.billCode.equals(text(head, R.id.borrow_goods_order_code)));
        assertEquals(bill.sendCarNum, text(head, R.id.car_number));
        // Row 1 is the SKU 103 line, made with 8 units.
        assertEquals("8箱", text(row(products, 1), R.id.car_stock));

        click(detail.getWindow().getDecorView(), R.id.apply_to_stock_tv);
        // Two dialogs in turn: first the confirmation of the request, then a single-button notice,
        // after which the detail screen is finishing.
        clickInDialog(R.id.tv_confirm);
        clickInDialog(R.id.tv_single);
        // The server moved the instore status from "1" to "4".
        assertEquals("4", bill.instoreStatus);
        assertTrue(detail.isFinishing());
        // idleUntil does not fail on timeout, so the next line repeats the check as an assertion.
        idleUntil(() -> "入库审核中".equals(text(row(bills, 0), R.id.tv_order_state)));
        assertEquals("入库审核中", text(row(bills, 0), R.id.tv_order_state));
    }

    @Test
    public void aCarBillsDetailsShowAWholeNumberPrice() {
        Data.BorrowBill bill = newCarBill("1", null);
        // Only the first line drops its decimals, so both forms are shown side by side. The
        // finally block restores 128.00 because the bill stays in the shared data.
        bill.products.get(0).price = "128";
        try {
            CarSalesActivity hub = open(CarSalesActivity.class, tapModule("车销"));
            ListView bills = hub.findViewById(R.id.listView);
            waitForRows(bills, 1);
            row(bills, 0).performClick();
            BorrowGoodsOrderDetailActivity detail = open(BorrowGoodsOrderDetailActivity.class, started(hub));
            ListView products = detail.findViewById(R.id.listView);
            View head = header(products, 0);
            idleUntil(() -> bill.billCode.equals(text(head, R.id.borrow_goods_order_code)));
            // Prices are shown as stored: 128 stays ￥128 while 36.00 keeps its zeros.
            assertEquals("￥128", text(row(products, 0), R.id.price));
            assertEquals("￥36.00", text(row(products, 1), R.id.price));
        } finally {
            bill.products.get(0).price = "128.00";
        }
    }

    @Test
    public void aStoresCarOrderTakesTheCarsStockAndShowsUnderItsBill() {
        CarSalesActivity hub = open(CarSalesActivity.class, tapModule("车销"));
        click(hub.getWindow().getDecorView(), R.id.layout_select_client);
        Intent clients = started(hub);
        assertEquals(SelectClientActivity.class.getName(), clients.getComponent().getClassName());
        // Only the picker's launch is checked. The order screen for store 2 is then built directly
        // instead of picking a client in it.
        assertEquals("4", clients.getStringExtra("page_type"));

        Data.BorrowBill bill = server.data.borrowBill("911");
        // Sold counts of the two lines ordered below, and store 2's balance, are read first so the
        // changes can be checked afterwards.
        int sold101 = bill.products.get(0).sold;
        int sold103 = bill.products.get(2).sold;
        double balance = server.data.balance("2");
        CreateOrderActivity create = Robolectric.buildActivity(CreateOrderActivity.class,
                new Intent().putExtra("store_id", "2")).setup().get();
        ListView stock = create.findViewById(R.id.listView);
        waitForRows(stock, 3);
        assertEquals("云泉陈酿 500ml", text(row(stock, 0), R.id.product_name));
        TextView settle = create.findViewById(R.id.commit_tv);
        click(row(stock, 0), R.id.tv_add);
        // Each add waits for the settle button's count so the cart requests do not overlap.
        idleUntil(() -> settle.getText().toString().endsWith("(1)"));
        click(row(stock, 0), R.id.tv_add);
        idleUntil(() -> settle.getText().toString().endsWith("(2)"));
        click(row(stock, 2), R.id.tv_add);
        idleUntil(() -> settle.getText().toString().endsWith("(3)"));
        // Two of the first product plus one of the third come to ￥292.00 at the seeded prices.
        assertEquals("￥292.00", text(create.getWindow().getDecorView(), R.id.total));
        // Two cart lines, not three, because the second add raises the quantity of the same line.
        // Lines of other stores are subtracted because other tests leave them behind.
        assertEquals(2, server.data.carCart.size() - countOtherCarts());

        click(create.getWindow().getDecorView(), R.id.commit_tv);
        Intent confirmIntent = started(create);
        assertEquals("1", confirmIntent.getStringExtra("page_type"));
        assertEquals("2", confirmIntent.getStringExtra("storeId"));
        ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, confirmIntent);
        ListView dealers = confirm.findViewById(R.id.listView);
        waitForRows(dealers, 1);
        assertEquals("福满楼", text(header(dealers, 0), R.id.store_name));
        assertEquals("￥292.00", text(row(dealers, 0), R.id.real_pay_money));
        // The count is of product kinds (2), not of units (3).
        assertEquals("共2种商品", text(row(dealers, 0), R.id.all_product_num));
        click(confirm.getWindow().getDecorView(), R.id.commit_order_tv);
        // The success screen starts only after the server answers the commit.
        idleUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent done = started(confirm);
        assertEquals(OrderCommitSuccessActivity.class.getName(), done.getComponent().getClassName());
        ArrayList<CommitOrder> committed = done.getParcelableArrayListExtra("order_list");
        assertEquals(1, committed.size());
        assertEquals("292.00", committed.get(0).getRealPayMoney());
        Data.Order order = server.data.orders.get(server.data.orders.size() - 1);
        assertEquals(committed.get(0).getOrderId(), order.id);
        assertEquals("2", order.storeId);
        assertEquals("1", order.orderStatus);
        assertEquals(2, order.lines.size());
        // Sold counts rise by the units ordered: 2 on the first line and 1 on the third.
        assertEquals(sold101 + 2, bill.products.get(0).sold);
        assertEquals(sold103 + 1, bill.products.get(2).sold);
        assertEquals(0, server.data.carCart.size() - countOtherCarts());
        // paid from 福满楼's balance, which the confirm screen offered
        assertEquals("1", order.payType);
        // The balance falls by exactly 292; the tolerance covers double rounding.
        assertEquals(balance - 292, server.data.balance("2"), 0.001);

        BorrowGoodsOrderDetailActivity detail = Robolectric.buildActivity(BorrowGoodsOrderDetailActivity.class,
                new Intent().putExtra("billId", "911")).setup().get();
        // right_text on the bill's detail screen opens the orders placed against that bill.
        click(detail.getWindow().getDecorView(), R.id.right_text);
        Intent relation = started(detail);
        BorrowGoodsOrderRelationActivity orders = open(BorrowGoodsOrderRelationActivity.class, relation);
        ListView related = orders.findViewById(R.id.listView);
        waitForRows(related, 1);
        assertEquals("福满楼", text(row(related, 0), R.id.tv_name));
        row(related, 0).performClick();
        Intent orderDetails = started(orders);
        assertEquals(OrderDetailsActivity2.class.getName(), orderDetails.getComponent().getClassName());
        assertEquals(order.id, orderDetails.getStringExtra("order_id"));
        // the payment leaves the ledger: the balance tests read the seeded one
        server.data.accountLogs.removeIf(log -> order.id.equals(log.orderId));
    }

    @Test
    public void aKeqingCarOrderOffersTheCarsStockAsGiftsAndPaysLessItsMoney() {
        Data.BorrowBill bill = newCarBill("5", "1");
        // A cart line for store 1 with 3 of SKU 101 from the new bill, put straight into the
        // server's car cart.
        Data.CarCartLine line = new Data.CarCartLine();
        line.id = server.data.newId();
        line.salesmanId = "1";
        line.storeId = "1";
        line.billId = bill.id;
        line.skuId = "101";
        line.num = 3;
        server.data.carCart.add(line);
        logInAs(PHONE);
        // as car_sales.CreateOrderActivity settles the store's car cart
        ArrayList<CarSalesCart.CartProduct> cart = new ArrayList<>();
        // Built from JSON as a cart product, with shoppingId set to the server cart line's id; the
        // test later checks that this line has been removed.
        cart.add(new Gson().fromJson("{\"dealerId\":\"1\",\"shoppingId\":\"" + line.id + "\",\"skuId\":\"101\","
                + "\"productNum\":\"3\",\"billId\":\"" + bill.id + "\"}", CarSalesCart.CartProduct.class));
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, new Intent()
                .putExtra("page_type", "1").putExtra("storeId", "1").putExtra("billId", bill.id)
                .putParcelableArrayListExtra("car_sales_products", cart)).setup().get();
        ListView dealers = confirm.findViewById(R.id.listView);
        waitForRows(dealers, 1);
        View dealer = row(dealers, 0);
        // 3 × 128.00 = 384.00.
        assertEquals("￥384.00", text(dealer, R.id.real_pay_money));
        click(dealer, R.id.toggle_button);
        // the keqing gifts to choose from are what is on the car
        click(dealer, R.id.give_promotion_layout);
        Intent gifts = started(confirm);
        assertEquals("1", gifts.getStringExtra("page_type"));
        GiftChoiceActivity choice = open(GiftChoiceActivity.class, gifts);
        type(choice.getWindow().getDecorView(), R.id.et_search, "山泉");
        ((EditText) choice.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView stock = choice.findViewById(R.id.listView);
        waitForRows(stock, 1);
        assertEquals(1, rows(stock));
        assertEquals("云泉山泉水 550ml×24", text(row(stock, 0), R.id.product_name));
        // The dealer row stays live while the gift screen is open, and typing the discount
        // recomputes the pay at once: 384.00 − 50 = 334.00.
        type(dealer, R.id.et_discount_money, "50");
        assertEquals("￥334.00", text(dealer, R.id.real_pay_money));
        click(confirm.getWindow().getDecorView(), R.id.commit_order_tv);
        // This commit goes through a confirmation dialog, unlike the balance-paid order in the
        // earlier test.
        clickInDialog(R.id.tv_confirm);
        idleUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        ArrayList<CommitOrder> committed = started(confirm).getParcelableArrayListExtra("order_list");
        assertEquals("334.00", committed.get(0).getRealPayMoney());
        assertEquals("1", committed.get(0).getCemotionStatus());
        Data.Order order = server.data.orders.get(server.data.orders.size() - 1);
        // the order keeps its real pay; the store pays it less the keqing money
        assertEquals("384.00", order.realPayMoney);
        assertEquals("50.00", order.cemotionMoney);
        assertEquals(3, bill.products.get(0).sold);
        assertTrue(!server.data.carCart.contains(line));
        // returned to the warehouse: off the car stock that later tests list
        bill.instoreStatus = "3";
    }

    /** Car cart lines of stores other than store 2, which only this class fills. */
    private static int countOtherCarts() {
        int count = 0;
        for (Data.CarCartLine line : server.data.carCart) {
            // Lines with a null store also count as other stores.
            if (!"2".equals(line.storeId)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void theCarBillsListPagesByTenNewestFirst() {
        List<Data.BorrowBill> made = new ArrayList<>();
        // Eleven bills, one more than a page, all newer than the seeded ones.
        for (int i = 0; i < 11; i++) {
            made.add(newCarBill("1", null));
        }
        int total = 0;
        // Counts every car bill of salesman 1, seeded or left by earlier tests, because the fully
        // loaded list must reach that length.
        for (Data.BorrowBill bill : server.data.borrowBills) {
            total += "2".equals(bill.billType) && "1".equals(bill.salesmanId) ? 1 : 0;
        }
        CarSalesActivity hub = open(CarSalesActivity.class, tapModule("车销"));
        ListView bills = hub.findViewById(R.id.listView);
        waitForRows(bills, 10);
        // Newest first: the eleventh bill made is row 0 and the second made is row 9, which leaves
        // the first made for page two.
        assertEquals(made.get(10).billCode, text(row(bills, 0), R.id.tv_name));
        assertEquals(made.get(1).billCode, text(row(bills, 9), R.id.tv_name));
        click(footer(bills, 0), R.id.tv_xlistview_footer);
        // total changes inside the loop, so the lambda needs this copy, which never changes.
        int all = total;
        idleUntil(() -> rows(bills) == all);
        assertEquals(total, rows(bills));
        // Row 10 is the newest bill on page two, so the first bill made appears right after the
        // first ten.
        assertEquals(made.get(0).billCode, text(row(bills, 10), R.id.tv_name));
        assertEquals("没有更多了", text(footer(bills, 0), R.id.tv_xlistview_footer));
    }

    @Test
    public void theApplyDoneScreenShowsTheCarBillAndOpensIt() {
        Data.BorrowBill bill = newCarBill("1", null);
        logInAs(PHONE);
        // what the car borrow application answers (no screen of the app makes one)
        BorrowGoodsApplySuccess success = new Gson().fromJson("{\"borrowId\":\"" + bill.id + "\",\"borrowCode\":\""
                + bill.billCode + "\",\"borrowMoney\":\"928.00\",\"productCount\":\"13\"}", BorrowGoodsApplySuccess.class);
        BorrowGoodsApplySuccessActivity done = Robolectric.buildActivity(BorrowGoodsApplySuccessActivity.class,
                new Intent().putExtra("success", success)).setup().get();
        ListView list = done.findViewById(R.id.listView);
        // Row 0 is filled from the intent's extra alone, with no wait for the server.
        assertEquals(bill.billCode, text(row(list, 0), R.id.tv_borrow_goods_order_code));
        assertEquals("商品金额：￥928.00", text(row(list, 0), R.id.tv_goods_money));
        click(row(list, 0), R.id.layout_content);
        Intent intent = started(done);
        assertEquals(bill.id, intent.getStringExtra("billId"));
        BorrowGoodsOrderDetailActivity detail = open(BorrowGoodsOrderDetailActivity.class, intent);
        View head = header(detail.findViewById(R.id.listView), 0);
        idleUntil(() -> bill.billCode.equals(text(head, R.id.borrow_goods_order_code)));
        assertEquals("待审核", text(head, R.id.tv_order_state));
        // A bill with status "1" and no instore status has no return-to-stock action.
        assertEquals(View.GONE, detail.findViewById(R.id.apply_to_stock_tv).getVisibility());
    }
}
