/*
 * Shared steps for the family-feast screen tests: logging in and reaching a workbench module,
 * filling the customer form, opening the screen a started intent names, and reading rows, headers,
 * footers and dialog buttons from list views. Every screen is built with Robolectric's setup from
 * the intent the previous one started, and started takes that intent off the queue, so each intent
 * is read once. row builds a fresh view from the adapter on each call, while header and footer
 * return the views added to the list, which keep updating. Tests therefore hold on to headers and
 * footers but call row again to see changed data. newBill puts a bill straight into the server
 * data for the screens to load.
 */
package com.dalviren.you.ui.family_feast;

import static com.dalviren.you.AppTestCase.click;
import static com.dalviren.you.AppTestCase.idleUntil;
import static com.dalviren.you.AppTestCase.logIn;
import static com.dalviren.you.AppTestCase.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.you.R;
import com.dalviren.you.event.SelectAreaEvent;
import com.dalviren.you.model.SelectArea;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.address.SelectAreaActivity;
import com.dalviren.you.ui.family_feast.borrow_goods_apply.FamilyFeastClientDetailsActivity;
import com.dalviren.you.ui.family_feast.borrow_goods_order.BorrowGoodsOrderDetailsActivity;
import com.dalviren.you.ui.family_feast.borrow_goods_order.BorrowGoodsOrderListActivity;
import com.dalviren.you.ui.main.HomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helpers of the family-feast and car-sales tests: the workbench's modules, started screens,
 * list rows and dialogs.
 */
public final class FeastScreens {

    /**
     * The seeded salesman's phone, used by tapModule to log in.
     */
    public static final String PHONE = "13800138000";
    /** the seeded salesman's leader, who approves his borrow bills */
    public static final String LEADER_PHONE = "13700137000";
    public static final String PASSWORD = "123456";

    private FeastScreens() {
    }

    /**
     * A family-feast bill of the seeded salesman in that state, newest of all, as the server holds
     * one (its leader approves it while pending): 3 of SKU 101 at 128.00, 2 of 102 at 96.00, 1 of
     * 103 as a gift.
     */
    public static Data.BorrowBill newBill(Data data, String status) {
        Data.BorrowBill bill = new Data.BorrowBill();
        // The bill gets a fresh id, and the code and customer name append it, so both differ for
        // each bill.
        bill.id = data.newId();
        bill.billCode = "JH20261210" + bill.id;
        bill.billType = "1";
        bill.salesmanId = "1";
        bill.billStatus = status;
        bill.billTime = "2026-12-10 09:00";
        // Only a pending bill (status 1) has a current approver, 2; every bill lists 2 among its
        // approvers.
        bill.approverId = "1".equals(status) ? "2" : null;
        bill.approverIds.add("2");
        bill.customerName = "客户" + bill.id;
        bill.customerMobile = "13500135010";
        bill.provinceCode = "330000";
        bill.cityCode = "330100";
        bill.areaCode = "330102";
        bill.streetCode = "330102001";
        bill.address = "湖滨路1号";
        bill.partyTime = "2026-12-31";
        bill.intro = "家宴";
        // The product lines come to 3 × 128.00 + 2 × 96.00 = 576.00, with the gift line kept
        // apart.
        bill.products.add(line("101", "128.00", 3));
        bill.products.add(line("102", "96.00", 2));
        bill.gifts.add(line("103", "36.00", 1));
        // Added at the end of the list, this is the newest bill.
        data.borrowBills.add(bill);
        return bill;
    }

    private static Data.BorrowLine line(String skuId, String price, int num) {
        Data.BorrowLine line = new Data.BorrowLine();
        line.skuId = skuId;
        line.price = price;
        line.num = num;
        return line;
    }

