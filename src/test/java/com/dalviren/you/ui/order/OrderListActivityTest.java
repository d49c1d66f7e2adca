package com.dalviren.you.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.dalviren.you.R;
import com.dalviren.you.server.Data;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OrderListActivityTest extends OrderTestCase {

    /** The list of the tab's fragment: page 0 self-run, page 1 alliance. */
    private static ListView list(OrderListActivity screen, Class<? extends Fragment> tab) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    @Test
    public void aCommittedOrderShowsOnTheSelfRunTabAndAnAllianceOrderOnTheOther() {
        Data.Order committed = addOrder("1", "1", "2027-01-05 09:00", "520.00");
        committed.lines.add(line("101", "4"));
        Data.Order alliance = addOrder("2", "2", "2027-01-05 10:00", "336.00");
        alliance.commissionMoney = "16.80";

        Intent intent = openModule("订单");
        assertEquals(OrderListActivity.class.getName(), intent.getComponent().getClassName());
        OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
        ListView self = list(screen, SelfOrderFragment.class);
        ListView other = list(screen, OtherOrderListFragment.class);
        idleUntil(() -> count(self) > 0 && count(other) > 0);

        View first = row(self, 0);
        assertEquals("好又多便利店", text(first, R.id.tv_client_name));
        assertEquals("待审核", text(first, R.id.tv_order_state));
        assertEquals("￥520.00", text(first, R.id.tv_amount_payable));
        assertFalse(column(self, R.id.tv_client_name).contains("湖滨烟酒店"));
        first.performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetailsActivity2.class.getName(), details.getComponent().getClassName());
        assertEquals(committed.id, details.getStringExtra("order_id"));
        assertEquals("1", details.getStringExtra("order_type"));

        click(screen.getWindow().getDecorView(), R.id.rb_order_other);
        View allianceRow = row(other, 0);
        assertEquals(alliance.orderCode, text(allianceRow, R.id.tv_order_number));
        assertEquals("北山路8号", text(allianceRow, R.id.tv_client_address));
        assertEquals("￥16.80", text(allianceRow, R.id.tv_amount_commission));
        assertFalse(column(other, R.id.tv_order_number).contains(committed.orderCode));
        assertTrue(column(self, R.id.tv_client_name).size() <= 10);
    }
}
