package com.dalviren.you.ui.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalviren.you.R;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.server.Data;

import org.junit.Test;

public class VisitTaskActivityTest extends VisitTestCase {

    /** The visit screen as a store of a plan opens it. */
    private static VisitTaskActivity visitScreen(String storeId, String planId) {
        home();
        return build(VisitTaskActivity.class, new Intent().putExtra("store_id", storeId).putExtra("plan_id", planId)).get();
    }

    private static ListView tasks(VisitTaskActivity screen) {
        ListView tasks = screen.findViewById(R.id.listView);
        idleUntil(() -> count(tasks) > 0);
        return tasks;
    }

    private static View task(ListView tasks, String name) {
        return row(tasks, R.id.tv_visit_plan_title, name);
    }

    private static Data.Visit lastVisit() {
        return server.data.visits.get(server.data.visits.size() - 1);
    }

    @Test
    public void signingInAndTakingLocationPhotosOpensTheTasks() {
        Data.VisitPlan plan = plan("今日福满楼", "1", today(), "2");
        VisitTaskActivity screen = visitScreen("2", plan.id);
        ListView tasks = tasks(screen);
        assertEquals("福满楼", text(root(screen), R.id.tv_store_name));
        assertFalse(root(screen).findViewById(R.id.layout_location_pictures).isEnabled());
        assertFalse(task(tasks, "产品信息").isEnabled());

        click(root(screen), R.id.sign_in);
        idleUntil(() -> root(screen).findViewById(R.id.sign_in_time).isShown());
        Data.Visit visit = lastVisit();
        assertEquals(SALESMAN, visit.salesmanId);
        assertEquals("2", visit.storeId);
        assertEquals(plan.id, visit.planId);
        assertEquals(visit.signTime, text(root(screen), R.id.sign_in_time));
        assertTrue(root(screen).findViewById(R.id.layout_location_pictures).isEnabled());

        locateAt(30.26, 120.145);
        click(root(screen), R.id.layout_location_pictures);
        LocationTakePicturesActivity photos = next(screen, LocationTakePicturesActivity.class);
        idleUntil(() -> root(photos).findViewById(R.id.layout_again_location).isEnabled());
        assertNotEquals("定位失败", text(root(photos), R.id.tv_location));
        RecyclerView grid = photos.findViewById(R.id.recyclerview);
        takePhoto(photos, bound(grid, 0).findViewById(R.id.iv_select_image));
        idleUntil(() -> "拍照上传（1/5）".equals(text(root(photos), R.id.picture_title)));

        assertEquals("拜访任务提交成功", toastAfter(() -> click(root(photos), R.id.right_text)));
        Data.VisitEvent located = visit.event("DWPZ");
        assertEquals("30.26", visit.latitude);
        assertEquals("120.145", visit.longitude);
        assertEquals(1, located.images.size());
        assertTrue(located.images.get(0).startsWith(OSSConfig.PATH + "image/client/"));
        assertNotNull(server.object(located.images.get(0)));
        assertTrue(photos.isFinishing());

        assertTrue(root(screen).findViewById(R.id.finish_location_pictures).isShown());
        View productInfo = task(tasks, "产品信息");
        assertTrue(productInfo.isEnabled());
        productInfo.performClick();
        ProductInfoActivity info = next(screen, ProductInfoActivity.class);
        assertEquals("2", info.getIntent().getStringExtra("storeId"));
        assertEquals(plan.id, info.getIntent().getStringExtra("planId"));
    }

    /** Types into a field of a list row as a user does: the field takes the focus first. */
    private static void fill(View row, int id, String text) {
        EditText field = row.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    private static View item(RecyclerView list, int position) {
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
        done(visit, "DWPZ", "");
        VisitTaskActivity screen = visitScreen("1", plan.id);
        ListView tasks = tasks(screen);
        assertFalse(root(screen).findViewById(R.id.leave).isEnabled());

        task(tasks, "产品信息").performClick();
        ProductInfoActivity info = next(screen, ProductInfoActivity.class);
        RecyclerView products = info.findViewById(R.id.recycler_view);
        View first = item(products, 0);
        fill(first, R.id.et_product_name, "云泉陈酿 500ml");
        fill(first, R.id.et_product_purchase_price, "98");
        fill(first, R.id.et_product_sales_price, "128");
        fill(first, R.id.et_product_stock, "24");
        first.findViewById(R.id.add_product).performClick();
        View second = item(products, 1);
        fill(second, R.id.et_product_name, "云泉精酿啤酒");
        fill(second, R.id.et_product_purchase_price, "70");
        fill(second, R.id.et_product_sales_price, "96");
        fill(second, R.id.et_product_stock, "10");
        assertEquals("提交成功", toastAfter(() -> click(root(info), R.id.right_text)));
        assertEquals("云泉陈酿 500ml：进价98元，售价128元，库存24\n云泉精酿啤酒：进价70元，售价96元，库存10",
                visit.event("CPXX").content);
        assertTrue(isDone(tasks, "产品信息"));
        assertFalse(root(screen).findViewById(R.id.leave).isEnabled());

        task(tasks, "拜访总结").performClick();
        LocationTakePicturesActivity summary = next(screen, LocationTakePicturesActivity.class);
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
        assertFalse(task(tasks, "问题建议").isEnabled());

        // opened again, the visit is as the server keeps it
        VisitTaskActivity again = build(VisitTaskActivity.class, screen.getIntent()).get();
        ListView tasksAgain = tasks(again);
        idleUntil(() -> root(again).findViewById(R.id.leave_time).isShown());
        assertEquals(visit.signTime, text(root(again), R.id.sign_in_time));
        assertEquals(visit.leaveTime, text(root(again), R.id.leave_time));
        assertTrue(isDone(tasksAgain, "产品信息"));
        assertTrue(isDone(tasksAgain, "拜访总结"));
        assertFalse(isDone(tasksAgain, "竞品提报"));
    }
}
