/*
 * Robolectric tests of event-marketing registrations, in which a salesman picks one of his
 * applications, fills in the registration form with a photo and submits it. The tests then read
 * what server.data stored and what the detail and list screens show. addApply seeds an application
 * straight into server.data with a fresh id and a code built from that id, so the list screens
 * have something to pick. openForm walks from the list's add button through the application list
 * to the form, and waits until the form shows the application's code. Helpers such as next,
 * awaitRow, typeInto and column are inherited through ReportTestCase.
 */
package com.dalviren.you.ui.event_marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.materiel.ReportTestCase;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;


public class EventMarketingTest extends ReportTestCase {

    /** An application of the seeded salesman (activity, costType 8) whose costs are not registered yet. */
    private static Data.ActiveApply addApply(String salesmanId, String costType, String applyTime) {
        Data.ActiveApply apply = new Data.ActiveApply();
        apply.id = server.data.newId();
        // The code is HD followed by the new id, so each seeded application has its own code to
        // find in the lists.
        apply.applyCode = "HD" + apply.id;
        apply.costType = costType;
        apply.salesmanId = salesmanId;
        apply.dealerId = "2";
        apply.title = "周年庆品鉴会";
        apply.applyTime = applyTime;
        apply.applyMoney = "800.00";
        apply.dealerSalesArea = "杭州市上城区";
        apply.dealerSalesChannel = "商超渠道";
        apply.dealerRegAddress = "浙江省杭州市上城区解放路88号";
        apply.contactsName = "赵丽";
        apply.contactsMobile = "13500135002";
        // The application is added to the shared data; only the whole-number test removes its
        // application afterwards.
        server.data.activeApplies.add(apply);
        return apply;
    }

