/*
 * Tests of the 速惠客户 list (MyClientActivity) and its add, edit, search and find-new-client screens.
 * DeviceGeocoder is installed as a Robolectric shadow, and putDeviceAt uses it to place the
 * device. Stores are seeded on the test server or reached through the list. openMyClients waits
 * for rows, openEdit opens a seeded store's edit form once it has loaded, and fillNewClient fills
 * the add form and waits for its location line. The tests check the saved fields, the refusal of
 * an empty mobile or name, and the bind path taken when a new contact's mobile already belongs to
 * a store. They also check the find screen's district filter and that a failed relocate keeps the
 * earlier address.
 */
package com.dalviren.you.ui.client;

import static com.dalviren.you.ui.client.ClientForms.addPhoto;
import static com.dalviren.you.ui.client.ClientForms.pickArea;
import static com.dalviren.you.ui.client.ClientForms.putDeviceAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.you.R;
import com.dalviren.you.server.Data;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

/**
 * Every test that fills the add form relies on this shadow, since fillNewClient waits for the
 * located text.
 */
@Config(shadows = DeviceGeocoder.class)
public class MyClientActivityTest extends ClientTesting {

    /** Opens 速惠客户 and waits for its clients. */
    private static MyClientActivity openMyClients() {
        // Callers tap rows right away, and the later reload checks compare against this loaded
        // list.
        MyClientActivity list = open(MyClientActivity.class, fromWorkbench("速惠客户"));
        eventually(() -> !texts(list.findViewById(R.id.listView), R.id.tv_client_name).isEmpty());
        return list;
    }

    /** Opens the edit form of the store (given one seeded photo) from the list, once it has loaded. */
    private static View openEdit(Data.Store store) {
        // A seeded image lets the form's photo check pass without an upload. It also lets the edit
        // test prove a save leaves that path untouched.
        store.images.add("image/client/seeded.jpg");
        MyClientActivity list = openMyClients();
        ListView rows = list.findViewById(R.id.listView);
        waitForRow(rows, R.id.tv_client_name, store.storeName);
        row(rows, R.id.tv_client_name, store.storeName).findViewById(R.id.layout_item).performClick();
        View form = follow(list, EditMyClientActivity.class).getWindow().getDecorView();
        // The stored address appearing is the sign that the form has loaded the store.
        eventually(() -> store.deliveryAddress.equals(text(form, R.id.et_detail_address)));
        return form;
    }

    /** Taps the add row and fills the form with one photo and one contact; the device is located. */
    private static AddMyClientActivity fillNewClient(MyClientActivity list, String name, String mobile) throws Exception {
        // The location is set before the form opens, so its lookup finds these three parts and
        // shows them joined as 杭州市西湖区文三路.
        putDeviceAt("杭州市", "西湖区", "文三路");
        list.findViewById(R.id.layout_add_contact).performClick();
        Intent toAdd = started(list, AddMyClientActivity.class);
        // The list marks the add as one of my clients by passing is_my_client 1.
        assertEquals("1", toAdd.getStringExtra("is_my_client"));
        AddMyClientActivity form = open(AddMyClientActivity.class, toAdd);
        View root = form.getWindow().getDecorView();
        type(root, R.id.et_client_name, name);
        pickArea(form, R.id.layout_select_address, "浙江省", "杭州市", "西湖区", "西溪街道");
        type(root, R.id.et_details_address, "文三路12号");
        addPhoto(form);
        type(root, R.id.et_name, "冯波");
        type(root, R.id.et_mobile_phone, mobile);
        // Returning only after the location text arrives keeps a save from running before the
        // lookup. aNewClientIsAddedToMyClients expects this same text as storeAddress.
        eventually(() -> text(root, R.id.tv_location).equals("杭州市西湖区文三路"));
        return form;
    }

