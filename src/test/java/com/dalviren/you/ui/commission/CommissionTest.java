/*
 * Tests the salesman's commission screens and his sales-order list against orders written straight
 * into the server's state. Each test makes a new salesman, so every total counts only the orders
 * made here. The order helper gives each order 100.00 paid with a chosen commission, and settle
 * marks orders paid under one settlement. Each test reaches the screens from the home screen's my
 * tab, checks the sums, grouping and paging shown, and then follows a row or link to the next
 * screen.
 */
package com.dalviren.you.ui.commission;

import static com.dalviren.you.ui.my.Account.myTab;
import static com.dalviren.you.ui.my.Account.newSalesman;
import static com.dalviren.you.ui.my.Account.open;
import static com.dalviren.you.ui.my.Account.rows;
import static com.dalviren.you.ui.my.Account.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.main.HomeActivity;
import com.dalviren.you.ui.order.OrderDetailsActivity2;
import com.dalviren.you.ui.order.SalesOrderManageActivity;
import com.dalviren.you.ui.order.SearchSalesOrderActivity;
import com.dalviren.you.widget.stickylist.StickyListHeadersListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CommissionTest extends AppTestCase {

    /** An order of the salesman with one line of two bottles; storeName is its code, to find its row. */
    private static Data.Order order(Data.Salesman salesman, String code, String status, String time, String commission) {
        Data.Order order = new Data.Order();
        order.id = server.data.newId();
        order.orderCode = code;
        order.salesmanId = salesman.id;
        order.storeId = "1";
        order.storeName = code;
        order.dealerId = "1";
        order.orderStatus = status;
        order.orderTime = time;
        // 100.00 is the one line's 50.00 × 2, the amount a sales-order row shows.
        order.realPayMoney = "100.00";
        order.commissionMoney = commission;
        // Every order starts unpaid; settle flips it.
        order.settled = "0";
        Data.OrderLine line = new Data.OrderLine();
        line.skuId = "1";
        line.skuName = "清香白酒";
        line.skuImage = "";
        line.price = "50.00";
        line.num = "2";
        order.lines.add(line);
        server.data.orders.add(order);
        return order;
    }

    /**
     * Puts the orders under one settlement with its closing time, which the paid tab shows over
     * them.
     */
    private static void settle(Data.Salesman salesman, String closingTime, Data.Order... orders) {
        Data.Settlement settlement = new Data.Settlement();
        settlement.salesmanId = salesman.id;
        settlement.closingTime = closingTime;
        for (Data.Order order : orders) {
            order.settled = "1";
            settlement.orderCodes.add(order.orderCode);
        }
        server.data.settlements.add(settlement);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rows of a list that hold that view, without headers and footers. */
    private static List<View> rowsWith(ListView list, int id) {
        List<View> found = new ArrayList<>();
        for (View row : rows(list)) {
            if (row.findViewById(id) != null) {
                found.add(row);
            }
        }
        return found;
    }

    /** The view of the pager's fragment at that position. */
    private static View tab(ViewPager pager, int position) {
        // The list is read out of the fragment's own view rather than out of the pager's children.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    @Test
    public void myCommissionShowsYesterdaysTheUnpaidAndThePaidAndOneRowADay() {
        Data.Salesman salesman = newSalesman(server, "13911120061", true);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // Built from today so these orders fall on yesterday whatever day the test runs. The
        // format matches the date part of orderTime.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        order(salesman, "MC1", "1", yesterday + " 09:00", "10.00");
        order(salesman, "MC2", "2", yesterday + " 15:00", "2.50");
        order(salesman, "MC3", "7", "2026-01-05 10:00", "5.50");
        order(salesman, "MC4", "5", "2026-01-06 10:00", "9.00");
        // MC5 is the only paid order, so the accumulated income is its 20.00.
        settle(salesman, "2026-02-01 10:00", order(salesman, "MC5", "7", "2026-01-04 10:00", "20.00"));

        HomeActivity home = myTab(salesman.phoneNumber);
        click(home.getWindow().getDecorView(), R.id.layout_my_commission);
        MyCommissionActivity screen = open(home, MyCommissionActivity.class);
        View root = screen.getWindow().getDecorView();
        ListView list = screen.findViewById(R.id.listView);
        // Three day rows: yesterday with MC1 and MC2, then MC3's day, then MC5's. MC4 brings no
        // row.
        idleUntil(() -> rowsWith(list, R.id.tv_date).size() == 3);
        // Yesterday's commission is 10.00 + 2.50 = 12.50.
        assertEquals("12.50", text(root, R.id.tv_total_money));
        // Unpaid commission is 10.00 + 2.50 + 5.50 = 18.00. MC4 is left out and MC5 is already
        // paid.
        assertEquals("18.00", text(root, R.id.tv_wait_send_product));
        assertEquals("20.00", text(root, R.id.tv_accumulated_income));
        View first = rowsWith(list, R.id.tv_date).get(0);
        assertEquals(yesterday, text(first, R.id.tv_date));
        // Both of yesterday's orders fall in the first row.
        assertEquals("2", text(first, R.id.tv_order_number));
        assertEquals("12.50", text(first, R.id.tv_commission));
        // the refused order earns nothing
        assertEquals("2026-01-04", text(rowsWith(list, R.id.tv_date).get(2), R.id.tv_date));

        // The check-orders link leads to the sales-order list.
        click(root, R.id.tv_check_order);
        started(screen, SalesOrderManageActivity.class);
    }

    @Test
    public void unpaidCommissionComesThreeMonthsAPageAndPaidCommissionByPayment() {
        Data.Salesman salesman = newSalesman(server, "13911120062", true);
        order(salesman, "UC09", "7", "2026-09-03 10:00", "1.00");
        order(salesman, "UC10", "7", "2026-10-03 10:00", "2.00");
        order(salesman, "UC11A", "3", "2026-11-03 10:00", "3.00");
        order(salesman, "UC11B", "2", "2026-11-20 10:00", "4.00");
        Data.Order december = order(salesman, "UC12", "1", "2026-12-03 10:00", "5.00");
        settle(salesman, "2026-08-31 18:00", order(salesman, "PC1", "7", "2026-08-01 10:00", "6.00"),
                order(salesman, "PC2", "7", "2026-08-02 10:00", "7.00"));
        settle(salesman, "2026-07-31 18:00", order(salesman, "PC3", "7", "2026-07-01 10:00", "8.00"));

        HomeActivity home = myTab(salesman.phoneNumber);
        click(home.getWindow().getDecorView(), R.id.layout_no_settlement);
        Intent intent = started(home, CommissionListActivity.class);
        // The unpaid link asks for status 1.
        assertEquals("1", intent.getStringExtra("status"));
        CommissionListActivity screen = Robolectric.buildActivity(CommissionListActivity.class, intent).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        View unpaid = tab(pager, 0);
        ListView unpaidList = ((StickyListHeadersListView) unpaid.findViewById(R.id.listView)).getXListView();
        // The first page holds the three newest months, so four orders: UC12, UC11B, UC11A and
        // UC10. UC09 waits for the next page.
        idleUntil(() -> rowsWith(unpaidList, R.id.tv_order_number).size() == 4);
        // The header sums every unpaid order, paged in or not: 1 + 2 + 3 + 4 + 5 = 15.00.
        assertEquals("15.00", text(((StickyListHeadersListView) unpaid.findViewById(R.id.listView)).getHeaderView(), R.id.tv_settling_money));
        List<View> rows = rowsWith(unpaidList, R.id.tv_order_number);
        assertEquals("UC12", text(rows.get(0), R.id.tv_order_number));
        assertEquals("2026-12", text(rows.get(0), R.id.tv_header_time));
        // Rows run newest first, so UC11B comes before UC11A within their month.
        assertEquals("UC11B", text(rows.get(1), R.id.tv_order_number));
        // the month shows over its first order only
        assertEquals(View.GONE, ((ViewGroup) rows.get(2)).getChildAt(0).getVisibility());
        // The footer tap loads the next page, bringing UC09 in as the fifth row.
        click(unpaid, R.id.tv_xlistview_footer);
        idleUntil(() -> rowsWith(unpaidList, R.id.tv_order_number).size() == 5);
        assertEquals("UC09", text(rowsWith(unpaidList, R.id.tv_order_number).get(4), R.id.tv_order_number));

        // a row is the month header over the order
        ((ViewGroup) rowsWith(unpaidList, R.id.tv_order_number).get(0)).getChildAt(1).performClick();
        Intent details = started(screen, OrderDetailsActivity2.class);
        // Here order_id carries the order's code, whereas the sales-order list below passes its
        // id.
        assertEquals(december.orderCode, details.getStringExtra("order_id"));
        assertEquals("1", details.getStringExtra("order_type"));

        // The paid radio button brings up the pager's second page.
        click(screen.getWindow().getDecorView(), R.id.rb_already_settlement);
        View paid = tab(pager, 1);
        ListView paidList = ((StickyListHeadersListView) paid.findViewById(R.id.listView)).getXListView();
        // Three orders in two settlements: the later one holds PC1 and PC2, the earlier one holds
        // PC3.
        idleUntil(() -> rowsWith(paidList, R.id.tv_order_code).size() == 3);
        List<View> paidRows = rowsWith(paidList, R.id.tv_order_code);
        assertEquals("2026-08-31 18:00", text(paidRows.get(0), R.id.tv_settled_time));
        // The first row carries its settlement's closing time and total, 6.00 + 7.00 = 13.00.
        assertEquals("￥13.00", text(paidRows.get(0), R.id.tv_settled_money));
        assertEquals("PC3", text(paidRows.get(2), R.id.tv_order_code));
        // PC3 is alone in its settlement, so the total is its own 8.00.
        assertEquals("￥8.00", text(paidRows.get(2), R.id.tv_settled_money));
    }

    @Test
    public void salesOrdersAreListedByStatusAndFoundByTheirCode() {
        Data.Salesman salesman = newSalesman(server, "13911120063", true);
        // Two orders of status 1 and one of status 2. The page the screen opens on lists only the
        // first two.
        Data.Order pending = order(salesman, "SO-A1", "1", "2026-12-01 10:00", "1.00");
        order(salesman, "SO-A2", "1", "2026-12-02 10:00", "1.00");
        order(salesman, "SO-B1", "2", "2026-12-03 10:00", "1.00");

        HomeActivity home = myTab(salesman.phoneNumber);
        click(home.getWindow().getDecorView(), R.id.layout_check);
        Intent intent = started(home, SalesOrderManageActivity.class);
        assertEquals("1", intent.getStringExtra("order_status"));
        SalesOrderManageActivity screen = Robolectric.buildActivity(SalesOrderManageActivity.class, intent).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // the screen sets its tabs up 50 ms after it opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The order_status of 1 sent by the my tab puts the pager on its second page.
        assertEquals(1, pager.getCurrentItem());
        View tab = tab(pager, 1);
        ListView list = tab.findViewById(R.id.listView);
        idleUntil(() -> rowsWith(list, R.id.tv_total_amount).size() == 2);
        List<View> rows = rowsWith(list, R.id.tv_total_amount);
        // Rows run newest first, so SO-A2 comes above SO-A1.
        assertEquals("SO-A2", text(rows.get(0), R.id.tv_dealer_name));
        assertEquals("待审核", text(rows.get(1), R.id.tv_order_state));
        // ￥100.00 is the order's realPayMoney.
        assertEquals("￥100.00", text(rows.get(1), R.id.tv_total_amount));

        rows.get(1).performClick();
        // This list passes the order's id, not its code.
        assertEquals(pending.id, started(screen, OrderDetailsActivity2.class).getStringExtra("order_id"));

        // The menu's search item opens the search screen.
        shadowOf(screen).clickMenuItem(R.id.search);
        SearchSalesOrderActivity search = open(screen, SearchSalesOrderActivity.class);
        EditText key = search.findViewById(R.id.et_search);
        key.setText("SO-B");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.listView);
        // Searching SO-B matches SO-B1 alone; neither SO-A order is found.
        idleUntil(() -> rowsWith(found, R.id.tv_total_amount).size() == 1);
        assertEquals("SO-B1", text(rowsWith(found, R.id.tv_total_amount).get(0), R.id.tv_dealer_name));
    }
}
