/*
 * Drives a store's balance screens against the seeded server. It covers the ledger with its
 * balance and two entries, and the order and recharge details those entries open. It also covers a
 * recharge application that uploads a payment picture and then appears in the recharge history.
 * open logs in and starts BalanceActivity with the store extras, and choose picks a row in the
 * latest list dialog. Started activities are read from the shadow and built by hand, because
 * Robolectric only records their intents. The second test checks what the server stored and
 * follows the new record into its details.
 */
package com.dalviren.you.ui.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.dalviren.photopicker.ImgFileListActivity;
import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.order.OrderTestCase;
import com.dalviren.you.widget.stickylist.StickyListHeadersListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** A store's balance as its client's details open it; the seed's 福满楼 has 2100.00 recharged and 940.00 paid. */
public class BalanceActivityTest extends OrderTestCase {

    private static BalanceActivity open(String storeId, String storeName) {
        // PHONE comes from the OrderTestCase base; each open logs in again.
        logIn(PHONE, "123456");
        Intent intent = new Intent().putExtra("store_id", storeId).putExtra("store_name", storeName);
        return Robolectric.buildActivity(BalanceActivity.class, intent).setup().get();
    }

    /** Picks the row at that position in the list dialog on screen. */
    private static void choose(int position) {
        // Only the most recent dialog is used, so the dialog to pick from must be the last one
        // shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = dialog.findViewById(R.id.listView);
        items.performItemClick(null, position, position);
    }

    @Test
    public void theLedgerShowsTheBalanceAndOpensThePaidOrderAndTheRecharge() {
        BalanceActivity screen = open("2", "福满楼");
        ListView ledger = screen.findViewById(R.id.listView);
        idleUntil(() -> count(ledger) > 0);
        // 1160.00 is 2100.00 recharged minus 940.00 paid.
        assertEquals("1160.00", text(screen.getWindow().getDecorView(), R.id.tv_balance));
        // The payment row comes before the recharge row.
        assertEquals(Arrays.asList("订单支付", "充值"), column(ledger, R.id.tv_balance_type));
        assertEquals(Arrays.asList("-940.00", "+2100.00"), column(ledger, R.id.tv_money));
        assertEquals(Arrays.asList("DD20261207152", "CZ2026112015101"), column(ledger, R.id.tv_order_code));

        // The click goes to the row's layout_content, not to the list item, so the row's own
        // listener starts the next screen.
        click(row(ledger, 0), R.id.layout_content);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The extra carries PB2026120715002, not the DD order code shown in the ledger row.
        assertEquals("PB2026120715002", intent.getStringExtra("order_id"));
        BalanceOrderDetailsActivity order = Robolectric.buildActivity(BalanceOrderDetailsActivity.class, intent).setup().get();
        ListView products = order.findViewById(R.id.listView);
        idleUntil(() -> count(products) > 0);
        // The first and last adapter positions hold the amount and the summary; the single product
        // row sits between them.
        View footer = products.getAdapter().getView(products.getAdapter().getCount() - 1, null, products);
        assertEquals("-940.00", text(products.getAdapter().getView(0, null, products), R.id.tv_money));
        assertEquals(Arrays.asList("云泉精酿啤酒 330ml×24"), column(products, R.id.product_name));
        assertEquals("- ￥30.00", text(footer, R.id.tv_apply_discount));
        assertEquals("￥904.00", text(footer, R.id.tv_total_amount));
        assertEquals("DD20261207152", text(footer, R.id.tv_order_code));

        click(row(ledger, 1), R.id.layout_content);
        intent = shadowOf(screen).getNextStartedActivity();
        // Unlike the payment row, the recharge row opens PrepayDetailsActivity.
        assertEquals(PrepayDetailsActivity.class.getName(), intent.getComponent().getClassName());
        PrepayDetailsActivity recharge = Robolectric.buildActivity(PrepayDetailsActivity.class, intent).setup().get();
        View root = recharge.getWindow().getDecorView();
        // Details arrive from the server, so the test waits until the status text is filled.
        idleUntil(() -> !text(root, R.id.tv_recharge_status).isEmpty());
        assertEquals("已到账", text(root, R.id.tv_recharge_status));
        assertEquals("微信", text(root, R.id.tv_prepay_type));
        assertEquals("+2100.00", text(root, R.id.tv_prepay_money));
        // 2000.00 paid plus 100.00 given makes the 2100.00 credited.
        assertEquals("￥2000.00(赠送金额￥100.00)", text(root, R.id.tv_recharge_money));
    }

