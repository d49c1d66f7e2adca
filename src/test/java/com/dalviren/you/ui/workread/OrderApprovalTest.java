/*
 * Follows an order of salesman "2" (李娜) waiting on approver "1" through the three decisions a
 * leader can take on the approval screen: pass, endorse to another approver, and reject with a
 * reason. Each test logs in, opens the order with the extras the approval list uses, and triggers
 * an action. It then checks the toast and the fields written on mOrder and its first log entry.
 * The pass test also finds the order in 李娜's own order list.
 */
package com.dalviren.you.ui.workread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.order.OrderDetailsActivity;
import com.dalviren.you.ui.order.OrderListActivity;
import com.dalviren.you.ui.order.OrderTestCase;
import com.dalviren.you.ui.order.OtherOrderListFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** A leader (the seeded salesman) decides on an order of 李娜 waiting for his approval. */
public class OrderApprovalTest extends OrderTestCase {

    /**
     * The order object held in the server data; the tests read its fields after each action to see
     * what the screens stored.
     */
    private Data.Order mOrder;

    @Before
    public void anOrderOfLiNaWaitsForTheLeader() {
        // Set before any screen opens: salesman "2" owns the order, and approver "1" must decide
        // it.
        mOrder = addOrder("3", "2", "2027-07-01 09:00", "336.00");
        mOrder.salesmanId = "2";
        mOrder.approverId = "1";
        mOrder.lines.add(line("201", "2"));
    }

    /** Opens the order as the work-approval list opens it for a leader. */
    private OrderDetailsActivity openApproval() {
        // Waits for the layout_work_read bar to show before returning, so the tests click the
        // decision buttons only once it is visible.
        Intent intent = new Intent().putExtra("order_type", "4").putExtra("is_leader", "1").putExtra("order_id", mOrder.id);
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        View bar = details.findViewById(R.id.layout_work_read);
        idleUntil(bar::isShown);
        return details;
    }

    @Test
    public void aPassedOrderWaitsForDeliveryInItsSalesmansList() {
        logIn(PHONE, "123456");
        OrderDetailsActivity details = openApproval();
        // An order awaiting approval offers the leader no cancel button.
        assertFalse(details.findViewById(R.id.layout_cancel_order).isShown());
        assertEquals("审核通过", toastAfter(() -> click(details.getWindow().getDecorView(), R.id.layout_pass)));
        assertTrue(details.isFinishing());
        // Passing moves the status to "2", clears the approver, and logs operate state "1".
        assertEquals("2", mOrder.orderStatus);
        assertNull(mOrder.approverId);
        assertEquals("1", mOrder.logs.get(0).operateState);

        // Opens the order module as 李娜 to see the passed order from her side: it is the first row
        // of the OtherOrderListFragment tab, labelled 待发货 for status "2".
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, openModule("13700137000", "李娜", "订单"))
                .setup().get();
        ListView alliance = tab(list, OtherOrderListFragment.class);
        idleUntil(() -> count(alliance) > 0);
        assertEquals(mOrder.orderCode, text(row(alliance, 0), R.id.tv_order_number));
        assertEquals("待发货", text(row(alliance, 0), R.id.tv_order_state));
    }

    @Test
    public void endorsingHandsTheOrderToTheChosenApproverAndTakesItFromTheLeader() {
        logIn(PHONE, "123456");
        OrderDetailsActivity details = openApproval();
        click(details.getWindow().getDecorView(), R.id.layout_endorse);
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(mOrder.id, intent.getStringExtra("order_id"));
        EndorseActivity endorse = Robolectric.buildActivity(EndorseActivity.class, intent).setup().get();
        ListView approvers = endorse.findViewById(R.id.listView);
        idleUntil(() -> count(approvers) > 0);
        // Submit stays disabled until an approver is picked.
        assertFalse(endorse.findViewById(R.id.right_text).isEnabled());
        assertEquals("李娜", text(row(approvers, 0), R.id.tv_name));
        row(approvers, 0).performClick();
        type(endorse.getWindow().getDecorView(), R.id.et_remark, "金额较大请复核");
        assertEquals("加签成功", toastAfter(() -> click(endorse.getWindow().getDecorView(), R.id.right_text)));
        assertTrue(endorse.isFinishing());
        assertTrue(details.isFinishing());
        // Endorsing keeps the status at "1" and moves approverId to "2". The log message joins the
        // chosen approver's name with the typed remark.
        assertEquals("1", mOrder.orderStatus);
        assertEquals("2", mOrder.approverId);
        assertEquals("转交李娜审批：金额较大请复核", mOrder.logs.get(0).operateMsg);

        // The leader reopens the order but is no longer its approver, so passing is refused and
        // the status stays "1".
        OrderDetailsActivity again = openApproval();
        assertEquals("该订单不由您审批", toastAfter(() -> click(again.getWindow().getDecorView(), R.id.layout_pass)));
        assertEquals("1", mOrder.orderStatus);
    }

    @Test
    public void rejectingTakesAReasonAndRejectsTheOrder() {
        logIn(PHONE, "123456");
        OrderDetailsActivity details = openApproval();
        click(details.getWindow().getDecorView(), R.id.layout_reject);
        RejectActivity reject = Robolectric.buildActivity(RejectActivity.class, shadowOf(details).getNextStartedActivity())
                .setup().get();
        ListView reasons = reject.findViewById(R.id.listView);
        // Waits for the three reject reasons to load; submit stays disabled until one is chosen.
        idleUntil(() -> count(reasons) == 3);
        View submit = reject.findViewById(R.id.right_text);
        assertFalse(submit.isEnabled());
        row(reasons, 1).performClick();
        assertTrue(submit.isEnabled());
        type(reject.getWindow().getDecorView(), R.id.et_reason, "少了两箱");
        assertEquals("驳回成功", toastAfter(submit::performClick));
        assertTrue(details.isFinishing());
        // Row 1 is the reason 数量有误, and the log joins it to the typed text with a full-width
        // semicolon. Status "6" and operate state "3" record the rejection.
        assertEquals("6", mOrder.orderStatus);
        assertEquals("3", mOrder.logs.get(0).operateState);
        assertEquals("数量有误；少了两箱", mOrder.logs.get(0).operateMsg);
    }
}
