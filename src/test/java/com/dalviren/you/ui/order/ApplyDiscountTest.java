/*
 * Tests asking for a discount on a signed order from the order list, then reading the
 * application's record. discountTab() builds the details screen that a row starts and returns the
 * discount fragment's view. applicationFor() looks up the application that server.data stored for
 * an order. The test uses the same row action twice: first it opens the form, and after submitting
 * it opens the record.
 */
package com.dalviren.you.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.dalviren.you.R;
import com.dalviren.you.server.Data;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class ApplyDiscountTest extends OrderTestCase {

    /** The discount tab of the details screen the intent opens, on screen first. */
    private static View discountTab(Intent intent) {
        assertEquals(OrderDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("status"));
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        // The details screen hosts several fragments, so the discount tab is found by type; if it
        // is missing, the test fails.
        for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ApplyDiscountFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no discount tab");
    }

    private static Data.DiscountApply applicationFor(Data.Order order) {
        // Returns the first application for the order, or null when none has been stored yet.
        for (Data.DiscountApply apply : server.data.discountApplies) {
            if (apply.orderId.equals(order.id)) {
                return apply;
            }
        }
        return null;
    }

    @Test
    public void aSignedOrderTakesADiscountApplicationWhoseRecordTheRowThenOpens() {
        Data.Order order = addOrder("2", "1", "2027-06-01 09:00", "300.00");
        // Setting the order's status to "8" is what makes its row offer the apply action.
        order.orderStatus = "8";
        order.lines.add(line("103", "10"));
        logIn(PHONE, "123456");
        OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        ListView self = tab(screen, SelfOrderFragment.class);
        idleUntil(() -> count(self) > 0);
        View row = row(self, 0);
        assertEquals("申请折扣", text(row, R.id.tv_discount));
        click(row, R.id.tv_discount);
        View form = discountTab(shadowOf(screen).getNextStartedActivity());

        // An empty amount is refused with a toast and nothing is stored.
        assertEquals("请输入折扣金额", toastAfter(() -> click(form, R.id.tv_commit)));
        assertNull(applicationFor(order));
        type(form, R.id.et_apply_discount, "25.5");
        type(form, R.id.et_remark, "老客户");
        click(form, R.id.tv_commit);
        // The typed 25.5 shows in the confirm dialog as ￥25.50 and is stored as "25.50", with two
        // decimals.
        assertEquals("折扣申请已提交", toastAfter(() -> confirm("￥25.50")));
        Data.DiscountApply apply = applicationFor(order);
        assertEquals("25.50", apply.discountMoney);
        assertEquals("老客户", apply.remark);
        assertEquals("1", apply.applyStatus);

        // The list reloads after submitting, and the row's action turns into the record.
        idleUntil(() -> "折扣记录".equals(text(row(self, 0), R.id.tv_discount)));
        row = row(self, 0);
        assertTrue(row.findViewById(R.id.tv_work_reading).getVisibility() == View.VISIBLE);
        click(row, R.id.tv_discount);
        Intent record = shadowOf(screen).getNextStartedActivity();
        assertEquals(apply.id, record.getStringExtra("apply_id"));
        View tab = discountTab(record);
        ListView logs = tab.findViewById(R.id.listView);
        idleUntil(() -> count(logs) > 0);
        // The log list's first adapter item is a header holding the amount and the remark; the
        // single log step follows it.
        View header = logs.getAdapter().getView(0, null, logs);
        assertEquals("￥25.50", text(header, R.id.tv_apply_discount));
        assertEquals("老客户", text(header, R.id.tv_remark));
        assertEquals(Arrays.asList("申请折扣"), column(logs, R.id.tv_procress_state));
        // Once an application exists, the record screen hides the form.
        assertEquals(View.GONE, tab.findViewById(R.id.layout_apply_discount).getVisibility());
    }
}
