/*
 * Robolectric tests of dealer team reports against the fake server. Picking tags adds one row per
 * tag, each with a member count, a yes/no choice and a remark. Submitting appends a TeamReport to
 * server.data.teamReports, and the tests read it back by the list size taken before submitting.
 * The history and search screens are paged ten rows at a time. addDealer and addReport seed data
 * directly into server.data.
 */
package com.dalviren.you.ui.team_report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.materiel.ReportTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;

public class TeamReportTest extends ReportTestCase {

    /** The report form of dealer 1, opened as the history's dealer dialog opens it. */
    private static ReportTeamActivity openForm() {
        // The form is opened straight from an intent carrying dealerId "1", skipping the history
        // and the dealer dialog.
        logIn("13800138000", "123456");
        return open(ReportTeamActivity.class, intentFor(ReportTeamActivity.class).putExtra("dealerId", "1"));
    }

    @Test
    public void aReportOfTheDealersTeamIsStoredAndListedWithItsDetail() {
        // The add button opens a dealer dialog, and the pick there starts the form for that
        // dealer.
        TeamReportHistoryActivity history = open(TeamReportHistoryActivity.class, tapWorkbenchModule("团队提报"));
        click(history.getWindow().getDecorView(), R.id.layout_add_team);
        pickInDialog("城东酒水经销部");
        ReportTeamActivity form = next(history, ReportTeamActivity.class);
        View root = form.getWindow().getDecorView();
        // The dealer name loads after the form opens, so the test waits before picking tags.
        idleUntil(() -> "城东酒水经销部".equals(text(root, R.id.tv_d_name)));

        pickTags(form, AssessTagListActivity.class, "业务员", "促销员");
        ListView rows = form.findViewById(R.id.listView);
        View salesmen = row(rows, "业务员");
        typeInto(salesmen, R.id.et_member, "6");
        // r_yes on the 业务员 row is stored as isPic 1 and shown as 是. The 促销员 row, left untouched,
        // shows 否.
        click(salesmen.findViewById(R.id.r_yes));
        View promoters = row(rows, "促销员");
        typeInto(promoters, R.id.et_member, "2");
        typeInto(promoters, R.id.et_remark, "周末驻店");
        // The new report is appended, so its index equals the size taken here.
        int before = server.data.teamReports.size();
        assertEquals("提交成功", toastAfter(() -> click(root, R.id.submit_button)));

        Data.TeamReport stored = server.data.teamReports.get(before);
        // The stored report carries salesman "1", the logged-in user, and dealer "1", the one
        // picked.
        assertEquals(Arrays.asList("1", "1"), Arrays.asList(stored.salesmanId, stored.dealerId));
        assertEquals(6, stored.lines.get(0).reportMemberNum);
        assertEquals(1, stored.lines.get(0).isPic);
        assertEquals("周末驻店", stored.lines.get(1).intro);
        TeamReportHistoryActivity listed = next(form, TeamReportHistoryActivity.class);
        assertTrue(form.isFinishing());
        // The new history row is found by the report time the server stored.
        View newest = awaitRow(listed.findViewById(R.id.listView), stored.reportTime);
        assertEquals("城东酒水经销部", text(newest, R.id.tv_d_name));

        click(newest);
        TeamGroupDetailActivity detail = next(listed, TeamGroupDetailActivity.class);
        ListView tags = detail.findViewById(R.id.listView);
        awaitRow(tags, "促销员");
        assertEquals("城东酒水经销部", text(detail.getWindow().getDecorView(), R.id.tv_d_name));
        // The detail columns follow the tag order: 业务员 then 促销员.
        assertEquals(Arrays.asList("6", "2"), column(tags, R.id.tv_t_count));
        assertEquals(Arrays.asList("是", "否"), column(tags, R.id.tv_is_fz));
        assertEquals(Arrays.asList("", "周末驻店"), column(tags, R.id.tv_r_mark));
    }

    @Test
    public void aRefusedReportToastsTheRefusalAndNoSuccess() {
        ReportTeamActivity form = openForm();
        // With no tag rows, submitting is refused with a toast, and the form stays open.
        assertEquals("请至少添加一个标签", toastAfter(() -> click(form.getWindow().getDecorView(), R.id.submit_button)));
        assertFalse(ShadowToast.showedToast("提交成功"));
        assertFalse(form.isFinishing());
    }

    @Test
    public void aMemberCountTooLongForAnIntIsTakenAsTheLargestAndTheFormStays() {
        ReportTeamActivity form = openForm();
        pickTags(form, AssessTagListActivity.class, "业务员");
        // 99999999999 is larger than Integer.MAX_VALUE (2147483647). The report is still
        // submitted, with the count stored as MAX_VALUE.
        typeInto(awaitRow(form.findViewById(R.id.listView), "业务员"), R.id.et_member, "99999999999");
        int before = server.data.teamReports.size();
        assertEquals("提交成功", toastAfter(() -> click(form.getWindow().getDecorView(), R.id.submit_button)));
        assertEquals(Integer.MAX_VALUE, server.data.teamReports.get(before).lines.get(0).reportMemberNum);
    }

