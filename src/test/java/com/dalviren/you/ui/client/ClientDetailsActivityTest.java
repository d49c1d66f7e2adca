/*
 * Tests of the store details screen reached from 我的客户. A seeded ledger entry, visit and order must
 * appear as the balance and as a dated timeline. The balance and edit links must carry the store.
 * An edit saved on the edit form, removing one agreement product and adding a photo, must update
 * the server's store and be picked up by the open details. Another test checks that a store with
 * no events keeps exactly its header views after a reload set off by an AddClientSucceesEvent
 * posted on the default EventBus. The last checks that two plain pages show their toolbar titles.
 * Data is written straight into server.data before any screen opens, so the first load sees it.
 */
package com.dalviren.you.ui.client;

import static com.dalviren.you.ui.client.ClientForms.addPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dalviren.you.R;
import com.dalviren.you.event.AddClientSucceesEvent;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.balance.BalanceActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClientDetailsActivityTest extends ClientTesting {

    /** Opens the store's details from 我的客户 and waits for its timeline. */
    private static ClientDetailsActivity2 openDetails(String storeName) {
        SelectClientActivity list = open(SelectClientActivity.class, fromWorkbench("我的客户"));
        ListView rows = list.findViewById(R.id.listView);
        waitForRow(rows, R.id.tv_client_name, storeName);
        row(rows, R.id.tv_client_name, storeName).findViewById(R.id.layout_item).performClick();
        ClientDetailsActivity2 details = follow(list, ClientDetailsActivity2.class);
        ExpandableListView events = details.findViewById(R.id.listView);
        // The adapter is null until the timeline has loaded; waiting here lets callers read it at
        // once.
        eventually(() -> events.getExpandableListAdapter() != null);
        return details;
    }

    /** Each date of the timeline with the titles and contents of its events. */
    private static List<String> timeline(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> lines = new ArrayList<>();
        // Builds one line per group from the group view's tv_visit_time, then one line per event
        // joining its time, title and content with single spaces. A null adapter gives an empty
        // list. For example, the seeded order becomes its time, then 下单, then 订单 plus its
        // orderCode and 实付88.00元, under its day's line.
        for (int group = 0; adapter != null && group < adapter.getGroupCount(); group++) {
            lines.add(text(adapter.getGroupView(group, true, null, list), R.id.tv_visit_time));
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                // Rows are built with no view to reuse, so each one is inflated fresh.
                View row = adapter.getChildView(group, child, false, null, list);
                lines.add(text(row, R.id.tv_visit_time) + " " + text(row, R.id.tv_visit_plan_title) + " " + text(row, R.id.tv_visit_content));
            }
        }
        return lines;
    }

    @Test
    public void theDetailsShowTheTimelineAndBalanceAndAnEditIsSaved() throws Exception {
        Data.Store store = store("详情测试店", "1");
        // its ledger: a recharge credited
        Data.AccountLog recharge = new Data.AccountLog();
        // newId keeps this record's id apart from the other seeded records.
        recharge.id = server.data.newId();
        recharge.storeId = store.id;
        recharge.changeType = "2";
        recharge.operationType = "+";
        // This single credited change is the whole ledger, so the header is expected to show
        // exactly ￥320.50.
        recharge.incrDecrVal = "320.50";
        recharge.operateTime = "2026-11-01 10:00";
        server.data.accountLogs.add(recharge);
        // The agreement starts with two skus. Deleting 云泉陈酿 500ml later must leave only 102.
        store.skuIds.addAll(Arrays.asList("101", "102"));
        // a colleague visited the store and took an order there
        Data.Salesman colleague = new Data.Salesman();
        colleague.id = server.data.newId();
        // The phone number is built from the id, so each seeded colleague gets a distinct one.
        colleague.phoneNumber = "1360000" + colleague.id;
        colleague.salesmanName = "王五";
        server.data.salesmen.add(colleague);
        Data.Visit visit = new Data.Visit();
        visit.salesmanId = colleague.id;
        visit.storeId = store.id;
        visit.signTime = "2026-11-20 09:15";
        server.data.visits.add(visit);
        Data.Order order = new Data.Order();
        order.id = server.data.newId();
        order.orderCode = "DD-" + order.id;
        order.salesmanId = colleague.id;
        order.storeId = store.id;
        order.storeName = store.storeName;
        order.dealerId = "1";
        order.orderStatus = "1";
        order.orderTime = "2026-11-21 16:40";
        order.realPayMoney = "88.00";
        order.commissionMoney = "2.00";
        order.settled = "0";
        server.data.orders.add(order);

        ClientDetailsActivity2 details = openDetails("详情测试店");
        ExpandableListView events = details.findViewById(R.id.listView);
        View header = details.getWindow().getDecorView();
        // The header views sit inside the expandable list, so their texts are read from it.
        assertEquals("详情测试店", text(events, R.id.tv_client_name));
        assertEquals(store.bossName, text(events, R.id.tv_contact_name));
        assertEquals("￥320.50", text(events, R.id.tv_account_balance));
        // Days come newest first, so the order's day and its line come before the visit's. The
        // order line quotes orderCode and realPayMoney; the visit line quotes the colleague's
        // name.
        assertEquals(Arrays.asList("2026-11-21", "16:40 下单 订单DD-" + order.id + "，实付88.00元",
                "2026-11-20", "09:15 拜访签到 王五到店拜访"), timeline(events));

        click(header, R.id.layout_balance);
        // The balance link is only checked through its intent extras; BalanceActivity itself is
        // never opened.
        Intent balance = started(details, BalanceActivity.class);
        assertEquals(store.id, balance.getStringExtra("store_id"));
        assertEquals("详情测试店", balance.getStringExtra("store_name"));

        click(header, R.id.layout_client_message);
        EditClientActivity edit = follow(details, EditClientActivity.class);
        View form = edit.getWindow().getDecorView();
        // The edit form fills itself after opening. Seeing the stored address shows it has loaded
        // before the edit starts.
        eventually(() -> store.deliveryAddress.equals(text(form, R.id.et_detail_address)));
        assertEquals("编辑", text(form, R.id.right_text));
        // The first tap switches the form into saving mode, shown by the label turning to 保存.
        click(form, R.id.right_text);
        assertEquals("保存", text(form, R.id.right_text));
        type(form, R.id.et_detail_address, "文二路8号");
        type(form, R.id.et_name, "钱多多");
        edit.findViewById(R.id.layout_select_client_type).performClick();
        chooseWhenShown("商超");
        addPhoto(edit);

        // the agreement keeps one of its two products
        edit.findViewById(R.id.layout_store_product).performClick();
        Intent toProducts = started(edit, ProductMessageActivity.class);
        ProductMessageActivity products = open(ProductMessageActivity.class, toProducts);
        ListView productRows = products.findViewById(R.id.listView);
        // The delete opens a confirm dialog, and its tv_confirm completes the removal.
        row(productRows, R.id.product_name, "云泉陈酿 500ml").findViewById(R.id.delete_product).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(Arrays.asList("云泉精酿啤酒 330ml×24"), texts(productRows, R.id.product_name));
        products.onBackPressed();
        // As on the add form, the product screen's result is routed back by hand before saving, so
        // the save sends the reduced list.
        shadowOf(edit).receiveResult(toProducts, shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());

        assertEquals("客户资料保存成功", toastAfter(() -> click(form, R.id.right_text)));
        // After a successful save the label goes back to 编辑.
        assertEquals("编辑", text(form, R.id.right_text));
        assertEquals("文二路8号", store.deliveryAddress);
        // 商超 is stored as type 3 here, the same id the add-client test expects for it.
        assertEquals("3", store.storeType);
        assertEquals("钱多多", store.bossName);
        assertEquals(Arrays.asList("102"), store.skuIds);
        assertEquals(1, store.images.size());
        assertNotNull(server.object(store.images.get(0)));

        // the details hear of it and show the new contact
        eventually(() -> "钱多多".equals(text(events, R.id.tv_contact_name)));
    }

    @Test
    public void aStoreWithoutEventsKeepsOneEmptyStateHeaderWhenReloaded() {
        store("没有动态的店", "1");
        ExpandableListView events = openDetails("没有动态的店").findViewById(R.id.listView);
        ExpandableListAdapter first = events.getExpandableListAdapter();
        // No events means no groups, but the three header views are still attached.
        assertEquals(0, first.getGroupCount());
        assertEquals(3, events.getHeaderViewsCount());

        // an edit of the store tells the details to reload
        EventBus.getDefault().post(new AddClientSucceesEvent());
        // A new adapter object shows the reload happened. The header count is checked again so
        // that a reload does not attach the headers a second time.
        eventually(() -> events.getExpandableListAdapter() != first);
        assertEquals(3, events.getHeaderViewsCount());
    }

    @Test
    public void theTwoTitledPagesOpen() {
        // Both pages are opened with no intent, and only their titles are checked.
        ClientDetailsActivity details = open(ClientDetailsActivity.class, null);
        assertEquals("客户详情", ((Toolbar) details.findViewById(R.id.toolbar)).getTitle().toString());
        CompleteInfoActivity complete = open(CompleteInfoActivity.class, null);
        assertEquals("完善信息", ((Toolbar) complete.findViewById(R.id.toolbar)).getTitle().toString());
    }
}