    /** Logs in (the phone's password is PASSWORD) for a screen the test opens itself; the home screen it starts is left. */
    public static void logInAs(String phone) {
        // The activity that logIn returns starts the home screen; taking that intent off the queue
        // checks it and leaves nothing pending.
        Intent home = shadowOf(logIn(phone, PASSWORD)).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    /** Logs in as the seeded salesman and taps the workbench module; returns what it starts. */
    public static Intent tapModule(String name) {
        // The home screen is built from the intent that logging in starts.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(logIn(PHONE, PASSWORD)).getNextStartedActivity()).setup().get();
        RecyclerView modules = home.findViewById(R.id.recyclerview);
        // The modules load asynchronously, so the wait ends once the adapter has items.
        idleUntil(() -> modules.getAdapter() != null && modules.getAdapter().getItemCount() > 0);
        // A RecyclerView creates child views only when it is laid out, so the list is measured and
        // laid out at a large size before its children are read.
        modules.measure(0, 0);
        modules.layout(0, 0, 1080, 4000);
        for (int i = 0; i < modules.getChildCount(); i++) {
            View module = modules.getChildAt(i);
            // Every child whose name matches is clicked; if none matches, nothing is started and
            // the returned intent is null.
            if (name.equals(((TextView) module.findViewById(R.id.tv_user_model_name)).getText().toString())) {
                module.performClick();
            }
        }
        return shadowOf(home).getNextStartedActivity();
    }

    /** The customer form as the application form opens it, filled in (the area as SelectAreaActivity answers). */
    public static void fillCustomer(FamilyFeastClientDetailsActivity form) {
        View root = form.getWindow().getDecorView();
        type(root, R.id.et_customer_name, "钱多多");
        type(root, R.id.et_phone, "13500135009");
        // The area button starts SelectAreaActivity, which is checked but never run.
        click(root, R.id.layout_select_area);
        assertEquals(SelectAreaActivity.class.getName(), started(form).getComponent().getClassName());
        SelectArea area = new SelectArea();
        area.setProvince("浙江省");
        area.setProvince_code("330000");
        area.setCity("杭州市");
        area.setCity_code("330100");
        area.setDistrict("西湖区");
        area.setDistrict_code("330106");
        area.setStreet("北山街道");
        area.setStreet_code("330106002");
        SelectAreaEvent event = new SelectAreaEvent();
        event.selectArea = area;
        // The area is posted as a SelectAreaEvent on the default EventBus, in place of the area
        // screen's answer.
        EventBus.getDefault().post(event);
        type(root, R.id.et_address, "北山路66号");
        type(root, R.id.et_intro, "满月酒八桌");
        click(root, R.id.layout_party_time);
        // The party-time button opens a dialog, and its confirm is clicked, accepting whatever the
        // dialog shows.
        clickInDialog(R.id.tv_confirm);
        click(root, R.id.submit_button);
        // A complete form finishes when submitted.
        assertTrue(form.isFinishing());
    }

    /** Opens the screen the intent starts, after checking it is that screen. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails if the intent names another screen, before anything is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the screen through create, start and resume with the intent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen the activity started last. */
    public static Intent started(Activity activity) {
        // getNextStartedActivity removes the intent from the queue, so a second call returns the
        // next one, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The list of the tab (a fragment with that "status") once the pager has built it. */
    public static ListView tab(FragmentActivity tabs, String status) {
        // The pager creates its fragments asynchronously, so this waits until the tab's fragment
        // has a view.
        idleUntil(() -> tabOrNull(tabs, status) != null);
        return tabOrNull(tabs, status);
    }

    private static ListView tabOrNull(FragmentActivity tabs, String status) {
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            // Each fragment is expected to carry arguments; the tab is found by its status
            // argument, and a fragment without a view yet is skipped.
            if (status.equals(fragment.getArguments().getString("status")) && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.listView);
            }
        }
        return null;
    }

    /** The rows the list shows, without its headers and footers. */
    public static int rows(ListView list) {
        // With headers or footers, the adapter's count includes them: 2 headers, 3 rows and 1
        // footer give 6 − 2 − 1 = 3. A list with no adapter counts as having no rows.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Waits for the list to show at least that many rows. */
    public static void waitForRows(ListView list, int count) {
        idleUntil(() -> rows(list) >= count);
        // Fails the test if the wait ended without enough rows.
        assertEquals(true, rows(list) >= count);
    }

    /** From the workbench to the details of the newest bill (the list's first row). */
    public static BorrowGoodsOrderDetailsActivity openNewestBill(String code) {
        FamilyFeastActivity hub = open(FamilyFeastActivity.class, tapModule("家宴"));
        click(hub.getWindow().getDecorView(), R.id.layout_borrow_goods_order);
        BorrowGoodsOrderListActivity bills = open(BorrowGoodsOrderListActivity.class, started(hub));
        ListView all = tab(bills, "0");
        // The newest bill is the first row of the all-bills tab.
        waitForRows(all, 1);
        row(all, 0).performClick();
        BorrowGoodsOrderDetailsActivity detail = open(BorrowGoodsOrderDetailsActivity.class, started(bills));
        View head = header(detail.findViewById(R.id.listView), 0);
        // The wait ends when the header shows the expected code, meaning the right bill has
        // loaded.
        idleUntil(() -> code.equals(text(head, R.id.tv_order_number)));
        return detail;
    }

    /** The view of the list's row (0 = the first row below the headers). */
    public static View row(ListView list, int position) {
        // The position is offset past the headers, and passing no view to reuse makes a new view
        // each call, bound to the row's current data.
        return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
    }

    /** The list's header (0 = the first), as added with addHeaderView (once the list has an adapter). */
    public static View header(ListView list, int index) {
        idleUntil(() -> list.getAdapter() != null);
        // Header positions come first in the adapter, so index 0 is the first header.
        return list.getAdapter().getView(index, null, list);
    }

    /** The list's footer (0 = the first), as added with addFooterView. */
    public static View footer(ListView list, int index) {
        // Footers take the last positions: with 6 items in all and 1 footer, footer 0 is position
        // 5.
        return list.getAdapter().getView(list.getAdapter().getCount() - list.getFooterViewsCount() + index, null, list);
    }

    /** The text of a view in the row. */
    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for a dialog with the view (a ConfirmCancelDialog's tv_confirm, tv_single…) and clicks it. */
    public static void clickInDialog(int id) {
        idleUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the newest dialog is checked; it must be showing and must hold the view.
            return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
        });
        // The newest dialog is fetched again and its view is clicked.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }
}
