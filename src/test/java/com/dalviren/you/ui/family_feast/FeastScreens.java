package com.dalviren.you.ui.family_feast;

import static com.dalviren.you.AppTestCase.idleUntil;
import static com.dalviren.you.AppTestCase.logIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.you.R;
import com.dalviren.you.ui.main.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helpers of the family-feast and car-sales tests: the workbench's modules, started screens,
 * list rows and dialogs.
 */
public final class FeastScreens {

    public static final String PHONE = "13800138000";
    /** the seeded salesman's leader, who approves his borrow bills */
    public static final String LEADER_PHONE = "13700137000";
    public static final String PASSWORD = "123456";

    private FeastScreens() {
    }

    /** Logs in as the seeded salesman and taps the workbench module; returns what it starts. */
    public static Intent tapModule(String name) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(logIn(PHONE, PASSWORD)).getNextStartedActivity()).setup().get();
        RecyclerView modules = home.findViewById(R.id.recyclerview);
        idleUntil(() -> modules.getAdapter() != null && modules.getAdapter().getItemCount() > 0);
        modules.measure(0, 0);
        modules.layout(0, 0, 1080, 4000);
        for (int i = 0; i < modules.getChildCount(); i++) {
            View module = modules.getChildAt(i);
            if (name.equals(((TextView) module.findViewById(R.id.tv_user_model_name)).getText().toString())) {
                module.performClick();
            }
        }
        return shadowOf(home).getNextStartedActivity();
    }

    /** Opens the screen the intent starts, after checking it is that screen. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen the activity started last. */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The rows the list shows, without its headers and footers. */
    public static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Waits for the list to show at least that many rows. */
    public static void waitForRows(ListView list, int count) {
        idleUntil(() -> rows(list) >= count);
        assertEquals(true, rows(list) >= count);
    }

    /** The view of the list's row (0 = the first row below the headers). */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
    }

    /** The list's header (0 = the first), as added with addHeaderView. */
    public static View header(ListView list, int index) {
        return list.getAdapter().getView(index, null, list);
    }

    /** The list's footer (0 = the first), as added with addFooterView. */
    public static View footer(ListView list, int index) {
        return list.getAdapter().getView(list.getAdapter().getCount() - list.getFooterViewsCount() + index, null, list);
    }

    /** The text of a view in the row. */
    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks the view of the dialog shown last (a ConfirmCancelDialog's tv_confirm, tv_single…). */
    public static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }
}
