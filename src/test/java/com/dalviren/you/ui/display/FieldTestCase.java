/*
 * Shared steps for the field tests, each driving real screens under Robolectric and waiting
 * through idleUntil for the state the server's answers bring. Screens are opened only through
 * controlled, which checks that the intent names the expected class and records the controller in
 * sOpened, so closeScreens can tear all of them down after each test. Navigation is chained by
 * next, which consumes the intent a screen started, and by returnResult, which passes a finished
 * screen's result back to its caller. The list helpers find rows by the exact text that one of
 * their TextViews shows, laying the list out first so it has child views to search.
 */
package com.dalviren.you.ui.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.main.HomeActivity;
import com.dalviren.you.ui.visit.VisitTaskActivity;
import com.dalviren.you.ui.visit.VisitTestCase;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps the tests of displays, door heads, stock reports and purchases share: reaching a workbench
 * module or a store visit's task, opening the screen a screen starts, picking in lists and dialogs,
 * taking a photo.
 */
public abstract class FieldTestCase extends AppTestCase {

    /** The screens a test opened, closed after it so that none still hears the next test's events. */
    private static final List<ActivityController<?>> sOpened = new ArrayList<>();

    @After
    public void closeScreens() {
        // Screens are closed in reverse order of opening, so a screen is destroyed before the one
        // that started it.
        for (int i = sOpened.size() - 1; i >= 0; i--) {
            sOpened.get(i).pause().stop().destroy();
        }
        // The list is static, so it is cleared to let the next test start with no controllers.
        sOpened.clear();
    }

    /** Logs the seeded salesman in, opens the workbench and taps the module; returns what it starts. */
    protected static Intent tapModule(String name) {
        // Logging in starts the home screen, whose intent is taken from the login activity and
        // then opened.
        HomeActivity home = open(HomeActivity.class, shadowOf(logIn("13800138000", "123456")).getNextStartedActivity());
        RecyclerView modules = home.findViewById(R.id.recyclerview);
        // The modules come from the server, so the wait is for a set adapter with at least one
        // item.
        idleUntil(() -> modules.getAdapter() != null && modules.getAdapter().getItemCount() > 0);
        // Without a layout the RecyclerView has no child views, and the loop below would find
        // none.
        layout(modules);
        for (int i = 0; i < modules.getChildCount(); i++) {
            View cell = modules.getChildAt(i);
            // The label is compared exactly, and a module not laid out among the children is not
            // found.
            if (name.equals(((TextView) cell.findViewById(R.id.tv_user_model_name)).getText().toString())) {
                cell.performClick();
                return next(home);
            }
        }
        throw new AssertionError("no module " + name);
    }

    /** The seeded salesman's visit to the store on an approved plan of today, signed in and located, on its screen. */
    protected static VisitTaskActivity locatedVisit(String storeId) {
        // Seeds an approved plan for today and a visit to the store under it before the screen
        // opens, so the screen finds them.
        Data.VisitPlan plan = VisitTestCase.plan("今日门店拜访", "1", VisitTestCase.today(), storeId);
        VisitTestCase.done(VisitTestCase.visit("1", storeId, plan.id, VisitTestCase.now()), "DWPZ", "");
        // the home screen the login starts is left
        shadowOf(logIn("13800138000", "123456")).getNextStartedActivity();
        // The intent is built by hand from the app package and the screen class, which the class
        // check in controlled accepts.
        return open(VisitTaskActivity.class, new Intent().setClassName("com.dalviren.you", VisitTaskActivity.class.getName())
                .putExtra("store_id", storeId).putExtra("plan_id", plan.id));
    }

    /** Taps the visit's task and picks the dealer; returns what it starts. */
    protected static Intent startTask(VisitTaskActivity visit, String task) {
        // Tapping a task asks for the dealer in a dialog; the task's screen is started only after
        // that pick.
        tapRow(visit.findViewById(R.id.listView), task);
        pickDealer("城东酒水经销部");
        return next(visit);
    }

    /** Whether the visit, opened again, shows the task done. */
    protected static boolean doneWhenReopened(VisitTaskActivity visit, String task) {
        // A new visit screen on the same intent loads the tasks again instead of reusing the old
        // screen's rows.
        ListView tasks = open(VisitTaskActivity.class, visit.getIntent()).findViewById(R.id.listView);
        idleUntil(() -> row(tasks, task) != null);
        return row(tasks, task).findViewById(R.id.finish).getVisibility() == View.VISIBLE;
    }

