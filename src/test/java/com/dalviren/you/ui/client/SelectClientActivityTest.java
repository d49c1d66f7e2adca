/*
 * Drives the client-picking screen through the workbench entries and the page_type extra. It
 * checks which rows the screen lists, how its filters narrow them and which screen a tapped client
 * opens. Each test seeds stores into the shared test server, opens the screen and waits for a
 * known row to load before it acts on filters or rows. List contents are read back as the
 * client-name texts of the rows. Filtered results arrive asynchronously, so checks made after a
 * filter poll with eventually instead of asserting at once.
 */
package com.dalviren.you.ui.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.car_sales.CreateOrderActivity;
import com.dalviren.you.ui.product.ProductListActivity;
import com.dalviren.you.ui.visit.VisitTaskActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

public class SelectClientActivityTest extends ClientTesting {

    /**
     * Collects the client-name text of every row in the screen's list, in list order, so a check
     * can compare the whole visible sequence at once.
     */
    private static List<String> names(SelectClientActivity screen) {
        return texts(screen.findViewById(R.id.listView), R.id.tv_client_name);
    }

    @Test
    public void theClientListFiltersByTypeAndOpensAClientsDetails() {
        store("筛选便利店", "1");
        Data.Store restaurant = store("筛选餐饮店", "1");
        // Only the restaurant gets store type 2, while the other store keeps the type the helper
        // gave it; the type filter below must exclude that other store.
        restaurant.storeType = "2";
        SelectClientActivity list = open(SelectClientActivity.class, fromWorkbench("我的客户"));
        ListView rows = list.findViewById(R.id.listView);
        waitForRow(rows, R.id.tv_client_name, "筛选便利店");
        assertTrue(names(list).contains("筛选餐饮店"));
        // Opened from the 我的客户 entry, the screen offers adding a contact; the product-ordering
        // entry in the next test hides it.
        assertTrue(list.findViewById(R.id.layout_add_contact).isShown());

        filter(list, R.id.layout_select_client_type, "餐饮");
        // The filter reloads in the background, so the test polls until the convenience store is
        // gone before it reads the first row.
        eventually(() -> !names(list).contains("筛选便利店"));
        assertEquals("筛选餐饮店", names(list).get(0));

        row(rows, R.id.tv_client_name, "筛选餐饮店").findViewById(R.id.layout_item).performClick();
        // The detail screen must receive the id of the tapped store, not the id of the first store
        // seeded.
        Intent details = started(list, ClientDetailsActivity2.class);
        assertEquals(restaurant.id, details.getStringExtra("store_id"));
    }

