/*
 * Drives the visit task screen and the screens it opens under Robolectric, then checks both what
 * the views show and what ended up in server.data. Each test first makes its own plan through the
 * base class, sometimes with a visit whose "DWPZ" event is already done. It then opens
 * VisitTaskActivity with "store_id" and "plan_id" extras, waits with idleUntil for results that
 * arrive after creation, and follows clicks into child screens through next or the next started
 * Intent. Task rows are found by their title text, and a task counts as done when the row's finish
 * view is visible.
 */
package com.dalviren.you.ui.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalviren.you.R;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.display.DisplayApplyActivity;
import com.dalviren.you.ui.product.ProductListActivity;
import com.dalviren.you.ui.stock.StockUploadActivity;
import com.dalviren.you.widget.SelectClientMessageDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class VisitTaskActivityTest extends VisitTestCase {

    /** The visit screen as a store of a plan opens it. */
    private static VisitTaskActivity visitScreen(String storeId, String planId) {
        home();
        // The task screen takes snake_case "store_id"/"plan_id" extras, while the screens it opens
        // take "storeId"/"planId" (checked in the first test), so the keys cannot be swapped
        // between them.
        return build(VisitTaskActivity.class, new Intent().putExtra("store_id", storeId).putExtra("plan_id", planId)).get();
    }

    private static ListView tasks(VisitTaskActivity screen) {
        ListView tasks = screen.findViewById(R.id.listView);
        // The rows arrive after the screen is created; without this wait, task() would search an
        // empty list.
        idleUntil(() -> count(tasks) > 0);
        return tasks;
    }

    private static View task(ListView tasks, String name) {
        // Finds the row by its title text, so this relies on no two tasks sharing a title.
        return row(tasks, R.id.tv_visit_plan_title, name);
    }

    private static Data.Visit lastVisit() {
        // The newest visit is taken to be the last one appended; with no visits, get(-1) throws.
        return server.data.visits.get(server.data.visits.size() - 1);
    }

    @Test
    public void signingInAndTakingLocationPhotosOpensTheTasks() {
        // Store "2" is the store whose name the screen must show as "福满楼" below.
        Data.VisitPlan plan = plan("今日福满楼", "1", today(), "2");
        VisitTaskActivity screen = visitScreen("2", plan.id);
        ListView tasks = tasks(screen);
        assertEquals("福满楼", text(root(screen), R.id.tv_store_name));
        // Before sign-in, both the location photos entry and the "产品信息" task are disabled; sign-in
        // enables only the photos entry.
        assertFalse(root(screen).findViewById(R.id.layout_location_pictures).isEnabled());
        assertFalse(task(tasks, "产品信息").isEnabled());

        click(root(screen), R.id.sign_in);
        // The sign-in time appears only after the server has created the visit, so the visit can
        // be read back from the data only after this wait.
        idleUntil(() -> root(screen).findViewById(R.id.sign_in_time).isShown());
        Data.Visit visit = lastVisit();
        assertEquals(SALESMAN, visit.salesmanId);
        assertEquals("2", visit.storeId);
        assertEquals(plan.id, visit.planId);
        assertEquals(visit.signTime, text(root(screen), R.id.sign_in_time));
        assertTrue(root(screen).findViewById(R.id.layout_location_pictures).isEnabled());

        // The fix is set before the photos screen opens, so the screen finds it on start; the
        // second test without this shows "定位失败" instead. The two values come back from the server
        // as the strings "30.26" and "120.145".
        locateAt(30.26, 120.145);
        click(root(screen), R.id.layout_location_pictures);
        LocationTakePicturesActivity photos = next(screen, LocationTakePicturesActivity.class);
        // The relocate entry turning enabled is the signal that locating has finished.
        idleUntil(() -> root(photos).findViewById(R.id.layout_again_location).isEnabled());
        assertNotEquals("定位失败", text(root(photos), R.id.tv_location));
        RecyclerView grid = photos.findViewById(R.id.recyclerview);
        takePhoto(photos, bound(grid, 0).findViewById(R.id.iv_select_image)::performClick);
        // The title counts photos out of five, so one photo reads "拍照上传（1/5）".
        idleUntil(() -> "拍照上传（1/5）".equals(text(root(photos), R.id.picture_title)));

        assertEquals("拜访任务提交成功", toastAfter(() -> click(root(photos), R.id.right_text)));
        // The upload lands as the visit's "DWPZ" event, whose image paths start with
        // OSSConfig.PATH plus "image/client/" and must exist as objects on the server.
        Data.VisitEvent located = visit.event("DWPZ");
        assertEquals("30.26", visit.latitude);
        assertEquals("120.145", visit.longitude);
        assertEquals(1, located.images.size());
        assertTrue(located.images.get(0).startsWith(OSSConfig.PATH + "image/client/"));
        assertNotNull(server.object(located.images.get(0)));
        assertTrue(photos.isFinishing());

        // Once the photos screen finishes, the task screen marks the location step done and
        // enables the other tasks, with no reload by the test.
        assertTrue(root(screen).findViewById(R.id.finish_location_pictures).isShown());
        View productInfo = task(tasks, "产品信息");
        assertTrue(productInfo.isEnabled());
        productInfo.performClick();
        ProductInfoActivity info = next(screen, ProductInfoActivity.class);
        assertEquals("2", info.getIntent().getStringExtra("storeId"));
        assertEquals(plan.id, info.getIntent().getStringExtra("planId"));
    }

    @Test
    public void theLocationPhotosScreenRecreatedWhileTheCameraIsOpenKeepsItsPhotosAndAddsTheNewOne() {
        Data.VisitPlan plan = plan("今日重建检查", "1", today(), "1");
        home();
        ActivityController<LocationTakePicturesActivity> photos = build(LocationTakePicturesActivity.class, new Intent()
                .putExtra("store_id", "1").putExtra("plan_id", plan.id).putExtra("visit_type", "DWPZ"));
        RecyclerView grid = photos.get().findViewById(R.id.recyclerview);
        takePhoto(photos.get(), bound(grid, 0).findViewById(R.id.iv_select_image)::performClick);
        idleUntil(() -> "拍照上传（1/5）".equals(text(root(photos.get()), R.id.picture_title)));

        // the system drops the screen while the camera is open and makes it again for the photo
        Intent camera = openCamera(photos.get(), bound(grid, 1).findViewById(R.id.iv_select_image)::performClick);
        photos.recreate();
        // The result carries no data, yet the title must read 2/5: the first photo has to survive
        // recreate() and the new one has to be added to the recreated instance.
        shadowOf(photos.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idleUntil(() -> "拍照上传（2/5）".equals(text(root(photos.get()), R.id.picture_title)));
        assertEquals("拍照上传（2/5）", text(root(photos.get()), R.id.picture_title));
    }

    /** Types into a field of a list row as a user does: the field takes the focus first. */
    private static void fill(View row, int id, String text) {
        EditText field = row.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    private static View item(RecyclerView list, int position) {
        // A holder exists only after the RecyclerView has laid out that position, so the lookup is
        // repeated once the wait is over.
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean isDone(ListView tasks, String name) {
        return task(tasks, name).findViewById(R.id.finish).getVisibility() == View.VISIBLE;
    }

    @Test
    public void productInfoAndTheSummaryAreStoredShownDoneAndThenTheSalesmanLeaves() {
        Data.VisitPlan plan = plan("今日好又多", "1", today(), "1");
        Data.Visit visit = visit(SALESMAN, "1", plan.id, now());
        // The visit is made already signed in, with "DWPZ" done, so every task is open from the
        // start.
        done(visit, "DWPZ", "");
        VisitTaskActivity screen = visitScreen("1", plan.id);
        ListView tasks = tasks(screen);
        // Leaving stays disabled after product info alone and turns enabled only once the summary
        // is done as well.
        assertFalse(root(screen).findViewById(R.id.leave).isEnabled());

        task(tasks, "产品信息").performClick();
        ProductInfoActivity info = next(screen, ProductInfoActivity.class);
        RecyclerView products = info.findViewById(R.id.recycler_view);
        View first = item(products, 0);
        fill(first, R.id.et_product_name, "云泉陈酿 500ml");
        fill(first, R.id.et_product_purchase_price, "98");
        fill(first, R.id.et_product_sales_price, "128");
        fill(first, R.id.et_product_stock, "24");
        // Pressing add on the first row creates the second row at position 1.
        first.findViewById(R.id.add_product).performClick();
        View second = item(products, 1);
        fill(second, R.id.et_product_name, "云泉精酿啤酒");
        fill(second, R.id.et_product_purchase_price, "70");
        fill(second, R.id.et_product_sales_price, "96");
        fill(second, R.id.et_product_stock, "10");
        assertEquals("提交成功", toastAfter(() -> click(root(info), R.id.right_text)));
        // Each row becomes "name：进价{purchase}元，售价{sales}元，库存{stock}", and rows are joined by "\n",
        // e.g. 98, 128 and 24 give the first line.
        assertEquals("云泉陈酿 500ml：进价98元，售价128元，库存24\n云泉精酿啤酒：进价70元，售价96元，库存10",
                visit.event("CPXX").content);
        assertTrue(isDone(tasks, "产品信息"));
        assertFalse(root(screen).findViewById(R.id.leave).isEnabled());

        task(tasks, "拜访总结").performClick();
        LocationTakePicturesActivity summary = next(screen, LocationTakePicturesActivity.class);
        // The summary reuses the location photos screen with visit_type "BFZJ", so submitting
        // there gives the same "拜访任务提交成功" toast.
        assertEquals("BFZJ", summary.getIntent().getStringExtra("visit_type"));
        type(root(summary), R.id.et_remark, "老板愿意试销新品");
        assertEquals("拜访任务提交成功", toastAfter(() -> click(root(summary), R.id.right_text)));
        assertEquals("老板愿意试销新品", visit.event("BFZJ").content);
        assertTrue(isDone(tasks, "拜访总结"));

        assertTrue(root(screen).findViewById(R.id.leave).isEnabled());
        click(root(screen), R.id.leave);
        idleUntil(() -> root(screen).findViewById(R.id.leave_time).isShown());
        assertNotNull(visit.leaveTime);
        assertEquals(visit.leaveTime, text(root(screen), R.id.leave_time));
        // After leaving, the tasks are disabled, so nothing more can be added to the visit.
        assertFalse(task(tasks, "问题建议").isEnabled());

        // opened again, the visit is as the server keeps it
        VisitTaskActivity again = build(VisitTaskActivity.class, screen.getIntent()).get();
        ListView tasksAgain = tasks(again);
        idleUntil(() -> root(again).findViewById(R.id.leave_time).isShown());
        assertEquals(visit.signTime, text(root(again), R.id.sign_in_time));
        assertEquals(visit.leaveTime, text(root(again), R.id.leave_time));
        assertTrue(isDone(tasksAgain, "产品信息"));
        assertTrue(isDone(tasksAgain, "拜访总结"));
        // A task that was never submitted must stay not done after the reload.
        assertFalse(isDone(tasksAgain, "竞品提报"));
    }

    /** A visit of the store on an approved plan of today, signed in and located, and its screen. */
    private static VisitTaskActivity locatedVisit(String planName, String storeId) {
        Data.VisitPlan plan = plan(planName, "1", today(), storeId);
        // The visit is stored as signed in and located, with empty "DWPZ" content.
        done(visit(SALESMAN, storeId, plan.id, now()), "DWPZ", "");
        return visitScreen(storeId, plan.id);
    }

    @Test
    public void aCompetitorReportWithItsPhotoAndTheTextTasksAreStoredAndShownDone() {
        VisitTaskActivity screen = locatedVisit("今日竞品调查", "2");
        Data.Visit visit = lastVisit();
        ListView tasks = tasks(screen);

        task(tasks, "竞品提报").performClick();
        CompetingProductReportActivity report = next(screen, CompetingProductReportActivity.class);
        RecyclerView products = report.findViewById(R.id.recycler_view);
        // Each competitor row holds its own photo grid, so the photo is taken from the first cell
        // of the nested RecyclerView inside row 0.
        takePhoto(report, bound((RecyclerView) item(products, 0).findViewById(R.id.recycler_view), 0)
                .findViewById(R.id.iv_select_image)::performClick);
        // The nested grid must hold two items once the photo is in before the form is filled.
        idleUntil(() -> ((RecyclerView) item(products, 0).findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 2);
        // The row is looked up again after the grid changed rather than reusing the earlier
        // reference.
        View product = item(products, 0);
        fill(product, R.id.et_competing_product_name, "东江纯生 500ml");
        fill(product, R.id.et_competing_product_purchase_price, "4.5");
        fill(product, R.id.et_competing_product_sale_price, "6");
        fill(product, R.id.et_month_avg_sales_volume, "300");
        assertEquals("提交成功", toastAfter(() -> click(root(report), R.id.right_text)));
        Data.VisitEvent reported = visit.event("JPTB");
        // The content is built as "name：进价{price}元，售价{price}元，月销量{volume}", e.g. 4.5, 6 and 300
        // here.
        assertEquals("东江纯生 500ml：进价4.5元，售价6元，月销量300", reported.content);
        // Competitor photos go under "image/competing_product/", not "image/client/" as the
        // location photos do.
        assertTrue(reported.images.get(0).startsWith(OSSConfig.PATH + "image/competing_product/"));
        assertNotNull(server.object(reported.images.get(0)));
        assertTrue(isDone(tasks, "竞品提报"));

        task(tasks, "竞品亮点").performClick();
        CompetingProductHighLightActivity highlights = next(screen, CompetingProductHighLightActivity.class);
        type(root(highlights), R.id.et_display_highlight, "端架陈列更醒目");
        assertEquals("提交成功", toastAfter(() -> click(root(highlights), R.id.right_text)));
        // The highlight text is stored behind the prefix "陈列亮点：".
        assertEquals("陈列亮点：端架陈列更醒目", visit.event("JPLD").content);

        task(tasks, "问题建议").performClick();
        QuestionSuggestionActivity suggestion = next(screen, QuestionSuggestionActivity.class);
        type(root(suggestion), R.id.et_question, "冷柜不够");
        type(root(suggestion), R.id.et_suggestion, "申请一台冷柜");
        assertEquals("提交成功", toastAfter(() -> click(root(suggestion), R.id.right_text)));
        // Question and suggestion are stored as two lines, "问题：" and "建议：", joined by "\n".
        assertEquals("问题：冷柜不够\n建议：申请一台冷柜", visit.event("WTJY").content);

        task(tasks, "综合评价").performClick();
        OverViewActivity overview = next(screen, OverViewActivity.class);
        type(root(overview), R.id.et_customer_situation, "老板很配合");
        assertEquals("提交成功", toastAfter(() -> click(root(overview), R.id.right_text)));
        assertEquals("客情：老板很配合", visit.event("ZHPJ").content);
        assertTrue(isDone(tasks, "竞品亮点") && isDone(tasks, "问题建议") && isDone(tasks, "综合评价"));
    }

    @Test
    public void theStockPurchaseDisplayAndOrderTasksOpenTheirScreensForTheStoresDealer() {
        VisitTaskActivity screen = locatedVisit("今日进货检查", "2");
        String planId = screen.getIntent().getStringExtra("plan_id");
        ListView tasks = tasks(screen);

        task(tasks, "库存上传").performClick();
        // The stock, purchase and display tasks first ask for a dealer in a
        // SelectClientMessageDialog; choosing "城东酒水经销部" sends dealerId "1".
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectClientMessageDialog);
        pickInDialog("城东酒水经销部");
        // getNextStartedActivity removes the Intent it returns, so each later check sees only the
        // activity the next task starts.
        Intent stock = shadowOf(screen).getNextStartedActivity();
        assertEquals(StockUploadActivity.class.getName(), stock.getComponent().getClassName());
        // The stock screen receives the store's name and address as extras along with its id.
        assertEquals("2", stock.getStringExtra("storeId"));
        assertEquals("1", stock.getStringExtra("dealerId"));
        assertEquals("福满楼", stock.getStringExtra("storeName"));
        assertEquals("浙江省杭州市西湖区北山路8号", stock.getStringExtra("storeAddress"));
        assertEquals("1", stock.getStringExtra("reportType"));
        assertEquals(planId, stock.getStringExtra("planId"));

        task(tasks, "进货单").performClick();
        // getLatestDialog still returns the dialog from the previous task, so the wait also
        // requires isShowing to be sure the new dialog is up.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectClientMessageDialog
                && ShadowDialog.getLatestDialog().isShowing());
        pickInDialog("城东酒水经销部");
        Intent purchase = shadowOf(screen).getNextStartedActivity();
        assertEquals(PurchaseOrderUploadActivity.class.getName(), purchase.getComponent().getClassName());
        // The purchase screen gets the store id under "id", not "storeId" as the stock and display
        // screens do.
        assertEquals("2", purchase.getStringExtra("id"));
        assertEquals("1", purchase.getStringExtra("dealerId"));
        assertEquals("福满楼", purchase.getStringExtra("storeName"));
        assertEquals("1", purchase.getStringExtra("reportType"));
        assertEquals(planId, purchase.getStringExtra("planId"));

        task(tasks, "陈列展示").performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectClientMessageDialog
                && ShadowDialog.getLatestDialog().isShowing());
        pickInDialog("城东酒水经销部");
        Intent display = shadowOf(screen).getNextStartedActivity();
        assertEquals(DisplayApplyActivity.class.getName(), display.getComponent().getClassName());
        assertEquals("2", display.getStringExtra("storeId"));
        assertEquals("1", display.getStringExtra("dealerId"));
        assertEquals("1", display.getStringExtra("reportType"));
        assertEquals(planId, display.getStringExtra("planId"));

        task(tasks, "终端下单").performClick();
        // "终端下单" starts ProductListActivity directly, with no dealer dialog, and uses the
        // snake_case "store_id" key.
        Intent order = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("2", order.getStringExtra("store_id"));
    }

    @Test
    public void eachStepRefusesAnEmptyFormAndStoresNothing() {
        Data.VisitPlan plan = plan("今日空表检查", "1", today(), "1");
        Data.Visit visit = visit(SALESMAN, "1", plan.id, now());
        home();
        // no fix from the device: the photos cannot be sent
        LocationTakePicturesActivity photos = build(LocationTakePicturesActivity.class, new Intent()
                .putExtra("store_id", "1").putExtra("plan_id", plan.id).putExtra("visit_type", "DWPZ")).get();
        idleUntil(() -> "定位失败".equals(text(root(photos), R.id.tv_location)));
        assertEquals("定位失败，请重新定位", toastAfter(() -> click(root(photos), R.id.right_text)));
        // The refused submit must not store a "DWPZ" event on the server.
        assertNull(visit.event("DWPZ"));

        // The location step is marked done before the summary screen is tried.
        done(visit, "DWPZ", "");
        LocationTakePicturesActivity summary = build(LocationTakePicturesActivity.class, new Intent()
                .putExtra("store_id", "1").putExtra("plan_id", plan.id).putExtra("visit_type", "BFZJ")).get();
        assertEquals("请填写备注", toastAfter(() -> click(root(summary), R.id.right_text)));

        ProductInfoActivity info = build(ProductInfoActivity.class, new Intent()
                .putExtra("storeId", "1").putExtra("planId", plan.id)).get();
        assertEquals("请完善提交信息", toastAfter(() -> click(root(info), R.id.right_text)));

        QuestionSuggestionActivity suggestion = build(QuestionSuggestionActivity.class, new Intent()
                .putExtra("storeId", "1").putExtra("planId", plan.id)).get();
        assertEquals("请至少填写一项", toastAfter(() -> click(root(suggestion), R.id.right_text)));
        // Only the event added by done() exists, so none of the four refused submits stored
        // anything.
        assertEquals(1, visit.events.size());
    }
}
