/*
 * Tests the borrow-bill list, cancelling, and the leader's approval actions, each on a fresh bill
 * that newBill adds to the server data before the screens load it. The applicant reaches a bill
 * through the workbench hub and its list, while openAsLeader opens the leader's details directly
 * with the leader's extras. Each test then checks the bill's status, the newest entry of its log
 * (which lastLog reads), the toasts, and which screens finish. Status 1 shows as pending, and the
 * tests see it become 2 when passed, 3 when rejected and 4 when cancelled.
 */
package com.dalviren.you.ui.family_feast;

import static com.dalviren.you.ui.family_feast.FeastScreens.LEADER_PHONE;
import static com.dalviren.you.ui.family_feast.FeastScreens.clickInDialog;
import static com.dalviren.you.ui.family_feast.FeastScreens.footer;
import static com.dalviren.you.ui.family_feast.FeastScreens.header;
import static com.dalviren.you.ui.family_feast.FeastScreens.logInAs;
import static com.dalviren.you.ui.family_feast.FeastScreens.newBill;
import static com.dalviren.you.ui.family_feast.FeastScreens.open;
import static com.dalviren.you.ui.family_feast.FeastScreens.openNewestBill;
import static com.dalviren.you.ui.family_feast.FeastScreens.row;
import static com.dalviren.you.ui.family_feast.FeastScreens.rows;
import static com.dalviren.you.ui.family_feast.FeastScreens.started;
import static com.dalviren.you.ui.family_feast.FeastScreens.tab;
import static com.dalviren.you.ui.family_feast.FeastScreens.tapModule;
import static com.dalviren.you.ui.family_feast.FeastScreens.text;
import static com.dalviren.you.ui.family_feast.FeastScreens.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.family_feast.borrow_goods_order.BorrowGoodsOrderDetailsActivity;
import com.dalviren.you.ui.family_feast.borrow_goods_order.BorrowGoodsOrderListActivity;
import com.dalviren.you.ui.workread.EndorseActivity;
import com.dalviren.you.ui.workread.RejectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BorrowBillTest extends AppTestCase {

    /** The leader opens the bill to approve it, as an approval list would (nothing in the app does). */
    private static BorrowGoodsOrderDetailsActivity openAsLeader(Data.BorrowBill bill) {
        // Logging in as the leader comes first, so the details load for that account.
        logInAs(LEADER_PHONE);
        // The extras are all strings: the bill id, is_leader set to 1, and page type 2, where the
        // applicant's details use page type 1.
        Intent intent = new Intent().putExtra("order_id", bill.id).putExtra("is_leader", "1").putExtra("page_type", "2");
        BorrowGoodsOrderDetailsActivity detail = Robolectric.buildActivity(BorrowGoodsOrderDetailsActivity.class, intent)
                .setup().get();
        View head = header(detail.findViewById(R.id.listView), 0);
        // The header view is live, so the wait ends once the bill has loaded into it; only then is
        // the approval bar checked.
        idleUntil(() -> bill.billCode.equals(text(head, R.id.tv_order_number)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_work_read).getVisibility());
        return detail;
    }

    private static Data.BillLog lastLog(Data.BorrowBill bill) {
        // The newest entry is the last one added; a bill with no logs makes get throw.
        return bill.logs.get(bill.logs.size() - 1);
    }

    @Test
    public void theTabsListTheBillsByStateAndAPendingBillIsCancelled() {
        Data.BorrowBill bill = newBill(server.data, "1");
        FamilyFeastActivity hub = open(FamilyFeastActivity.class, tapModule("家宴"));
        click(hub.getWindow().getDecorView(), R.id.layout_borrow_goods_order);
        BorrowGoodsOrderListActivity bills = open(BorrowGoodsOrderListActivity.class, started(hub));
        // Tab 0 lists all bills. At least three are waited for, and the new bill, being newest, is
        // the first row.
        ListView all = tab(bills, "0");
        waitForRows(all, 3);
        assertEquals(bill.customerName, text(row(all, 0), R.id.tv_name));
        // The address joins the area names for newBill's codes with its street address.
        assertEquals("浙江省杭州市上城区湖滨街道湖滨路1号", text(row(all, 0), R.id.tv_address));
        assertEquals("待审核", text(row(all, 0), R.id.tv_order_state));
        // Tab 1 holds only pending bills, and the new bill is its first row.
        ListView pending = tab(bills, "1");
        waitForRows(pending, 1);
        assertEquals(bill.customerName, text(row(pending, 0), R.id.tv_name));

        row(all, 0).performClick();
        Intent details = started(bills);
        // The row passes the bill id as the order_id extra.
        assertEquals(bill.id, details.getStringExtra("order_id"));
        BorrowGoodsOrderDetailsActivity detail = open(BorrowGoodsOrderDetailsActivity.class, details);
        View head = header(detail.findViewById(R.id.listView), 0);
        idleUntil(() -> bill.billCode.equals(text(head, R.id.tv_order_number)));
        // The contact phone is the customer mobile that newBill sets.
        assertEquals("13500135010", text(head, R.id.tv_contact_phone));
        click(detail.getWindow().getDecorView(), R.id.layout_cancel_order);
        // Cancelling asks for confirmation in a dialog, and the toast follows the confirm.
        assertEquals("订单已取消", toastAfter(() -> clickInDialog(R.id.tv_confirm)));
        // The cancel sets status 4 and logs its operation type.
        assertEquals("4", bill.billStatus);
        assertEquals("取消申请", lastLog(bill).operateType);
        assertTrue(detail.isFinishing());
        // row builds a fresh view each time, so the wait reads the list's current data until the
        // cancelled state appears.
        idleUntil(() -> "已取消".equals(text(row(all, 0), R.id.tv_order_state)));
        assertEquals("已取消", text(row(all, 0), R.id.tv_order_state));
    }

    @Test
    public void aBillWhoseNewestStepHasNoStateShowsItsProcess() {
        Data.BorrowBill bill = newBill(server.data, "1");
        // The added log has a date, a user and a type, but no state.
        Data.BillLog log = new Data.BillLog();
        log.operateDate = "2026-12-10 09:00";
        log.operateUser = "张三";
        log.operateType = "提交申请";
        bill.logs.add(log);
        // The try/finally removes the log from the bill even when an assertion fails.
        try {
            BorrowGoodsOrderDetailsActivity detail = openNewestBill(bill.billCode);
            // The process list sits inside the details list's first footer.
            ListView process = footer(detail.findViewById(R.id.listView), 0).findViewById(R.id.lv_process);
            // The step's label and name come from the log's type and user.
            assertEquals("提交申请", text(row(process, 0), R.id.tv_procress_state));
            assertEquals("张三", text(row(process, 0), R.id.tv_procress_name));
        } finally {
            bill.logs.remove(log);
        }
    }

    @Test
    public void theLeaderPassesAPendingBill() {
        Data.BorrowBill bill = newBill(server.data, "1");
        BorrowGoodsOrderDetailsActivity detail = openAsLeader(bill);
        // Passing needs no confirmation; the toast follows the click directly.
        assertEquals("审核通过", toastAfter(() -> click(detail.getWindow().getDecorView(), R.id.layout_pass)));
        assertEquals("2", bill.billStatus);
        // The new log entry records the leader as the one who acted.
        assertEquals("李娜", lastLog(bill).operateUser);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theLeaderRejectsABillWithAReason() {
        Data.BorrowBill bill = newBill(server.data, "1");
        BorrowGoodsOrderDetailsActivity detail = openAsLeader(bill);
        click(detail.getWindow().getDecorView(), R.id.layout_reject);
        // The reject screen is also started with page type 2.
        Intent intent = started(detail);
        assertEquals("2", intent.getStringExtra("page_type"));
        RejectActivity reject = open(RejectActivity.class, intent);
        ListView reasons = reject.findViewById(R.id.listView);
        waitForRows(reasons, 3);
        // The second reason is picked and text is typed; the log message joins the two with a
        // full-width colon.
        row(reasons, 1).performClick();
        type(reject.getWindow().getDecorView(), R.id.et_reason, "少借两箱");
        // Only the click matters here; the toast it returns is not checked.
        toastAfter(() -> click(reject.getWindow().getDecorView(), R.id.right_text));
        assertEquals("3", bill.billStatus);
        assertEquals("数量有误：少借两箱", lastLog(bill).operateMsg);
        // Rejecting finishes both the reject screen and the details behind it.
        assertTrue(reject.isFinishing());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theLeaderForwardsABillToAnotherApproverButNotToItsApplicant() {
        Data.BorrowBill bill = newBill(server.data, "1");
        // An extra salesman is added to the server data so there is another approver to choose.
        Data.Salesman other = new Data.Salesman();
        other.id = server.data.newId();
        other.phoneNumber = "13900139099";
        other.salesmanName = "王芳";
        server.data.salesmen.add(other);
        try {
            BorrowGoodsOrderDetailsActivity detail = openAsLeader(bill);
            click(detail.getWindow().getDecorView(), R.id.layout_endorse);
            EndorseActivity endorse = open(EndorseActivity.class, started(detail));
            ListView approvers = endorse.findViewById(R.id.listView);
            // At least two approvers are expected: the first row and the added salesman, who is
            // read from the last row.
            waitForRows(approvers, 2);
            View root = endorse.getWindow().getDecorView();
            row(approvers, 0).performClick();
            // Choosing the first row is refused with a toast, and nothing is forwarded.
            assertEquals("请选择其他审批人", toastAfter(() -> click(root, R.id.right_text)));
            row(approvers, rows(approvers) - 1).performClick();
            type(root, R.id.et_remark, "请王芳定");
            toastAfter(() -> click(root, R.id.right_text));
            // Forwarding moves the bill to the new approver and keeps it pending.
            assertEquals(other.id, bill.approverId);
            assertEquals("1", bill.billStatus);
            // The log message names the new approver and adds the typed remark.
            assertEquals("转王芳审批：请王芳定", lastLog(bill).operateMsg);
            assertTrue(detail.isFinishing());
        } finally {
            // The added salesman is removed even when an assertion fails, leaving the salesmen
            // list as it was.
            server.data.salesmen.remove(other);
        }
    }
}
