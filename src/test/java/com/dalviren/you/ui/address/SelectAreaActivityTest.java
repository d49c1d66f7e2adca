/*
 * Walks the area picker from province down to street against seeded data. A Form subscriber
 * registered on the default EventBus receives the posted SelectAreaEvent. The test checks the
 * choices at each level, the taking back of the city, and the codes and names in the final
 * selection. The subscriber is unregistered in finally so it does not outlive the test.
 */
package com.dalviren.you.ui.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dalviren.you.R;
import com.dalviren.you.event.SelectAreaEvent;
import com.dalviren.you.model.SelectArea;
import com.dalviren.you.ui.client.ClientTesting;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.Arrays;

public class SelectAreaActivityTest extends ClientTesting {

    /** Hears the area the picker posts, as the forms that start it do. */
    public static class Form {
        SelectArea picked;

        @Subscribe
        public void onArea(SelectAreaEvent event) {
            picked = event.selectArea;
        }
    }

    @Test
    public void aLevelTakenBackOffersItsSiblingsAndAStreetEndsThePick() {
        logInAsSeededSalesman();
        Form form = new Form();
        EventBus.getDefault().register(form);
        try {
            SelectAreaActivity areas = open(SelectAreaActivity.class, null);
            ListView list = areas.findViewById(R.id.listView);
            // Rows load asynchronously, so each level waits for a known row before the list is
            // read.
            waitForRow(list, R.id.area_name, "浙江省");
            assertEquals(Arrays.asList("浙江省", "江苏省"), texts(list, R.id.area_name));
            row(list, R.id.area_name, "浙江省").performClick();
            waitForRow(list, R.id.area_name, "杭州市");
            row(list, R.id.area_name, "杭州市").performClick();
            waitForRow(list, R.id.area_name, "西湖区");
            assertEquals(Arrays.asList("西湖区", "上城区"), texts(list, R.id.area_name));

            // taking the city back shows the province's cities again
            areas.findViewById(R.id.delete_city_image).performClick();
            assertEquals(Arrays.asList("杭州市"), texts(list, R.id.area_name));
            row(list, R.id.area_name, "杭州市").performClick();
            // The district is clicked with no wait, so after the city is picked again its
            // districts are already in the list.
            row(list, R.id.area_name, "上城区").performClick();
            waitForRow(list, R.id.area_name, "湖滨街道");
            row(list, R.id.area_name, "湖滨街道").performClick();

            // A street is the last level: picking it closes the activity.
            assertTrue(areas.isFinishing());
            // The picked object carries four codes and four names; the names joined give the full
            // address.
            assertEquals(Arrays.asList("330000", "330100", "330102", "330102001", "浙江省杭州市上城区湖滨街道"),
                    Arrays.asList(form.picked.getProvince_code(), form.picked.getCity_code(), form.picked.getDistrict_code(),
                            form.picked.getStreet_code(), form.picked.getProvince() + form.picked.getCity()
                                    + form.picked.getDistrict() + form.picked.getStreet()));
        } finally {
            EventBus.getDefault().unregister(form);
        }
    }
}
