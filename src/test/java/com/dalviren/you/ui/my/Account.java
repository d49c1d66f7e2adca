package com.dalviren.you.ui.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.server.StandInServer;
import com.dalviren.you.ui.main.HomeActivity;
import com.dalviren.you.widget.MyProgressDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helpers of the account area: a salesman of the test's own, the "My" tab's rows, dialogs and lists.
 */
public final class Account {

    private Account() {
    }

    /** A salesman only this test uses (password 123456), with or without dealer 1; not yet complete. */
    public static Data.Salesman newSalesman(StandInServer server, String phone, boolean withDealer) {
        // The name is 测试 plus the phone from index 7 on, so an 11-digit phone gives its last four
        // digits. A phone shorter than 7 characters throws. Type "1" goes with dealer "1", and
        // type "2" with no dealer.
        Data.Salesman salesman = new Data.Salesman();
        salesman.id = server.data.newId();
        salesman.phoneNumber = phone;
        salesman.password = "123456";
        salesman.salesmanName = "测试" + phone.substring(7);
        salesman.salesmanType = withDealer ? "1" : "2";
        salesman.dealerId = withDealer ? "1" : null;
        salesman.gender = "1";
        salesman.userImage = "";
        salesman.creditNumber = "0.00";
        salesman.creditBalance = "0.00";
        // This only adds the salesman to the server's data; logging in with the phone and 123456
        // is up to the caller.
        server.data.salesmen.add(salesman);
        return salesman;
    }

    /** Logs in and opens the home screen on its "My" tab. */
    public static HomeActivity myTab(String phone) {
        // The login screen starts the home screen. Reading that intent here consumes it, so it
        // can't be read again.
        Intent home = shadowOf(AppTestCase.logIn(phone, "123456")).getNextStartedActivity();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        AppTestCase.click(activity.getWindow().getDecorView(), R.id.rb_my);
        // The name on the My tab fills in once the salesman's details have loaded; until then it
        // is empty.
        AppTestCase.idleUntil(() -> {
            TextView name = activity.findViewById(R.id.tv_salesman_name);
            return name != null && name.getText().length() > 0;
        });
        return activity;
    }

    /** The activity started last by from, checked to be of that class, opened. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        // started consumes the next started intent of from, so a second open on the same activity
        // needs a second start.
        Intent intent = started(from, type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Intent started(Activity from, Class<?> type) {
        // This is null when nothing further was started. getComponent then throws instead of the
        // assert failing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the confirm button of the dialog on screen. */
    public static void confirm() {
        // Throws if no dialog has been shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    /** Picks a row of the list dialog on screen. */
    public static void pick(int position) {
        // The position also serves as the item id, and no row view is passed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.listView)).performItemClick(null, position, position);
    }

    /** Whether the dialog on screen is a progress dialog still showing. */
    public static boolean progressShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This is also false when the latest dialog is of another kind.
        return dialog instanceof MyProgressDialog && dialog.isShowing();
    }

    /** Whether the dialog on screen is a list of that many rows. */
    public static boolean listShowing(int count) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each step is null-checked, so this returns false instead of throwing while the dialog,
        // list or adapter is still missing.
        ListView list = dialog == null ? null : (ListView) dialog.findViewById(R.id.listView);
        return dialog != null && dialog.isShowing() && list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
    }

    /** The rows a list shows, laid out on a tall screen. */
    public static List<View> rows(ListView list) {
        // A ListView only creates views for rows inside its bounds. At 6000 px high every row of
        // these tests' lists gets one; rows below that would be missing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The user has allowed the camera and the storage; the pictures are in the camera folder. */
    public static void allowPhotos(String... names) throws IOException {
        // Permissions are granted on the application before any screen asks, so no permission
        // prompt appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String name : names) {
            photo(name);
        }
    }

    /** A small picture in the device's camera folder, as the photo picker lists it. */
    public static File photo(String name) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // The result is ignored because the folder may already exist from an earlier picture.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 × 40 bitmap written as PNG.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
