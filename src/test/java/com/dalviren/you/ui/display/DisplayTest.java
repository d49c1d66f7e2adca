/*
 * Robolectric tests of the display flow, driven through the screens as a user taps them and
 * checked against the fake server's data. Each test starts from the workbench module or a store
 * visit, picks a dealer and a store, and fills the DisplayApplyActivity form through the private
 * helpers. It then reads the stored Data.Display back from server.data. The helpers chain:
 * pickStore reaches the store list, startDisplay opens the form for one store, addBrands fills its
 * brand list, and photograph runs one round trip through a photo screen and hands its result back.
 * The one test that changes seeded data restores it in a finally block.
 */
package com.dalviren.you.ui.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.terminator.SearchTerminatorActivity;
import com.dalviren.you.ui.terminator.SelectTerminatorActivity;
import com.dalviren.you.ui.visit.VisitTaskActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

public class DisplayTest extends FieldTestCase {

    /** The store picker as the display history's add button and the dealer lead to it. */
    private static SelectTerminatorActivity pickStore(DisplayHistoryActivity history) {
        // The add button leads to the dealer dialog, and the store list is started only after a
        // dealer is picked, so next waits for it and its cdsDealerId names the picked dealer.
        click(history.getWindow().getDecorView(), R.id.layout_add_display);
        pickDealer("城东酒水经销部");
        Intent pickStore = next(history);
        assertEquals("D0001", pickStore.getStringExtra("cdsDealerId"));
        return open(SelectTerminatorActivity.class, pickStore);
    }

    /** Taps the store in the list and opens the form it starts. */
    private static DisplayApplyActivity startDisplay(Activity stores, String store) {
        // tapRow waits for the store's row before tapping, since the list fills from the server's
        // answer.
        tapRow(stores.findViewById(R.id.listView), store);
        DisplayApplyActivity apply = open(DisplayApplyActivity.class, next(stores));
        // The form fills in the store after it opens; waiting for the store's name keeps later
        // taps from landing on an empty form.
        idleUntil(() -> store.equals(text(apply, R.id.tv_store_name)));
        return apply;
    }

    /**
     * Opens the brand's photo area on the form, takes a photo there, saves it (with the remark) and
     * waits until the form shows it in the area's strip.
     */
    private static void photograph(DisplayApplyActivity apply, int area, Class<? extends Activity> screen,
                                   String remark, int strip) {
        ListView brands = apply.findViewById(R.id.listView);
        // Each brand row holds several photo areas, and area picks which one opens the upload
        // screen.
        tapIn(brands, "云泉", area);
        Intent upload = next(apply);
        Activity photos = open(screen, upload);
        RecyclerView tiles = photos.findViewById(R.id.recycler_view);
        // takePhoto is handed the tap that opens the camera; the first cell is the add tile,
        // because the strip holds nothing else yet.
        takePhoto(photos, () -> {
            layout(tiles);
            tiles.getChildAt(0).findViewById(R.id.iv_select_image).performClick();
        });
        // Two items means one photo plus the add tile that trails the photos.
        idleUntil(() -> tiles.getAdapter().getItemCount() == 2);
        if (remark != null) {
            typeIn(photos, R.id.et_remark, remark);
        }
        click(photos.getWindow().getDecorView(), R.id.save_button);
        // Saving finishes the screen with a result, which returnResult then hands to the form as
        // the system would.
        idleUntil(photos::isFinishing);
        returnResult(apply, upload, photos);
        // The form's strip for the area holds photos only, so a count of 1 is the photo just
        // saved; row lays the list out again on each check, so it sees the rebound row.
        idleUntil(() -> row(brands, "云泉") != null
                && ((RecyclerView) row(brands, "云泉").findViewById(strip)).getAdapter().getItemCount() == 1);
    }

    /** Adds the dealer's brands to the form, as the brand picker offers them. */
    private static void addBrands(DisplayApplyActivity apply) {
        click(apply.getWindow().getDecorView(), R.id.add_brand);
        Intent pickBrands = next(apply);
        SignBrandListActivity brands = open(SignBrandListActivity.class, pickBrands);
        // Confirming waits until the picker has rows, so the result carries the brands it offers.
        idleUntil(() -> rows(brands.findViewById(R.id.listView)) > 0);
        click(brands.getWindow().getDecorView(), R.id.tv_confirm);
        returnResult(apply, pickBrands, brands);
    }

    /**
     * Looks a display up by id in server.data; a missing id fails the test instead of returning
     * null.
     */
    private static Data.Display displayOf(String id) {
        for (Data.Display display : server.data.displays) {
            if (display.id.equals(id)) {
                return display;
            }
        }
        throw new AssertionError("no display " + id);
    }

