/*
 * Robolectric tests of a salesman's service areas. The dialog's confirmed choice is simulated by
 * posting a ServiceAreaSelectFinishEvent on the default EventBus. The screen lists one province
 * header row followed by one row per city with its districts, and saves the district codes to the
 * salesman's profile on the fake server. Tests cover deleting a city by long-pressing it and
 * reopening a city in the dialog to untick a district. The screen sends its selection to the
 * dialog 50 ms after a row tap, so the tests step the main looper by that amount.
 */
package com.dalviren.you.ui.my;

import static com.dalviren.you.ui.my.Account.confirm;
import static com.dalviren.you.ui.my.Account.myTab;
import static com.dalviren.you.ui.my.Account.newSalesman;
import static com.dalviren.you.ui.my.Account.open;
import static com.dalviren.you.ui.my.Account.progressShowing;
import static com.dalviren.you.ui.my.Account.rows;
import static com.dalviren.you.ui.my.Account.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.event.ServiceAreaSelectFinishEvent;
import com.dalviren.you.model.Area;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.client.SelectServiceAreaDialogActivity;
import com.dalviren.you.ui.main.HomeActivity;
import com.dalviren.you.widget.StatusSwitchLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServiceAreaActivityTest extends AppTestCase {

    private static Area area(String code, String name, String parent) {
        Area area = new Area();
        area.setArea_code(code);
        area.setArea_name(name);
        area.setParent_area_code(parent);
        return area;
    }

    /** What SelectServiceAreaDialogActivity posts when its choice is confirmed. */
    static void chooseDistricts(Area... districts) {
        ServiceAreaSelectFinishEvent event = new ServiceAreaSelectFinishEvent();
        event.areas = new ArrayList<>(Arrays.asList(districts));
        event.mCitySet = new ArraySet<>();
        event.mProvinceSet = new ArraySet<>();
        for (Area district : districts) {
            // Only two cities are modelled: parent code 330100 is treated as 杭州市, and any other
            // code as 南京市 in 江苏省.
            boolean hangzhou = district.getParent_area_code().equals("330100");
            event.mCitySet.add(hangzhou ? area("330100", "杭州市", "330000") : area("320100", "南京市", "320000"));
            event.mProvinceSet.add(hangzhou ? area("330000", "浙江省", "1") : area("320000", "江苏省", "1"));
        }
        EventBus.getDefault().post(event);
    }

    static final Area XIHU = area("330106", "西湖区", "330100");
    static final Area SHANGCHENG = area("330102", "上城区", "330100");
    static final Area XUANWU = area("320102", "玄武区", "320100");

    /**
     * A row is either a province header, which has tv_province, or a city row, which has tv_area.
     * The helper reads whichever the row has.
     */
    private static List<String> shown(ServiceAreaActivity screen) {
        List<String> texts = new ArrayList<>();
        for (View row : rows((ListView) screen.findViewById(R.id.listView))) {
            TextView province = row.findViewById(R.id.tv_province);
            TextView city = row.findViewById(R.id.tv_area);
            texts.add(province != null ? province.getText().toString() : city.getText().toString());
        }
        return texts;
    }

    @Test
    public void anIncompleteSalesmanIsSentToAddServiceAreasWhichHeCanDeleteByCity() {
        String phone = "13911120021";
        Data.Salesman salesman = newSalesman(server, phone, false);
        // The salesman is created with the flag false and given APP_CUSTOMER. Tapping the first
        // workbench module then starts ServiceAreaActivity, which the started check asserts.
        salesman.modules.add("APP_CUSTOMER");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                started(logIn(phone, "123456"), HomeActivity.class)).setup().get();
        RecyclerView modules = home.findViewById(R.id.recyclerview);
        // The RecyclerView creates no child views until it is measured and laid out, and without
        // them getChildAt(0) would be null.
        modules.measure(0, 0);
        modules.layout(0, 0, 1080, 4000);
        modules.getChildAt(0).performClick();
        started(home, ServiceAreaActivity.class);

        click(home.getWindow().getDecorView(), R.id.rb_my);
        idleUntil(() -> home.findViewById(R.id.layout_personal_data) != null);
        click(home.getWindow().getDecorView(), R.id.layout_personal_data);
        PersonalDataActivity hub = open(home, PersonalDataActivity.class);
        click(hub.getWindow().getDecorView(), R.id.layout_service_area);
        ServiceAreaActivity screen = open(hub, ServiceAreaActivity.class);
        StatusSwitchLayout status = screen.findViewById(R.id.status_layout);
        // The no-data button being shown means the empty area list has finished loading.
        idleUntil(() -> status.getNoDataBtn().isShown());

        click(screen.getWindow().getDecorView(), R.id.layout_add_area);
        started(screen, SelectServiceAreaDialogActivity.class);
        chooseDistricts(XIHU, SHANGCHENG, XUANWU);
        // Three districts in two cities give four rows: 浙江省, 杭州市(西湖区,上城区), 江苏省, 南京市(玄武区).
        idleUntil(() -> shown(screen).size() == 4);
        // one group per province, the cities' districts in a row under it
        List<String> shown = shown(screen);
        // Each city row must come directly after its province header.
        assertEquals(shown.indexOf("浙江省") + 1, shown.indexOf("杭州市(西湖区,上城区)"));
        assertEquals(shown.indexOf("江苏省") + 1, shown.indexOf("南京市(玄武区)"));
        assertEquals(Arrays.asList("330106", "330102", "320102"), server.data.profile(salesman).serviceAreaCodes);

        // Long-pressing the 杭州市 row and confirming removes both of its districts, leaving two rows
        // and code 320102.
        rows((ListView) screen.findViewById(R.id.listView)).get(shown.indexOf("杭州市(西湖区,上城区)")).performLongClick();
        confirm();
        idleUntil(() -> shown(screen).size() == 2);
        assertEquals(Arrays.asList("江苏省", "南京市(玄武区)"), shown(screen));
        assertEquals(Arrays.asList("320102"), server.data.profile(salesman).serviceAreaCodes);
    }

    /** The salesman's service areas, opened from the My tab, with the row of 杭州市(西湖区) tapped. */
    private static ServiceAreaActivity tapHangzhou(String phone) {
        HomeActivity home = myTab(phone);
        click(home.getWindow().getDecorView(), R.id.layout_personal_data);
        PersonalDataActivity hub = open(home, PersonalDataActivity.class);
        click(hub.getWindow().getDecorView(), R.id.layout_service_area);
        ServiceAreaActivity screen = open(hub, ServiceAreaActivity.class);
        idleUntil(() -> shown(screen).contains("杭州市(西湖区)"));
        rows((ListView) screen.findViewById(R.id.listView)).get(shown(screen).indexOf("杭州市(西湖区)")).performClick();
        return screen;
    }

    @Test
    public void aCityReopenedFromItsRowCanHaveADistrictUnticked() {
        String phone = "13911120022";
        Data.Salesman salesman = newSalesman(server, phone, true);
        server.data.profile(salesman).serviceAreaCodes.addAll(Arrays.asList("330106", "320102"));
        ServiceAreaActivity screen = tapHangzhou(phone);
        // The dialog is opened from the intent the tap started, with the screen's selection still
        // to arrive.
        SelectServiceAreaDialogActivity dialog = open(screen, SelectServiceAreaDialogActivity.class);
        ListView provinces = dialog.findViewById(R.id.lv_province);
        idleUntil(() -> provinces.getAdapter() != null && provinces.getAdapter().getCount() > 0);
        // the screen hands its selection and the tapped city to the dialog 50 ms after the tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ListView districts = dialog.findViewById(R.id.lv_district);
        idleUntil(() -> districts.getAdapter() != null && districts.getAdapter().getCount() > 0);
        // Unticking 西湖区, the only selected district in 杭州市, empties that city, so confirming drops
        // the whole 浙江省 group.
        for (View row : rows(districts)) {
            if (((TextView) row.findViewById(R.id.tv_district_name)).getText().toString().equals("西湖区")) {
                row.performClick();
            }
        }
        click(dialog.getWindow().getDecorView(), R.id.tv_confirm);
        idleUntil(() -> shown(screen).equals(Arrays.asList("江苏省", "南京市(玄武区)")));
        assertEquals(Arrays.asList("江苏省", "南京市(玄武区)"), shown(screen));
        assertEquals(Arrays.asList("320102"), server.data.profile(salesman).serviceAreaCodes);
    }

    @Test
    public void aDialogThatStartsAfterTheSelectionWasSentStillGetsIt() {
        String phone = "13911120023";
        Data.Salesman salesman = newSalesman(server, phone, true);
        server.data.profile(salesman).serviceAreaCodes.add("330106");
        ServiceAreaActivity screen = tapHangzhou(phone);
        // a slow device: the selection goes out before the dialog is up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        SelectServiceAreaDialogActivity dialog = open(screen, SelectServiceAreaDialogActivity.class);
        ListView districts = dialog.findViewById(R.id.lv_district);
        idleUntil(() -> districts.getAdapter() != null && districts.getAdapter().getCount() > 0);
        click(dialog.getWindow().getDecorView(), R.id.tv_confirm);
        // The hidden progress indicator marks the end of the save, after which the stored codes
        // can be read.
        idleUntil(() -> !progressShowing());
        assertEquals(Arrays.asList("330106"), server.data.profile(salesman).serviceAreaCodes);
    }
}
