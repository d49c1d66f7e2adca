package com.dalviren.you.ui.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
}
