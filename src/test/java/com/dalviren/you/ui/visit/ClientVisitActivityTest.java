/*
 * Checks the client-visit list built from today's plans and visits. Approved plans appear as
 * groups of their stores with a status badge, an unapproved plan is left out, and a visit without
 * a plan goes to the 临时拜访 group. Rows are read back through the ExpandableListAdapter, and each
 * tap is checked by the intent it starts.
 */
package com.dalviren.you.ui.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.client.ClientDetailsActivity2;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ClientVisitActivityTest extends VisitTestCase {

    /** The group's rows: "store name|badge" with "临时" for a temporary store. */
    private static List<String> rows(ExpandableListView list, int group) {
        // Each child is bound fresh by the adapter. The badge is told apart by the drawable
        // resource id Robolectric records, so a row reads like 福满楼|已完成. Any icon other than the
        // two known ones counts as 未开始.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            View row = adapter.getChildView(group, i, false, null, list);
            int badge = shadowOf(((ImageView) row.findViewById(R.id.iv_visit_flag)).getDrawable()).getCreatedFromResId();
            rows.add(text(row, R.id.tv_client_name) + "|" + (badge == R.mipmap.ic_visited ? "已完成"
                    : badge == R.mipmap.ic_visitting ? "进行中" : "未开始")
                    + (row.findViewById(R.id.temp_flag).getVisibility() == View.VISIBLE ? "|临时" : ""));
        }
        return rows;
    }

    /**
     * Returns the index of the group whose title view shows the name, or -1 when no group has it;
     * the test uses -1 to show a plan is absent.
     */
    private static int group(ExpandableListView list, String name) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (name.equals(text(adapter.getGroupView(i, true, null, list), R.id.tv_title))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void todaysApprovedPlansAndTemporaryVisitsShowTheirStoresAndOpenTheirVisits() {
        // Plan "1" is approved with stores 1 and 2, and plan "0" still waits. The store-2 visit
        // has a leave time, so it counts as finished. The store-1 visit has an empty planId, so it
        // is in progress and temporary.
        Data.VisitPlan approved = plan("今日西湖线", "1", today(), "1", "2");
        plan("今日待批的计划", "0", today(), "1");
        visit(SALESMAN, "2", approved.id, today() + " 08:30").leaveTime = today() + " 09:00";
        visit(SALESMAN, "1", "", today() + " 09:10");

        ClientVisitActivity visits = open(fromWorkbench("客户拜访"), ClientVisitActivity.class);
        ExpandableListView list = visits.findViewById(R.id.listView);
        // The adapter is only set after loading, so the test waits for both the adapter and the
        // approved group.
        idleUntil(() -> list.getExpandableListAdapter() != null && group(list, "今日西湖线") >= 0);
        assertEquals(-1, group(list, "今日待批的计划"));
        int plan = group(list, "今日西湖线");
        int temporary = group(list, "临时拜访");
        // Store 1 stays 未开始 in the plan because its open visit carries no plan id.
        assertEquals("[好又多便利店|未开始, 福满楼|已完成]", rows(list, plan).toString());
        assertTrue(rows(list, temporary).contains("好又多便利店|进行中|临时"));

        // the header sums every store shown
        int stores = 0, finished = 0, temporaries = 0;
        // With only the three rows seeded here, the header would read 今日计划数3家/已完成1家，临时1家. Summing
        // every group keeps the check right if the seed shows more rows.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            for (String row : rows(list, g)) {
                stores++;
                finished += row.contains("已完成") ? 1 : 0;
                temporaries += row.endsWith("临时") ? 1 : 0;
            }
        }
        assertEquals("今日计划数" + stores + "家/已完成" + finished + "家，临时" + temporaries + "家",
                text(root(visits), R.id.tv_header));

        // Row 0 of the plan is store 1, not yet started, so tapping it opens its visit task with
        // the plan's id.
        list.getExpandableListAdapter().getChildView(plan, 0, false, null, list).performClick();
        Intent task = shadowOf(visits).getNextStartedActivity();
        assertEquals(VisitTaskActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("1", task.getStringExtra("store_id"));
        assertEquals(approved.id, task.getStringExtra("plan_id"));

        int row = rows(list, temporary).indexOf("好又多便利店|进行中|临时");
        list.getExpandableListAdapter().getChildView(temporary, row, false, null, list).performClick();
        task = shadowOf(visits).getNextStartedActivity();
        assertEquals("1", task.getStringExtra("store_id"));
        assertEquals("", task.getStringExtra("plan_id"));

        // Row 1 is store 2, already finished. Tapping it opens the client details instead of a
        // task, and the visit list stays open.
        list.getExpandableListAdapter().getChildView(plan, 1, false, null, list).performClick();
        Intent details = shadowOf(visits).getNextStartedActivity();
        assertEquals(ClientDetailsActivity2.class.getName(), details.getComponent().getClassName());
        assertEquals("2", details.getStringExtra("store_id"));
        assertFalse(visits.isFinishing());
    }
}