    @Test
    public void aClientOpensTheVisitTaskTheProductListOrTheCarOrderAsTheListWasOpenedFor() {
        Data.Store store = store("去向测试店", "1");
        SelectClientActivity shop = open(SelectClientActivity.class, fromWorkbench("商品下单"));
        ListView rows = shop.findViewById(R.id.listView);
        waitForRow(rows, R.id.tv_client_name, "去向测试店");
        // Opened from the 商品下单 entry, the add-contact layout is hidden, and a tapped client leads
        // to the product list instead of the details.
        assertFalse(shop.findViewById(R.id.layout_add_contact).isShown());
        row(rows, R.id.tv_client_name, "去向测试店").findViewById(R.id.layout_item).performClick();
        assertEquals(store.id, started(shop, ProductListActivity.class).getStringExtra("store_id"));

        // Both lists are read in parallel by index: page_type 1 must lead to the visit task and 4
        // to the car order screen, so the two lists need the same length.
        List<String> pageTypes = Arrays.asList("1", "4");
        List<Class<?>> screens = Arrays.asList(VisitTaskActivity.class, CreateOrderActivity.class);
        for (int i = 0; i < pageTypes.size(); i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectClientActivity.class)
                    .putExtra("page_type", pageTypes.get(i));
            SelectClientActivity pick = open(SelectClientActivity.class, intent);
            ListView pickRows = pick.findViewById(R.id.listView);
            waitForRow(pickRows, R.id.tv_client_name, "去向测试店");
            row(pickRows, R.id.tv_client_name, "去向测试店").findViewById(R.id.layout_item).performClick();
            // Each pass opens a fresh screen, so the next started activity is the one that this
            // tap launched.
            Intent next = shadowOf(pick).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
            assertEquals(store.id, next.getStringExtra("store_id"));
        }
    }

    @Test
    public void theListPagesByTenAndItsFiltersCombine() {
        Data.Salesman salesman = newSalesmanLoggedIn();
        for (int i = 1; i <= 12; i++) {
            // Twelve stores with overlapping traits: grade 2 for stores 1 to 3, credit on even
            // numbers, advances received on multiples of 3, and from store 6 on an assess tag
            // graded 11 for stores 6 to 9 and 12 for stores 10 to 12. The filter chains below are
            // checked against these sets.
            Data.Store store = store("分页店" + i, salesman.id);
            store.storeGrade = i <= 3 ? "2" : "1";
            store.credit = i % 2 == 0;
            store.advancesReceived = i % 3 == 0;
            if (i >= 6) {
                Data.StoreCheckTag tag = new Data.StoreCheckTag();
                tag.tagId = "1";
                tag.gradeId = i <= 9 ? "11" : "12";
                store.checkTags.add(tag);
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectClientActivity.class).putExtra("page_type", "2");
        SelectClientActivity list = open(SelectClientActivity.class, intent);
        ListView rows = list.findViewById(R.id.listView);
        // newest first, ten to a page; the footer loads the next
        waitForRow(rows, R.id.tv_client_name, "分页店12");
        // The first page holds stores 12 down to 3, so store 2 is not on it yet.
        assertEquals(10, names(list).size());
        assertFalse(names(list).contains("分页店2"));
        rows.findViewById(R.id.tv_xlistview_footer).performClick();
        eventually(() -> names(list).size() == 12);
        // After the footer loads the second page, stores 2 and 1 are appended, leaving store 1
        // last at index 11.
        assertEquals("分页店1", names(list).get(11));

        // grade B; of those the credit stores; of those the ones with advances received: none
        filter(list, R.id.layout_select_client_grade, "B级");
        eventually(() -> names(list).equals(Arrays.asList("分页店3", "分页店2", "分页店1")));
        // The credit switch keeps only the even store among 1 to 3, which is store 2.
        list.findViewById(R.id.layout_select_credit).performClick();
        eventually(() -> names(list).equals(Arrays.asList("分页店2")));
        list.findViewById(R.id.layout_select_advance_payments).performClick();
        eventually(() -> names(list).isEmpty());
        // A second tap turns the advance switch off again and restores the credit-only result, so
        // the switch toggles instead of only setting.
        list.findViewById(R.id.layout_select_advance_payments).performClick();
        eventually(() -> names(list).equals(Arrays.asList("分页店2")));

        // the credit stores of grade A with assess tag 陈列达标, then only those it scored 60 to 90
        filter(list, R.id.layout_select_client_grade, "A级");
        // The credit switch is still on after the grade changes, so grade A yields only the even
        // stores 4 to 12, newest first.
        eventually(() -> names(list).equals(Arrays.asList("分页店12", "分页店10", "分页店8", "分页店6", "分页店4")));
        filter(list, R.id.layout_select_assess_tag, "陈列达标");
        // Only stores 6 and up carry the tag, which drops store 4.
        eventually(() -> names(list).equals(Arrays.asList("分页店12", "分页店10", "分页店8", "分页店6")));
        // the score tab offers the grades of the tag picked, once they are in
        eventually(() -> field(list, "scoreFilter") != null);
        filter(list, R.id.layout_select_client_score, "60至90分");
        // Stores 10 and 12 hold tag grade 12 and remain after the 60至90分 pick; stores 6 and 8,
        // graded 11, drop out.
        eventually(() -> names(list).equals(Arrays.asList("分页店12", "分页店10")));
    }

    @Test
    public void theScoreTabOpenedBeforeATagOffersTheGradesOfTheTagPickedAfter() {
        Data.Salesman salesman = newSalesmanLoggedIn();
        // One store for each tag grade, 11 and 12, so the store that remains shows which score was
        // picked.
        scored(store("评分高店", salesman.id), "11");
        scored(store("评分中店", salesman.id), "12");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectClientActivity.class).putExtra("page_type", "2");
        SelectClientActivity list = open(SelectClientActivity.class, intent);
        waitForRow(list.findViewById(R.id.listView), R.id.tv_client_name, "评分高店");
        pickAGradeWithTheScoreTabOpenedBeforeTheTag(list);
        // The store graded 12 is the only one left, so the grade chosen through the tab opened
        // early was applied.
        eventually(() -> names(list).equals(Arrays.asList("评分中店")));
    }

    @Test
    public void theAssessTagStaysPickedWhenItsTabIsReopenedAndClosedWithoutAPick() {
        Data.Salesman salesman = newSalesmanLoggedIn();
        scored(store("留标签高分店", salesman.id), "11");
        scored(store("留标签中分店", salesman.id), "12");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectClientActivity.class).putExtra("page_type", "2");
        SelectClientActivity list = open(SelectClientActivity.class, intent);
        ListView rows = list.findViewById(R.id.listView);
        waitForRow(rows, R.id.tv_client_name, "留标签高分店");
        filter(list, R.id.layout_select_assess_tag, "陈列达标");
        // Waits until the list is visible again and the tag's grades have loaded, so the reopening
        // below starts from a settled state.
        eventually(() -> rows.isShown() && field(list, "scoreFilter") != null);
        // Reopens the tag tab and taps its content view instead of an entry. The score filter
        // below still narrows the list to the store graded 12, which needs the earlier tag pick to
        // stay in effect.
        openFilter(list, R.id.layout_select_assess_tag).getContentView().performClick();
        filter(list, R.id.layout_select_client_score, "60至90分");
        eventually(() -> names(list).equals(Arrays.asList("留标签中分店")));
    }
}
