/*
 * Drives the store-purchase flow through Robolectric and checks what reaches the server's data:
 * picking a dealer and a store, filling a purchase-order form with code, date, products and a
 * photo, then submitting it. The private helpers chain together. dealerStores leads from the
 * workbench list to the dealer's stores, and firstOrder fetches the first form after laying the
 * forms out. fillFirstOrder fills that form, and entryFor builds the entry screen's intent
 * directly so a test can skip the navigation after logging in. Further tests cover an order sent
 * from a store visit, a refused empty form, an out-of-stock product, and the store and order
 * searches.
 */
package com.dalviren.you.ui.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.display.FieldTestCase;
import com.dalviren.you.ui.stock.StockUploadProductListActivity;
import com.dalviren.you.ui.stock.StockUploadSuccessActivity;
import com.dalviren.you.ui.visit.PurchaseOrderActivity;
import com.dalviren.you.ui.visit.PurchaseOrderUploadActivity;
import com.dalviren.you.ui.visit.VisitTaskActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PurchaseTest extends FieldTestCase {

    /** Opens the workbench's store purchases and, after the dealer, the list of its stores. */
    private static PurchaseStoreActivity dealerStores(PurchaseOrderActivity orders) {
        // The submit button of the orders list starts the dealer choice; the store list opens only
        // after pickDealer has chosen 城东酒水经销部.
        click(orders.getWindow().getDecorView(), R.id.submit_button);
        pickDealer("城东酒水经销部");
        return open(PurchaseStoreActivity.class, next(orders));
    }

    /** The first order form of the entry screen, laid out. */
    private static View firstOrder(PurchaseOrderUploadActivity upload) {
        RecyclerView orders = upload.findViewById(R.id.recycler_view);
        // The form list is laid out before getChildAt, since a RecyclerView holds no child views
        // until it has been laid out.
        layout(orders);
        return orders.getChildAt(0);
    }

    /**
     * Fills the first order form: the code, today's date, 云泉陈酿 500ml ×3 and a photo; returns
     * the product picker's intent.
     */
    private static Intent fillFirstOrder(PurchaseOrderUploadActivity upload, String number) {
        EditText code = firstOrder(upload).findViewById(R.id.order_number_edit);
        code.requestFocus();
        code.setText(number);
        firstOrder(upload).findViewById(R.id.order_time_edit).performClick();
        // Confirming the date dialog without changing it keeps today's date, which the first test
        // compares with the stored purchaseTime.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();

        firstOrder(upload).findViewById(R.id.add_purchase_product).performClick();
        // The returned intent is the one that opened the picker; the first test expects its
        // which_activity extra to be "2".
        Intent pick = pickProducts(upload, StockUploadProductListActivity.class, "云泉陈酿 500ml");
        ListView lines = firstOrder(upload).findViewById(R.id.listView);
        // The picked product arrives with one unit, so two taps on its add button bring it to 3,
        // the num the first test expects on the stored line.
        tapIn(lines, "云泉陈酿 500ml", R.id.tv_add);
        tapIn(lines, "云泉陈酿 500ml", R.id.tv_add);

        RecyclerView photos = firstOrder(upload).findViewById(R.id.recycler_view);
        // The taps inside run under takePhoto: the first photo cell's selector, then the camera
        // entry of the popup it shows.
        takePhoto(upload, () -> {
            layout(photos);
            photos.getChildAt(0).findViewById(R.id.iv_select_image).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.camera).performClick();
        });
        // The photo grid must grow to 2 items before the form counts as filled.
        idleUntil(() -> photos.getAdapter().getItemCount() == 2);
        return pick;
    }

    /** The entry screen as a store row of the dealer's stores opens it. */
    private static Intent entryFor(String storeId, String storeName) {
        // Carries the same extras a row of the dealer's stores passes: reportType "2", dealerId
        // "1", cdsDealerId "D0001", and an empty plan and address.
        return new Intent().setClassName("com.dalviren.you", PurchaseOrderUploadActivity.class.getName())
                .putExtra("id", storeId).putExtra("storeName", storeName).putExtra("storeAddress", "")
                .putExtra("reportType", "2").putExtra("planId", "").putExtra("dealerId", "1")
                .putExtra("cdsDealerId", "D0001");
    }

    @Test
    public void aPurchaseOrderIsEnteredWithProductsAndAPhotoAndListed() {
        PurchaseOrderActivity orders = open(PurchaseOrderActivity.class, tapModule("门店进货"));
        PurchaseStoreActivity stores = dealerStores(orders);
        tapRow(stores.findViewById(R.id.listView), "福满楼");
        PurchaseOrderUploadActivity upload = open(PurchaseOrderUploadActivity.class, next(stores));
        assertEquals("福满楼", text(upload, R.id.tv_store_name));
        assertEquals("2", fillFirstOrder(upload, "JH-FML-001").getStringExtra("which_activity"));
        // The right-hand title text submits; the screen finishes once the upload is done.
        click(upload.getWindow().getDecorView(), R.id.right_text);
        idleUntil(upload::isFinishing);
        // The newest purchase is the last one in the server's list; store "2" is 福满楼, the row
        // tapped above.
        Data.Purchase stored = server.data.purchases.get(server.data.purchases.size() - 1);
        assertEquals("2", stored.storeId);
        assertEquals("JH-FML-001", stored.purchaseCode);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()), stored.purchaseTime);
        assertEquals("101", stored.lines.get(0).skuId);
        assertEquals(3, stored.lines.get(0).num);
        // The first image key must name an object the server holds, which proves the photo was
        // uploaded along with the order.
        assertNotNull(server.object(stored.images.get(0)));

        StockUploadSuccessActivity success = open(StockUploadSuccessActivity.class, next(upload));
        // After a purchase upload the success screen hides the report-detail button.
        assertEquals(View.GONE, success.findViewById(R.id.button_report_detail).getVisibility());
        // the workbench's list heard of the order and shows it first
        idleUntil(() -> stored.id.equals(firstOpens(orders, "id")));
    }

    @Test
    public void anOrderSentFromAStoreVisitIsItsTaskDoneWhenTheVisitIsOpenedAgain() {
        // Store "2"'s visit submits the same form through its 进货单 task; reopening the visit must
        // show that task as done.
        VisitTaskActivity visit = locatedVisit("2");
        PurchaseOrderUploadActivity upload = open(PurchaseOrderUploadActivity.class, startTask(visit, "进货单"));
        fillFirstOrder(upload, "JH-FML-002");
        click(upload.getWindow().getDecorView(), R.id.right_text);
        idleUntil(upload::isFinishing);
        assertTrue(doneWhenReopened(visit, "进货单"));
    }

    @Test
    public void anOrderWithoutItsCodeIsRefused() {
        // Logging in directly is enough here, because entryFor opens the entry screen without
        // going through the workbench.
        logIn("13800138000", "123456");
        int before = server.data.purchases.size();
        PurchaseOrderUploadActivity upload = open(PurchaseOrderUploadActivity.class, entryFor("1", "好又多便利店"));
        // With no form filled in, submitting only toasts, and the server's purchase count stays
        // where it was.
        assertEquals("请完善提交信息", toastAfter(() -> click(upload.getWindow().getDecorView(), R.id.right_text)));
        assertEquals(before, server.data.purchases.size());
    }

    @Test
    public void aProductOutOfStockCannotBePickedForAnOrder() {
        logIn("13800138000", "123456");
        PurchaseOrderUploadActivity upload = open(PurchaseOrderUploadActivity.class, entryFor("1", "好又多便利店"));
        firstOrder(upload).findViewById(R.id.add_purchase_product).performClick();
        StockUploadProductListActivity products = open(StockUploadProductListActivity.class, next(upload));
        ListView rows = products.findViewById(R.id.listView);
        // The 550ml×24 product has no stock: tapping its checkbox toasts and picks nothing, so the
        // button keeps its plain label. Picking 云泉陈酿 then adds the picked count, giving 确定(1).
        assertEquals("该商品暂无库存", toastAfter(() -> tapIn(rows, "云泉山泉水 550ml×24", R.id.check_box_layout)));
        assertEquals("确定", text(products, R.id.tv_confirm));
        tapIn(rows, "云泉陈酿 500ml", R.id.check_box_layout);
        assertEquals("确定(1)", text(products, R.id.tv_confirm));
    }

    @Test
    public void theDealersStoresAndTheOrdersAreSearchedAndAnOrderShownInDetail() {
        PurchaseOrderActivity orders = open(PurchaseOrderActivity.class, tapModule("门店进货"));
        PurchaseStoreActivity stores = dealerStores(orders);
        click(stores.getWindow().getDecorView(), R.id.layout_search);
        PurchaseSearchActivity storeSearch = open(PurchaseSearchActivity.class, next(stores));
        search(storeSearch, "福满");
        tapRow(storeSearch.findViewById(R.id.listView), "福满楼");
        Intent entry = next(storeSearch);
        assertEquals(PurchaseOrderUploadActivity.class.getName(), entry.getComponent().getClassName());
        // A store found by search opens the entry screen with the same extras a listed store gives
        // it: id "2" and cdsDealerId "D0001".
        assertEquals("2", entry.getStringExtra("id"));
        assertEquals("D0001", entry.getStringExtra("cdsDealerId"));
        // The keyword 福满 leaves exactly one store row.
        assertEquals(1, rows(storeSearch.findViewById(R.id.listView)));

        click(orders.getWindow().getDecorView(), R.id.layout_search);
        PurchaseOrderSearchActivity orderSearch = open(PurchaseOrderSearchActivity.class, next(orders));
        search(orderSearch, "好又多");
        ListView found = orderSearch.findViewById(R.id.listView);
        tapRow(found, "好又多便利店");
        // Only orders matching 好又多 are listed, so no row of 福满楼 may appear.
        assertNull(row(found, "福满楼"));
        PurchaseDetailActivity detail = open(PurchaseDetailActivity.class, next(orderSearch));
        // Waits for the seeded purchase to load; its code is shown in tv_dealer_name and its date
        // in tv_stock_number.
        idleUntil(() -> "JH20261205001".equals(text(detail, R.id.tv_dealer_name)));
        assertEquals("2026-12-05", text(detail, R.id.tv_stock_number));
        assertEquals("陈明", text(detail, R.id.tv_contact_name));
        assertEquals("月初补货", text(detail, R.id.tv_remark));
        // The detail list must hold a row for the product line X12.
        assertNotNull(row(detail.findViewById(R.id.listView), "X12"));
    }
}