    @Test
    public void aDisplayIsPhotographedReportedAndShownInTheHistory() {
        DisplayHistoryActivity history = open(DisplayHistoryActivity.class, tapModule("陈列"));
        DisplayApplyActivity apply = startDisplay(pickStore(history), "福满楼");
        // Submit stays disabled until the first before-arrangement photo is saved, as the check
        // after that photo shows.
        assertFalse(apply.findViewById(R.id.submit_button).isEnabled());
        addBrands(apply);
        tapIn(apply.findViewById(R.id.listView), "云泉", R.id.add_product);
        // The product picker's intent carries the brand of the tapped row, so brand 1 is the brand
        // whose product is picked.
        assertEquals("1", pickProducts(apply, ChoiseProductListActivity.class, "云泉陈酿 500ml").getStringExtra("brandId"));

        // This first photo area alone is enough to enable submit.
        photograph(apply, R.id.layout_arrange_before, DisplayUploadImageActivity.class, null, R.id.recycler_view);
        assertTrue(apply.findViewById(R.id.submit_button).isEnabled());
        // The remark typed on this photo screen is stored on the brand, not on the display, as
        // brand.remark shows below.
        photograph(apply, R.id.layout_arrange_after, DisplayUploadImageActivity.class, "灯箱已亮", R.id.recycler_view2);
        // a quantity changed now reaches the server with the public photos
        tapIn(apply.findViewById(R.id.mlistView), "云泉陈酿 500ml", R.id.tv_add);
        // The public area uses its own upload screen and fills the form's third strip.
        photograph(apply, R.id.layout_public_image, PublicImageUploadActivity.class, null, R.id.recycler_view3);
        typeIn(apply, R.id.et_remark, "节日堆头");
        // Submitting sends the display and finishes the form.
        click(apply.getWindow().getDecorView(), R.id.submit_button);
        idleUntil(apply::isFinishing);

        // The display just submitted is the last one appended to server.data.displays.
        Data.Display stored = server.data.displays.get(server.data.displays.size() - 1);
        assertTrue(stored.finished);
        // Store id 2 is the store picked by name earlier.
        assertEquals("2", stored.storeId);
        assertEquals("节日堆头", stored.remark);
        Data.DisplayBrand brand = stored.brands.get(0);
        assertEquals("灯箱已亮", brand.remark);
        // Each image field holds a key that the fake server resolves through object; a non-null
        // object means the upload reached it.
        assertNotNull(server.object(brand.frontImages.get(0)));
        assertNotNull(server.object(brand.backImages.get(0)));
        assertNotNull(server.object(brand.publicImages.get(0)));
        assertEquals("101", stored.products.get(0).skuId);
        // num 2 is the quantity after the single tv_add tap above.
        assertEquals(2, stored.products.get(0).num);

        // The form started the success screen as it finished, and next picks up that intent.
        DisplaySuccessActivity success = open(DisplaySuccessActivity.class, next(apply));
        click(success.getWindow().getDecorView(), R.id.button_report_detail);
        DisplayDetailActivity detail = open(DisplayDetailActivity.class, next(success));
        idleUntil(() -> "节日堆头".equals(text(detail, R.id.tv_remark)));
        assertEquals("刘芳", text(detail, R.id.tv_contact_name));
        assertEquals("城东酒水经销部", text(detail, R.id.tv_dealer_name));
        ListView brandRows = detail.findViewById(R.id.listView);
        View shown = row(brandRows, "云泉");
        // The brand's photo remark is shown in its detail row.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.tv_remark).getVisibility());
        // vlistView lists the products by their spec text rather than by the name picked on the
        // form.
        assertNotNull(row(detail.findViewById(R.id.vlistView), "500ml/经典版"));

        // the history heard of the report and shows it first
        idleUntil(() -> stored.id.equals(firstOpens(history, "displayId")));
    }

    @Test
    public void brandsPickedAgainAfterAPhotoAreAllListed() {
        // Product 201 belongs to another dealer in the seed; moving it to dealer 1 makes its brand
        // offered too, and the original dealer id is kept so it can be restored.
        Data.Product dongjiang = server.data.product("201");
        String dealer = dongjiang.dealerId;
        // A copy of the displays, so that finally can drop any display this test added.
        List<Data.Display> displays = new ArrayList<>(server.data.displays);
        // the dealer signs 东江 as well as 云泉
        dongjiang.dealerId = "1";
        try {
            DisplayHistoryActivity history = open(DisplayHistoryActivity.class, tapModule("陈列"));
            DisplayApplyActivity apply = startDisplay(pickStore(history), "福满楼");
            addBrands(apply);
            // the form reloads with the photographed brand only
            photograph(apply, R.id.layout_arrange_before, DisplayUploadImageActivity.class, null, R.id.recycler_view);
            // Picking again after the reload must bring the unphotographed brand back alongside
            // the photographed one.
            addBrands(apply);
            ListView brands = apply.findViewById(R.id.listView);
            assertNotNull("东江, picked again, is listed", row(brands, "东江"));
            assertNotNull(row(brands, "云泉"));
        } finally {
            dongjiang.dealerId = dealer;
            // retainAll keeps only the displays that existed before the test.
            server.data.displays.retainAll(displays);
        }
    }

