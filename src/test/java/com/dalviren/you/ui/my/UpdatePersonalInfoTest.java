/*
 * Tests the two screens that complete a salesman's personal info: one for a salesman with no
 * dealer and one for a salesman with a dealer. Before each test, the camera and storage
 * permissions are granted and two pictures are written to the camera folder, for the photo picker
 * to offer. fillCommonFields() fills the fields both screens share, including uploading two ID
 * photos. assertCompleted() checks what the server and the application's user info hold after
 * submitting.
 */
package com.dalviren.you.ui.my;

import static com.dalviren.you.ui.my.Account.newSalesman;
import static com.dalviren.you.ui.my.Account.open;
import static com.dalviren.you.ui.my.Account.pick;
import static com.dalviren.you.ui.my.Account.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.dalviren.photopicker.ImgFileListActivity;
import com.dalviren.you.AppTestCase;
import com.dalviren.you.MainApplication;
import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.client.SelectServiceAreaDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;

public class UpdatePersonalInfoTest extends AppTestCase {

    @Before
    public void grantCameraAndStorage() throws IOException {
        // Two files, so the picker grid has at least the two images that fillCommonFields selects.
        Account.allowPhotos("front.jpg", "back.jpg");
    }

    /** Logged in, the host opens the screen to complete the info. */
    private static <T extends Activity> T openToComplete(Class<T> type, String phone) {
        logIn(phone, "123456");
        // The "is_not_complete" extra set to "1" opens the screen in its completing mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("is_not_complete", "1");
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Gender, a service area, Alipay, ID number and two ID photos from the picker. */
    private static void fillCommonFields(Activity screen) {
        View root = screen.getWindow().getDecorView();
        click(root, R.id.layout_select_gender);
        // Picks the second row of the gender list; assertCompleted expects gender "2" from it.
        pick(1);
        click(root, R.id.layout_select_service_area);
        // Only checks that the area chooser was started; ServiceAreaActivityTest's helper chooses
        // the districts.
        started(screen, SelectServiceAreaDialogActivity.class);
        ServiceAreaActivityTest.chooseDistricts(ServiceAreaActivityTest.XIHU);
        type(root, R.id.et_alipay_account, "pay@example.com");
        type(root, R.id.et_identity_account, "110101199003078515");

        RecyclerView photos = screen.findViewById(R.id.recyclerview);
        // The RecyclerView has no children until it is measured and laid out, so its first cell
        // could not be tapped before this.
        photos.measure(0, 0);
        photos.layout(0, 0, 1080, 400);
        photos.getChildAt(0).findViewById(R.id.iv_select_image).performClick();
        // The second option of the dialog the image cell opens leads to the picker activity
        // checked next.
        pick(1);
        ImgFileListActivity picker = open(screen, ImgFileListActivity.class);
        GridView grid = picker.findViewById(R.id.grid_view);
        // The picker scans the folder in the background, so the grid can be empty at first.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 2);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        // Confirming hands the two picked images back to the screen, which uploads them.
        click(picker.getWindow().getDecorView(), R.id.right_text);
        // both uploaded: two pictures and the add cell
        idleUntil(() -> photos.getAdapter().getItemCount() == 3);
    }

    private static void assertCompleted(Data.Salesman salesman, Activity screen) {
        Data.Profile profile = server.data.profile(salesman);
        assertEquals("2", salesman.gender);
        assertEquals("pay@example.com", salesman.alipayId);
        assertEquals("110101199003078515", salesman.idCode);
        assertEquals(Arrays.asList("330106"), profile.serviceAreaCodes);
        assertEquals(2, profile.idImages.size());
        // Checks that the second ID image was really uploaded: the server holds an object under
        // its key.
        assertNotNull(server.object(profile.idImages.get(1)));
        // Submitting also marks the user info the application keeps as complete.
        assertEquals("1", ((MainApplication) screen.getApplication()).getUserInfo().getIsComplate());
    }

    @Test
    public void completesTheInfoOfASalesmanWithoutADealer() {
        String phone = "13911120031";
        Data.Salesman salesman = newSalesman(server, phone, false);
        UpdatePersonalInfoNoDealerActivity screen = openToComplete(UpdatePersonalInfoNoDealerActivity.class, phone);
        View root = screen.getWindow().getDecorView();
        // The name field is prefilled from the salesman record, whose name ends with the last four
        // digits of the phone number.
        assertEquals(salesman.salesmanName, PersonalDataActivityTest.text(screen, R.id.et_name));
        fillCommonFields(screen);
        idleUntil(() -> root.findViewById(R.id.submit_button).isEnabled());
        // without an Alipay account there is no submitting
        type(root, R.id.et_alipay_account, "");
        assertFalse(root.findViewById(R.id.submit_button).isEnabled());
        type(root, R.id.et_alipay_account, "pay@example.com");

        assertEquals("个人信息已完善", toastAfter(() -> click(root, R.id.submit_button)));
        assertCompleted(salesman, screen);
    }

    @Test
    public void completesTheInfoOfASalesmanWithADealerWithTeamAndBankCard() {
        String phone = "13911120032";
        Data.Salesman salesman = newSalesman(server, phone, true);
        UpdatePersonalInfoHasDealerActivity screen = openToComplete(UpdatePersonalInfoHasDealerActivity.class, phone);
        View root = screen.getWindow().getDecorView();
        // This screen loads the name in the background, hence the wait before filling in the
        // fields.
        idleUntil(() -> PersonalDataActivityTest.text(screen, R.id.et_name).equals(salesman.salesmanName));
        fillCommonFields(screen);
        click(root, R.id.layout_select_group);
        // The group list dialog must show two rows before one can be picked; picking row 0 gives
        // groupId "1".
        idleUntil(() -> Account.listShowing(2));
        pick(0);
        type(root, R.id.et_opening_bank, "农业银行");
        type(root, R.id.et_card_number, "6228000000000003");
        // Here submit enables only after the group, the bank and the card number are filled in, on
        // top of the common fields.
        idleUntil(() -> root.findViewById(R.id.submit_button).isEnabled());

        assertEquals("个人信息已完善", toastAfter(() -> click(root, R.id.submit_button)));
        assertCompleted(salesman, screen);
        Data.Profile profile = server.data.profile(salesman);
        assertEquals("农业银行", profile.openBank);
        assertEquals("6228000000000003", profile.openAcount);
        assertEquals("1", profile.groupId);
    }
}
