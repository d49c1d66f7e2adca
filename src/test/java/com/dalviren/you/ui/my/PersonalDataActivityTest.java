/*
 * Exercises the personal data hub of the "My" tab and the four screens its rows open: personal
 * info, real-name ID, payment info and company info. Each test seeds a salesman on the test server
 * and opens a screen through openHub or openRow. It then fills the screen, checks the success
 * toast, and reads the server's salesman or profile record to see what was saved. Photo steps go
 * through the photo picker and, for the avatar, the crop screen. Their results are handed back to
 * the calling screen by hand through the shadow, and pick chooses an option of a shown choice
 * list.
 */
package com.dalviren.you.ui.my;

import static com.dalviren.you.ui.my.Account.myTab;
import static com.dalviren.you.ui.my.Account.newSalesman;
import static com.dalviren.you.ui.my.Account.open;
import static com.dalviren.you.ui.my.Account.pick;
import static com.dalviren.you.ui.my.Account.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dalviren.photopicker.ImgFileListActivity;
import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.crop_image.AndroidCropImageActivity;
import com.dalviren.you.ui.main.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;

public class PersonalDataActivityTest extends AppTestCase {

    @Before
    public void grantCameraAndStorage() throws IOException {
        // This runs before each test so the photo picker has a picture to offer.
        Account.allowPhotos("card.jpg");
    }

    /** The personal data hub, reached from the "My" tab. */
    private static PersonalDataActivity openHub(String phone) {
        HomeActivity home = myTab(phone);
        click(home.getWindow().getDecorView(), R.id.layout_personal_data);
        // open returns the hub screen that the click started.
        return open(home, PersonalDataActivity.class);
    }

    /** The screen a row of the hub opens. */
    private static <T extends Activity> T openRow(String phone, int row, Class<T> type) {
        PersonalDataActivity hub = openHub(phone);
        click(hub.getWindow().getDecorView(), row);
        return open(hub, type);
    }

    /** Picks the first picture in the photo picker that the screen started. */
    static void pickPhoto(Activity screen) {
        ImgFileListActivity picker = open(screen, ImgFileListActivity.class);
        GridView grid = picker.findViewById(R.id.grid_view);
        // The grid fills only after the picker has listed its pictures, so the wait must pass
        // before the first item is tapped.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(null, 0, 0);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void changesTheNameGenderAndAvatarPickedCroppedAndUploaded() {
        String phone = "13911120011";
        Data.Salesman salesman = newSalesman(server, phone, true);
        PersonalInfoActivity info = openRow(phone, R.id.layout_personal_info, PersonalInfoActivity.class);
        // The name field filling with the stored name marks the profile load as done.
        idleUntil(() -> text(info, R.id.et_user_name).equals(salesman.salesmanName));
        assertEquals(phone, text(info, R.id.tv_user_mobile));

        click(info.getWindow().getDecorView(), R.id.layout_head_portrait);
        // pick(1) takes the second option of the avatar choice, and the picker it starts allows
        // one picture.
        pick(1);
        Intent pickerIntent = started(info, ImgFileListActivity.class);
        assertEquals(1, pickerIntent.getIntExtra("allow_count", 0));
        // The picker is built from the started intent so allow_count reaches it. Tapping the first
        // picture makes info start the crop screen for a result, which the wait watches for.
        ImgFileListActivity picker = Robolectric.buildActivity(ImgFileListActivity.class, pickerIntent).setup().get();
        GridView grid = picker.findViewById(R.id.grid_view);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(null, 0, 0);
        idleUntil(() -> shadowOf(info).peekNextStartedActivityForResult() != null);
        Intent cropIntent = started(info, AndroidCropImageActivity.class);
        AndroidCropImageActivity crop = Robolectric.buildActivity(AndroidCropImageActivity.class, cropIntent).setup().get();
        click(crop.getWindow().getDecorView(), R.id.tv_confirm);
        // The crop screen's result is handed back to info by hand. Receiving it uploads the image
        // and shows the upload toast.
        Intent cropped = shadowOf(crop).getResultIntent();
        assertEquals("上传成功", toastAfter(() -> shadowOf(info).receiveResult(cropIntent, Activity.RESULT_OK, cropped)));

        click(info.getWindow().getDecorView(), R.id.layout_gender);
        // The second gender option is stored as "2".
        pick(1);
        type(info.getWindow().getDecorView(), R.id.et_user_name, "王小丫");
        assertEquals("修改成功", toastAfter(() -> click(info.getWindow().getDecorView(), R.id.submit_button)));
        assertEquals("王小丫", salesman.salesmanName);
        assertEquals("2", salesman.gender);
        // The avatar path lies under OSSConfig.PATH's avatar folder, and the object exists on the
        // test server.
        assertTrue(salesman.userImage.startsWith(OSSConfig.PATH + "image/avatar/"));
        assertNotNull(server.object(salesman.userImage));
        // A successful save finishes the screen.
        assertTrue(info.isFinishing());
    }

    @Test
    public void aSaveWithoutAGenderAfterAFailedLoadLoadsTheProfileAndKeepsTheStoredGender() {
        String phone = "13911120015";
        Data.Salesman salesman = newSalesman(server, phone, true);
        PersonalDataActivity hub = openHub(phone);
        // The address is unreachable while the info screen loads, so its profile request fails and
        // the name is still empty once the progress dialog closes.
        HttpHelper.HTTP_URL = "http://127.0.0.1:1";
        click(hub.getWindow().getDecorView(), R.id.layout_personal_info);
        PersonalInfoActivity info = open(hub, PersonalInfoActivity.class);
        idleUntil(() -> !Account.progressShowing());
        assertEquals("", text(info, R.id.et_user_name));

        // With the server address restored, a submit without a chosen gender fills the name from
        // the profile. The stored gender stays "1" and the screen stays open.
        HttpHelper.HTTP_URL = server.url();
        click(info.getWindow().getDecorView(), R.id.submit_button);
        idleUntil(() -> text(info, R.id.et_user_name).equals(salesman.salesmanName));
        assertEquals(salesman.salesmanName, text(info, R.id.et_user_name));
        assertEquals("1", salesman.gender);
        assertFalse(info.isFinishing());
    }

