/*
 * Tests the group-client list: which of a salesman's stores it shows, where a row leads, how a
 * client added from it joins it, and how its type and score tabs filter it. The first test reaches
 * the list through the workbench as the seeded salesman. The other tests log in a new salesman who
 * owns only the stores they make, and open the list directly. That way each of those lists can be
 * compared whole.
 */
package com.dalviren.you.ui.client;

import static com.dalviren.you.ui.client.ClientForms.pick;
import static com.dalviren.you.ui.client.ClientForms.pickArea;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalviren.you.R;
import com.dalviren.you.server.Data;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class GroupClientActivityTest extends ClientTesting {

    @Test
    public void groupClientsAreTheCooperatingOnesAndANewOneWithoutPhotoJoinsThem() {
        // collaborationIntention 2 is what puts a store on this list. The store made next, without
        // it, must stay off.
        Data.Store cooperating = store("合作酒楼", "1");
        cooperating.collaborationIntention = "2";
        store("不合作小店", "1");
        Intent toGroup = fromWorkbench("团购客户");
        GroupClientActivity group = open(GroupClientActivity.class, toGroup);
        ListView rows = group.findViewById(R.id.listView);
        waitForRow(rows, R.id.tv_client_name, "合作酒楼");
        assertFalse(texts(rows, R.id.tv_client_name).contains("不合作小店"));
        row(rows, R.id.tv_client_name, "合作酒楼").findViewById(R.id.layout_item).performClick();
        // A row's tap passes the store's id to its details screen.
        assertEquals(cooperating.id, started(group, ClientDetailsActivity2.class).getStringExtra("store_id"));

        group.findViewById(R.id.layout_add_contact).performClick();
        AddClientActivity form = follow(group, AddClientActivity.class);
        View root = form.getWindow().getDecorView();
        // Every field is filled except photos, so the form is accepted without any photo.
        type(root, R.id.et_client_name, "团购合作社");
        pickArea(form, R.id.layout_select_address, "浙江省", "杭州市", "上城区", "湖滨街道");
        type(root, R.id.et_details_address, "湖滨路5号");
        pick(form, R.id.layout_dealer, "城西副食批发");
        pick(form, R.id.layout_select_assess, "堆头陈列");
        type(root, R.id.et_name, "周敏");
        type(root, R.id.et_mobile_phone, "13922223333");
        pick(form, R.id.layout_client_type, "餐饮");
        pick(form, R.id.layout_client_grade, "C级");
        // The cooperation model picked here is what brings the new client onto the group list
        // reopened below.
        pick(form, R.id.layout_cooperation_model, "团购合作");
        assertEquals("添加客户成功", toastAfter(() -> click(root, R.id.right_text)));
        assertTrue(form.isFinishing());

        // Reopening with the same workbench intent loads the list again from the server, where the
        // client was just added.
        GroupClientActivity again = open(GroupClientActivity.class, toGroup);
        waitForRow(again.findViewById(R.id.listView), R.id.tv_client_name, "团购合作社");
    }

    /** The salesman's store that the group list shows (it has a cooperation model). */
    private static Data.Store groupStore(String name, String salesmanId) {
        // Same mark as the cooperating store in the first test, so these stores show on the list.
        Data.Store store = store(name, salesmanId);
        store.collaborationIntention = "2";
        return store;
    }

    private static GroupClientActivity openGroupList() {
        // page_type 2 is set by hand because this path skips the workbench. The logged-in salesman
        // is the one the test just made.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupClientActivity.class).putExtra("page_type", "2");
        return open(GroupClientActivity.class, intent);
    }

    @Test
    public void theTypeTabOffersTheClientTypesAndFiltersByThePickedOne() {
        Data.Salesman salesman = newSalesmanLoggedIn();
        groupStore("类型便利店", salesman.id);
        // Only this store has storeType 2, so the test expects 餐饮 to keep it and nothing else.
        groupStore("类型餐饮店", salesman.id).storeType = "2";
        GroupClientActivity group = openGroupList();
        ListView rows = group.findViewById(R.id.listView);
        waitForRow(rows, R.id.tv_client_name, "类型便利店");
        filter(group, R.id.layout_select_client_type, "餐饮");
        eventually(() -> texts(rows, R.id.tv_client_name).equals(Arrays.asList("类型餐饮店")));
    }

    @Test
    public void theScoreTabOpenedBeforeATagOffersTheGradesOfTheTagPickedAfter() {
        Data.Salesman salesman = newSalesmanLoggedIn();
        // Both stores carry assess tag 1. Grade 12 is the one the test expects 60至90分 to keep.
        scored(groupStore("评分高合作店", salesman.id), "11");
        scored(groupStore("评分中合作店", salesman.id), "12");
        GroupClientActivity group = openGroupList();
        ListView rows = group.findViewById(R.id.listView);
        waitForRow(rows, R.id.tv_client_name, "评分高合作店");
        pickAGradeWithTheScoreTabOpenedBeforeTheTag(group);
        // Exact equality holds because the new salesman has no stores besides these two.
        eventually(() -> texts(rows, R.id.tv_client_name).equals(Arrays.asList("评分中合作店")));
    }
}
