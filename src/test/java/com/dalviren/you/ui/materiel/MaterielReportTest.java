/*
 * Drives material reporting end to end against the in-test server, whose data the tests both seed
 * and read back. A report starts at the workbench module and passes through the history list, a
 * dealer dialog, and the dealer's store list or its search, to reach the store's form. There tags
 * are picked, their rows are filled and the report is submitted. The history and detail screens
 * then show what the server stored. Seeding helpers add stores and bare reports for dealer "1" and
 * salesman "1", so paging, last-report labels and the empty-detail failure page can be checked.
 */
package com.dalviren.you.ui.materiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.you.R;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.server.Data;
import com.dalviren.you.widget.StatusSwitchLayout;

import org.junit.Test;

import java.time.LocalDate;
import java.util.Arrays;

public class MaterielReportTest extends ReportTestCase {

    /** The workbench's material module, its dealer dialog and the dealer's store list, up to the report form of the store. */
    private static ReportMaterielActivity openReportForm(String storeName) {
        MaterielHistory history = open(MaterielHistory.class, tapWorkbenchModule("物料"));
        click(history.getWindow().getDecorView(), R.id.layout_add_materiel);
        pickInDialog("城东酒水经销部");
        MaterielTerminalActivity stores = next(history, MaterielTerminalActivity.class);
        // The store list fills only after its request returns, so awaitRow waits for the store's
        // row before it is clicked. The form this starts is read back from the shadow and not
        // launched.
        click(awaitRow(stores.findViewById(R.id.listView), storeName));
        Intent form = shadowOf(stores).getNextStartedActivity();
        // The form's intent must carry the id of the dealer picked in the dialog, which is "1" in
        // the seeded data. The stored report's dealerId is later checked against the same value.
        assertEquals("1", form.getStringExtra("dealerId"));
        // open builds the form from the captured intent, so the extras reach it as in a real
        // start.
        return open(ReportMaterielActivity.class, form);
    }