    @Test
    public void certifiesTheIdNumberWithBothPhotosOnlyWhenTheNumberIsValid() {
        String phone = "13911120012";
        Data.Salesman salesman = newSalesman(server, phone, true);
        IdentityCardActivity card = openRow(phone, R.id.layout_real_name_authentication, IdentityCardActivity.class);
        View root = card.getWindow().getDecorView();
        // the screen's details have come (their progress dialog is gone) before a photo is picked
        idleUntil(() -> root.findViewById(R.id.layout_front).isShown() && !Account.progressShowing());

        click(root, R.id.layout_front);
        // Each side follows the same steps: tap its layout, take the second option, then pick the
        // first picture. The side's delete button shows once its upload is done.
        pick(1);
        pickPhoto(card);
        idleUntil(() -> root.findViewById(R.id.delete_front).isShown() && !Account.progressShowing());
        click(root, R.id.layout_reverse);
        pick(1);
        pickPhoto(card);
        idleUntil(() -> root.findViewById(R.id.delete_reverse).isShown() && !Account.progressShowing());

        // one digit short: no submitting
        type(root, R.id.et_identity_account, "11010119900307851");
        assertFalse(root.findViewById(R.id.submit_button).isEnabled());
        type(root, R.id.et_identity_account, "110101199003078515");
        // A full-length number enables submit, and the wait allows for the check to run after
        // typing.
        idleUntil(() -> root.findViewById(R.id.submit_button).isEnabled());
        assertEquals("修改成功", toastAfter(() -> click(root, R.id.submit_button)));
        Data.Profile profile = server.data.profile(salesman);
        assertEquals("110101199003078515", salesman.idCode);
        // Both photos are stored on the server, the front one under the idCard folder of
        // OSSConfig.PATH.
        assertTrue(profile.idFrontImage.startsWith(OSSConfig.PATH + "image/idCard/"));
        assertNotNull(server.object(profile.idFrontImage));
        assertNotNull(server.object(profile.idBehindImage));
    }

    @Test
    public void savesTheAlipayAccountAndTheBankCard() {
        String phone = "13911120013";
        Data.Salesman salesman = newSalesman(server, phone, true);
        // The stored Alipay account is seeded so the load can be checked by the field showing it.
        salesman.alipayId = "old@pay";
        PayInfoActivity pay = openRow(phone, R.id.layout_pay_info, PayInfoActivity.class);
        View root = pay.getWindow().getDecorView();
        idleUntil(() -> text(pay, R.id.et_alipay_account).equals("old@pay"));
        // The salesman has no bank card yet, so its label is empty.
        assertEquals("", text(pay, R.id.tv_bank_card));

        type(root, R.id.et_alipay_account, "new@pay");
        click(root, R.id.layout_bank_card_info);
        Intent bankIntent = started(pay, BankCardInfoActivity.class);
        // The bank screen is built from the started intent. Its result, with bank and account, is
        // passed back by hand, and the label then shows it as completed.
        BankCardInfoActivity bank = Robolectric.buildActivity(BankCardInfoActivity.class, bankIntent).setup().get();
        type(bank.getWindow().getDecorView(), R.id.et_open_bank, "建设银行");
        type(bank.getWindow().getDecorView(), R.id.et_open_account, "6217000000000002");
        click(bank.getWindow().getDecorView(), R.id.submit_button);
        shadowOf(pay).receiveResult(bankIntent, Activity.RESULT_OK, shadowOf(bank).getResultIntent());
        assertEquals("已完善", text(pay, R.id.tv_bank_card));

        assertEquals("修改成功", toastAfter(() -> click(root, R.id.submit_button)));
        Data.Profile profile = server.data.profile(salesman);
        // The save writes the Alipay account to the salesman and the bank fields to the profile.
        assertEquals("new@pay", salesman.alipayId);
        assertEquals("建设银行", profile.openBank);
        assertEquals("6217000000000002", profile.openAcount);
    }

    @Test
    public void savesTheJobNumberAndATeamAndGradeOfTheDealer() {
        String phone = "13911120014";
        Data.Salesman salesman = newSalesman(server, phone, true);
        CompanyInfoActivity company = openRow(phone, R.id.layout_corporate_info, CompanyInfoActivity.class);
        View root = company.getWindow().getDecorView();
        // The screen's load must finish before typing, or the loaded data could overwrite the
        // typed job number.
        idleUntil(() -> !Account.progressShowing());

        type(root, R.id.et_job_number, "E0099");
        click(root, R.id.layout_group);
        // listShowing(2) waits for a two-item choice list, and pick(1) takes the second item. Team
        // and grade therefore both store id "2".
        idleUntil(() -> Account.listShowing(2));
        pick(1);
        click(root, R.id.layout_grade);
        idleUntil(() -> Account.listShowing(2));
        pick(1);
        assertEquals("二组", text(company, R.id.tv_group));
        assertEquals("业务主管", text(company, R.id.tv_grade));

        assertEquals("修改成功", toastAfter(() -> click(root, R.id.submit_button)));
        Data.Profile profile = server.data.profile(salesman);
        assertEquals("E0099", profile.empNo);
        assertEquals("2", profile.groupId);
        assertEquals("2", profile.gradeId);
    }
}