    @Test
    public void tagsAddedTwiceKeepTheFirstRowsAndWhatWasTypedInThem() {
        ReportTeamActivity form = openForm();
        pickTags(form, AssessTagListActivity.class, "业务员");
        ListView rows = form.findViewById(R.id.listView);
        View salesmen = awaitRow(rows, "业务员");
        typeInto(salesmen, R.id.et_member, "7");
        click(salesmen.findViewById(R.id.r_yes));
        typeInto(salesmen, R.id.et_remark, "早班");
        // The second pick adds only 促销员 after the existing row. The 业务员 row keeps 7, yes and 早班.
        pickTags(form, AssessTagListActivity.class, "促销员");
        typeInto(awaitRow(rows, "促销员"), R.id.et_member, "2");
        assertEquals(Arrays.asList("业务员", "促销员"), column(rows, R.id.add_tv_tag));
        int before = server.data.teamReports.size();
        assertEquals("提交成功", toastAfter(() -> click(form.getWindow().getDecorView(), R.id.submit_button)));

        Data.TeamReport stored = server.data.teamReports.get(before);
        assertEquals(7, stored.lines.get(0).reportMemberNum);
        assertEquals(1, stored.lines.get(0).isPic);
        assertEquals("早班", stored.lines.get(0).intro);
        assertEquals(2, stored.lines.get(1).reportMemberNum);
    }

    @Test
    public void theFormShowsTheDealersLastReportAndOnlyItsTags() {
        Data.Dealer reported = addDealer("滨江酒业商行");
        // Of the two reports, the one from 3 days ago is the latest, so its time is shown with
        // "(3天前)". The dealer with no reports shows "无(从未上报)".
        String time = LocalDate.now().minusDays(3) + " 09:00";
        addReport(reported, time);
        addReport(reported, LocalDate.now().minusDays(9) + " 09:00");
        Data.Dealer never = addDealer("下沙酒水批发");
        logIn("13800138000", "123456");

        assertEquals(time + "(3天前)", lastReportShown(reported));
        assertEquals("无(从未上报)", lastReportShown(never));
        // The tag picker for dealer id "2" lists only that dealer's tags: 业务员 and 配送司机.
        AssessTagListActivity picker = open(AssessTagListActivity.class,
                intentFor(AssessTagListActivity.class).putExtra("dealerId", "2"));
        awaitRow(picker.findViewById(R.id.listView), "业务员");
        assertEquals(Arrays.asList("业务员", "配送司机"), column(picker.findViewById(R.id.listView), R.id.product_name));
    }

    @Test
    public void historyAndSearchPageThroughTheSalesmansReportsNewestFirst() {
        Data.Dealer dealer = addDealer("萧山分页酒业");
        // Seeds 21 reports for one dealer, one per day for days 1 to 21 of a single month.
        for (int day = 1; day <= 21; day++) {
            addReport(dealer, String.format("2026-11-%02d 08:00", day));
        }
        TeamReportHistoryActivity history = open(TeamReportHistoryActivity.class, tapWorkbenchModule("团队提报"));
        ListView list = history.findViewById(R.id.listView);
        // Reports from other seeding also belong to salesman "1", so three pages show min(30,
        // mine) rows rather than a fixed number.
        int mine = 0;
        for (Data.TeamReport report : server.data.teamReports) {
            mine += report.salesmanId.equals("1") ? 1 : 0;
        }
        idleUntil(() -> rows(list) > 0);
        // The first page holds 10 rows, and each loadMore adds up to 10 more.
        assertEquals(10, rows(list));
        loadMore(list);
        idleUntil(() -> rows(list) > 10);
        loadMore(list);
        idleUntil(() -> rows(list) > 20);
        assertEquals(Math.min(30, mine), rows(list));

        click(history.getWindow().getDecorView(), R.id.layout_search);
        SearchTeamHistoryActivity search = next(history, SearchTeamHistoryActivity.class);
        ((TextView) search.findViewById(R.id.et_search)).setText("分页酒业");
        ((TextView) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.listView);
        idleUntil(() -> rows(found) > 0);
        // The search lists newest first, so row 0 is day 21.
        assertEquals("2026-11-21 08:00", column(found, R.id.tv_r_time).get(0));
        loadMore(found);
        idleUntil(() -> rows(found) > 10);
        loadMore(found);
        idleUntil(() -> rows(found) > 20);
        // The third page holds the last single row, 21 in all, ending at day 1, and the footer
        // then shows the no-more text.
        assertEquals(21, rows(found));
        assertEquals("2026-11-01 08:00", column(found, R.id.tv_r_time).get(20));
        assertEquals(search.getString(R.string.xlistview_no_more), text(found, R.id.tv_xlistview_footer));
    }

    /**
     * Opens the form for the given dealer, waits for its name, and returns the last-report text.
     */
    private static String lastReportShown(Data.Dealer dealer) {
        ReportTeamActivity form = open(ReportTeamActivity.class,
                intentFor(ReportTeamActivity.class).putExtra("dealerId", dealer.id));
        View root = form.getWindow().getDecorView();
        idleUntil(() -> dealer.dealerName.equals(text(root, R.id.tv_d_name)));
        return text(root, R.id.lastest_visit_time);
    }

    /**
     * Seeds a dealer with a fresh id and a code of "D" followed by that id.
     */
    private static Data.Dealer addDealer(String name) {
        Data.Dealer dealer = new Data.Dealer();
        dealer.id = server.data.newId();
        dealer.dealerCode = "D" + dealer.id;
        dealer.dealerName = name;
        server.data.dealers.add(dealer);
        return dealer;
    }

    /**
     * Seeds a report for salesman "1" with only the dealer and time set.
     */
    private static void addReport(Data.Dealer dealer, String time) {
        Data.TeamReport report = new Data.TeamReport();
        report.id = server.data.newId();
        report.salesmanId = "1";
        report.dealerId = dealer.id;
        report.reportTime = time;
        server.data.teamReports.add(report);
    }
}
