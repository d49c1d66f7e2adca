/*
 * Covers a leader reviewing a team member's visits. The path runs from the workbench 点评 entry
 * through the salesman list to that member's visit events, where a comment is added to a visit or
 * a blank one is refused. It also covers the member later reading comments from her message list
 * and from the comment details screen. Visits and comments live in the shared test server's data,
 * which the tests both seed and inspect. Logging in as the member makes her the current user for
 * the screens opened afterwards. The helpers build group and child views straight from the event
 * list's adapter, so checks do not depend on which groups are expanded.
 */
package com.dalviren.you.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dalviren.you.MainApplication;
import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.message.CommentMessageActivity;
import com.dalviren.you.ui.visit.VisitTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommentTest extends VisitTestCase {

    /** A visit of the member today at 湖滨烟酒店, located and summed up. */
    private static Data.Visit membersVisitToday() {
        // Type 3 and the empty field are passed as given. The two done events follow the sign-in
        // in the event list, in the order they are added here.
        Data.Visit visit = visit(MEMBER, "3", "", now());
        done(visit, "DWPZ", "");
        done(visit, "BFZJ", "店内新到一批东江老窖");
        return visit;
    }

    private static int today(String salesmanId) {
        // Counts the salesman's visits whose sign time starts with today's date string, the number
        // that the salesman row shows as its visit count. A salesman with no visits gives 0.
        int count = 0;
        for (Data.Visit visit : server.data.visits) {
            count += visit.salesmanId.equals(salesmanId) && visit.signTime.startsWith(today()) ? 1 : 0;
        }
        return count;
    }

    /** The titles of a group's events, and the comments its last event shows. */
    private static List<String> events(ExpandableListView list, int group) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> events = new ArrayList<>();
        // Builds each child fresh, with no view to reuse, and reads only its title text, so a
        // group without children gives an empty list.
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            events.add(text(adapter.getChildView(group, i, false, null, list), R.id.tv_type_name));
        }
        return events;
    }

    private static View lastEvent(ExpandableListView list, int group) {
        // The last child index is the count minus one, so the group must have at least one event.
        // The view is built as the last child, the one whose comment button and comment list the
        // tests use.
        int last = list.getExpandableListAdapter().getChildrenCount(group) - 1;
        return list.getExpandableListAdapter().getChildView(group, last, true, null, list);
    }

    private static VisitDynamicActivity membersEvents() {
        // Enters from the workbench 点评 entry and expects exactly one salesman under the leader,
        // checking her phone and today's visit count.
        SelectSalesmanActivity salesmen = open(fromWorkbench("点评"), SelectSalesmanActivity.class);
        ListView list = salesmen.findViewById(R.id.listView);
        idleUntil(() -> count(list) > 0);
        assertEquals(Arrays.asList("李娜"), texts(list, R.id.tv_name));
        View member = row(list, 0);
        assertEquals("13700137000", text(member, R.id.tv_phone));
        // The visit-count column is compared as text with the visits signed today, which include
        // the ones a test seeded.
        assertEquals(String.valueOf(today(MEMBER)), text(member, R.id.tv_visit_time));
        member.findViewById(R.id.layout_content).performClick();
        // Tapping the row's content area starts the events screen, which is returned for the
        // caller to inspect.
        return next(salesmen, VisitDynamicActivity.class);
    }

    @Test
    public void aLeaderCommentsOnTheNewestVisitOfASalesmanUnderThem() {
        Data.Visit visit = membersVisitToday();
        VisitDynamicActivity dynamic = membersEvents();
        // The events screen receives the chosen salesman's id in the SalesmanId extra.
        assertEquals("2", dynamic.getIntent().getStringExtra("SalesmanId"));
        ExpandableListView list = dynamic.findViewById(R.id.listView);
        // The adapter is set only once the events load, so the wait checks both that it exists and
        // that it has a group.
        idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals("湖滨烟酒店", text(list.getExpandableListAdapter().getGroupView(0, true, null, list), R.id.tv_client_name));
        assertEquals(Arrays.asList("签到", "定位拍照", "拜访总结"), events(list, 0));
        assertEquals("店内新到一批东江老窖", text(list.getExpandableListAdapter().getChildView(0, 2, true, null, list),
                R.id.tv_event_content));

        EditText input = dynamic.findViewById(R.id.et_comment);
        // The comment bar is taken to be the input's parent, and its visibility shows whether a
        // comment is being written.
        View bar = (View) input.getParent();
        lastEvent(list, 0).findViewById(R.id.comment).performClick();
        assertTrue(bar.isShown());
        input.setText("陈列可以再靠前一些");
        // The keyboard's send action submits the comment. The bar hides once the send has
        // finished, so waiting on the bar puts the checks below after the save.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idleUntil(() -> !bar.isShown());
        // The newest stored comment is the last one in the list. It must name the visit, the
        // logged-in leader as author, and the text.
        Data.VisitComment stored = server.data.visitComments.get(server.data.visitComments.size() - 1);
        assertEquals(visit.id, stored.visitId);
        assertEquals(SALESMAN, stored.salesmanId);
        assertEquals("陈列可以再靠前一些", stored.content);
        ListView comments = lastEvent(list, 0).findViewById(R.id.lv_comment_list);
        // The last event's comment list now ends with the author's name and the text, joined by a
        // colon and a space.
        assertEquals("张伟: 陈列可以再靠前一些", texts(comments, R.id.tv_comment).get(count(comments) - 1));

        // she finds it among her comment messages, and it opens the visit's comments
        Data.Salesman member = server.data.salesman(MEMBER);
        logIn(member.phoneNumber, member.password);
        // the login stores her user on another thread
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The wait ends when the stored user name is the member's, so the message screen built
        // next runs for her.
        idleUntil(() -> member.salesmanName.equals(app.getUserInfo().getUserName()));
        CommentMessageActivity messages = build(CommentMessageActivity.class, new Intent()).get();
        ListView rows = messages.findViewById(R.id.listView);
        idleUntil(() -> count(rows) > 0);
        row(rows, R.id.tv_message_content, "陈列可以再靠前一些").findViewById(R.id.layout_content).performClick();
        // Tapping the message starts a screen that is given the commented visit's id.
        assertEquals(visit.id, shadowOf(messages).getNextStartedActivity().getStringExtra("visit_id"));
    }

    @Test
    public void aCommentOnAStoreBelowTheFirstIsListedUnderThatStore() {
        membersVisitToday();
        // a later visit of hers, listed first
        done(visit(MEMBER, "1", "", now()), "BFZJ", "货架已补满");
        VisitDynamicActivity dynamic = membersEvents();
        ExpandableListView list = dynamic.findViewById(R.id.listView);
        // Waits for two groups: the later visit makes its store group 0, and the seeded visit's
        // store becomes group 1.
        idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 1);
        assertEquals("好又多便利店", text(list.getExpandableListAdapter().getGroupView(0, true, null, list), R.id.tv_client_name));
        assertEquals("湖滨烟酒店", text(list.getExpandableListAdapter().getGroupView(1, true, null, list), R.id.tv_client_name));

        lastEvent(list, 1).findViewById(R.id.comment).performClick();
        EditText input = dynamic.findViewById(R.id.et_comment);
        input.setText("只评这一家");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idleUntil(() -> !((View) input.getParent()).isShown());
        // Only group 1's last event gets the comment, and group 0's list stays empty. The comment
        // is therefore tied to the visit of the event tapped, not to the first group.
        assertEquals(Arrays.asList(), texts(lastEvent(list, 0).findViewById(R.id.lv_comment_list), R.id.tv_comment));
        assertEquals(Arrays.asList("张伟: 只评这一家"),
                texts(lastEvent(list, 1).findViewById(R.id.lv_comment_list), R.id.tv_comment));
    }

    @Test
    public void aBlankCommentIsRefusedAndNothingStored() {
        membersVisitToday();
        VisitDynamicActivity dynamic = membersEvents();
        ExpandableListView list = dynamic.findViewById(R.id.listView);
        idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        lastEvent(list, 0).findViewById(R.id.comment).performClick();
        EditText input = dynamic.findViewById(R.id.et_comment);
        // Whitespace alone counts as blank.
        input.setText("  ");
        int comments = server.data.visitComments.size();
        // The send is refused with a toast, and the stored comment count taken just before stays
        // unchanged.
        assertEquals("请输入点评内容", toastAfter(() -> input.onEditorAction(EditorInfo.IME_ACTION_SEND)));
        assertEquals(comments, server.data.visitComments.size());
    }

    @Test
    public void theCommentedSalesmanReadsTheVisitAndItsCommentsFromTheMessage() {
        Data.Visit visit = membersVisitToday();
        // The comment is added straight to the server data, so the member has one to read without
        // a leader writing it through the screen.
        Data.VisitComment comment = new Data.VisitComment();
        comment.id = server.data.newId();
        comment.visitId = visit.id;
        comment.salesmanId = SALESMAN;
        comment.content = "冷柜位置很好";
        comment.time = now();
        server.data.visitComments.add(comment);

        // her password as she last set it (another test may have reset it)
        Data.Salesman member = server.data.salesman(MEMBER);
        // A started screen after logging in shows that the login succeeded before the details
        // screen is built.
        assertNotNull(shadowOf(logIn(member.phoneNumber, member.password)).getNextStartedActivity());
        CommentDetailsActivity detail = build(CommentDetailsActivity.class, new Intent()
                .putExtra("visit_id", visit.id).putExtra("title", "张伟点评了你的拜访")).get();
        ListView events = detail.findViewById(R.id.listView);
        idleUntil(() -> count(events) > 0);
        // The store name is read from the screen's root, outside the event list; the events and
        // the comments come from their own lists.
        assertEquals("湖滨烟酒店", text(root(detail), R.id.tv_client_name));
        assertEquals(Arrays.asList("签到", "定位拍照", "拜访总结"), texts(events, R.id.tv_type_name));
        ListView comments = root(detail).findViewById(R.id.lv_comment_list);
        assertEquals(Arrays.asList("张伟: 冷柜位置很好"), texts(comments, R.id.tv_comment));
    }
}
