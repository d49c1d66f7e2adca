/*
 * Exercises order confirmation from store 1's cart through commit to the success screen and the
 * stored orders. Before each test the shop user logs in, the cart is emptied, a ledger entry sets
 * the balance to 2000 and the credit is set to 1000. After each test, orders created during it are
 * removed. A test fills the cart, settles all of it, and works on the per-dealer rows: cuts, pay
 * type, remarks, keqing money, gifts. Commit answers any approval question and returns the intent
 * for the success screen, which the test checks against the stored orders.
 */
package com.dalviren.you.ui.commit_order;

import static com.dalviren.you.ui.product.Shop.open;
import static com.dalviren.you.ui.product.Shop.row;
import static com.dalviren.you.ui.product.Shop.rows;
import static com.dalviren.you.ui.product.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.model.CommitOrder;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.cart.CartActivity;
import com.dalviren.you.ui.main.HomeActivity;
import com.dalviren.you.ui.order.OrderDetailsActivity2;
import com.dalviren.you.ui.order.OrderListActivity;
import com.dalviren.you.ui.order.SelfOrderFragment;
import com.dalviren.you.ui.product.BorrowGoodsGiveProductListActivity;
import com.dalviren.you.ui.product.BorrowGoodsSelectedGiveProductActivity;
import com.dalviren.you.ui.product.Shop;
import com.dalviren.you.widget.stickylist.StickyListHeadersListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConfirmOrderActivityTest extends AppTestCase {

    /**
     * The account of store 1, found during setup; tests change its credit limit directly.
     */
    private Data.StoreAccount mAccount;
    /**
     * The orders present before the test, kept so that orders committed during it can be removed
     * afterwards.
     */
    private List<Data.Order> mSeededOrders;

    @Before
    public void logInWithAnEmptyCart() {
        // Copied before anything is committed, so the cleanup can tell the seeded orders from new
        // ones.
        mSeededOrders = new ArrayList<>(server.data.orders);
        logIn(Shop.PHONE, Shop.PASSWORD);
        Shop.emptyCart(server, "1", "");
        // Takes store 1's account. If several match, the last one found wins; if none match,
        // mAccount stays null and the credit assignment below throws.
        for (Data.StoreAccount account : server.data.storeAccounts) {
            if (account.storeId.equals("1")) {
                mAccount = account;
            }
        }
        // Every test starts with 2000 on balance and 1000 credit, whatever earlier tests charged.
        setBalance(2000);
        mAccount.creditAccount = "1000.00";
    }

    /** Store 1's ledger gets the entry that brings its balance to the amount. */
    private static void setBalance(double amount) {
        Data.AccountLog log = new Data.AccountLog();
        log.id = server.data.newId();
        log.storeId = "1";
        // Adds only the difference. With the balance at 1574 and a target of 2000, the change is
        // 426, written as + and 426.00. Going from 2000 to 300 gives - and 1700.00, and no change
        // writes + with 0.00.
        double change = amount - server.data.balance("1");
        log.operationType = change < 0 ? "-" : "+";
        // Locale.US keeps the decimal point even while a test runs under a comma locale.
        log.incrDecrVal = String.format(Locale.US, "%.2f", Math.abs(change));
        log.operateTime = "2026-01-01 00:00";
        server.data.accountLogs.add(log);
    }

    private static String balance() {
        // Formatted the same way as setBalance, so the result compares with strings such as
        // 1574.00.
        return String.format(Locale.US, "%.2f", server.data.balance("1"));
    }

    /** Other screens count the salesman's orders: the ones committed here go. */
    @After
    public void dropTheCommittedOrders() {
        // retainAll drops every order that is not in the seeded copy, which means the ones
        // committed in this test.
        server.data.orders.retainAll(mSeededOrders);
    }

    /** Chooses every line of the store's cart and settles them, as the cart screen does. */
    private ConfirmOrderActivity confirmTheWholeCart() {
        // The cart is opened for store 1 and must show rows before select-all is tapped, or there
        // would be nothing to select.
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, new Intent().putExtra("store_id", "1")).setup().get();
        idleUntil(() -> rows(cart.findViewById(R.id.listView)) > 0);
        click(cart.getWindow().getDecorView(), R.id.cb_select_all);
        click(cart.getWindow().getDecorView(), R.id.tv_settle);
        ConfirmOrderActivity confirm = open(cart, ConfirmOrderActivity.class);
        // The confirm screen loads its dealer rows asynchronously, so callers get the screen only
        // after a row is there.
        idleUntil(() -> rows(confirm.findViewById(R.id.listView)) > 0);
        return confirm;
    }

    private static View dealer(ConfirmOrderActivity confirm, int position) {
        return row(confirm.findViewById(R.id.listView), position);
    }

    /** A gift row of the picker: under its group's header, in the sticky list's row. */
    private static View gift(ListView gifts, int position) {
        return ((ViewGroup) row(gifts, position)).getChildAt(1);
    }

    /** Commits; a keqing or over-credit order first asks the question given, which is confirmed. */
    private Intent commit(ConfirmOrderActivity confirm, String question) {
        // Clearing earlier starts, such as the product list opened before, makes the wait below
        // see only the screen this commit starts.
        shadowOf(confirm).clearNextStartedActivities();
        click(confirm.getWindow().getDecorView(), R.id.commit_order_tv);
        // With no question expected, no dialog is read. A given question must match the dialog's
        // tip text before its confirm is tapped.
        if (question != null) {
            assertEquals(question, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_tips));
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        }
        // The commit completes asynchronously; once something has started, it is checked to be the
        // success screen.
        idleUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        return Shop.started(confirm, OrderCommitSuccessActivity.class);
    }

    private Data.Order order(String id) {
        for (Data.Order order : server.data.orders) {
            if (order.id.equals(id)) {
                return order;
            }
        }
        // Throws an AssertionError naming the id, so a missing order fails the test at this
        // lookup.
        throw new AssertionError("no order " + id);
    }

    /** Hands the started screen's result back to the screen that started it for a result. */
    private static void returnResult(Activity caller, Activity started) {
        // Passes the started screen's own intent, result code and result intent; Robolectric
        // matches that intent to the request the caller started it with.
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
    }

    @Test
    public void commitsOneOrderPerDealerAndTheLinesLeaveTheCart() {
        // The second argument groups lines by dealer: 4 of 102 and 2 of 103 go to the first
        // dealer, and 1 of 201 goes to the second.
        Shop.addToCart("1", "1", "102", 4, null);
        Shop.addToCart("1", "1", "103", 2, null);
        Shop.addToCart("1", "2", "201", 1, null);
        ConfirmOrderActivity confirm = confirmTheWholeCart();
        View root = confirm.getWindow().getDecorView();
        assertEquals("好又多便利店", text(root, R.id.store_name));
        View own = dealer(confirm, 0);
        assertEquals("城东酒水经销部", text(own, R.id.dealer_name));
        // 96×4 reaches the 300 of the beer's full cut: 384 + 72 − 30
        assertEquals("-￥30.00", text(own, R.id.full_cut_money));
        assertEquals("￥426.00", text(own, R.id.real_pay_money));
        // The first dealer pays from the balance, shown with the 2000 available; the second
        // dealer's order is collected on delivery.
        assertEquals("余额(￥2000.00)", text(own, R.id.pay_type));
        View other = dealer(confirm, 1);
        assertEquals("返佣￥5.00", text(other, R.id.commission_money));
        assertEquals("物流代收", text(other, R.id.pay_type));
        // The total adds both dealers, 426 + 168 = 594, while the 5 commission is shown on its own
        // and not taken off.
        assertEquals("￥594.00", text(root, R.id.total_tv));
        assertEquals("￥5.00", text(root, R.id.commission_tv));
        ((EditText) other.findViewById(R.id.et_order_remark)).setText("周五前送达");

        own.findViewById(R.id.product_num_tv).performClick();
        ConfirmOrderProductListActivity products = open(confirm, ConfirmOrderProductListActivity.class);
        // The product list counts pieces across the first dealer's two lines: 4 + 2 = 6.
        assertEquals("共6件", text(products.getWindow().getDecorView(), R.id.right_text));
        assertEquals(2, rows(products.findViewById(R.id.listView)));

        Intent done = commit(confirm, null);
        List<CommitOrder> committed = done.getParcelableArrayListExtra("order_list");
        OrderCommitSuccessActivity success = Robolectric.buildActivity(OrderCommitSuccessActivity.class, done).setup().get();
        ListView orders = success.findViewById(R.id.listView);
        // One order is made per dealer, in dealer order, so index 0 of the committed list is the
        // first dealer's order.
        assertEquals("共生成2个订单", text(success.getWindow().getDecorView(), R.id.tv_order_size));
        View first = row(orders, 0);
        assertEquals("实付：￥426.00", text(first, R.id.tv_real_pay_money));
        assertEquals("共6件", text(first, R.id.tv_product_num));
        first.findViewById(R.id.layout_content).performClick();
        Intent details = Shop.started(success, OrderDetailsActivity2.class);
        assertEquals(committed.get(0).getOrderId(), details.getStringExtra("order_id"));
        assertEquals("1", details.getStringExtra("order_type"));
        ListView lines = Robolectric.buildActivity(OrderDetailsActivity2.class, details).setup().get().findViewById(R.id.listView);
        idleUntil(() -> rows(lines) > 0);
        // The full cut appears on the last row of the order details list.
        assertEquals("- ￥30.00", text(lines.getAdapter().getView(lines.getAdapter().getCount() - 1, null, lines),
                R.id.tv_full_reduction));

        Data.Order ownOrder = order(committed.get(0).getOrderId());
        assertEquals("1", ownOrder.orderStatus);
        assertEquals("426.00", ownOrder.realPayMoney);
        // The commission belongs to the second dealer's order, and the first dealer's order
        // records 0.00.
        assertEquals("0.00", ownOrder.commissionMoney);
        assertEquals(2, ownOrder.lines.size());
        // Only the balance-paid order is charged, 2000 − 426 = 1574; the 168 collected on delivery
        // is not.
        assertEquals("1574.00", balance());
        Data.Order otherOrder = order(committed.get(1).getOrderId());
        assertEquals("168.00", otherOrder.realPayMoney);
        assertEquals("5.00", otherOrder.commissionMoney);
        assertEquals("周五前送达", otherOrder.intro);
        // Committed lines leave the cart.
        assertNull(Shop.cartLine(server, "1", "", "102"));
        assertNull(Shop.cartLine(server, "1", "", "201"));
        // the order list shows the committed own order among the newest
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        ListView self = Shop.tab(list, SelfOrderFragment.class);
        idleUntil(() -> rows(self) > 0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows(self); i++) {
            shown.add(text(row(self, i), R.id.tv_order_time) + " " + text(row(self, i), R.id.tv_amount_payable));
        }
        // The first dealer's order appears in the order list, matched by its time and payable
        // amount.
        assertTrue(shown.contains(ownOrder.orderTime + " ￥426.00"));

        click(success.getWindow().getDecorView(), R.id.right_text);
        Intent home = Shop.started(success, HomeActivity.class);
        // The success screen's right text returns to the home screen on the workbench module.
        assertEquals("WorkbenchFragment", home.getStringExtra("module"));
    }

    @Test
    public void underACommaLocaleTheScreenOpensAndAReusedRowLeavesTheRemarkWithItsDealer() {
        Shop.addToCart("1", "1", "102", 4, null);
        Shop.addToCart("1", "2", "201", 1, null);
        // The default locale is saved and restored in finally, so a failure here cannot leave
        // later tests under the comma locale.
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            ConfirmOrderActivity confirm = confirmTheWholeCart();
            // The total must still come out right under the comma locale: 354 for the first dealer
            // (384 − 30) plus 168 gives 522.
            assertEquals("￥522.00", text(confirm.getWindow().getDecorView(), R.id.total_tv));
            View own = dealer(confirm, 0);
            ((EditText) own.findViewById(R.id.et_order_remark)).setText("上午送");
            // the list scrolls and reuses the row for the other dealer
            ListView dealers = confirm.findViewById(R.id.listView);
            // Header views come first among adapter positions, so headers + 1 is the second
            // dealer. Passing the first dealer's row as the view to reuse rebinds that row to the
            // second dealer.
            dealers.getAdapter().getView(dealers.getHeaderViewsCount() + 1, own, dealers);

            List<CommitOrder> committed = commit(confirm, null).getParcelableArrayListExtra("order_list");
            // The remark typed before the reuse is still committed with the first dealer's order.
            assertEquals("上午送", order(committed.get(0).getOrderId()).intro);
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void aKeqingOrderTakesItsMoneyOffCarriesItsGiftsAndAsksForApproval() {
        Shop.addToCart("1", "1", "102", 4, null);
        ConfirmOrderActivity confirm = confirmTheWholeCart();
        View own = dealer(confirm, 0);
        // The toggle turns on keqing money for the first dealer, and 54 taken off 354 makes the
        // total 300.
        own.findViewById(R.id.toggle_button).performClick();
        ((EditText) own.findViewById(R.id.et_discount_money)).setText("54");
        assertEquals("￥300.00", text(confirm.getWindow().getDecorView(), R.id.total_tv));

        own.findViewById(R.id.give_promotion_layout).performClick();
        GiftChoiceActivity choice = open(confirm, GiftChoiceActivity.class);
        // An empty search lists every gift candidate, and row 1 is the water.
        ListView found = Shop.search(choice, "");
        idleUntil(() -> rows(found) > 0);
        View water = row(found, 1);
        assertEquals("云泉山泉水 550ml×24", text(water, R.id.product_name));
        water.findViewById(R.id.add_reduce_view).performClick();
        // Two taps on the add control give an amount of 2.
        water.findViewById(R.id.add_reduce_view).performClick();
        assertEquals("2", text(choice.getWindow().getDecorView(), R.id.product_amount));
        click(choice.getWindow().getDecorView(), R.id.layout_skip_gift_list);
        GiftListActivity list = open(choice, GiftListActivity.class);
        // Confirming the gift list sets its result. The result goes back to the choice screen
        // first and then from it to the confirm screen, the reverse of the order the screens were
        // opened in.
        click(list.getWindow().getDecorView(), R.id.confirm_tv);
        returnResult(choice, list);
        // Getting the gift list's result makes the choice screen finish.
        assertTrue(choice.isFinishing());
        returnResult(confirm, choice);
        ListView given = dealer(confirm, 0).findViewById(R.id.listView);
        assertEquals("x2", text(row(given, 0), R.id.product_amount));

        // A keqing order asks the keqing question before it is committed.
        Intent success = commit(confirm, "客情订单");
        List<CommitOrder> committed = success.getParcelableArrayListExtra("order_list");
        assertEquals("客情订单，待审批", committed.get(0).getDescription());
        Data.Order order = order(committed.get(0).getOrderId());
        assertEquals("1", order.cemotionStatus);
        // The status 1 and the keqing amount mark the order as waiting for approval.
        assertEquals("54.00", order.cemotionMoney);
        // the order keeps its real pay; the store pays it less the keqing money
        assertEquals("354.00", order.realPayMoney);
        assertEquals("300.00", committed.get(0).getRealPayMoney());
        assertEquals("103", order.cemotions.get(0).skuId);
        // The gift is stored as a keqing line for sku 103, count 2.
        assertEquals("2", order.cemotions.get(0).num);
    }

    @Test
    public void promotionGiftsArePickedWithinEachGroupsCap() {
        Shop.addToCart("1", "1", "101", 12, null);
        ConfirmOrderActivity confirm = confirmTheWholeCart();
        dealer(confirm, 0).findViewById(R.id.full_give_layout).performClick();
        BorrowGoodsGiveProductListActivity picker = open(confirm, BorrowGoodsGiveProductListActivity.class);
        ListView gifts = picker.<StickyListHeadersListView>findViewById(R.id.listView).getXListView();
        idleUntil(() -> rows(gifts) > 0);
        // 12 bottles reach both rules: one of two gifts, and two of three
        assertEquals(5, rows(gifts));
        gift(gifts, 0).performClick();
        // A second pick in the first group goes over its cap of 1 and is refused with a toast.
        assertEquals("该促销最多可选1件赠品", toastAfter(() -> gift(gifts, 1).performClick()));
        gift(gifts, 2).performClick();
        gift(gifts, 3).performClick();
        // Rows 2 and 3 fill the second group's cap of 2, so row 4 is refused.
        assertEquals("该促销最多可选2件赠品", toastAfter(() -> gift(gifts, 4).performClick()));
        click(picker.getWindow().getDecorView(), R.id.confirm_tv);
        // Confirming the picker raises a dialog, whose confirm must be tapped before the result is
        // handed back.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        returnResult(confirm, picker);
        View own = dealer(confirm, 0);
        // 2 + 4 + 2 given
        assertEquals("共8件", text(own, R.id.has_choose));
        own.findViewById(R.id.full_give_layout).performClick();
        BorrowGoodsSelectedGiveProductActivity chosen = open(confirm, BorrowGoodsSelectedGiveProductActivity.class);
        // Three gifts were picked, and each is listed once on the selected-gift screen.
        assertEquals(3, rows(chosen.findViewById(R.id.listView)));

        Intent success = commit(confirm, null);
        List<CommitOrder> committed = success.getParcelableArrayListExtra("order_list");
        Data.Order order = order(committed.get(0).getOrderId());
        List<String> given = new ArrayList<>();
        for (Data.OrderLine line : order.gifts) {
            given.add(line.skuId + "×" + line.num);
        }
        // The stored gift lines, written as sku×count, must match in this order.
        assertEquals("[103×2, 103×4, 102×2]", given.toString());
    }

    @Test
    public void anOrderOverTheCreditAsksForApprovalAndACartChangedMeanwhileIsRefused() {
        // With only 300 on balance and 500 credit, six of 101 cost more than the balance covers.
        setBalance(300);
        mAccount.creditAccount = "500.00";
        Shop.addToCart("1", "1", "101", 6, null);
        ConfirmOrderActivity confirm = confirmTheWholeCart();
        View own = dealer(confirm, 0);
        // The first dealer starts on cash here.
        assertEquals("现金", text(own, R.id.pay_type));
        own.findViewById(R.id.layout_select_pay_way).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).setItemChecked(0, true);
        // Choosing balance, the first entry, and confirming is refused with a toast, so the order
        // is not paid from the balance.
        assertEquals("余额不足以支付该订单",
                toastAfter(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick()));

        // The order goes over the credit limit, so commit first asks the over-credit question and
        // the order is stored for approval.
        Intent success = commit(confirm, "超出信用额度");
        List<CommitOrder> committed = success.getParcelableArrayListExtra("order_list");
        assertEquals("超出信用额度，待审批", committed.get(0).getDescription());
        assertEquals("1", order(committed.get(0).getOrderId()).overAccountStatus);
        // The order was not paid from the balance, so the balance stays at 300.
        assertEquals("300.00", balance());

        // 96×3 stays below the full cut's 300
        Shop.addToCart("1", "1", "102", 3, null);
        ConfirmOrderActivity again = confirmTheWholeCart();
        // No full cut applies, so its row is not visible and the total is the plain 3 × 96.
        assertFalse(dealer(again, 0).findViewById(R.id.full_cut_layout).getVisibility() == View.VISIBLE);
        assertEquals("￥288.00", text(again.getWindow().getDecorView(), R.id.total_tv));
        // The order count is taken before the cart is emptied behind the open confirm screen.
        int orders = server.data.orders.size();
        Shop.emptyCart(server, "1", "");
        // Cleared so the null check below shows that the refused commit started nothing.
        shadowOf(again).clearNextStartedActivities();
        assertEquals("购物车商品已失效，请返回购物车重新结算",
                toastAfter(() -> click(again.getWindow().getDecorView(), R.id.commit_order_tv)));
        assertNull(shadowOf(again).getNextStartedActivity());
        // The stale cart is refused with a toast, and no order is added.
        assertEquals(orders, server.data.orders.size());
    }
}