    @Test
    public void aReportOfTheStoresMaterialIsStoredAndListedWithItsDetail() {
        ReportMaterielActivity form = openReportForm("好又多便利店");
        View root = form.getWindow().getDecorView();
        // The store name appearing marks the form's store request as done, so the address is read
        // only after it.
        idleUntil(() -> "好又多便利店".equals(text(root, R.id.tv_store_name)));
        assertEquals("浙江省杭州市西湖区文三路100号", text(root, R.id.tv_store_address));

        // Both tags are chosen in the tag picker screen, and each adds a row to the form's list,
        // found later by its tag name.
        pickTags(form, AssessTagStoreActivity.class, "门头海报", "冰柜贴");
        ListView rows = form.findViewById(R.id.listView);
        View poster = row(rows, "门头海报");
        // The poster row gets a name, a count of 3 and a price card through r_yes. The sticker row
        // never touches the price-card choice, so its line is stored without one.
        typeInto(poster, R.id.et_member, "新春海报");
        typeInto(poster, R.id.et_zl, "3");
        click(poster.findViewById(R.id.r_yes));
        View sticker = row(rows, "冰柜贴");
        typeInto(sticker, R.id.et_member, "冰柜贴纸");
        typeInto(sticker, R.id.et_zl, "1");
        // The remark is typed with spaces at both ends, and both the stored line and the detail
        // page show it trimmed.
        typeInto(sticker, R.id.et_remark, " 贴在冰柜左侧 ");
        // The list size is taken before submitting, so the new report sits at index before,
        // whatever was seeded earlier.
        int before = server.data.materielReports.size();
        assertEquals("提交成功", toastAfter(() -> click(root, R.id.submit_button)));

        Data.MaterielReport stored = server.data.materielReports.get(before);
        // The salesman, store and dealer ids are all "1" in the seeded data.
        assertEquals(Arrays.asList("1", "1", "1"), Arrays.asList(stored.salesmanId, stored.storeId, stored.dealerId));
        assertEquals("1", stored.lines.get(0).isPriceCard);
        assertEquals("贴在冰柜左侧", stored.lines.get(1).intro);
        // A successful submit finishes the form and starts the history list, where the new report
        // is found by its report time.
        MaterielHistory history = next(form, MaterielHistory.class);
        assertTrue(form.isFinishing());
        View newest = awaitRow(history.findViewById(R.id.listView), stored.reportTime);
        assertEquals("好又多便利店", text(newest, R.id.tv_store_name));

        click(newest);
        MaterielUploadDetailActivity detail = next(history, MaterielUploadDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        // The contact name appearing marks the detail request as done before the other fields are
        // read.
        idleUntil(() -> "陈明".equals(text(page, R.id.tv_contact_name)));
        assertEquals("城东酒水经销部", text(page, R.id.tv_materiel_distributor));
        ListView lines = detail.findViewById(R.id.listView);
        // Lines keep the order the tags were picked in. The price-card column shows yes for the
        // poster's "1" and no for the sticker's "0", and the poster's blank remark shows as an
        // empty string.
        assertEquals(Arrays.asList("新春海报", "冰柜贴纸"), column(lines, R.id.tv_gxwl));
        assertEquals(Arrays.asList("是", "否"), column(lines, R.id.tv_jg));
        assertEquals(Arrays.asList("", "贴在冰柜左侧"), column(lines, R.id.tv_bz));
    }

    @Test
    public void tagsAddedTwiceKeepTheFirstRowsAndTheirPriceCard() {
        ReportMaterielActivity form = openReportForm("好又多便利店");
        View root = form.getWindow().getDecorView();
        pickTags(form, AssessTagStoreActivity.class, "门头海报");
        ListView rows = form.findViewById(R.id.listView);
        View poster = row(rows, "门头海报");
        // Only the count and the price card are set on the first row before the second pick, and
        // that pick must not lose them.
        typeInto(poster, R.id.et_zl, "3");
        click(poster.findViewById(R.id.r_yes));

        // A second trip to the picker with only the sticker tag appends a row. The poster row
        // stays ahead of it and is not rebuilt.
        pickTags(form, AssessTagStoreActivity.class, "冰柜贴");
        awaitRow(rows, "冰柜贴");
        assertEquals(Arrays.asList("门头海报", "冰柜贴"), column(rows, R.id.add_tv_tag));
        int before = server.data.materielReports.size();
        assertEquals("提交成功", toastAfter(() -> click(root, R.id.submit_button)));
        Data.MaterielReport stored = server.data.materielReports.get(before);
        // Worked values: the first line still carries count "3" and price card "1" from before the
        // second pick, and the new sticker line defaults to "0".
        assertEquals(Arrays.asList("3", "1"), Arrays.asList(stored.lines.get(0).reportSpecies, stored.lines.get(0).isPriceCard));
        assertEquals("0", stored.lines.get(1).isPriceCard);
    }

    /** The store list's search, by a part of the store's name. */
    private static MTSearchActivity searchStores(String key) {
        // This takes the same route as openReportForm up to the store list, then opens its search
        // screen.
        MaterielHistory history = open(MaterielHistory.class, tapWorkbenchModule("物料"));
        click(history.getWindow().getDecorView(), R.id.layout_add_materiel);
        pickInDialog("城东酒水经销部");
        MaterielTerminalActivity stores = next(history, MaterielTerminalActivity.class);
        click(stores.getWindow().getDecorView(), R.id.layout_search);
        // The key is set as text, then the IME search action is fired on the field, as a keyboard
        // search key would fire it.
        MTSearchActivity search = next(stores, MTSearchActivity.class);
        ((TextView) search.findViewById(R.id.et_search)).setText(key);
        ((TextView) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    @Test
    public void aReportWithoutTagsIsRefusedAndNothingStored() {
        MTSearchActivity search = searchStores("福满");
        click(awaitRow(search.findViewById(R.id.listView), "福满楼"));
        ReportMaterielActivity form = next(search, ReportMaterielActivity.class);
        View root = form.getWindow().getDecorView();
        idleUntil(() -> "福满楼".equals(text(root, R.id.tv_store_name)));
        int before = server.data.materielReports.size();

        // A form with no tag rows is refused with a toast, so the server's report count is
        // unchanged and the form stays open.
        assertEquals("请至少添加一个物料标签", toastAfter(() -> click(root, R.id.submit_button)));
        assertEquals(before, server.data.materielReports.size());
        assertFalse(form.isFinishing());
    }

    @Test
    public void theFormShowsTheStoresLastReportAndOnlyTheTagsOfItsType() {
        // The first store has type "1" and reports from 3 and 8 days back. The second has type "3"
        // and no reports.
        Data.Store reported = addStore("西溪便利超市", "1");
        addReport(reported, LocalDate.now().minusDays(3) + " 09:00");
        addReport(reported, LocalDate.now().minusDays(8) + " 09:00");
        Data.Store never = addStore("西溪商场", "3");
        logIn("13800138000", "123456");

        // The label counts days from the newest report, so it shows 3 and not 8. A store without
        // reports gets the never-reported text.
        assertEquals("3天前", lastReportShown(reported));
        assertEquals("从未上报", lastReportShown(never));
        // The tag picker is opened directly with the store's id. The wait targets the third tag so
        // that the list is complete before its column is read.
        AssessTagStoreActivity picker = open(AssessTagStoreActivity.class,
                intentFor(AssessTagStoreActivity.class).putExtra("storeId", never.id));
        awaitRow(picker.findViewById(R.id.listView), "堆头展架");
        assertEquals(Arrays.asList("门头海报", "冰柜贴", "堆头展架"), column(picker.findViewById(R.id.listView), R.id.product_name));
    }

    @Test
    public void historyAndSearchPageThroughTheSalesmansReportsNewestFirst() {
        Data.Store store = addStore("拱墅分页烟酒行", "1");
        // Twenty-one reports, one per day, give a worked paging case: pages of 10 show 10, then
        // 20, then 21 rows.
        for (int day = 1; day <= 21; day++) {
            addReport(store, String.format("2026-11-%02d 08:00", day));
        }
        MaterielHistory history = open(MaterielHistory.class, tapWorkbenchModule("物料"));
        ListView list = history.findViewById(R.id.listView);
        // mine counts every report of salesman "1", including any seeded before this test. The
        // three loaded pages are therefore checked against min(30, mine), not a fixed 30.
        int mine = 0;
        for (Data.MaterielReport report : server.data.materielReports) {
            mine += report.salesmanId.equals("1") ? 1 : 0;
        }
        idleUntil(() -> rows(list) > 0);
        assertEquals(10, rows(list));
        // Each loadMore asks for the next page, and the wait then checks that the count has passed
        // the previous page's size.
        loadMore(list);
        idleUntil(() -> rows(list) > 10);
        loadMore(list);
        idleUntil(() -> rows(list) > 20);
        assertEquals(Math.min(30, mine), rows(list));

        click(history.getWindow().getDecorView(), R.id.layout_search);
        SearchMaterialHistoryActivity search = next(history, SearchMaterialHistoryActivity.class);
        ((TextView) search.findViewById(R.id.et_search)).setText("分页烟酒");
        ((TextView) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.listView);
        idleUntil(() -> rows(found) > 0);
        // The search key matches only this store, so its 21 reports are listed newest first: index
        // 0 is the last day and index 20 the first.
        assertEquals("2026-11-21 08:00", column(found, R.id.tv_upload_time).get(0));
        loadMore(found);
        idleUntil(() -> rows(found) > 10);
        loadMore(found);
        idleUntil(() -> rows(found) > 20);
        assertEquals(21, rows(found));
        assertEquals("2026-11-01 08:00", column(found, R.id.tv_upload_time).get(20));
        // After the last, one-row page, the footer shows the no-more text.
        assertEquals(search.getString(R.string.xlistview_no_more), text(found, R.id.tv_xlistview_footer));
    }

    @Test
    public void theStoreSearchPagesThroughTheDealersStoresOnly() {
        for (int i = 1; i <= 11; i++) {
            addStore("余杭分页超市" + i, "3");
        }
        // This twelfth store also matches the key, but it is moved to dealer 2 once added.
        addStore("余杭分页超市外区", "3").dealerId = "2";
        MTSearchActivity search = searchStores("余杭分页");
        ListView found = search.findViewById(R.id.listView);
        idleUntil(() -> rows(found) > 0);
        // Worked paging: 11 matching stores of dealer 1 give a first page of 10, then one more
        // row. The dealer-2 store never shows, so the count stops at 11 and the last row is store
        // 11.
        assertEquals(10, rows(found));
        loadMore(found);
        idleUntil(() -> rows(found) > 10);
        assertEquals(11, rows(found));
        assertEquals("余杭分页超市11", column(found, R.id.tv_store_name).get(10));
    }

    @Test
    public void aReportWithoutLinesOpensItsDetailOnTheFailurePage() {
        Data.Store store = addStore("空报便利店", "1");
        // addReport stores no lines, so this report's detail has nothing to list.
        addReport(store, "2026-11-30 08:00");
        MaterielHistory history = open(MaterielHistory.class, tapWorkbenchModule("物料"));
        click(history.getWindow().getDecorView(), R.id.layout_search);
        SearchMaterialHistoryActivity search = next(history, SearchMaterialHistoryActivity.class);
        ((TextView) search.findViewById(R.id.et_search)).setText("空报便利");
        ((TextView) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The report is reached through the history search and picked by its report time.
        click(awaitRow(search.findViewById(R.id.listView), "2026-11-30 08:00"));

        MaterielUploadDetailActivity detail = next(search, MaterielUploadDetailActivity.class);
        StatusSwitchLayout status = detail.findViewById(R.id.status_layout);
        // For a report without lines, the detail switches its status layout to the failure page.
        idleUntil(() -> status.getFailureLayout().isShown());
        assertTrue(status.getFailureLayout().isShown());
    }

    @Test
    public void aStoreSearchFailingOnTheNetworkShowsTheEarlierRowsAgain() {
        MTSearchActivity search = searchStores("福满");
        ListView found = search.findViewById(R.id.listView);
        // A first successful search puts the store's row in the list before the failing one.
        awaitRow(found, "福满楼");

        // The server address is swapped for an unreachable one only for the repeated search. It is
        // restored in finally, so later requests reach the test server even if the search throws.
        String live = HttpHelper.HTTP_URL;
        HttpHelper.HTTP_URL = "http://127.0.0.1:1";
        try {
            // toastAfter waits for the toast that the failed request produces. Its text is not
            // checked.
            toastAfter(() -> ((TextView) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH));
        } finally {
            HttpHelper.HTTP_URL = live;
        }
        StatusSwitchLayout status = search.findViewById(R.id.status_layout);
        // After the failure, the loading page is hidden and the list with the earlier row is shown
        // again.
        assertEquals("the loading page is left", View.GONE, status.getRequestLayout().getVisibility());
        assertTrue(found.isShown());
        assertNotNull(row(found, "福满楼"));
    }

    private static String lastReportShown(Data.Store store) {
        // The form is opened directly with the store id and dealer "1". The helper waits for the
        // store name, then returns the last-report label.
        ReportMaterielActivity form = open(ReportMaterielActivity.class,
                intentFor(ReportMaterielActivity.class).putExtra("id", store.id).putExtra("dealerId", "1"));
        View root = form.getWindow().getDecorView();
        idleUntil(() -> store.storeName.equals(text(root, R.id.tv_store_name)));
        return text(root, R.id.lastest_visit_time);
    }

    /** A store of dealer 1 that the seeded salesman serves. */
    private static Data.Store addStore(String name, String storeType) {
        Data.Store store = new Data.Store();
        store.id = server.data.newId();
        store.storeName = name;
        // The address is built from the name, so each added store has its own address.
        store.storeAddress = "浙江省杭州市" + name;
        store.dealerId = "1";
        store.storeType = storeType;
        // Adding salesman "1" puts the store in the seeded salesman's lists.
        store.salesmanIds.add("1");
        server.data.stores.add(store);
        return store;
    }

    private static void addReport(Data.Store store, String time) {
        Data.MaterielReport report = new Data.MaterielReport();
        // modNumber takes a fresh id, so every added report gets a distinct number. No lines are
        // added.
        report.modNumber = "WL" + server.data.newId();
        report.salesmanId = "1";
        report.storeId = store.id;
        report.dealerId = store.dealerId;
        report.reportTime = time;
        server.data.materielReports.add(report);
    }
}
