/*
 * Covers door-head photo applications: creating one from the list's store picker, retaking a
 * deleted photo, and sending a rejected one again after finding it by search. Screens open one
 * another through the intent each started, so every step also checks the extras passed along.
 * Results are checked on the fake server's doorHeadApplies records and stored objects, then on the
 * detail and list screens that read them back. All three tests use photograph, which fixes the
 * order: store info loaded, submit disabled, photo taken, submit enabled.
 */
package com.dalviren.you.ui.terminator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalviren.you.R;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.display.FieldTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DoorHeadTest extends FieldTestCase {

    /** The application with the highest id, which the last submit made. */
    private static Data.DoorHeadApply newest() {
        // Returns null when there are no applications at all.
        Data.DoorHeadApply newest = null;
        for (Data.DoorHeadApply apply : server.data.doorHeadApplies) {
            // Ids are compared as integers, so "10" ranks above "9"; an id that is not a number
            // throws NumberFormatException.
            if (newest == null || Integer.parseInt(apply.id) > Integer.parseInt(newest.id)) {
                newest = apply;
            }
        }
        return newest;
    }

    /** Takes the new door-head photo on the edit screen and waits for its upload. */
    private static void photograph(TerminatorDoorHeaderEditActivity edit) {
        // Waiting for the store name first means the edit screen has loaded its store; the
        // disabled submit then shows a photo is required before sending.
        idleUntil(() -> !text(edit, R.id.tv_store_name).isEmpty());
        assertFalse(edit.findViewById(R.id.submit_button).isEnabled());
        takePhoto(edit, () -> click(edit.getWindow().getDecorView(), R.id.new_image_store));
        // Submit turns enabled only once the photo's upload has completed.
        idleUntil(() -> edit.findViewById(R.id.submit_button).isEnabled());
    }

    /** From the list's store picker to the store's edit screen, with the new photo taken. */
    private static TerminatorDoorHeaderEditActivity photographedApplication(TerminatorApplyListActivity list, String store) {
        click(list.getWindow().getDecorView(), R.id.layout_select_terminator);
        SelectTerminatorActivity stores = open(SelectTerminatorActivity.class, next(list));
        tapRow(stores.findViewById(R.id.listView), store);
        // The edit screen is built from the intent the picker started after the row tap.
        TerminatorDoorHeaderEditActivity edit = open(TerminatorDoorHeaderEditActivity.class, next(stores));
        photograph(edit);
        return edit;
    }

    @Test
    public void anApplicationWithANewPhotoIsListedAndShowsItsDetail() {
        TerminatorApplyListActivity list = open(TerminatorApplyListActivity.class, tapModule("门头"));
        TerminatorDoorHeaderEditActivity edit = photographedApplication(list, "好又多便利店");
        assertEquals("陈明", text(edit, R.id.tv_contact_name));
        type(edit.getWindow().getDecorView(), R.id.et_remark, "旧门头褪色");
        click(edit.getWindow().getDecorView(), R.id.submit_button);
        idleUntil(edit::isFinishing);

        Data.DoorHeadApply stored = newest();
        assertEquals("1", stored.storeId);
        // A fresh application is stored with applyStatus "1", which the detail below shows as
        // pending review.
        assertEquals("1", stored.applyStatus);
        assertEquals("旧门头褪色", stored.remark);
        // The record's image key lies under OSSConfig.PATH, and the server holds an object at that
        // key, so the upload and the record agree.
        assertTrue(stored.newDoorheadImg.startsWith(OSSConfig.PATH + "image/door_head/"));
        assertNotNull(server.object(stored.newDoorheadImg));

        TerminatorDoorHeaderApplySuccessActivity success = open(TerminatorDoorHeaderApplySuccessActivity.class, next(edit));
        click(success.getWindow().getDecorView(), R.id.button_report_detail);
        Intent showDetail = next(success);
        // The success screen's detail button passes the id of the record just stored.
        assertEquals(stored.id, showDetail.getStringExtra("id"));
        TerminatorDoorHeaderDetailActivity detail = open(TerminatorDoorHeaderDetailActivity.class, showDetail);
        idleUntil(() -> !text(detail, R.id.tv_remark).isEmpty());
        assertEquals("旧门头褪色", text(detail, R.id.tv_remark));
        assertEquals("审核中", text(detail, R.id.tv_apply_status));
        assertEquals("城东酒水经销部", text(detail, R.id.tv_dealer_name));
        assertEquals("便利店", text(detail, R.id.tv_terminator_type));

        // the list heard of the new application and shows it on top
        idleUntil(() -> stored.id.equals(firstOpens(list, "id")));
    }

    @Test
    public void aDeletedPhotoIsTakenAgainByTappingItsEmptySlot() {
        TerminatorApplyListActivity list = open(TerminatorApplyListActivity.class, tapModule("门头"));
        TerminatorDoorHeaderEditActivity edit = photographedApplication(list, "好又多便利店");

        click(edit.getWindow().getDecorView(), R.id.delete_image);
        // Deleting asks for confirmation in a dialog; only the confirm tap clears the photo, which
        // makes submit disabled again, as photograph then asserts.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // photograph asserts that the tap on the empty slot opens the camera
        photograph(edit);
        // Submit is enabled again once the retaken photo has uploaded.
        assertTrue(edit.findViewById(R.id.submit_button).isEnabled());
    }

    @Test
    public void aRejectedApplicationIsSentAgainWithANewPhoto() {
        // the back office rejected an application for 福满楼
        Data.DoorHeadApply rejected = new Data.DoorHeadApply();
        // The id comes from newId so it cannot clash with seeded applications.
        rejected.id = server.data.newId();
        rejected.salesmanId = "1";
        rejected.storeId = "2";
        // applyStatus "3" is what makes the detail show the reject reason and the edit button.
        rejected.applyStatus = "3";
        rejected.oldDoorheadImg = "";
        rejected.newDoorheadImg = "";
        rejected.remark = "";
        rejected.applyTime = "2026-12-10 09:00";
        rejected.reason = "照片模糊";
        rejected.verifyTime = "2026-12-11 10:00";
        server.data.doorHeadApplies.add(rejected);

        TerminatorApplyListActivity list = open(TerminatorApplyListActivity.class, tapModule("门头"));
        click(list.getWindow().getDecorView(), R.id.layout_search);
        SearchTerminatorDoorHeaderActivity search = open(SearchTerminatorDoorHeaderActivity.class, next(list));
        search(search, "福满");
        ListView found = search.findViewById(R.id.listView);
        tapRow(found, "福满楼");
        // The search kept only the matching store, so the other store has no row.
        assertNull(row(found, "好又多便利店"));
        TerminatorDoorHeaderDetailActivity detail = open(TerminatorDoorHeaderDetailActivity.class, next(search));
        idleUntil(() -> !text(detail, R.id.tv_reject_reason).isEmpty());
        assertEquals("照片模糊", text(detail, R.id.tv_reject_reason));
        assertEquals("已驳回", text(detail, R.id.tv_apply_status));

        click(detail.getWindow().getDecorView(), R.id.edit_button);
        Intent edit = next(detail);
        // The edit intent carries the rejected record's id, so the edit screen updates that record
        // instead of making a new one, as the checks below confirm.
        assertEquals(rejected.id, edit.getStringExtra("id"));
        TerminatorDoorHeaderEditActivity again = open(TerminatorDoorHeaderEditActivity.class, edit);
        photograph(again);
        type(again.getWindow().getDecorView(), R.id.et_remark, "重新拍摄");
        assertEquals("修改成功", toastAfter(() -> click(again.getWindow().getDecorView(), R.id.submit_button)));
        // Resubmitting puts the same record back to status "1", with the new remark and a freshly
        // uploaded image.
        assertEquals("1", rejected.applyStatus);
        assertEquals("重新拍摄", rejected.remark);
        assertNotNull(server.object(rejected.newDoorheadImg));

        // The edit screen's result is handed back to the detail screen, which then shows the new
        // status.
        returnResult(detail, edit, again);
        idleUntil(() -> "审核中".equals(text(detail, R.id.tv_apply_status)));
        assertEquals(View.GONE, detail.findViewById(R.id.layout_reject).getVisibility());
        // Once pending again, the reject layout and the edit button are both gone.
        assertEquals(View.GONE, detail.findViewById(R.id.edit_button).getVisibility());
    }
}
