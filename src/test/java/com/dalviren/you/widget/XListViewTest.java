/*
 * Tests XListView's load-more and pull-to-refresh triggers on a list of 30 rows, counting
 * onRefresh and onLoadMore calls. The helpers move the list by setSelection or by synthetic touch
 * drags and then idle the main looper, so each check sees the counts and footer text after the
 * list has settled. The tests that leave these settings untouched show that pull refresh starts on
 * and auto load starts off.
 */
package com.dalviren.you.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class XListViewTest extends AppTestCase {

    private XListView list;
    private int refreshes;
    private int loads;

    @Before
    public void showAListOfThirtyRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            rows.add("row " + i);
        }
        list = new XListView(activity, null);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        activity.setContentView(list);
        settle();
    }

    /**
     * Runs the main-looper tasks due within the next 100 ms of the paused Robolectric clock, so
     * layout and posted scroll work finish before an assertion.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void scrollTo(int position) {
        list.setSelection(position);
        settle();
    }

    /**
     * Touch goes down at y 100, makes ten moves 10 ms apart, each a tenth further, and lifts at y
     * 100 plus distance after 200 ms. For a distance of 300 the moves reach 130, 160 and so on up
     * to 400.
     */
    private void drag(int distance) {
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 100, 100 + distance * step / 10f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 100, 100 + distance, 0));
        settle();
    }

    @Test
    public void loadsMoreOnceAtTheBottomUntilStoppedAndNeverAfterTheLastPage() {
        list.setPullRefreshEnable(false);
        list.setAutoLoadMoreEnable(true);
        list.setPullLoadEnable(true, 0);
        settle();
        assertEquals(0, loads);

        scrollTo(30);
        assertEquals(1, loads);
        TextView footer = list.findViewById(R.id.tv_xlistview_footer);
        assertEquals("正在加载…", footer.getText().toString());
        scrollTo(0);
        // Going back to the bottom while the first load is still running must not call onLoadMore
        // again.
        scrollTo(30);
        assertEquals(1, loads);

        // the page came back full: the next one loads at the bottom
        list.stopLoadMore();
        // Re-enabling after stopLoadMore is what lets the next trip to the bottom load again.
        list.setPullLoadEnable(true, 0);
        scrollTo(0);
        scrollTo(30);
        assertEquals(2, loads);

        // a short page: no more loads
        list.stopLoadMore();
        list.setPullLoadEnable(false, 0);
        scrollTo(0);
        scrollTo(30);
        // Once loading is disabled, neither reaching the bottom nor clicking the footer loads, and
        // the footer shows the no-more text.
        footer.performClick();
        assertEquals(2, loads);
        assertEquals("没有更多了", footer.getText().toString());
    }

    @Test
    public void theFooterLoadsMoreWhenAutoLoadIsOff() {
        list.setPullLoadEnable(true, 0);
        scrollTo(30);
        assertEquals(0, loads);
        list.findViewById(R.id.tv_xlistview_footer).performClick();
        assertEquals(1, loads);
    }

    @Test
    public void pullingDownFarEnoughAtTheTopRefreshesUnlessTurnedOff() {
        drag(300);
        assertEquals(1, refreshes);
        // A 40-pixel pull is too short to refresh, while 300 is enough.
        drag(40);
        assertEquals(1, refreshes);
        list.setPullRefreshEnable(false);
        drag(300);
        assertEquals(1, refreshes);
    }
}
