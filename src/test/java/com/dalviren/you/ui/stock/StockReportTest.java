/*
 * Drives the stock report screens end to end against the in-process server data. A report is built
 * from a dealer, a store and two products, submitted, and then read back from the stored record,
 * the success and detail screens and the history list. The other tests cover a report sent as a
 * visit task, a submit without products that the screen refuses, and paging plus store-scoped
 * search in the history. Assertions read server.data.stockReports directly, so the paging test
 * derives its expected counts from reportsOf rather than from fixed totals.
 */
package com.dalviren.you.ui.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.display.FieldTestCase;
import com.dalviren.you.ui.terminator.SelectTerminatorActivity;
import com.dalviren.you.ui.visit.VisitTaskActivity;

import org.junit.Test;

public class StockReportTest extends FieldTestCase {

    /**
     * Counts the stored reports of salesman "1". A null storeId counts every store; otherwise only
     * that store counts, so reportsOf("2") skips a report of store "1".
     */
    private static int reportsOf(String storeId) {
        int count = 0;
        for (Data.StockReport report : server.data.stockReports) {
            if (report.salesmanId.equals("1") && (storeId == null || report.storeId.equals(storeId))) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aReportOfTheStoresStockIsSubmittedAndShownInTheHistory() {
        StockUploadHistoryActivity history = open(StockUploadHistoryActivity.class, tapModule("库存提报"));
        click(history.getWindow().getDecorView(), R.id.layout_add_stock);
        pickDealer("城东酒水经销部");
        SelectTerminatorActivity stores = open(SelectTerminatorActivity.class, next(history));
        tapRow(stores.findViewById(R.id.listView), "福满楼");
        StockUploadActivity report = open(StockUploadActivity.class, next(stores));
        assertEquals("福满楼", text(report, R.id.tv_store_name));

        // one product found by its name, then one more picked from the dealer's list
        click(report.getWindow().getDecorView(), R.id.add_product);
        // The request intents pick and find are kept because returnResult takes them. Results are
        // handed back innermost first: search to the product list, then the product list to the
        // report.
        Intent pick = next(report);
        StockUploadProductListActivity products = open(StockUploadProductListActivity.class, pick);
        click(products.getWindow().getDecorView(), R.id.layout_search);
        Intent find = next(products);
        SearchStockProductActivity search = open(SearchStockProductActivity.class, find);
        search(search, "精酿");
        tapRow(search.findViewById(R.id.listView), "云泉精酿啤酒 330ml×24");
        returnResult(products, find, search);
        returnResult(report, pick, products);
        click(report.getWindow().getDecorView(), R.id.add_product);
        pickProducts(report, StockUploadProductListActivity.class, "云泉陈酿 500ml");

        // the product found by search comes without a quantity, a picked one with 1
        ListView lines = report.findViewById(R.id.listView);
        // Worked counts: the searched product (sku 102) starts with none and gets one tap, so 1.
        // The picked 云泉陈酿 (sku 101) starts at 1 and gets two taps, so 3. The asserts on the stored
        // lines check exactly these numbers.
        tapIn(lines, "云泉精酿啤酒 330ml×24", R.id.tv_add);
        tapIn(lines, "云泉陈酿 500ml", R.id.tv_add);
        tapIn(lines, "云泉陈酿 500ml", R.id.tv_add);
        typeIn(report, R.id.et_remark, "周末前补货");
        click(report.getWindow().getDecorView(), R.id.submit_button);
        // Waits for the submit to finish the screen before reading the newest stored report, the
        // last element of stockReports.
        idleUntil(report::isFinishing);

        Data.StockReport stored = server.data.stockReports.get(server.data.stockReports.size() - 1);
        // Store "2" and dealer "1" are the ids behind 福满楼 and 城东酒水经销部 picked above. The lines keep
        // the order the products were added in, with the searched product first.
        assertEquals("2", stored.storeId);
        assertEquals("1", stored.dealerId);
        assertEquals("周末前补货", stored.remark);
        assertEquals(2, stored.lines.size());
        assertEquals("102", stored.lines.get(0).skuId);
        assertEquals(1, stored.lines.get(0).num);
        assertEquals("101", stored.lines.get(1).skuId);
        assertEquals(3, stored.lines.get(1).num);

        StockUploadSuccessActivity success = open(StockUploadSuccessActivity.class, next(report));
        assertEquals("上报单号：" + stored.reportStockCode, text(success, R.id.tv_report_stock_code));
        click(success.getWindow().getDecorView(), R.id.button_report_detail);
        StockUploadDetailActivity detail = open(StockUploadDetailActivity.class, next(success));
        // The detail screen fills in after it opens, so the test waits for the report code to
        // appear before reading the other fields.
        idleUntil(() -> stored.reportStockCode.equals(text(detail, R.id.tv_stock_number)));
        assertEquals("刘芳", text(detail, R.id.tv_contact_name));
        assertEquals("城东酒水经销部", text(detail, R.id.tv_dealer_name));
        // X3 is looked up as a row of the detail list, matching the line stored with num 3.
        assertNotNull(row(detail.findViewById(R.id.listView), "X3"));

        // the history heard of the report: it is on top, with its two products
        ListView rows = history.findViewById(R.id.listView);
        idleUntil(() -> row(rows, stored.reportStockCode) != null);
        // Position getHeaderViewsCount on the header-wrapped adapter is the first data row. This
        // checks that the new report is at the top, not just somewhere in the list.
        assertTrue(shows(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows), stored.reportStockCode));
        assertTrue(shows(row(rows, stored.reportStockCode), "2"));
    }

    @Test
    public void aReportSentFromAStoreVisitIsItsTaskDoneWhenTheVisitIsOpenedAgain() {
        // Opens a visit at store "2" and starts its stock task, so the report goes out from the
        // visit instead of from the history module.
        VisitTaskActivity visit = locatedVisit("2");
        StockUploadActivity report = open(StockUploadActivity.class, startTask(visit, "库存上传"));
        click(report.getWindow().getDecorView(), R.id.add_product);
        pickProducts(report, StockUploadProductListActivity.class, "云泉陈酿 500ml");
        click(report.getWindow().getDecorView(), R.id.submit_button);
        idleUntil(report::isFinishing);
        assertTrue(doneWhenReopened(visit, "库存上传"));
    }

    @Test
    public void aReportWithoutProductsIsRefused() {
        logIn("13800138000", "123456");
        // Counted before the screen opens, so the last assert shows the refused submit stored no
        // report.
        int before = server.data.stockReports.size();
        // the extras the store picker passes
        Intent intent = new Intent().setClassName("com.dalviren.you", StockUploadActivity.class.getName())
                .putExtra("material_control", "0").putExtra("storeId", "1").putExtra("storeName", "好又多便利店")
                .putExtra("storeAddress", "浙江省杭州市西湖区文三路100号").putExtra("reportType", "2")
                .putExtra("planId", "").putExtra("dealerId", "1").putExtra("cdsDealerId", "D0001");
        StockUploadActivity report = open(StockUploadActivity.class, intent);
        // No product was added, so submit must stop at this toast.
        assertEquals("请选择上报的商品", toastAfter(() -> click(report.getWindow().getDecorView(), R.id.submit_button)));
        assertEquals(before, server.data.stockReports.size());
    }

    @Test
    public void theHistoryLoadsTenReportsAPageAndTheSearchKeepsToTheStore() {
        // Adds one report per day until salesman "1" has at least 12: a full first page of 10 plus
        // a partial second. If the seed already holds 12 or more, the loop adds none. Starting at
        // 10 keeps the day two digits in reportStockCode and reportTime.
        for (int day = 10; reportsOf(null) < 12; day++) {
            Data.StockReport report = new Data.StockReport();
            report.id = server.data.newId();
            report.reportStockCode = "KC202601" + day + report.id;
            report.salesmanId = "1";
            report.storeId = "1";
            report.dealerId = "1";
            report.reportTime = "2026-01-" + day + " 08:00";
            report.lines.add(new Data.ProductLine("101", 1));
            server.data.stockReports.add(report);
        }
        StockUploadHistoryActivity history = open(StockUploadHistoryActivity.class, tapModule("库存提报"));
        ListView rows = history.findViewById(R.id.listView);
        idleUntil(() -> rows(rows) > 0);
        // The first page holds ten rows.
        assertEquals(10, rows(rows));
        loadMore(rows);
        idleUntil(() -> rows(rows) > 10);
        // loadMore fetches the second page. With exactly 12 reports the list should show min(20,
        // 12) = 12 rows.
        assertEquals(Math.min(20, reportsOf(null)), rows(rows));

        click(history.getWindow().getDecorView(), R.id.layout_search);
        SearchStockUploadActivity search = open(SearchStockUploadActivity.class, next(history));
        search(search, "福满");
        ListView found = search.findViewById(R.id.listView);
        idleUntil(() -> rows(found) > 0);
        // Searching 福满 should return only reports of store "2" (福满楼), capped at one page of 10,
        // and no row of store "1" 好又多便利店.
        assertEquals(Math.min(10, reportsOf("2")), rows(found));
        assertNull(row(found, "好又多便利店"));
    }
}