    /** Opens the screen the intent starts, after checking it is that screen. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return controlled(type, intent).get();
    }

    /** Opens the screen as open does; returns its controller, which can recreate it. */
    protected static <T extends Activity> ActivityController<T> controlled(Class<T> type, Intent intent) {
        // The intent must name exactly this class, so a different target fails here rather than
        // later in the wrong screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the screen through create, start and resume, as a user would see it.
        ActivityController<T> controller = Robolectric.buildActivity(type, parcelled(intent)).setup();
        // The controller is recorded so that closeScreens destroys the screen after the test.
        sOpened.add(controller);
        return controller;
    }

    /** The screen the activity starts next (for a result or not), once the server's answer has come. */
    protected static Intent next(Activity activity) {
        // peek waits without consuming and get then takes the intent, so each started screen is
        // returned once and a second call waits for another start.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** Hands the result the finished screen set to the screen that started it for one. */
    protected static void returnResult(Activity caller, Intent started, Activity finished) {
        ShadowActivity result = shadowOf(finished);
        // Only an OK result is handed on; a cancelled screen fails the test here.
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        shadowOf(caller).receiveResult(started, result.getResultCode(), parcelled(result.getResultIntent()));
    }

    /** Lays the view out on a phone-sized screen, so that lists make their rows. */
    protected static void layout(View view) {
        // The width is exactly 1080 and the height at most 8000, so lists create views for as many
        // rows as fit in that height.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /**
     * The list's first row showing the text, once laid out (which binds the rows again, as the
     * screen does after a change); null if none does.
     */
    protected static View row(ListView list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits for the list to show the text and taps that row. */
    protected static void tapRow(ListView list, String text) {
        // The row is looked up again after the wait, and the check turns a missing row into a
        // failure that names it.
        idleUntil(() -> row(list, text) != null);
        View row = row(list, text);
        if (row == null) {
            fail("no row " + text);
        }
        row.performClick();
    }

    /** Waits for the list to show the text and taps the view of that id in the row. */
    protected static void tapIn(ListView list, String text, int id) {
        idleUntil(() -> row(list, text) != null);
        row(list, text).findViewById(id).performClick();
        // The list is laid out again after the tap, so the row's change is rebound before the
        // caller reads it.
        layout(list);
    }

    /** Taps the list's footer, which loads the next page. */
    protected static void loadMore(ListView list) {
        // The footer is the adapter's last item; a fresh view is made for it with no convertView,
        // and its footer text is clicked.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.findViewById(R.id.tv_xlistview_footer).performClick();
    }

    /** The extra of the screen the list's first row opens when tapped. */
    protected static String firstOpens(Activity screen, String extra) {
        ListView list = screen.findViewById(R.id.listView);
        // Position getHeaderViewsCount() is the first data row, for example 1 when the list has
        // one header.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        return next(screen).getStringExtra(extra);
    }

    /** The number of data rows the list's adapter holds (without the list's header and footer). */
    protected static int rows(ListView list) {
        // An adapter of 12 items with one header and one footer gives 10; with no adapter yet the
        // result is 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount();
    }

    /**
     * True when the view, or any view below it, is a TextView whose whole text equals the text;
     * partial matches don't count.
     */
    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Types into the screen's own field of that id, not one of the same id in a list row. */
    protected static void typeIn(Activity screen, int id, String text) {
        ((TextView) own(screen.getWindow().getDecorView(), id)).setText(text);
    }

    /**
     * Searches depth first for the first view with the id but never enters an AdapterView, so
     * fields inside list rows are skipped.
     */
    private static View own(View view, int id) {
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = own(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads the first view with the id anywhere in the window, list rows included, unlike typeIn.
     */
    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the product picker the caller started, ticks the products and confirms; returns the picker's intent. */
    protected static Intent pickProducts(Activity caller, Class<? extends Activity> picker, String... names) {
        // Waits for the caller to start the picker, so the caller's tap must come first.
        Intent pick = next(caller);
        Activity products = open(picker, pick);
        for (String name : names) {
            // Each name's row is ticked through its check box area.
            tapIn(products.findViewById(R.id.listView), name, R.id.check_box_layout);
        }
        click(products.getWindow().getDecorView(), R.id.tv_confirm);
        returnResult(caller, pick, products);
        return pick;
    }

    /** Waits for the dealer picker and taps the dealer. */
    protected static void pickDealer(String name) {
        // The latest dialog must be showing and must carry the list, so an older dialog or one
        // still loading is not used.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are compared to the name with equals, so the dealer is found only by
            // its exact text.
            if (name.equals(list.getAdapter().getItem(i))) {
                // performItemClick runs the list's item listener and passes the position as the id
                // as well.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        fail("no dealer " + name);
    }

    /** Types into the search box and presses the keyboard's search key. */
    protected static void search(Activity screen, String text) {
        EditText box = screen.findViewById(R.id.et_search);
        box.setText(text);
        // Setting the text alone does not search; the editor action runs the box's search
        // listener.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

}
