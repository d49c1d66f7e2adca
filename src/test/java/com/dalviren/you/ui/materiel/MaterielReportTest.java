package com.dalviren.you.ui.materiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalviren.you.R;
import com.dalviren.you.server.Data;

import org.junit.Test;

import java.util.Arrays;

public class MaterielReportTest extends ReportTestCase {

    /** The workbench's material module, its dealer dialog and the dealer's store list, up to the report form of the store. */
    private static ReportMaterielActivity openReportForm(String storeName) {
        MaterielHistory history = open(MaterielHistory.class, tapWorkbenchModule("物料"));
        click(history.getWindow().getDecorView(), R.id.layout_add_materiel);
        pickInDialog("城东酒水经销部");
        MaterielTerminalActivity stores = next(history, MaterielTerminalActivity.class);
        click(awaitRow(stores.findViewById(R.id.listView), storeName));
        Intent form = shadowOf(stores).getNextStartedActivity();
        assertEquals("1", form.getStringExtra("dealerId"));
        return open(ReportMaterielActivity.class, form);
    }

    /** Ticks the tags in the store's tag picker and hands its result back to the form. */
    private static void pickTags(ReportMaterielActivity form, String... tags) {
        click(form.getWindow().getDecorView(), R.id.add_assess_tag);
        Intent pick = shadowOf(form).getNextStartedActivity();
        AssessTagStoreActivity picker = open(AssessTagStoreActivity.class, pick);
        for (String tag : tags) {
            click(awaitRow(picker.findViewById(R.id.listView), tag).findViewById(R.id.check_box_layout));
        }
        click(picker.getWindow().getDecorView(), R.id.tv_confirm);
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    @Test
    public void aReportOfTheStoresMaterialIsStoredAndListedWithItsDetail() {
        ReportMaterielActivity form = openReportForm("好又多便利店");
        View root = form.getWindow().getDecorView();
        idleUntil(() -> "好又多便利店".equals(text(root, R.id.tv_store_name)));
        assertEquals("浙江省杭州市西湖区文三路100号", text(root, R.id.tv_store_address));

        pickTags(form, "门头海报", "冰柜贴");
        ListView rows = form.findViewById(R.id.listView);
        View poster = row(rows, "门头海报");
        typeInto(poster, R.id.et_member, "新春海报");
        typeInto(poster, R.id.et_zl, "3");
        click(poster.findViewById(R.id.r_yes));
        View sticker = row(rows, "冰柜贴");
        typeInto(sticker, R.id.et_member, "冰柜贴纸");
        typeInto(sticker, R.id.et_zl, "1");
        typeInto(sticker, R.id.et_remark, " 贴在冰柜左侧 ");
        int before = server.data.materielReports.size();
        assertEquals("提交成功", toastAfter(() -> click(root, R.id.submit_button)));

        Data.MaterielReport stored = server.data.materielReports.get(before);
        assertEquals(Arrays.asList("1", "1", "1"), Arrays.asList(stored.salesmanId, stored.storeId, stored.dealerId));
        assertEquals("1", stored.lines.get(0).isPriceCard);
        assertEquals("贴在冰柜左侧", stored.lines.get(1).intro);
        MaterielHistory history = next(form, MaterielHistory.class);
        assertTrue(form.isFinishing());
        View newest = awaitRow(history.findViewById(R.id.listView), stored.reportTime);
        assertEquals("好又多便利店", text(newest, R.id.tv_store_name));

        click(newest);
        MaterielUploadDetailActivity detail = next(history, MaterielUploadDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        idleUntil(() -> "陈明".equals(text(page, R.id.tv_contact_name)));
        assertEquals("城东酒水经销部", text(page, R.id.tv_materiel_distributor));
        ListView lines = detail.findViewById(R.id.listView);
        assertEquals(Arrays.asList("新春海报", "冰柜贴纸"), column(lines, R.id.tv_gxwl));
        assertEquals(Arrays.asList("是", "否"), column(lines, R.id.tv_jg));
        assertEquals(Arrays.asList("", "贴在冰柜左侧"), column(lines, R.id.tv_bz));
    }
}
