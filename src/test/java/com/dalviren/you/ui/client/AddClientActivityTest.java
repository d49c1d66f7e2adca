/*
 * Robolectric tests that drive the add-client form end to end, from the client list through
 * submission. Each test fills the form with the ClientForms and ClientTesting helpers, submits
 * with the right_text button, and checks the toast and the record the fake server stored. Clicks
 * that start another screen are only recorded, so each test opens the next screen from the
 * recorded intent. Results are handed back by hand with receiveResult. Separate tests cover the
 * validation refusals, the my-client mode with hidden rows, and how assess tags and grades pair up
 * per row.
 */
package com.dalviren.you.ui.client;

import static com.dalviren.you.ui.client.ClientForms.addPhoto;
import static com.dalviren.you.ui.client.ClientForms.pick;
import static com.dalviren.you.ui.client.ClientForms.pickArea;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.you.R;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.server.Data;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class AddClientActivityTest extends ClientTesting {

    /** Opens the service-agreement products, adds the one of that name and comes back. */
    private static void addProduct(Activity form, String name) {
        // The click only records the started intent. The products screen is opened from it, and
        // its result is later passed back to the form.
        form.findViewById(R.id.layout_store_product).performClick();
        Intent toProducts = started(form, ProductMessageActivity.class);
        ProductMessageActivity products = open(ProductMessageActivity.class, toProducts);
        ListView productRows = products.findViewById(R.id.listView);
        // The add button may not exist until the products screen has loaded, so the helper waits
        // before clicking it.
        eventually(() -> products.findViewById(R.id.layout_add_product) != null);
        products.findViewById(R.id.layout_add_product).performClick();
        Intent toAdd = started(products, AddProductActivity.class);
        AddProductActivity add = open(AddProductActivity.class, toAdd);
        ListView rows = add.findViewById(R.id.listView);
        waitForRow(rows, R.id.product_name, name);
        row(rows, R.id.product_name, name).performClick();
        // The commit label counts the selected rows, so "(1)" proves exactly the one named product
        // is ticked.
        assertEquals("确认(1)", ((TextView) add.findViewById(R.id.tv_commit)).getText().toString());
        add.findViewById(R.id.tv_commit).performClick();
        // Robolectric does not route setResult back on its own, so the add screen's code and
        // intent are given to the products screen here. Without this, the product never joins its
        // list.
        shadowOf(products).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(Collections.singletonList(name), texts(productRows, R.id.product_name));
        products.onBackPressed();
        // Backing out sets the products screen's result, which the form needs before it can show
        // "已选1项".
        shadowOf(form).receiveResult(toProducts, shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());
    }

    @Test
    public void aNewClientIsSavedWithItsPhotoAssessAndProductsAndShowsInTheList() throws Exception {
        SelectClientActivity list = open(SelectClientActivity.class, fromWorkbench("我的客户"));
        ListView rows = list.findViewById(R.id.listView);
        // The list must have loaded before the add button is used, so the final reload check
        // compares against a populated list.
        eventually(() -> !texts(rows, R.id.tv_client_name).isEmpty());
        list.findViewById(R.id.layout_add_contact).performClick();
        AddClientActivity form = follow(list, AddClientActivity.class);
        View root = form.getWindow().getDecorView();

        type(root, R.id.et_client_name, "新开烟酒行");
        pickArea(form, R.id.layout_select_address, "浙江省", "杭州市", "西湖区", "北山街道");
        // The four picked levels are joined with no separator into tv_provinces.
        assertEquals("浙江省杭州市西湖区北山街道", ((TextView) form.findViewById(R.id.tv_provinces)).getText().toString());
        type(root, R.id.et_details_address, "北山路99号");
        addPhoto(form);
        pick(form, R.id.layout_dealer, "城东酒水经销部");
        pick(form, R.id.layout_select_assess, "冰柜投放");
        pick(form, R.id.layout_select_grade, "已投放");
        type(root, R.id.et_name, "孙涛");
        type(root, R.id.et_mobile_phone, "13911112222");
        // Gender is chosen by clicking its row and then the option text, rather than through pick.
        form.findViewById(R.id.layout_select_gender).performClick();
        choose("男");
        pick(form, R.id.layout_client_type, "商超");
        pick(form, R.id.layout_client_grade, "B级");
        form.findViewById(R.id.layout_whether_two_batch).performClick();
        choose("是");
        pick(form, R.id.layout_store_head, "连锁门店");
        addProduct(form, "东江老窖 500ml");
        assertEquals("已选1项", ((TextView) form.findViewById(R.id.tv_select_product)).getText().toString());

        // toastAfter runs the click and returns the text of the toast it raised.
        assertEquals("添加客户成功", toastAfter(() -> click(root, R.id.right_text)));
        assertTrue(form.isFinishing());
        Data.Store stored = storeNamed("新开烟酒行");
        // The picked labels arrive as ids. Traced from the asserts: dealer 城东酒水经销部 becomes "1",
        // the district and street become codes "330106" and "330106002", 商超 becomes "3", B级 "2", 是
        // "1", and 连锁门店 "2".
        assertEquals(Arrays.asList("1", "330000", "330100", "330106", "330106002", "北山路99号", "3", "2", "1", "2"),
                Arrays.asList(stored.dealerId, stored.provinceCode, stored.cityCode, stored.areaCode, stored.streetCode,
                        stored.deliveryAddress, stored.storeType, stored.storeGrade, stored.secondSellFlag, stored.storeTitle));
        assertEquals("孙涛", stored.bossName);
        // 男 is stored as gender "1" on the first contact.
        assertEquals("1", stored.contacts.get(0).bossGender);
        // The assess pair is stored as ids: tag 冰柜投放 as "2" and its grade 已投放 as "21".
        assertEquals("2", stored.checkTags.get(0).tagId);
        assertEquals("21", stored.checkTags.get(0).gradeId);
        // The product 东江老窖 500ml is stored as sku "201".
        assertEquals(Collections.singletonList("201"), stored.skuIds);
        assertEquals(1, stored.images.size());
        // The photo is uploaded under the client image path, and the fake server holds an object
        // at that key.
        assertTrue(stored.images.get(0).startsWith(OSSConfig.PATH + "image/client/"));
        assertNotNull(server.object(stored.images.get(0)));
        assertTrue(stored.salesmanIds.contains("1"));

        // the list was told and reloads, the new client first
        eventually(() -> texts(rows, R.id.tv_client_name).indexOf("新开烟酒行") == 0);
    }

    @Test
    public void anEmptyNameOrNoPhotoIsRefusedAndNothingSaved() {
        SelectClientActivity list = open(SelectClientActivity.class, fromWorkbench("我的客户"));
        list.findViewById(R.id.layout_add_contact).performClick();
        AddClientActivity form = follow(list, AddClientActivity.class);
        View root = form.getWindow().getDecorView();
        // The store count is taken before submitting, so the final assert shows that no refused
        // attempt added a store.
        int stores = server.data.stores.size();

        // The name is checked before the photo. With an empty name, the name toast comes first.
        // After a name and address are filled, the missing photo is what gets refused.
        assertEquals("请输入客户名称", toastAfter(() -> click(root, R.id.right_text)));
        type(root, R.id.et_client_name, "没有照片的店");
        pickArea(form, R.id.layout_select_address, "江苏省", "南京市", "玄武区", "梅园新村街道");
        type(root, R.id.et_details_address, "长江路1号");
        assertEquals("请选择照片", toastAfter(() -> click(root, R.id.right_text)));
        assertFalse(form.isFinishing());
        assertEquals(stores, server.data.stores.size());
    }

    /** No screen opens the form for my own client today; the host does, with the extras it reads. */
    @Test
    public void myOwnClientIsSavedWithoutTheHiddenDealerAndClientType() {
        // The extras page "group" and is_my_client TYPE_MY_CLIENT put the form in my-client mode.
        logInAsSeededSalesman();
        AddClientActivity form = open(AddClientActivity.class, new Intent()
                .putExtra("page", "group").putExtra("is_my_client", AddClientActivity.TYPE_MY_CLIENT));
        View root = form.getWindow().getDecorView();
        // In this mode the dealer and client-type rows are hidden, so neither is picked.
        assertFalse(form.findViewById(R.id.layout_dealer).isShown());
        assertFalse(form.findViewById(R.id.layout_client_type).isShown());

        type(root, R.id.et_client_name, "自家小卖部");
        pickArea(form, R.id.layout_select_address, "江苏省", "南京市", "玄武区", "梅园新村街道");
        type(root, R.id.et_details_address, "长江路2号");
        type(root, R.id.et_name, "钱多");
        type(root, R.id.et_mobile_phone, "13911113333");
        pick(form, R.id.layout_client_grade, "B级");
        assertEquals("添加客户成功", toastAfter(() -> click(root, R.id.right_text)));
        Data.Store stored = storeNamed("自家小卖部");
        // With no dealer picked, dealerId is stored empty, and B级 still maps to grade "2".
        assertEquals(Arrays.asList("", "2"), Arrays.asList(stored.dealerId, stored.storeGrade));
    }

    @Test
    public void eachAssessRowOffersTheGradesOfItsOwnTag() {
        SelectClientActivity list = open(SelectClientActivity.class, fromWorkbench("我的客户"));
        list.findViewById(R.id.layout_add_contact).performClick();
        AddClientActivity form = follow(list, AddClientActivity.class);
        pick(form, R.id.layout_dealer, "城东酒水经销部");
        // The form starts with one assess row, and each tv_assess_handle click adds one, giving
        // two rows here.
        click(form.getWindow().getDecorView(), R.id.tv_assess_handle);
        LinearLayout rows = form.findViewById(R.id.layout_assess);
        rows.getChildAt(0).findViewById(R.id.layout_select_assess).performClick();
        chooseWhenShown("冰柜投放");
        rows.getChildAt(1).findViewById(R.id.layout_select_assess).performClick();
        chooseWhenShown("陈列达标");

        // Row 0's grade list must come from its own tag 冰柜投放, not from 陈列达标, the tag picked last
        // on row 1.
        rows.getChildAt(0).findViewById(R.id.layout_select_grade).performClick();
        chooseWhenShown("已投放");
        assertEquals("已投放", text(rows.getChildAt(0), R.id.tv_grade));
    }

    @Test
    public void withThreeAssessRowsATagPickedWhileTheOthersAreBlankIsKept() {
        SelectClientActivity list = open(SelectClientActivity.class, fromWorkbench("我的客户"));
        list.findViewById(R.id.layout_add_contact).performClick();
        AddClientActivity form = follow(list, AddClientActivity.class);
        pick(form, R.id.layout_dealer, "城东酒水经销部");
        click(form.getWindow().getDecorView(), R.id.tv_assess_handle);
        click(form.getWindow().getDecorView(), R.id.tv_assess_handle);
        LinearLayout rows = form.findViewById(R.id.layout_assess);
        // One initial row plus two added makes three.
        assertEquals(3, rows.getChildCount());

        rows.getChildAt(0).findViewById(R.id.layout_select_assess).performClick();
        chooseWhenShown("冰柜投放");
        assertEquals("冰柜投放", text(rows.getChildAt(0), R.id.tv_assess));
        // a tag another row has is still refused
        rows.getChildAt(2).findViewById(R.id.layout_select_assess).performClick();
        assertEquals("选择的标签有重复,请重新选择", toastAfter(() -> chooseWhenShown("冰柜投放")));
        // The refused pick leaves row 2 blank and does not clear the earlier pick on row 0.
        assertEquals("", text(rows.getChildAt(2), R.id.tv_assess));
        assertEquals("冰柜投放", text(rows.getChildAt(0), R.id.tv_assess));
    }
}