    @Test
    public void aRechargeApplicationWithAPaymentPictureShowsInTheHistory() throws IOException {
        // A JPEG is placed in the camera folder so the picker has one image to offer.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/pay.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Granted up front so the camera and gallery steps are not stopped by permission checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BalanceActivity balance = open("1", "好又多便利店");
        click(balance.getWindow().getDecorView(), R.id.recharge_apply_layout);
        Intent intent = shadowOf(balance).getNextStartedActivity();
        // The store id is passed on to the application screen.
        assertEquals("1", intent.getStringExtra("store_id"));
        RechargeApplyActivity apply = Robolectric.buildActivity(RechargeApplyActivity.class, intent).setup().get();
        View root = apply.getWindow().getDecorView();
        View submit = root.findViewById(R.id.right_text);
        assertEquals("好又多便利店", text(root, R.id.store_name));

        type(root, R.id.recharge_money_et, "300");
        click(root, R.id.select_recharge_way);
        // Row 0 of the payment-way dialog is 微信, as the next assertion shows.
        choose(0);
        assertEquals("微信", text(root, R.id.recharge_way_tv));
        // without its payment picture a WeChat recharge cannot be submitted
        assertFalse(submit.isEnabled());
        click(root, R.id.recharge_certificate_image);
        // Row 1 of the picture dialog opens the gallery picker.
        choose(1);
        Intent gallery = shadowOf(apply).getNextStartedActivity();
        assertEquals(ImgFileListActivity.class.getName(), gallery.getComponent().getClassName());
        // The test hands nothing back to the apply screen itself; submit becomes enabled only once
        // the picked picture reaches that screen.
        ImgFileListActivity picker = Robolectric.buildActivity(ImgFileListActivity.class, gallery).setup().get();
        GridView grid = picker.findViewById(R.id.grid_view);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(null, 0, 0);
        idleUntil(submit::isEnabled);
        type(root, R.id.recharge_remark_et, "转账截图");

        submit.performClick();
        // The wait ends when the confirmation dialog shows this message.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "充值申请已提交，请等待审核".equals(text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content),
                R.id.tv_message)));
        // The newest record is the last one the server appended.
        Data.Recharge stored = server.data.recharges.get(server.data.recharges.size() - 1);
        assertEquals("1", stored.storeId);
        assertEquals("300.00", stored.rechargeMoney);
        // The chosen 微信 is stored as 0, and status 1 is the record shown as 待审核 below.
        assertEquals("0", stored.rechargeType);
        assertEquals("转账截图", stored.remark);
        assertEquals("1", stored.statusCode);
        // The picture is stored under this key, and server.object finds it there.
        assertTrue(stored.voucherImage.startsWith("release/image/client/"));
        assertNotNull(server.object(stored.voucherImage));
        // Dismissing the dialog with its single button finishes the apply screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_single).performClick();
        assertTrue(apply.isFinishing());

        click(balance.getWindow().getDecorView(), R.id.right_text);
        intent = shadowOf(balance).getNextStartedActivity();
        RechargeHistoryActivity history = Robolectric.buildActivity(RechargeHistoryActivity.class, intent).setup().get();
        // The sticky list wraps an XListView; rows are read from that inner list.
        ListView rows = ((StickyListHeadersListView) history.findViewById(R.id.listView)).getXListView();
        idleUntil(() -> count(rows) > 0);
        // Each row holds the group header at child 0 and the record at child 1.
        View first = ((ViewGroup) row(rows, 0)).getChildAt(1);
        assertEquals(stored.rechargeCode, text(first, R.id.recharge_number));
        assertEquals("待审核", text(first, R.id.recharge_status));
        assertEquals("好又多便利店", text(((ViewGroup) row(rows, 0)).getChildAt(0), R.id.store_name));
        first.performClick();
        Intent details = shadowOf(history).getNextStartedActivity();
        // The details screen is opened with the record id, not the recharge code.
        assertEquals(stored.id, details.getStringExtra("account_log_id"));
        Activity prepay = Robolectric.buildActivity(PrepayDetailsActivity.class, details).setup().get();
        idleUntil(() -> !text(prepay.getWindow().getDecorView(), R.id.tv_recharge_status).isEmpty());
        assertEquals("待审核", text(prepay.getWindow().getDecorView(), R.id.tv_recharge_status));
        assertEquals("转账截图", text(prepay.getWindow().getDecorView(), R.id.tv_recharge_remark));
    }
}
