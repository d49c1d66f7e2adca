/*
 * Drives the borrow-goods application end to end through Robolectric screens. Each screen is
 * opened from the intent the previous one started, and the test checks what reaches the server's
 * data (server.data). The first test picks products, a gift and a customer, submits, and follows
 * the success screen to the stored bill's details. The second checks the give product a promotion
 * earns, and the third repeats the picker under a German default locale across a recreate. The
 * last checks the customer form on its own, with FeastScreens helpers logging in, tapping the
 * workbench module and reading list rows, headers and footers.
 */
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

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.model.BorrowGoodsApplySuccess;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.family_feast.borrow_goods_apply.ApplyOrderSucceesActivity;
import com.dalviren.you.ui.family_feast.borrow_goods_apply.FamilyFeastBorrowGoodsApplyActivity;
import com.dalviren.you.ui.family_feast.borrow_goods_apply.FamilyFeastClientDetailsActivity;
import com.dalviren.you.ui.family_feast.borrow_goods_apply.FamilyFeastSelectProductActivity;
import com.dalviren.you.ui.family_feast.borrow_goods_apply.GiftChoiceActivity;
import com.dalviren.you.ui.family_feast.borrow_goods_apply.GiftListActivity;
import com.dalviren.you.ui.family_feast.borrow_goods_order.BorrowGoodsOrderDetailsActivity;
import com.dalviren.you.ui.product.BorrowGoodsGiveProductListActivity;
import com.dalviren.you.widget.stickylist.StickyListHeadersListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

public class BorrowApplyTest extends AppTestCase {

