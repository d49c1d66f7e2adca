package com.dalviren.you.ui.client;

import static com.dalviren.you.ui.client.ClientTesting.eventually;
import static com.dalviren.you.ui.client.ClientTesting.choose;
import static com.dalviren.you.ui.client.ClientTesting.chooseWhenShown;
import static com.dalviren.you.ui.client.ClientTesting.follow;
import static com.dalviren.you.ui.client.ClientTesting.row;
import static com.dalviren.you.ui.client.ClientTesting.started;
import static com.dalviren.you.ui.client.ClientTesting.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.dalviren.photopicker.ImgFileListActivity;
import com.dalviren.you.R;
import com.dalviren.you.ui.address.SelectAreaActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * What a user does on the client forms: picks an area, adds photos through the picker, sets the
 * device's location, picks products for the service agreement.
 */
final class ClientForms {

    /**
     * The action the form puts on the picker's intent and listens for; the broadcast below answers
     * with it in the picker's place.
     */
    static final String PICKED = "add.client.select.image.action";

    private ClientForms() {
    }

    /** Taps the form's row and picks the choice in the list dialog it brings from the server. */
    static void pick(Activity form, int rowId, String choice) {
        form.findViewById(rowId).performClick();
        chooseWhenShown(choice);
    }

    /** Taps the form's area row and walks SelectAreaActivity down through the names given. */
    static void pickArea(Activity form, int rowId, String... names) {
        form.findViewById(rowId).performClick();
        SelectAreaActivity areas = follow(form, SelectAreaActivity.class);
        ListView list = areas.findViewById(R.id.listView);
        for (String name : names) {
            waitForRow(list, R.id.area_name, name);
            row(list, R.id.area_name, name).performClick();
        }
        // The area screen closes itself after the last level.
        assertTrue(areas.isFinishing());
    }

    /**
     * Taps the photo grid's add tile, chooses the album, answers as the picker does with one new
     * image of the device's, and waits for the grid to show it.
     */
    static String addPhoto(Activity form) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so no permission request stands between the tap and the choice dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView grid = form.findViewById(R.id.recyclerview);
        // A RecyclerView has no child views until it is measured and laid out.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1000);
        int tiles = grid.getAdapter().getItemCount();
        // The add tile is the last child.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_select_image).performClick();
        choose("从相册选择");
        Intent picker = started(form, ImgFileListActivity.class);
        assertEquals(PICKED, picker.getStringExtra("select_action"));
        // A real PNG, 40×30, in the cache dir, so the form has a file to show and upload.
        File photo = File.createTempFile("shop", ".png", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> photos = new ArrayList<>(Collections.singletonList(photo.getAbsolutePath()));
        // The picker answers by local broadcast, not by activity result.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(PICKED).putStringArrayListExtra("photos", photos));
        // Compared with the count before the tap, so one more tile means the photo is in.
        eventually(() -> grid.getAdapter().getItemCount() > tiles);
        return photo.getAbsolutePath();
    }

    /** The device's last fix, with the address its geocoder gives for it (see DeviceGeocoder). */
    static void putDeviceAt(String city, String district, String street) {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The same coordinates as the stores ClientTesting.store makes.
        fix.setLatitude(30.28);
        fix.setLongitude(120.13);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        address.setSubLocality(district);
        address.setThoroughfare(street);
        address.setFeatureName("");
        // Static, so it holds for any geocoding after this call.
        DeviceGeocoder.sAddresses = Collections.singletonList(address);
    }
}