    @Test
    public void myClientsOpenTheirFormAndTheSearchFindsThem() {
        Data.Store store = store("速惠查看店", "1");
        MyClientActivity list = openMyClients();
        assertEquals("我的客户", ((Toolbar) list.findViewById(R.id.toolbar)).getTitle().toString());
        ListView rows = list.findViewById(R.id.listView);
        row(rows, R.id.tv_client_name, "速惠查看店").findViewById(R.id.layout_item).performClick();
        Intent edit = started(list, EditMyClientActivity.class);
        // A list row opens the edit form with source 3, is_my_client 1 and the store's id. The
        // search results must pass the same three extras.
        assertEquals(Arrays.asList("3", "1", store.id), Arrays.asList(edit.getStringExtra("source"),
                edit.getStringExtra("is_my_client"), edit.getStringExtra("store_id")));

        list.findViewById(R.id.layout_search_client).performClick();
        SearchMyClientActivity search = follow(list, SearchMyClientActivity.class);
        EditText box = search.findViewById(R.id.et_search);
        box.setText("福满");
        // The search runs on the keyboard's search action, which is sent straight to the box here.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.listView);
        eventually(() -> texts(found, R.id.tv_client_name).equals(Collections.singletonList("福满楼")));
        row(found, R.id.tv_client_name, "福满楼").findViewById(R.id.layout_item).performClick();
        Intent fromSearch = started(search, EditMyClientActivity.class);
        // 福满楼 is a store already on the test server, expected here with id 2.
        assertEquals(Arrays.asList("3", "1", "2"), Arrays.asList(fromSearch.getStringExtra("source"),
                fromSearch.getStringExtra("is_my_client"), fromSearch.getStringExtra("store_id")));
    }

    @Test
    public void aNewClientIsAddedToMyClients() throws Exception {
        MyClientActivity list = openMyClients();
        AddMyClientActivity form = fillNewClient(list, "速惠新店", "13933334444");
        assertEquals("添加客户成功", toastAfter(() -> click(form.getWindow().getDecorView(), R.id.right_text)));
        assertTrue(form.isFinishing());
        Data.Store stored = storeNamed("速惠新店");
        // The store is saved with source 3, the located text as storeAddress, the picked street's
        // code and the typed mobile.
        assertEquals(Arrays.asList("3", "杭州市西湖区文三路", "330106001", "13933334444"),
                Arrays.asList(stored.source, stored.storeAddress, stored.streetCode, stored.bossMobile));
        // No dealer is chosen on this form, so dealerId is stored as an empty string.
        assertEquals("", stored.dealerId);
        assertEquals(1, stored.images.size());
        eventually(() -> texts(list.findViewById(R.id.listView), R.id.tv_client_name).indexOf("速惠新店") == 0);
    }

    @Test
    public void aContactMobileThatAClientHasLeadsToThatClientToBind() throws Exception {
        Data.Salesman colleague = colleague("赵六");
        // The known store belongs to the colleague only, so reusing its boss mobile makes the new
        // contact clash with it.
        Data.Store known = store("已有客户的店", colleague.id);
        MyClientActivity list = openMyClients();
        int stores = server.data.stores.size();
        AddMyClientActivity form = fillNewClient(list, "重复的店", known.bossMobile);
        // The save does not create a store. It shows a dialog whose cancel button, labelled 去看看,
        // leads on to the store that has this mobile.
        click(form.getWindow().getDecorView(), R.id.right_text);
        eventually(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel) != null);
        assertEquals("去看看", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        Intent toFind = started(form, FindNewClientActivity.class);
        // Only the clashing mobile is passed on, under mobileList.
        assertEquals(Collections.singletonList(known.bossMobile), toFind.getStringArrayListExtra("mobileList"));
        assertEquals(stores, server.data.stores.size());

        FindNewClientActivity find = open(FindNewClientActivity.class, toFind);
        ListView rows = find.findViewById(R.id.listView);
        waitForRow(rows, R.id.tv_client_name, "已有客户的店");
        assertEquals(1, texts(rows, R.id.tv_client_name).size());
        assertEquals("添加成功", toastAfter(() -> row(rows, R.id.tv_client_name, "已有客户的店")
                .findViewById(R.id.layout_add_client).performClick()));
        // Binding appends salesman 1 after the colleague, so the earlier owner is kept.
        assertEquals(Arrays.asList(colleague.id, "1"), known.salesmanIds);
        // The bound store leaves the find list, and the 速惠客户 list reloads with it first.
        eventually(() -> texts(rows, R.id.tv_client_name).isEmpty());
        eventually(() -> texts(list.findViewById(R.id.listView), R.id.tv_client_name).indexOf("已有客户的店") == 0);
    }

