/*
 * Tests visit plans from creation through the review states to the map of an approved plan, plus
 * paging in the plan tabs and the client picker's search and filters. Plans are either made
 * through AddPlanActivity, with clients from the picker and from a route, or seeded with the plan
 * helper, and are read back from server.data.visitPlans. Screens are chained with next, which
 * opens the activity the previous one started; AddPlanActivity is held as an ActivityController so
 * the test can pause and resume it after a child screen finishes, before reading its picked
 * clients. The helpers storesOfSalesman and storesOfSalesmanIn work out the expected picker rows
 * from the seeded stores, so those assertions follow the seed rather than fixed names.
 */
package com.dalviren.you.ui.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.dalviren.you.R;
import com.dalviren.you.event.SelectAreaEvent;
import com.dalviren.you.model.SelectArea;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.address.SelectAreaActivity;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VisitPlanTest extends VisitTestCase {

    /** The plan list of a tab of the plan screen: 0 waiting or rejected, 1 approved. */
    private static ListView tab(PlanManagementActivity plans, int position) {
        // The plan screen holds two fragments; waiting for both makes positions 0 and 1 usable,
        // read as the two tabs in their order.
        idleUntil(() -> plans.getSupportFragmentManager().getFragments().size() == 2);
        Fragment fragment = plans.getSupportFragmentManager().getFragments().get(position);
        return fragment.getView().findViewById(R.id.listView);
    }

    private static Data.VisitPlan lastPlan() {
        // Takes the last element as the newest plan, so it relies on plans being appended; an
        // empty list throws.
        return server.data.visitPlans.get(server.data.visitPlans.size() - 1);
    }

    @Test
    public void aPlanOfPickedClientsAndARouteIsStoredAndListedAsWaitingWithItsDetail() {
        ClientVisitActivity visits = open(fromWorkbench("客户拜访"), ClientVisitActivity.class);
        click(root(visits), R.id.layout_plan_management);
        PlanManagementActivity plans = next(visits, PlanManagementActivity.class);
        click(root(plans), R.id.layout_add_plan);
        // Kept as a controller rather than only the activity, so the pause and resume below can be
        // driven by hand.
        ActivityController<AddPlanActivity> controller = build(AddPlanActivity.class, shadowOf(plans).getNextStartedActivity());
        AddPlanActivity add = controller.get();
        type(root(add), R.id.et_plan_name, "文三路周二拜访");
        type(root(add), R.id.et_remark, "带新品试饮");
        click(root(add), R.id.tv_visit_time);
        // Confirming the date dialog without changing it yields today's date.
        clickInDialog(R.id.tv_confirm);
        assertEquals(today(), text(root(add), R.id.tv_visit_time));

        click(root(add), R.id.layout_add_client);
        SelectVisitClientActivity select = next(add, SelectVisitClientActivity.class);
        ListView clients = select.findViewById(R.id.listView);
        idleUntil(() -> count(clients) > 0);
        row(clients, R.id.tv_client_name, "好又多便利店").performClick();
        // The confirm button counts the picked clients, one after this tap.
        assertEquals("确定(1)", text(root(select), R.id.tv_confirm_text));
        click(root(select), R.id.layout_confirm);
        assertTrue(select.isFinishing());
        // Pause then resume brings the add screen back to the foreground after the picker closes,
        // before its list is read.
        controller.pause().resume();

        click(root(add), R.id.layout_road_line);
        VisitRoadLineActivity roads = next(add, VisitRoadLineActivity.class);
        ListView lines = roads.findViewById(R.id.listView);
        idleUntil(() -> count(lines) > 0);
        // the route's store joins the picked one; a store already picked is not added twice
        row(lines, R.id.tv_xl_name, "文三路—北山路").performClick();
        idleUntil(roads::isFinishing);
        controller.pause().resume();
        ListView picked = add.findViewById(R.id.listView);
        // The picked store comes first, followed by the store the route added, and the store
        // picked earlier appears only once.
        assertEquals(Arrays.asList("好又多便利店", "福满楼"), texts(picked, R.id.tv_client_name));

        assertEquals("提交成功", toastAfter(() -> click(root(add), R.id.right_text)));
        Data.VisitPlan stored = lastPlan();
        assertEquals("文三路周二拜访", stored.planName);
        assertEquals(today(), stored.visitTime);
        assertEquals("带新品试饮", stored.remark);
        // Store ids keep the order in which they were added, and a new plan is stored with
        // auditStatus "0", shown as waiting.
        assertEquals(Arrays.asList("1", "2"), stored.storeIds);
        assertEquals("0", stored.auditStatus);
        assertTrue(add.isFinishing());

        ListView waiting = tab(plans, 0);
        // Other plans may already be listed, so the wait lasts until the new plan is the top row.
        idleUntil(() -> count(waiting) > 0 && texts(waiting, R.id.tv_plan_name).get(0).equals("文三路周二拜访"));
        assertEquals("文三路周二拜访", texts(waiting, R.id.tv_plan_name).get(0));
        View row = row(waiting, 0);
        assertEquals("待审核", text(row, R.id.tv_plan_status));
        row.performClick();
        VisitPlanDetailActivity detail = next(plans, VisitPlanDetailActivity.class);
        ListView stores = detail.findViewById(R.id.listView);
        idleUntil(() -> count(stores) == 2);
        assertEquals("计划名称：文三路周二拜访", text(root(detail), R.id.tv_plan_name));
        assertEquals("待审核", text(root(detail), R.id.tv_visit_status));
        assertEquals(Arrays.asList("好又多便利店", "福满楼"), texts(stores, R.id.tv_store_name));
        // A waiting plan's detail offers no edit button.
        assertFalse(root(detail).findViewById(R.id.right_text).isShown());
    }

    @Test
    public void aRejectedPlanIsEditedAndWaitsForApprovalAgain() {
        // Seeded with audit status "2", which the list shows as rejected and whose detail offers
        // the edit button.
        Data.VisitPlan plan = plan("福满楼补货", "2", LocalDate.now().plusDays(3).toString(), "2");
        home();
        PlanManagementActivity plans = build(PlanManagementActivity.class, null).get();
        ListView waiting = tab(plans, 0);
        idleUntil(() -> texts(waiting, R.id.tv_plan_name).contains("福满楼补货"));
        View row = row(waiting, R.id.tv_plan_name, "福满楼补货");
        assertEquals("已驳回", text(row, R.id.tv_plan_status));
        row.performClick();
        VisitPlanDetailActivity detail = next(plans, VisitPlanDetailActivity.class);
        // The edit button turning visible marks the detail as loaded with the rejected status.
        idleUntil(() -> root(detail).findViewById(R.id.right_text).isShown());

        click(root(detail), R.id.right_text);
        AddPlanActivity edit = next(detail, AddPlanActivity.class);
        assertEquals("福满楼补货", text(root(edit), R.id.et_plan_name));
        assertEquals(Arrays.asList("福满楼"), texts(edit.findViewById(R.id.listView), R.id.tv_client_name));
        type(root(edit), R.id.et_plan_name, "福满楼补货（改）");
        assertEquals("提交成功", toastAfter(() -> click(root(edit), R.id.right_text)));
        assertEquals("福满楼补货（改）", plan.planName);
        assertEquals("0", plan.auditStatus);
        // Saving updates the same record: the name changes, the status goes back to "0", and the
        // store list stays as it was.
        assertEquals(Arrays.asList("2"), plan.storeIds);

        // the detail reloads: waiting again, no longer editable
        idleUntil(() -> "待审核".equals(text(root(detail), R.id.tv_visit_status)));
        assertEquals("计划名称：福满楼补货（改）", text(root(detail), R.id.tv_plan_name));
        assertFalse(root(detail).findViewById(R.id.right_text).isShown());
    }

    @Test
    public void anApprovedPlansStoresAreMarkedOnTheMapAndOpenTheirVisit() {
        Data.VisitPlan plan = plan("周五全线", "1", LocalDate.now().plusDays(1).toString(), "1", "2");
        // One of the two stores gets a visit with a leave time, which the detail counts as one of
        // two done and the map card shows as visited.
        visit(SALESMAN, "2", plan.id, now()).leaveTime = now();
        home();
        VisitPlanDetailActivity detail = build(VisitPlanDetailActivity.class,
                new Intent().putExtra("planId", plan.id)).get();
        idleUntil(() -> "已通过".equals(text(root(detail), R.id.tv_visit_status)));
        assertEquals("计划2家/已完成1家", text(root(detail), R.id.tv_plan_visit_num));

        click(root(detail), R.id.iv_map);
        VisitTaskListMapActivity map = next(detail, VisitTaskListMapActivity.class);
        MapView mapView = map.findViewById(R.id.map_view);
        // Bounds spanning the whole globe, so getMarkersInRect returns every marker on the map.
        LatLngBounds world = new LatLngBounds.Builder().include(new LatLng(-90, -180)).include(new LatLng(90, 180)).build();
        idleUntil(() -> mapView.getMap().getMarkersInRect(world).size() == 2);
        List<String> marked = new ArrayList<>();
        for (Marker marker : mapView.getMap().getMarkersInRect(world)) {
            marked.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        // Markers come in the plan's store order, and the strings rely on how Java prints the
        // doubles of each position.
        assertEquals(Arrays.asList("30.28,120.13", "30.26,120.145"), marked);

        RecyclerView cards = map.findViewById(R.id.recycler_view);
        // The card at index 1 is the plan's second store, which its name shows with the prefix
        // "2、".
        View second = bound(cards, 1);
        assertEquals("2、福满楼", text(second, R.id.tv_store_name));
        assertEquals(map.getString(R.string.visited), text(second, R.id.tv_visit_status));
        assertEquals(map.getString(R.string.not_visit), text(bound(cards, 0), R.id.tv_visit_status));
        second.findViewById(R.id.layout_visit).performClick();
        Intent visit = shadowOf(map).getNextStartedActivity();
        assertEquals(VisitTaskActivity.class.getName(), visit.getComponent().getClassName());
        assertEquals("2", visit.getStringExtra("store_id"));
        // The visit screen gets both the store and the plan, so the visit is tied to this plan.
        assertEquals(plan.id, visit.getStringExtra("plan_id"));
    }

    @Test
    public void aStoreWithoutCoordinatesLeavesThePlansOtherStoresMarkedOnTheMap() {
        Data.Store unplaced = server.data.store("1");
        String latitude = unplaced.latitude;
        // An empty latitude leaves this store without a position; the finally block restores it
        // because the store record is part of the shared seed.
        unplaced.latitude = "";
        try {
            Data.VisitPlan plan = plan("周六全线", "1", LocalDate.now().plusDays(1).toString(), "1", "2");
            home();
            VisitPlanDetailActivity detail = build(VisitPlanDetailActivity.class,
                    new Intent().putExtra("planId", plan.id)).get();
            idleUntil(() -> "已通过".equals(text(root(detail), R.id.tv_visit_status)));
            click(root(detail), R.id.iv_map);
            MapView mapView = next(detail, VisitTaskListMapActivity.class).findViewById(R.id.map_view);
            LatLngBounds world = new LatLngBounds.Builder().include(new LatLng(-90, -180)).include(new LatLng(90, 180)).build();
            // Only the plan's other store is marked; the store without a position is left out
            // instead of stopping the map.
            idleUntil(() -> mapView.getMap().getMarkersInRect(world).size() == 1);
            List<Marker> marked = mapView.getMap().getMarkersInRect(world);
            assertEquals(1, marked.size());
            assertEquals("30.26,120.145", marked.get(0).getPosition().latitude + "," + marked.get(0).getPosition().longitude);
        } finally {
            unplaced.latitude = latitude;
        }
    }

    @Test
    public void aPlanWithoutANameIsRefusedAndNothingStored() {
        home();
        AddPlanActivity add = build(AddPlanActivity.class, null).get();
        // Counted before the tap, so the check holds whatever plans other tests left.
        int plans = server.data.visitPlans.size();
        assertEquals("请输入计划名称", toastAfter(() -> click(root(add), R.id.right_text)));
        assertEquals(plans, server.data.visitPlans.size());
    }

    @Test
    public void thePlanTabsKeepApprovedPlansApartAndPageTenNewestFirst() {
        String later = LocalDate.now().plusDays(2).toString();
        for (int i = 1; i <= 11; i++) {
            // Odd i gets status "0" and even i gets "2", so six waiting and five rejected plans
            // all go to the first tab, and the plan after the loop with "1" goes to the second.
            plan("翻页计划" + i, i % 2 == 0 ? "2" : "0", later, "1");
        }
        plan("已生效的计划", "1", later, "1");
        List<String> expected = new ArrayList<>();
        for (Data.VisitPlan plan : server.data.visitPlans) {
            if (plan.salesmanId.equals(SALESMAN) && !plan.auditStatus.equals("1")) {
                // Inserting at index 0 reverses the stored order, so the last plan added comes
                // first, matching the list's newest-first order; seeded plans of the salesman that
                // are not approved are included too.
                expected.add(0, plan.planName);
            }
        }
        home();
        PlanManagementActivity plans = build(PlanManagementActivity.class, null).get();
        ListView waiting = tab(plans, 0);
        idleUntil(() -> count(waiting) == 10);
        assertEquals(expected.subList(0, 10), texts(waiting, R.id.tv_plan_name));

        // scrolled to its end, the list asks for the next page
        waiting.setSelection(count(waiting));
        idleUntil(() -> count(waiting) > 10);
        // Capped by the list size, since the second page holds only what is left after the first
        // ten.
        assertEquals(expected.subList(0, Math.min(20, expected.size())), texts(waiting, R.id.tv_plan_name));

        ListView approved = tab(plans, 1);
        idleUntil(() -> count(approved) > 0);
        List<String> names = texts(approved, R.id.tv_plan_name);
        assertTrue(names.contains("已生效的计划"));
        // The first paging plan has status "0", so it must stay out of the approved tab.
        assertFalse(names.contains("翻页计划1"));
        // Approved rows hide their status label.
        assertEquals(View.GONE, row(approved, 0).findViewById(R.id.tv_plan_status).getVisibility());
    }

    @Test
    public void theClientPickerFindsTheSalesmansStoresByNameTypeAndArea() {
        home();
        AddPlanActivity add = build(AddPlanActivity.class, null).get();
        click(root(add), R.id.layout_add_client);
        SelectVisitClientActivity select = next(add, SelectVisitClientActivity.class);
        ListView clients = select.findViewById(R.id.listView);
        idleUntil(() -> count(clients) > 0);
        // storesOfSalesman caps its answer at ten, matching the picker's first page.
        assertEquals(storesOfSalesman(null, ""), texts(clients, R.id.tv_client_name));

        EditText search = select.findViewById(R.id.et_search);
        search.setText("福满");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait ends once the row count differs from the unfiltered first page.
        idleUntil(() -> count(clients) != storesOfSalesman(null, "").size());
        assertEquals(storesOfSalesman(null, "福满"), texts(clients, R.id.tv_client_name));
        assertTrue(texts(clients, R.id.tv_client_name).contains("福满楼"));

        // the drawer: client type 便利店
        search.setText("");
        ViewGroup types = select.findViewById(R.id.filter_client_type).findViewById(R.id.layout_items);
        idleUntil(() -> types.getChildCount() > 0);
        // Every option with that text is clicked, not only the first.
        for (int i = 0; i < types.getChildCount(); i++) {
            if ("便利店".equals(((TextView) types.getChildAt(i)).getText().toString())) {
                types.getChildAt(i).performClick();
            }
        }
        click(root(select), R.id.tv_confirm);
        idleUntil(() -> !texts(clients, R.id.tv_client_name).contains("福满楼"));
        // The type option leaves exactly the salesman's stores whose storeType is "1".
        assertEquals(storesOfSalesman("1", ""), texts(clients, R.id.tv_client_name));
        assertTrue(texts(clients, R.id.tv_client_name).contains("好又多便利店"));

        // an area, as the area screen answers (down to a street): a street of 西湖区, where the
        // salesman's other store lies in another street
        click(root(select), R.id.tv_reset);
        click(root(select), R.id.layout_select_area);
        assertEquals(SelectAreaActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        SelectAreaEvent picked = new SelectAreaEvent();
        picked.selectArea = new SelectArea();
        picked.selectArea.setDistrict_code("330106");
        picked.selectArea.setStreet_code("330106002");
        // The picker receives the area through the default EventBus, so posting the event here
        // hands it the district and street without driving the area screen.
        EventBus.getDefault().post(picked);
        click(root(select), R.id.tv_confirm);
        // Worked out from the street code alone, since the street lies inside the district that
        // was posted.
        List<String> inArea = storesOfSalesmanIn("330106002");
        idleUntil(() -> texts(clients, R.id.tv_client_name).equals(inArea));
        assertEquals(inArea, texts(clients, R.id.tv_client_name));
    }

    /** The names of the seeded salesman's stores in the street. */
    private static List<String> storesOfSalesmanIn(String street) {
        List<String> names = new ArrayList<>();
        for (Data.Store store : server.data.stores) {
            // Unlike storesOfSalesman, this list is not capped at ten.
            if (store.salesmanIds.contains(SALESMAN) && street.equals(store.streetCode)) {
                names.add(store.storeName);
            }
        }
        return names;
    }

    /** The names of the seeded salesman's stores of that type (null: any) with the key in name, contact or phone. */
    private static List<String> storesOfSalesman(String type, String key) {
        List<String> names = new ArrayList<>();
        for (Data.Store store : server.data.stores) {
            // String.valueOf turns a null boss name or mobile into "null" so contains cannot
            // throw; an empty key matches every store.
            if (store.salesmanIds.contains(SALESMAN) && (type == null || type.equals(store.storeType))
                    && (store.storeName.contains(key) || String.valueOf(store.bossName).contains(key)
                    || String.valueOf(store.bossMobile).contains(key))) {
                names.add(store.storeName);
            }
        }
        // Capped at ten to match the picker's first page; subList returns a view backed by names.
        return names.subList(0, Math.min(10, names.size()));
    }
}
