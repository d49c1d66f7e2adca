/*
 * Tests the home screen after login. The guide's last page leads to login, and the workbench shows
 * the salesman's name, the seeded modules the app knows, the remaining amount and today's visit
 * count. A wrong password keeps the user on login with the server's message. The My tab shows the
 * salesman's figures, and a success screen's go-home intent, delivered to the same HomeActivity,
 * brings the workbench back. The last test adds refused orders for a new salesman and removes them
 * afterwards, so the shared server data stays as seeded.
 */
package com.dalviren.you.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.start.GuideActivity;
import com.dalviren.you.ui.login.LoginActivity;
import com.dalviren.you.ui.my.Account;
import com.dalviren.you.ui.terminator.TerminatorDoorHeaderApplySuccessActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class HomeActivityTest extends AppTestCase {

    private static final String PHONE = "13800138000";

    /**
     * Takes the activity that login started, checks that it is HomeActivity and builds it with
     * that intent.
     */
    private static ActivityController<HomeActivity> openHome(LoginActivity login) {
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, home).setup();
    }

    /** The text of the view, or null while its tab is not built yet. */
    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void theGuideLeadsToLoginAndTheWorkbenchShowsTheGrantedModules() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        click(guide.getWindow().getDecorView(), R.id.immediately_experience_button);
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        HomeActivity home = openHome(logIn(PHONE, "123456")).get();
        View root = home.getWindow().getDecorView();
        // Home data arrives asynchronously; the test reads nothing until the salesman's name has
        // appeared.
        idleUntil(() -> "张伟".equals(text(root, R.id.tv_name)));
        RecyclerView modules = root.findViewById(R.id.recyclerview);
        // A RecyclerView creates its child rows only when laid out, so it is measured and given a
        // 1080 by 4000 area to hold the module rows.
        modules.measure(0, 0);
        modules.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < modules.getChildCount(); i++) {
            names.add(((TextView) modules.getChildAt(i).findViewById(R.id.tv_user_model_name)).getText().toString());
        }
        // the seed grants its keys; the app does not know APP_SALES_REPORT
        assertEquals(server.data.salesman("1").modules.size() - 1, modules.getAdapter().getItemCount());
        assertTrue(names.contains("客户拜访"));
        assertFalse(names.contains("销售报表"));
        // The amount is shown with a thousands separator.
        assertEquals("3,200.00", text(root, R.id.tv_remaining_amount));
        // Today's visits are counted from the server's own data, matching sign times that start
        // with today's ISO date, so the expected number fits whatever day the test runs.
        long today = server.data.visits.stream().filter(visit -> visit.salesmanId.equals("1")
                && visit.signTime.startsWith(LocalDate.now().toString())).count();
        assertEquals(String.valueOf(today), text(root, R.id.tv_visit_number));
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() {
        LoginActivity login = logIn(PHONE, "654321");
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theMyTabShowsTheSalesmansFiguresAndASuccessScreenBringsBackTheWorkbench() {
        ActivityController<HomeActivity> controller = openHome(logIn(PHONE, "123456"));
        View root = controller.get().getWindow().getDecorView();
        // The My tab's views exist only after this tap, which is why the local text helper
        // tolerates a missing view.
        click(root, R.id.rb_my);
        idleUntil(() -> "张伟".equals(text(root, R.id.tv_salesman_name)));
        assertEquals("城东酒水经销部", text(root, R.id.tv_salesman_org));
        // unsettled: every order neither settled nor refused; settled: the two settled ones
        assertEquals("158.52", text(root, R.id.tv_no_settlement));
        assertEquals("92.70", text(root, R.id.tv_already_settlement));
        // The workbench's name view is hidden while the My tab shows.
        assertFalse(root.findViewById(R.id.tv_name).isShown());

        Intent showSuccess = new Intent().putExtra("id", "1");
        TerminatorDoorHeaderApplySuccessActivity success = Robolectric
                .buildActivity(TerminatorDoorHeaderApplySuccessActivity.class, showSuccess).setup().get();
        click(success.getWindow().getDecorView(), R.id.button_go_home);
        // newIntent hands the started intent to the existing HomeActivity rather than building a
        // new one, so the test watches the same root switch back from My to the workbench.
        controller.newIntent(shadowOf(success).getNextStartedActivity());
        idleUntil(() -> root.findViewById(R.id.tv_name).isShown());
        assertFalse(root.findViewById(R.id.tv_salesman_name).isShown());
    }

    @Test
    public void theRejectedBadgeShowsTheRefusedOrders() {
        Data.Salesman salesman = Account.newSalesman(server, "13911124001", true);
        List<Data.Order> orders = new ArrayList<>();
        for (String status : new String[]{"5", "6", "3"}) {
            Data.Order order = new Data.Order();
            order.id = server.data.newId();
            // The three orders carry the new salesman's id.
            order.salesmanId = salesman.id;
            order.orderStatus = status;
            order.orderTime = "2026-01-05 10:00";
            order.realPayMoney = "100.00";
            order.commissionMoney = "1.00";
            order.settled = "0";
            orders.add(order);
        }
        server.data.orders.addAll(orders);
        // The finally block removes the added orders even when the assertion fails, so later tests
        // see the seeded orders.
        try {
            View root = Account.myTab(salesman.phoneNumber).getWindow().getDecorView();
            // two refused, one still to be signed for
            assertEquals("2", text(root, R.id.tv_rejected_num));
        } finally {
            server.data.orders.removeAll(orders);
        }
    }
}
