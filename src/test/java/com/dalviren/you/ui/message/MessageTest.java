/*
 * Tests the salesman's message screens against notices placed in server.data. Each test adds
 * notices of types "1", "2" or "3" for its own salesman, logs in, builds one list activity
 * directly and waits for its rows. message() builds and stores a notice, openAs() logs in and
 * opens a screen, and messageRows() and title() read what the list shows. Rows are laid out again
 * on every call, so each assertion reads the list's current state after an idleUntil. A tap on a
 * row is checked through the intent the list starts, and a test may then build that activity
 * itself.
 */
package com.dalviren.you.ui.message;

import static com.dalviren.you.ui.my.Account.newSalesman;
import static com.dalviren.you.ui.my.Account.rows;
import static com.dalviren.you.ui.my.Account.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.comment.CommentDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class MessageTest extends AppTestCase {

    /** A message of that type to the salesman, sent on that day. */
    private static Data.Notice message(Data.Salesman to, String type, String title, String day) {
        // Each notice gets a fresh id from server.data and a body made of its title wrapped in a
        // paragraph tag, which the detail test reads back as the page body.
        Data.Notice notice = new Data.Notice();
        notice.id = server.data.newId();
        notice.messageType = type;
        notice.title = title;
        notice.content = "<p>" + title + "的内容</p>";
        notice.sender = "市场部";
        // Every notice has the same clock time, so only the day sets their order.
        notice.sendTime = day + " 09:00:00";
        notice.topFlag = "0";
        // Only this salesman is a recipient, so notices made for other tests' salesmen never reach
        // these lists.
        notice.salesmanIds.add(to.id);
        // The notice is stored before it is returned, so a caller that then changes topFlag or
        // visitId on the result changes the notice the server serves.
        server.data.notices.add(notice);
        return notice;
    }

    /** Logged in, the host opens the message screen. */
    private static <T extends Activity> T openAs(Data.Salesman salesman, Class<T> type) {
        logIn(salesman.phoneNumber, "123456");
        // The screen is built from an explicit intent rather than reached by navigation, and the
        // result of logIn is not used.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** The message rows a list shows (without the list's header and footer). */
    private static List<View> messageRows(Activity screen) {
        List<View> list = new ArrayList<>();
        // Account.rows lays the list out 6000 pixels tall, so every loaded row is a child; header
        // and footer views have no notice_title and are dropped.
        for (View row : rows((ListView) screen.findViewById(R.id.listView))) {
            if (row.findViewById(R.id.notice_title) != null) {
                list.add(row);
            }
        }
        return list;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.notice_title)).getText().toString();
    }

    @Test
    public void noticesComePinnedFirstThenNewestTenAPage() {
        // There are eleven type "1" notices in all: one pinned with the earliest day and ten on
        // days 10 to 19. The type "2" notice must not appear on this list.
        Data.Salesman salesman = newSalesman(server, "13911120051", true);
        message(salesman, "1", "置顶通知", "2026-10-01").topFlag = "1";
        for (int day = 10; day < 20; day++) {
            message(salesman, "1", "通知" + day, "2026-11-" + day);
        }
        message(salesman, "2", "系统消息", "2026-11-30");
        NoticeListActivity list = openAs(salesman, NoticeListActivity.class);
        // The first page holds 10 rows: the pinned notice, then days 19 down to 11. Day 10 is left
        // for the next page.
        idleUntil(() -> messageRows(list).size() == 10);
        assertEquals("置顶通知", title(messageRows(list).get(0)));
        assertEquals("通知19", title(messageRows(list).get(1)));
        assertEquals(View.VISIBLE, messageRows(list).get(0).findViewById(R.id.top_flag).getVisibility());

        // Tapping the footer asks for the next page, which holds only the day-10 notice, so the
        // list grows to 11 rows.
        click(list.getWindow().getDecorView(), R.id.tv_xlistview_footer);
        idleUntil(() -> messageRows(list).size() == 11);
        assertEquals("通知10", title(messageRows(list).get(10)));
    }

    @Test
    public void openingANoticeShowsItsTextAndMarksItRead() throws Exception {
        Data.Salesman salesman = newSalesman(server, "13911120052", true);
        Data.Notice notice = message(salesman, "1", "年终盘点", "2026-12-01");
        NoticeListActivity list = openAs(salesman, NoticeListActivity.class);
        idleUntil(() -> messageRows(list).size() == 1);
        View row = messageRows(list).get(0);
        // A visible read point marks the notice as unread before it is opened.
        assertEquals(View.VISIBLE, row.findViewById(R.id.point_is_read).getVisibility());

        row.findViewById(R.id.layout_content).performClick();
        Intent intent = started(list, NoticeDetailActivity.class);
        assertEquals(notice.id, intent.getStringExtra("message_id"));
        assertEquals("年终盘点", intent.getStringExtra("message_title"));
        // The detail screen is built from the very intent the list started, so it gets the id and
        // title the list passed.
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, intent).setup().get();
        // The page's JavaScript interface is registered under "news" on the WebView, and its body
        // stays empty until the notice content arrives.
        NoticeDetailActivity.MyJavaScriptInterface page = (NoticeDetailActivity.MyJavaScriptInterface)
                shadowOf((WebView) detail.findViewById(R.id.webView)).getJavascriptInterface("news");
        idleUntil(() -> !page.getBody().isEmpty());
        assertEquals("<p>年终盘点的内容</p>", page.getBody());
        // Opening the detail records the read on the server. The list then refreshes and hides the
        // point, which can take more idling.
        assertTrue(notice.readBy.contains(salesman.id));
        idleUntil(() -> messageRows(list).get(0).findViewById(R.id.point_is_read).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void systemMessagesShowTheirTextAndOpenTheDetail() {
        Data.Salesman salesman = newSalesman(server, "13911120053", true);
        Data.Notice notice = message(salesman, "2", "订单已发货", "2026-12-02");
        // This type "1" notice shows that the system list keeps only type "2", hence one row.
        message(salesman, "1", "一条通知", "2026-12-03");
        SystemMessageActivity list = openAs(salesman, SystemMessageActivity.class);
        idleUntil(() -> messageRows(list).size() == 1);
        View row = messageRows(list).get(0);
        assertEquals("订单已发货", title(row));
        // The row shows the content string exactly as stored, paragraph tags included.
        assertEquals(notice.content, ((TextView) row.findViewById(R.id.tv_message_content)).getText().toString());

        row.findViewById(R.id.layout_content).performClick();
        assertEquals(notice.id, started(list, NoticeDetailActivity.class).getStringExtra("message_id"));
    }

    @Test
    public void aCommentMessageOpensTheCommentOnTheVisit() {
        Data.Salesman salesman = newSalesman(server, "13911120054", true);
        Data.Notice comment = message(salesman, "3", "主管点评了您的拜访", "2026-12-04");
        // The visit id passes from the notice to the comment details intent as "visit_id".
        comment.visitId = "77";
        message(salesman, "1", "一条通知", "2026-12-05");
        CommentMessageActivity list = openAs(salesman, CommentMessageActivity.class);
        idleUntil(() -> messageRows(list).size() == 1);
        View row = messageRows(list).get(0);
        assertEquals("主管点评了您的拜访", title(row));
        // A new comment message starts unread, so its point is not invisible.
        assertFalse(row.findViewById(R.id.point_is_read).getVisibility() == View.INVISIBLE);

        row.findViewById(R.id.layout_content).performClick();
        Intent intent = started(list, CommentDetailsActivity.class);
        assertEquals("77", intent.getStringExtra("visit_id"));
        assertEquals("主管点评了您的拜访", intent.getStringExtra("title"));
    }
}