    @Test
    public void anApplicationWithItsCustomerAndGiftsIsStoredAndItsBillOpens() {
        // Logs in as the seeded salesman and opens the family-feast hub from the workbench module
        // named "家宴".
        FamilyFeastActivity hub = open(FamilyFeastActivity.class, tapModule("家宴"));
        click(hub.getWindow().getDecorView(), R.id.layout_borrow_goods_apply);
        Intent pick = started(hub);
        // The picker is started as the first step of a new application, flagged by the boolean
        // extra isFirst.
        assertTrue(pick.getBooleanExtra("isFirst", false));
        FamilyFeastSelectProductActivity select = open(FamilyFeastSelectProductActivity.class, pick);
        ListView products = select.findViewById(R.id.listView);
        // Rows load asynchronously, so the test waits for at least three before reading any.
        waitForRows(products, 3);
        assertEquals("云泉陈酿 500ml", text(row(products, 0), R.id.product_name));
        // row builds a fresh view on each call, so each click goes through a new view of the same
        // item. Two clicks here and one on the second row make three units, which the commit
        // button counts.
        row(products, 0).findViewById(R.id.iv_add_cart).performClick();
        row(products, 0).findViewById(R.id.iv_add_cart).performClick();
        row(products, 1).findViewById(R.id.iv_add_cart).performClick();
        assertEquals("确认(3)", ((TextView) select.findViewById(R.id.tv_commit)).getText().toString());
        click(select.getWindow().getDecorView(), R.id.tv_commit);

        // The application screen is built through a controller that is kept, because the test
        // pauses and resumes it after the customer form closes.
        ActivityController<FamilyFeastBorrowGoodsApplyActivity> controller = Robolectric
                .buildActivity(FamilyFeastBorrowGoodsApplyActivity.class, started(select)).setup();
        FamilyFeastBorrowGoodsApplyActivity apply = controller.get();
        ListView form = apply.findViewById(R.id.listView);
        // There is one row per distinct product chosen, so two rows, though three units were
        // added.
        assertEquals(2, FeastScreens.rows(form));
        // footer returns the live footer view, so this same reference later shows the states set
        // by the gift and customer screens.
        click(footer(form, 0), R.id.layout_select_gift);
        GiftListActivity gifts = open(GiftListActivity.class, started(apply));
        click(gifts.getWindow().getDecorView(), R.id.right_text);
        GiftChoiceActivity choice = open(GiftChoiceActivity.class, started(gifts));
        ListView giftProducts = choice.findViewById(R.id.listView);
        waitForRows(giftProducts, 3);
        // The third gift product is added; the stored bill later holds it as gift SKU 103 with a
        // quantity of one.
        row(giftProducts, 2).findViewById(R.id.iv_add_cart).performClick();
        click(footer(form, 0), R.id.layout_add_client);
        FeastScreens.fillCustomer(open(FamilyFeastClientDetailsActivity.class, started(apply)));
        // Cycling the form through pause and resume stands for returning to it from the customer
        // form, before its footer states are read.
        controller.pause().resume();
        assertEquals("已填写", text(footer(form, 0), R.id.tv_client_state));
        assertEquals("已选择", text(footer(form, 0), R.id.tv_gift_state));

        click(apply.getWindow().getDecorView(), R.id.commit_tv);
        // The submit answers asynchronously; peeking leaves the started intent in place so started
        // can take it on the next line.
        idleUntil(() -> shadowOf(apply).peekNextStartedActivity() != null);
        Intent done = started(apply);
        BorrowGoodsApplySuccess success = done.getParcelableExtra("success");
        // 352.00 is 2 × 128.00 for the first product (the price the German-locale test reads) plus
        // 96.00 for the one unit of the second; the count is the three units.
        assertEquals("352.00", success.getBorrowMoney());
        assertEquals("3", success.getProductCount());
        // The bill is read back from the server data by the id the success parcel carries.
        Data.BorrowBill bill = server.data.borrowBill(success.getBorrowId());
        assertEquals("钱多多", bill.customerName);
        // The street code is the one fillCustomer's area event supplies.
        assertEquals("330106002", bill.streetCode);
        // A new bill is stored pending (status 1), with approver 2, the same approver newBill
        // gives a pending bill.
        assertEquals("1", bill.billStatus);
        assertEquals("2", bill.approverId);
        assertEquals(2, bill.products.get(0).num);
        assertEquals("103", bill.gifts.get(0).skuId);
        assertEquals(1, bill.gifts.get(0).num);

        ApplyOrderSucceesActivity shown = open(ApplyOrderSucceesActivity.class, done);
        ListView summary = shown.findViewById(R.id.listView);
        // The summary's second header carries the bill code, and clicking that header opens the
        // bill details.
        assertEquals(bill.billCode, text(header(summary, 1), R.id.tv_borrow_goods_order_code));
        header(summary, 1).performClick();
        Intent details = started(shown);
        // The applicant's details are opened with page type 1, where the leader's screens in
        // BorrowBillTest use 2.
        assertEquals("1", details.getStringExtra("page_type"));
        BorrowGoodsOrderDetailsActivity detail = open(BorrowGoodsOrderDetailsActivity.class, details);
        View head = header(detail.findViewById(R.id.listView), 0);
        // Header views stay live, so the wait ends once the details have loaded into them.
        idleUntil(() -> bill.billCode.equals(text(head, R.id.tv_order_number)));
        // The contact address joins the province, city, district and street names from
        // fillCustomer with the typed street address.
        assertEquals("浙江省杭州市西湖区北山街道北山路66号", text(head, R.id.tv_contact_address));
        assertEquals("待审核", text(head, R.id.tv_order_state));
        // The applicant may still cancel a bill that is waiting for review.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_cancel_order).getVisibility());
    }

    @Test
    public void everySixBottlesBorrowedEarnTheirPromotionsGiveProduct() {
        FamilyFeastActivity hub = open(FamilyFeastActivity.class, tapModule("家宴"));
        click(hub.getWindow().getDecorView(), R.id.layout_borrow_goods_apply);
        FamilyFeastSelectProductActivity select = open(FamilyFeastSelectProductActivity.class, started(hub));
        ListView products = select.findViewById(R.id.listView);
        waitForRows(products, 1);
        // The first product carries the promotion tag this test relies on.
        assertEquals("满赠", text(row(products, 0), R.id.tag));
        row(products, 0).findViewById(R.id.iv_add_cart).performClick();
        click(select.getWindow().getDecorView(), R.id.tv_commit);
        ActivityController<FamilyFeastBorrowGoodsApplyActivity> controller = Robolectric
                .buildActivity(FamilyFeastBorrowGoodsApplyActivity.class, started(select)).setup();
        FamilyFeastBorrowGoodsApplyActivity apply = controller.get();
        ListView form = apply.findViewById(R.id.listView);
        // The picker already added one unit, so twelve clicks on the row's add button bring it to
        // 13.
        for (int i = 1; i < 13; i++) {
            click(row(form, 0), R.id.tv_add);
        }
        assertEquals("提交(13)", ((TextView) apply.findViewById(R.id.commit_tv)).getText().toString());
        click(footer(form, 0), R.id.select_give_product_layout);
        // The intent is kept so the give screen's result can be delivered back to the application
        // with it.
        Intent pick = started(apply);
        BorrowGoodsGiveProductListActivity gives = open(BorrowGoodsGiveProductListActivity.class, pick);
        // The sticky list wraps an inner ListView, and the rows are read from that one.
        ListView rows = ((StickyListHeadersListView) gives.findViewById(R.id.listView)).getXListView();
        waitForRows(rows, 1);
        // The give product is the row's second child. Its label X2 comes from 13 ÷ 6 = 2 with one
        // left over, so thirteen bottles earn two.
        View give = ((ViewGroup) row(rows, 0)).getChildAt(1);
        assertEquals("X2", text(give, R.id.give_product_num));
        give.performClick();
        click(gives.getWindow().getDecorView(), R.id.confirm_tv);
        // Confirming opens a dialog whose confirm button must be clicked too.
        clickInDialog(R.id.tv_confirm);
        // Separately built activities are not linked, so the give screen's result intent is handed
        // to the application by hand, together with the intent that started it.
        shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, shadowOf(gives).getResultIntent());
        assertEquals("已选择", text(footer(form, 0), R.id.select_give_product_status));
        click(footer(form, 0), R.id.layout_add_client);
        FeastScreens.fillCustomer(open(FamilyFeastClientDetailsActivity.class, started(apply)));
        controller.pause().resume();