    private static String now() {
        // Minute precision, the same format as the apply and create times the tests compare with.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    /** The list's add button and the application list, up to the form of the application. */
    private static AddEventMarketingActivity openForm(EventMarketingListActivity list, Data.ActiveApply apply) {
        click(list.getWindow().getDecorView(), R.id.layout_add_evnet_marketing);
        EventMarketingApplyListActivity applies = next(list, EventMarketingApplyListActivity.class);
        // awaitRow waits for the application's code in the list, and the row is then clicked to
        // open the form.
        click(awaitRow(applies.findViewById(R.id.listView), apply.applyCode));
        AddEventMarketingActivity form = next(applies, AddEventMarketingActivity.class);
        View root = form.getWindow().getDecorView();
        // The form loads the application after it opens, so the code appearing shows that it has
        // loaded.
        idleUntil(() -> apply.applyCode.equals(text(root, R.id.tv_apply_order_code)));
        return form;
    }

    /** Takes a photo through the add cell and waits for its upload. */
    private static void takePhoto(AddEventMarketingActivity form) {
        RecyclerView photos = form.findViewById(R.id.recycler_view);
        // The strip ends with the add cell, so before - 1 is the add cell's position; with no
        // photos that is one item at index 0.
        int before = photos.getAdapter().getItemCount();
        // measure and layout give the RecyclerView child views to click; without them getChildAt
        // would return null.
        photos.measure(0, 0);
        photos.layout(0, 0, 1080, 300);
        takePhoto(form, () -> click(photos.getChildAt(before - 1).findViewById(R.id.iv_select_image)));
        // A larger count means the new photo's tile was added once its upload finished.
        idleUntil(() -> photos.getAdapter().getItemCount() > before);
    }

    @Test
    public void aRegistrationWithAPhotoIsStoredShownInItsDetailAndListed() {
        Data.ActiveApply apply = addApply("1", "8", now());
        EventMarketingListActivity list = open(EventMarketingListActivity.class, tapWorkbenchModule("活动营销"));
        AddEventMarketingActivity form = openForm(list, apply);
        View root = form.getWindow().getDecorView();
        assertEquals("城西副食批发", text(root, R.id.tv_dealer_name));
        assertEquals("周年庆品鉴会费用登记", text(root, R.id.tv_title));

        typeInto(root, R.id.et_active_info, "周年庆品鉴会，到场客户36人");
        // 760.5 is typed to check that the amount is stored with two decimals.
        typeInto(root, R.id.et_sum_regist_money, "760.5");
        takePhoto(form);
        click(root, R.id.right_text);
        // Submission is done once the form starts its next screen, so server.data is read only
        // after that.
        idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);

        Data.ActiveRegist stored = server.data.activeRegists.get(server.data.activeRegists.size() - 1);
        assertEquals(apply.id, stored.applyId);
        // The typed 760.5 is stored as 760.50.
        assertEquals("760.50", stored.registMoney);
        assertEquals(1, stored.picUrls.size());
        // The picture key resolves on the fake server, so the photo was uploaded.
        assertNotNull(server.object(stored.picUrls.get(0)));
        AddEventMarketingSuccessActivity success = next(form, AddEventMarketingSuccessActivity.class);
        // The form finishes as it starts the success screen.
        assertTrue(form.isFinishing());
        click(success.getWindow().getDecorView(), R.id.button_detail);
        EventMarketingDetailActivity detail = next(success, EventMarketingDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        idleUntil(() -> "760.50".equals(text(page, R.id.tv_sum_regist_money)));
        assertEquals("周年庆品鉴会，到场客户36人", text(page, R.id.tv_active_info));
        assertEquals(apply.applyCode, text(page, R.id.tv_apply_order_code));
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // the list, told of the new registration, shows it first once it has reloaded
        ListView rows = list.findViewById(R.id.listView);
        // The list reloads after the registration and shows the money with the ￥ sign and two
        // decimals.
        idleUntil(() -> row(rows, "￥760.50") != null);
        View newest = awaitRow(rows, "周年庆品鉴会费用登记");
        assertEquals("￥760.50", text(newest, R.id.tv_money));
        // The row's time is the stored createTime as it stands.
        assertEquals(stored.createTime, text(newest, R.id.tv_time));
    }

    @Test
    public void aRegistrationOfAWholeNumberAmountIsListed() {
        Data.ActiveApply apply = addApply("1", "8", now());
        // A registration is added straight to the data, with an amount of 800 and no decimals.
        Data.ActiveRegist regist = new Data.ActiveRegist();
        regist.registId = server.data.newId();
        regist.applyId = apply.id;
        regist.costType = "10";
        regist.salesmanId = "1";
        regist.registTitle = apply.title + "费用登记";
        regist.createTime = now();
        regist.registMoney = "800";
        server.data.activeRegists.add(regist);
        try {
            EventMarketingListActivity list = open(EventMarketingListActivity.class, tapWorkbenchModule("活动营销"));
            // The list shows the amount as stored, 800 with no decimals, after the ￥ sign.
            View row = awaitRow(list.findViewById(R.id.listView), "￥800");
            assertEquals(regist.createTime, text(row, R.id.tv_time));
        } finally {
            // Both seeded entries are removed, so the lists of later tests don't include them.
            server.data.activeRegists.remove(regist);
            server.data.activeApplies.remove(apply);
        }
    }

    @Test
    public void aRegistrationWithoutActivityInfoIsRefusedAndNothingStored() {
        Data.ActiveApply apply = addApply("1", "8", now());
        EventMarketingListActivity list = open(EventMarketingListActivity.class, tapWorkbenchModule("活动营销"));
        AddEventMarketingActivity form = openForm(list, apply);
        View root = form.getWindow().getDecorView();
        typeInto(root, R.id.et_sum_regist_money, "300");
        // Counted before submitting, so any registration that got stored would show in the size.
        int before = server.data.activeRegists.size();

        // toastAfter returns the toast that the tap raised; the form refuses to submit without
        // activity info.
        assertEquals("请完善提交信息", toastAfter(() -> click(root, R.id.right_text)));
        assertEquals(before, server.data.activeRegists.size());
        // The form stays open so the user can complete it.
        assertFalse(form.isFinishing());
    }

    @Test
    public void theApplicationListHoldsOnlyTheSalesmansActivitiesNotYetRegistered() {
        // Four applications share one time and differ in salesman, in cost type, or in having a
        // registration; only the first should be offered.
        Data.ActiveApply open = addApply("1", "8", "2026-12-13 08:00");
        Data.ActiveApply others = addApply("2", "8", "2026-12-13 08:00");
        Data.ActiveApply otherCost = addApply("1", "9", "2026-12-13 08:00");
        Data.ActiveApply registered = addApply("1", "8", "2026-12-13 08:00");
        Data.ActiveRegist regist = new Data.ActiveRegist();
        regist.registId = server.data.newId();
        regist.applyId = registered.id;
        regist.costType = "10";
        regist.salesmanId = "1";
        regist.registTitle = registered.title + "费用登记";
        regist.createTime = "2026-12-13 18:00";
        regist.registMoney = "800.00";
        // This registration is what makes the fourth application count as registered.
        server.data.activeRegists.add(regist);
        EventMarketingListActivity list = open(EventMarketingListActivity.class, tapWorkbenchModule("活动营销"));
        click(list.getWindow().getDecorView(), R.id.layout_add_evnet_marketing);
        EventMarketingApplyListActivity applies = next(list, EventMarketingApplyListActivity.class);
        ListView rows = applies.findViewById(R.id.listView);
        // Waiting for the open application's code means the list has loaded before its columns are
        // read.
        awaitRow(rows, open.applyCode);

        List<String> codes = column(rows, R.id.tv_apply_code);
        assertFalse(codes.contains(others.applyCode));
        assertFalse(codes.contains(otherCost.applyCode));
        assertFalse(codes.contains(registered.applyCode));
        // Seeded applications are checked too: one must be left out and one offered.
        assertFalse(codes.contains("HD202610100003"));
        assertTrue(codes.contains("HD202611200001"));
        // newest first
        assertTrue(codes.indexOf(open.applyCode) < codes.indexOf("HD202612010002"));
        assertTrue(codes.indexOf("HD202612010002") < codes.indexOf("HD202611200001"));
        // The money is found through the code's index, since both columns are read from the same
        // rows.
        assertEquals("￥5000.00", column(rows, R.id.tv_money).get(codes.indexOf("HD202611200001")));
    }
}