    /** Taps the add tile of the photo screen's strip, its last cell. */
    private static void tapAddTile(Activity photos) {
        RecyclerView tiles = photos.findViewById(R.id.recycler_view);
        layout(tiles);
        // Once laid out, the add tile is the last child; when photos are present, child 0 is a
        // photo.
        tiles.getChildAt(tiles.getChildCount() - 1).findViewById(R.id.iv_select_image).performClick();
    }

    @Test
    public void thePhotoScreenRecreatedWhileTheCameraIsOpenKeepsItsPhotosAndAddsTheNewOne() {
        DisplayHistoryActivity history = open(DisplayHistoryActivity.class, tapModule("陈列"));
        DisplayApplyActivity apply = startDisplay(pickStore(history), "福满楼");
        addBrands(apply);
        tapIn(apply.findViewById(R.id.listView), "云泉", R.id.layout_arrange_before);
        // controlled keeps the controller, so the screen can be recreated below.
        ActivityController<DisplayUploadImageActivity> photos = controlled(DisplayUploadImageActivity.class, next(apply));
        // The first photo goes through takePhoto, so one photo is in place before the camera is
        // left open.
        takePhoto(photos.get(), () -> tapAddTile(photos.get()));
        idleUntil(() -> ((RecyclerView) photos.get().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 2);

        // the system drops the screen while the camera is open and makes it again for the photo
        Intent camera = openCamera(photos.get(), () -> tapAddTile(photos.get()));
        // openCamera returns the camera intent without answering it, so the result arrives only
        // after the recreate.
        photos.recreate();
        // After the recreate the status still counts one photo, so the photo survived into the new
        // instance.
        assertEquals(photos.get().getString(R.string.arrange_before, "1"), text(photos.get(), R.id.tv_arrange_status));
        // The camera result is delivered to the new instance, as the system returns it after
        // recreating the screen.
        shadowOf(photos.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        RecyclerView tiles = photos.get().findViewById(R.id.recycler_view);
        // Three items are two photos plus the add tile.
        idleUntil(() -> tiles.getAdapter().getItemCount() == 3);
        assertEquals(photos.get().getString(R.string.arrange_before, "2"), text(photos.get(), R.id.tv_arrange_status));
        assertTrue(photos.get().findViewById(R.id.save_button).isEnabled());
    }

    @Test
    public void aDisplaySentFromAStoreVisitIsItsTaskDoneWhenTheVisitIsOpenedAgain() {
        // Store 2 is the visit's store; the visit is set up already located, so its tasks can be
        // started.
        VisitTaskActivity visit = locatedVisit("2");
        DisplayApplyActivity apply = open(DisplayApplyActivity.class, startTask(visit, "陈列展示"));
        addBrands(apply);
        photograph(apply, R.id.layout_arrange_before, DisplayUploadImageActivity.class, null, R.id.recycler_view);
        click(apply.getWindow().getDecorView(), R.id.submit_button);
        idleUntil(apply::isFinishing);
        // The task mark is read from a fresh visit screen, so it reflects what the submission
        // stored and not the old screen's state.
        assertTrue(doneWhenReopened(visit, "陈列展示"));
    }

    @Test
    public void theSearchKeepsToTheStoreAndTheFormCountsTheDaysSinceItsLastDisplay() {
        DisplayHistoryActivity history = open(DisplayHistoryActivity.class, tapModule("陈列"));
        click(history.getWindow().getDecorView(), R.id.layout_search);
        SearchDisplayHistoryActivity search = open(SearchDisplayHistoryActivity.class, next(history));
        search(search, "好又多");
        ListView found = search.findViewById(R.id.listView);
        idleUntil(() -> rows(found) > 0);
        // The search keeps to the store searched for, so no row of the other store appears.
        assertNull(row(found, "福满楼"));
        // The first result's display belongs to store 1, the store that was searched.
        assertEquals("1", displayOf(firstOpens(search, "displayId")).storeId);

        // the store found by its name; the form counts the days since the store's last display
        SelectTerminatorActivity stores = pickStore(history);
        // The store list's search screen is used, so the form opens from a search result rather
        // than from the list.
        click(stores.getWindow().getDecorView(), R.id.layout_search);
        SearchTerminatorActivity storeSearch = open(SearchTerminatorActivity.class, next(stores));
        search(storeSearch, "好又多");
        DisplayApplyActivity apply = startDisplay(storeSearch, "好又多便利店");
        // Finds the latest report time among store 1's finished displays; times compare as
        // strings, which orders them while all of them share one date-first format.
        String last = "";
        for (Data.Display display : server.data.displays) {
            if (display.finished && display.storeId.equals("1") && display.reportTime.compareTo(last) > 0) {
                last = display.reportTime;
            }
        }
        // Only the date part counts, so a report earlier today gives 0 and one from yesterday
        // gives 1, whatever the hour.
        long days = ChronoUnit.DAYS.between(LocalDate.parse(last.substring(0, 10)), LocalDate.now());
        // The form shows the last report time followed by the day count; for example, 3 days shows
        // the time and then (3天未提报).
        assertEquals(last + " (" + days + "天未提报)", text(apply, R.id.lastest_visit_time));
    }
}