    @Test
    public void findingNewClientsShowsTheUnboundOnesOfMyDistricts() {
        // Stores seeded with no salesman are the unbound ones the find screen may offer.
        Data.Store near = store("附近的新店", null);
        Data.Store far = store("南京的新店", null);
        // Moving all four codes away from the seeded default area puts this store outside the
        // districts the find screen covers.
        far.provinceCode = "320000";
        far.cityCode = "320100";
        far.areaCode = "320102";
        far.streetCode = "320102001";
        MyClientActivity list = openMyClients();
        list.findViewById(R.id.right_text).performClick();
        FindNewClientActivity find = follow(list, FindNewClientActivity.class);
        ListView rows = find.findViewById(R.id.listView);
        waitForRow(rows, R.id.tv_client_name, "附近的新店");
        assertFalse(texts(rows, R.id.tv_client_name).contains("南京的新店"));
        assertFalse(texts(rows, R.id.tv_client_name).contains("好又多便利店"));
        row(rows, R.id.tv_client_name, "附近的新店").findViewById(R.id.layout_add_client).performClick();
        eventually(() -> !texts(rows, R.id.tv_client_name).contains("附近的新店"));
        assertTrue(near.salesmanIds.contains("1"));
        // Only the tapped store is bound; the far one still has no salesman.
        assertTrue(far.salesmanIds.isEmpty());
    }

    @Test
    public void aMissingContactMobileIsRefusedAndNothingSaved() throws Exception {
        MyClientActivity list = openMyClients();
        int stores = server.data.stores.size();
        AddMyClientActivity form = fillNewClient(list, "没有手机号的店", "");
        // fillNewClient fills every other field, so the refusal comes from the empty mobile alone.
        assertEquals("请输入联系人手机号码", toastAfter(() -> click(form.getWindow().getDecorView(), R.id.right_text)));
        assertFalse(form.isFinishing());
        assertEquals(stores, server.data.stores.size());
    }

    @Test
    public void anEditOfMyClientIsSaved() throws Exception {
        Data.Store store = store("待修改的店", "1");
        View form = openEdit(store);
        assertEquals("浙江省杭州市西湖区西溪街道", text(form, R.id.tv_provinces));
        // The first tap switches the form to editing.
        click(form, R.id.right_text);
        type(form, R.id.et_remark, "周末营业到深夜");
        type(form, R.id.et_mobile_phone, "13955556666");
        assertEquals("客户资料保存成功", toastAfter(() -> click(form, R.id.right_text)));
        assertEquals("周末营业到深夜", store.intr);
        assertEquals("13955556666", store.bossMobile);
        // No photo was added, so the edit keeps source 3 and leaves images holding only the seeded
        // path.
        assertEquals("3", store.source);
        assertEquals(Collections.singletonList("image/client/seeded.jpg"), store.images);
    }

    @Test
    public void aSaveRefusedByTheCheckSavesOnTheNextTapOnceCorrected() {
        Data.Store store = store("先被拒再保存的店", "1");
        View form = openEdit(store);
        click(form, R.id.right_text);
        // A refused save must leave the form in editing mode, so the next tap saves straight away
        // instead of switching back.
        type(form, R.id.et_client_name, "");
        assertEquals("请输入客户名称", toastAfter(() -> click(form, R.id.right_text)));
        type(form, R.id.et_client_name, "改过名的店");
        assertEquals("客户资料保存成功", toastAfter(() -> click(form, R.id.right_text)));
        assertEquals("改过名的店", store.storeName);
    }

    @Test
    public void aRelocateThatFailsAfterAFixKeepsTheEarlierAddressAndCanBeRetried() throws Exception {
        MyClientActivity list = openMyClients();
        AddMyClientActivity form = fillNewClient(list, "重定位失败的店", "13900001111");
        View root = form.getWindow().getDecorView();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Clears the last known GPS location, so the relocate has no fix to use.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        click(root, R.id.layout_again_location);
        // The relocate row becomes enabled again once the attempt ends, which marks it finished
        // and ready to retry.
        eventually(() -> root.findViewById(R.id.layout_again_location).isEnabled());
        // The earlier located text is kept rather than cleared.
        assertEquals("杭州市西湖区文三路", text(root, R.id.tv_location));
    }
}
