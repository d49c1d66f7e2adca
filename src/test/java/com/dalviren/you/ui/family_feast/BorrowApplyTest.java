package com.dalviren.you.ui.family_feast;

import static com.dalviren.you.ui.family_feast.FeastScreens.clickInDialog;
import static com.dalviren.you.ui.family_feast.FeastScreens.footer;
import static com.dalviren.you.ui.family_feast.FeastScreens.header;
import static com.dalviren.you.ui.family_feast.FeastScreens.open;
import static com.dalviren.you.ui.family_feast.FeastScreens.row;
import static com.dalviren.you.ui.family_feast.FeastScreens.started;
import static com.dalviren.you.ui.family_feast.FeastScreens.tapModule;
import static com.dalviren.you.ui.family_feast.FeastScreens.text;
import static com.dalviren.you.ui.family_feast.FeastScreens.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.event.SelectAreaEvent;
import com.dalviren.you.model.BorrowGoodsApplySuccess;
import com.dalviren.you.model.SelectArea;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.address.SelectAreaActivity;
import com.dalviren.you.ui.family_feast.borrow_goods_apply.ApplyOrderSucceesActivity;
import com.dalviren.you.ui.family_feast.borrow_goods_apply.FamilyFeastBorrowGoodsApplyActivity;
import com.dalviren.you.ui.family_feast.borrow_goods_apply.FamilyFeastClientDetailsActivity;
import com.dalviren.you.ui.family_feast.borrow_goods_apply.FamilyFeastSelectProductActivity;
import com.dalviren.you.ui.family_feast.borrow_goods_apply.GiftChoiceActivity;
import com.dalviren.you.ui.family_feast.borrow_goods_apply.GiftListActivity;
import com.dalviren.you.ui.family_feast.borrow_goods_order.BorrowGoodsOrderDetailsActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BorrowApplyTest extends AppTestCase {

    /** The customer form as the application form opens it, filled in (the area as SelectAreaActivity answers). */
    private static void fillCustomer(FamilyFeastClientDetailsActivity form) {
        View root = form.getWindow().getDecorView();
        type(root, R.id.et_customer_name, "钱多多");
        type(root, R.id.et_phone, "13500135009");
        click(root, R.id.layout_select_area);
        assertEquals(SelectAreaActivity.class.getName(), started(form).getComponent().getClassName());
        SelectArea area = new SelectArea();
        area.setProvince("浙江省");
        area.setProvince_code("330000");
        area.setCity("杭州市");
        area.setCity_code("330100");
        area.setDistrict("西湖区");
        area.setDistrict_code("330106");
        area.setStreet("北山街道");
        area.setStreet_code("330106002");
        SelectAreaEvent event = new SelectAreaEvent();
        event.selectArea = area;
        EventBus.getDefault().post(event);
        type(root, R.id.et_address, "北山路66号");
        type(root, R.id.et_intro, "满月酒八桌");
        click(root, R.id.layout_party_time);
        clickInDialog(R.id.tv_confirm);
        click(root, R.id.submit_button);
        assertTrue(form.isFinishing());
    }

    @Test
    public void anApplicationWithItsCustomerAndGiftsIsStoredAndItsBillOpens() {
        FamilyFeastActivity hub = open(FamilyFeastActivity.class, tapModule("家宴"));
        click(hub.getWindow().getDecorView(), R.id.layout_borrow_goods_apply);
        Intent pick = started(hub);
        assertTrue(pick.getBooleanExtra("isFirst", false));
        FamilyFeastSelectProductActivity select = open(FamilyFeastSelectProductActivity.class, pick);
        ListView products = select.findViewById(R.id.listView);
        waitForRows(products, 3);
        assertEquals("云泉陈酿 500ml", text(row(products, 0), R.id.product_name));
        row(products, 0).findViewById(R.id.iv_add_cart).performClick();
        row(products, 0).findViewById(R.id.iv_add_cart).performClick();
        row(products, 1).findViewById(R.id.iv_add_cart).performClick();
        assertEquals("确认(3)", ((TextView) select.findViewById(R.id.tv_commit)).getText().toString());
        click(select.getWindow().getDecorView(), R.id.tv_commit);

        ActivityController<FamilyFeastBorrowGoodsApplyActivity> controller = Robolectric
                .buildActivity(FamilyFeastBorrowGoodsApplyActivity.class, started(select)).setup();
        FamilyFeastBorrowGoodsApplyActivity apply = controller.get();
        ListView form = apply.findViewById(R.id.listView);
        assertEquals(2, FeastScreens.rows(form));
        click(footer(form, 0), R.id.layout_select_gift);
        GiftListActivity gifts = open(GiftListActivity.class, started(apply));
        click(gifts.getWindow().getDecorView(), R.id.right_text);
        GiftChoiceActivity choice = open(GiftChoiceActivity.class, started(gifts));
        ListView giftProducts = choice.findViewById(R.id.listView);
        waitForRows(giftProducts, 3);
        row(giftProducts, 2).findViewById(R.id.iv_add_cart).performClick();
        click(footer(form, 0), R.id.layout_add_client);
        fillCustomer(open(FamilyFeastClientDetailsActivity.class, started(apply)));
        controller.pause().resume();
        assertEquals("已填写", text(footer(form, 0), R.id.tv_client_state));
        assertEquals("已选择", text(footer(form, 0), R.id.tv_gift_state));

        click(apply.getWindow().getDecorView(), R.id.commit_tv);
        idleUntil(() -> shadowOf(apply).peekNextStartedActivity() != null);
        Intent done = started(apply);
        BorrowGoodsApplySuccess success = done.getParcelableExtra("success");
        assertEquals("352.00", success.getBorrowMoney());
        assertEquals("3", success.getProductCount());
        Data.BorrowBill bill = server.data.borrowBill(success.getBorrowId());
        assertEquals("钱多多", bill.customerName);
        assertEquals("330106002", bill.streetCode);
        assertEquals("1", bill.billStatus);
        assertEquals("2", bill.approverId);
        assertEquals(2, bill.products.get(0).num);
        assertEquals("103", bill.gifts.get(0).skuId);
        assertEquals(1, bill.gifts.get(0).num);

        ApplyOrderSucceesActivity shown = open(ApplyOrderSucceesActivity.class, done);
        ListView summary = shown.findViewById(R.id.listView);
        assertEquals(bill.billCode, text(header(summary, 1), R.id.tv_borrow_goods_order_code));
        header(summary, 1).performClick();
        Intent details = started(shown);
        assertEquals("1", details.getStringExtra("page_type"));
        BorrowGoodsOrderDetailsActivity detail = open(BorrowGoodsOrderDetailsActivity.class, details);
        View head = header(detail.findViewById(R.id.listView), 0);
        idleUntil(() -> bill.billCode.equals(text(head, R.id.tv_order_number)));
        assertEquals("浙江省杭州市西湖区北山街道北山路66号", text(head, R.id.tv_contact_address));
        assertEquals("待审核", text(head, R.id.tv_order_state));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_cancel_order).getVisibility());
    }

    @Test
    public void theCustomerFormRefusesAnEmptyName() {
        FamilyFeastClientDetailsActivity form = Robolectric.buildActivity(FamilyFeastClientDetailsActivity.class).setup().get();
        type(form.getWindow().getDecorView(), R.id.et_phone, "13500135009");
        assertEquals("请完善提交信息", toastAfter(() -> click(form.getWindow().getDecorView(), R.id.submit_button)));
        assertTrue(!form.isFinishing());
    }
}
