/*
 * Checks the image picker against files written to Robolectric's external storage: three images in
 * ordinary folders and one in a .thumbnails folder, with rising modification times. startPicker
 * opens the picker with the extras it reads and waits until the grid shows three entries. A
 * receiver registered for ACTION on the local broadcast manager captures the picked paths, which
 * the tests compare with the written files.
 */
package com.dalviren.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImgFileListActivityTest extends AppTestCase {

    private static final String ACTION = "add.client.select.image.action";

    private List<String> received;
    private File oldest, middle, newest;

    @Before
    public void putImagesInTheDeviceStorage() throws IOException {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        oldest = image(camera, "a.jpg", 1000);
        middle = image(new File(Environment.getExternalStorageDirectory(), "Pictures"), "b.png", 2000);
        newest = image(camera, "c.jpg", 3000);
        // This file is the newest but sits under .thumbnails; the expected grid count of three
        // shows it is left out.
        image(new File(camera, ".thumbnails"), "d.jpg", 4000);
        // The picker reports through this local broadcast, so received stays null until a pick is
        // sent.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received = intent.getStringArrayListExtra("photos");
            }
        }, new IntentFilter(ACTION));
    }

    private static File image(File dir, String name, long modified) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds a valid 4x4 PNG image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set after writing, because writing would update the time; these values fix the grid
        // order.
        file.setLastModified(modified);
        return file;
    }

    private ImgFileListActivity startPicker(int allowCount, boolean multi) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImgFileListActivity.class);
        intent.putExtra("select_action", ACTION);
        intent.putExtra("allow_count", allowCount);
        intent.putExtra("is_multi_photo", multi);
        ImgFileListActivity picker = Robolectric.buildActivity(ImgFileListActivity.class, intent).setup().get();
        GridView grid = picker.findViewById(R.id.grid_view);
        // Loading is asynchronous; waiting for exactly three items keeps the positions used by
        // pick stable.
        idleUntil(() -> grid.getAdapter().getCount() == 3);
        return picker;
    }

    private static void pick(ImgFileListActivity picker, int position) {
        GridView grid = picker.findViewById(R.id.grid_view);
        // Positions follow the grid order, newest first: 0 is c.jpg, 1 is b.png, 2 is a.jpg.
        grid.performItemClick(null, position, position);
    }

    @Test
    public void sendsThePickedImagesUpToTheAllowedCount() {
        ImgFileListActivity picker = startPicker(2, true);
        pick(picker, 0);
        pick(picker, 1);
        // The second click on position 1 deselects it, leaving 0 and 2 picked, which reaches the
        // limit of two.
        pick(picker, 1);
        pick(picker, 2);
        // A third pick beyond allow_count 2 is refused with this toast.
        assertEquals("最多只能选择2张图片", toastAfter(() -> pick(picker, 1)));

        View root = picker.getWindow().getDecorView();
        click(root, R.id.right_text);
        idleUntil(() -> received != null);
        // Matches the picks at positions 0 and 2: newest, then oldest.
        assertEquals(Arrays.asList(newest.getAbsolutePath(), oldest.getAbsolutePath()), received);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aSinglePickReturnsAtOnce() {
        ImgFileListActivity picker = startPicker(1, false);
        // With is_multi_photo false, a single pick sends the result without the confirm button.
        pick(picker, 1);
        idleUntil(() -> received != null);
        assertEquals(new ArrayList<>(Arrays.asList(middle.getAbsolutePath())), received);
        assertTrue(picker.isFinishing());
    }
}
