package com.dalviren.you.ui.visit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.main.HomeActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the visit and comment tests share: logging in as the seeded salesman, reaching a
 * workbench module, reading list rows and dialogs.
 */
public abstract class VisitTestCase extends AppTestCase {

    public static final String SALESMAN = "1";
    public static final String MEMBER = "2";

    /**
     * Static, so it is emptied after every test.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** Builds and shows the screen; it is closed after the test, so its EventBus subscription ends with it. */
    public static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller;
    }

    @After
    public void closeScreens() {
        // Closed newest first, so a screen goes before the one that opened it.
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            OPENED.get(i).pause().stop().destroy();
        }
        OPENED.clear();
    }

    /** Logs in as the seeded salesman (with the phone and password he has now) and opens the home screen's workbench. */
    public static HomeActivity home() {
        // Read from the server each call, so a test that changes the phone number or password
        // still logs in.
        Data.Salesman salesman = server.data.salesman(SALESMAN);
        // The login screen starts home, and its intent is reused here.
        Intent home = shadowOf(logIn(salesman.phoneNumber, salesman.password)).getNextStartedActivity();
        HomeActivity activity = build(HomeActivity.class, home).get();
        // Home is ready once the name label shows the seeded salesman's name.
        idleUntil(() -> "张伟".equals(((TextView) activity.findViewById(R.id.tv_name)).getText().toString()));
        return activity;
    }

    /** Logs in, taps the workbench module of that name and returns what it starts. */
    public static Intent fromWorkbench(String moduleName) {
        HomeActivity home = home();
        RecyclerView modules = home.findViewById(R.id.recyclerview);
        // A RecyclerView has no children until it is measured and laid out.
        modules.measure(0, 0);
        // 4000 px tall so every module is laid out at once. Only laid-out children are searched.
        modules.layout(0, 0, 1080, 4000);
        for (int i = 0; i < modules.getChildCount(); i++) {
            View module = modules.getChildAt(i);
            if (moduleName.equals(((TextView) module.findViewById(R.id.tv_user_model_name)).getText().toString())) {
                module.performClick();
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError("no workbench module " + moduleName);
    }

    /** Builds the activity the intent starts, after checking it is that activity. */
    public static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return build(type, intent).get();
    }

    /** The next activity the screen started, built and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the next started intent, as in VisitTaskActivityTest.
        return open(shadowOf(from).getNextStartedActivity(), type);
    }

    /** The adapter behind a list, without the list's headers and footers. */
    public static Adapter adapter(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        // A ListView with headers or footers wraps its adapter, and positions here count data rows
        // only.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    public static int count(AdapterView<?> list) {
        // A list with no adapter yet counts as empty.
        return adapter(list) == null ? 0 : adapter(list).getCount();
    }

    /** The row at position as the list's adapter binds it (with its click listeners). */
    public static View row(AdapterView<?> list, int position) {
        // A new view on each call (no convertView), separate from the one on screen.
        return adapter(list).getView(position, null, list);
    }

    /** The first row whose view of that id shows the text. */
    public static View row(AdapterView<?> list, int textId, String text) {
        for (int i = 0; i < count(list); i++) {
            View row = row(list, i);
            if (text.equals(text(row, textId))) {
                return row;
            }
        }
        throw new AssertionError("no row showing " + text);
    }

    public static List<String> texts(AdapterView<?> list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            texts.add(text(row(list, i), textId));
        }
        return texts;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the row of the dialog now showing (a single-choice list). */
    public static void pickInDialog(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                // Clicked with no view. The position and the id are both i.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no choice " + name);
    }

    public static void clickInDialog(int id) {
        // Searches from the dialog's content view.
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), id);
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The item at position of a RecyclerView, bound by its adapter (with its click listeners). */
    @SuppressWarnings("unchecked")
    public static View bound(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A new holder, not the one on screen, but bound with the adapter's listeners.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** A plan of the seeded salesman in the state the back office left it ("0" waiting, "1" approved, "2" rejected). */
    public static Data.VisitPlan plan(String name, String auditStatus, String visitTime, String... storeIds) {
        Data.VisitPlan plan = new Data.VisitPlan();
        plan.id = server.data.newId();
        plan.salesmanId = SALESMAN;
        plan.planName = name;
        plan.visitTime = visitTime;
        plan.remark = "";
        plan.auditStatus = auditStatus;
        // Copied into a modifiable list, since Arrays.asList has a fixed size.
        plan.storeIds = new ArrayList<>(Arrays.asList(storeIds));
        server.data.visitPlans.add(plan);
        return plan;
    }

    /** A visit signed in at signTime, as an earlier visit (or one begun on another device) left it. */
    public static Data.Visit visit(String salesmanId, String storeId, String planId, String signTime) {
        Data.Visit visit = new Data.Visit();
        visit.id = server.data.newId();
        visit.salesmanId = salesmanId;
        visit.storeId = storeId;
        visit.planId = planId;
        visit.signTime = signTime;
        server.data.visits.add(visit);
        return visit;
    }

    /** The step (location photos or a task) done in the visit. */
    public static Data.VisitEvent done(Data.Visit visit, String code, String content, String... images) {
        Data.VisitEvent event = new Data.VisitEvent();
        event.code = code;
        // Stamped with the sign-in time.
        event.time = visit.signTime;
        event.content = content;
        // A mutable list; with no images it is empty, not null.
        event.images = new ArrayList<>(Arrays.asList(images));
        visit.events.add(event);
        return event;
    }

    /** The device's newest fix, as Android's location service gives it. */
    public static void locateAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Stamped with the current time, so it is the newest fix.
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider is switched on as well as given the fix.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    public static String today() {
        // ISO "yyyy-MM-dd", the prefix of now().
        return LocalDate.now().toString();
    }

    public static String now() {
        // The same form as signTime. VisitRecordActivityTest's day counts match on its date
        // prefix.
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }
}