        click(apply.getWindow().getDecorView(), R.id.commit_tv);
        idleUntil(() -> shadowOf(apply).peekNextStartedActivity() != null);
        BorrowGoodsApplySuccess success = started(apply).getParcelableExtra("success");
        // 1664.00 is exactly 13 × 128.00, so the give products add nothing to the money.
        assertEquals("1664.00", success.getBorrowMoney());
        Data.BorrowBill bill = server.data.borrowBill(success.getBorrowId());
        assertEquals(1, bill.giveProducts.size());
        // The stored give product is SKU 103, two of them, matching the X2 label.
        assertEquals("103", bill.giveProducts.get(0).skuId);
        assertEquals(2, bill.giveProducts.get(0).num);
    }

    @Test
    public void inAGermanLocaleThePickerKeepsItsGoodsWhenRecreatedAndTheApplicationShowsTheirTotal() {
        FamilyFeastActivity hub = open(FamilyFeastActivity.class, tapModule("家宴"));
        click(hub.getWindow().getDecorView(), R.id.layout_borrow_goods_apply);
        Intent pick = started(hub);
        // The default locale is saved before switching to Germany and restored in finally, so
        // later tests never run in German, even when an assertion fails.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // A controller is kept so the picker can be recreated.
            ActivityController<FamilyFeastSelectProductActivity> picker = Robolectric
                    .buildActivity(FamilyFeastSelectProductActivity.class, pick).setup();
            ListView products = picker.get().findViewById(R.id.listView);
            waitForRows(products, 1);
            // The price keeps a period as its decimal mark, where German number formatting would
            // use a comma.
            assertEquals("￥128.00", text(row(products, 0), R.id.price));
            row(products, 0).findViewById(R.id.iv_add_cart).performClick();
            // a rotation recreates the picker
            picker.recreate();
            // recreate replaces the activity, so the new instance is fetched from the controller
            // before the commit count is read.
            FamilyFeastSelectProductActivity select = picker.get();
            assertEquals("确认(1)", text(select.getWindow().getDecorView(), R.id.tv_commit));
            click(select.getWindow().getDecorView(), R.id.tv_commit);
            FamilyFeastBorrowGoodsApplyActivity apply = open(FamilyFeastBorrowGoodsApplyActivity.class, started(select));
            // The application screen's total is the one unit's price, in the same format.
            assertEquals("￥128.00", text(apply.getWindow().getDecorView(), R.id.total));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theCustomerFormRefusesAnEmptyName() {
        // Built with no intent, the customer form stands alone, and only the phone is typed.
        FamilyFeastClientDetailsActivity form = Robolectric.buildActivity(FamilyFeastClientDetailsActivity.class).setup().get();
        type(form.getWindow().getDecorView(), R.id.et_phone, "13500135009");
        // toastAfter returns the text of the toast shown after the click; the form refuses and
        // stays open.
        assertEquals("请完善提交信息", toastAfter(() -> click(form.getWindow().getDecorView(), R.id.submit_button)));
        assertTrue(!form.isFinishing());
    }
}
