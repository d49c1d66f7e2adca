/*
 * Checks the visit record screen opened from the home screen's visit count. The screen shows a
 * seven-day line chart of the salesman's sign-ins with date labels, a list of the selected day's
 * stores, and a calendar popup that re-centres the week on a picked day. week reads what the
 * screen shows and expectedWeek recomputes it from server.data.visits, so the two lists compare
 * label and count day by day.
 */
package com.dalviren.you.ui.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.main.HomeActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VisitRecordActivityTest extends VisitTestCase {

    /**
     * The label ids in display order; index i matches chart entry i.
     */
    private static final int[] DATES = {R.id.tv_date0, R.id.tv_date1, R.id.tv_date2, R.id.tv_date3, R.id.tv_date4,
            R.id.tv_date5, R.id.tv_date6};

    /** "MM-dd count" of each day shown: its date label and the chart's point. */
    private static List<String> week(VisitRecordActivity record) {
        LineChart chart = root(record).findViewById(R.id.chart);
        List<String> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Entry i of the first data set is that day's count. Its y value is a float, cast to
            // int to match expectedWeek's format.
            days.add(text(root(record), DATES[i]) + " " + (int) chart.getData().getEntry(i, 0).getY());
        }
        return days;
    }

    /** The same from the server's visits of the seeded salesman, for the seven days from first. */
    private static List<String> expectedWeek(LocalDate first) {
        List<String> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // LocalDate.toString gives yyyy-MM-dd, so startsWith matches any signTime on that day,
            // and substring(5) leaves the MM-dd the labels show.
            String day = first.plusDays(i).toString();
            int count = 0;
            for (Data.Visit visit : server.data.visits) {
                count += visit.salesmanId.equals(SALESMAN) && visit.signTime.startsWith(day) ? 1 : 0;
            }
            days.add(day.substring(5) + " " + count);
        }
        return days;
    }

    private static void pickDay(View calendar, LocalDate day) {
        // The CalendarDay is built from the start of that day in the system zone, the same zone
        // LocalDate.now uses.
        CalendarDay wanted = CalendarDay.from(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        idleUntil(() -> find(calendar, wanted) != null);
        // Re-finds the cell after waiting and fails with the day named if it is still absent.
        View found = find(calendar, wanted);
        if (found == null) {
            throw new AssertionError("no day " + day + " in the calendar");
        }
        found.performClick();
    }

    /** The calendar's enabled day cell of that date (the cell class is the library's own, read by reflection). */
    private static View find(View view, CalendarDay day) {
        // Searches the view tree depth first. Only enabled cells of the class named DayView match,
        // and their date is read through getDate found by reflection; a reflection failure ends
        // the test.
        if (view.getClass().getSimpleName().equals("DayView") && view.isEnabled()) {
            try {
                Method date = view.getClass().getMethod("getDate");
                date.setAccessible(true);
                if (day.equals(date.invoke(view))) {
                    return view;
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theVisitCountOpensTheLastSevenDaysChartedWithTheirStoresAndAPickedDayCentresThem() {
        LocalDate today = LocalDate.now();
        // Visits are signed today, two days ago and four days ago; only today's visit has a leave
        // time.
        visit(SALESMAN, "2", "", today + " 07:05").leaveTime = today + " 07:30";
        visit(SALESMAN, "1", "", today.minusDays(2) + " 10:20");
        LocalDate picked = today.minusDays(4);
        visit(SALESMAN, "1", "", picked + " 15:45");

        HomeActivity home = home();
        click(root(home), R.id.layout_visit_number);
        VisitRecordActivity record = next(home, VisitRecordActivity.class);
        LineChart chart = root(record).findViewById(R.id.chart);
        idleUntil(() -> chart.getData() != null);
        // Opened without a pick, the week ends today: it starts six days back, so today is index
        // 6.
        assertEquals(expectedWeek(today.minusDays(6)), week(record));
        // today is selected: its stores with their sign-in times
        assertFalse(root(record).findViewById(R.id.tv_date6).isEnabled());
        ListView stores = record.findViewById(R.id.listView);
        assertTrue(texts(stores, R.id.tv_client_name).contains("福满楼"));
        assertTrue(texts(stores, R.id.tv_date).contains("07:05"));

        click(root(record), R.id.layout_show_calendar);
        // The calendar lives in a popup window, found as the application's latest one.
        View calendar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.calendar_view);
        pickDay(calendar, picked);
        idleUntil(() -> text(root(record), R.id.tv_date3).equals(picked.toString().substring(5)));
        // The picked day, four days back, moves to the middle at index 3, so the week now starts
        // three days before it.
        assertEquals(expectedWeek(picked.minusDays(3)), week(record));
        assertFalse(root(record).findViewById(R.id.tv_date3).isEnabled());
        // Names and times are read from the same rows, so the index of 好又多便利店 in one list gives
        // its sign-in time in the other.
        assertEquals("15:45", texts(stores, R.id.tv_date).get(texts(stores, R.id.tv_client_name).indexOf("好又多便利店")));
    }
}
