/*
 * Tests the team leader's repurchase list. The seeded salesman leads a team, and the list shows
 * the stores of his team's members but not his own. The test finds one store through search and
 * reaches its visit task from both the search results and the list. The team is the server's own
 * member list, so a member added for the test is taken out after it.
 */
package com.dalviren.you.ui.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.visit.VisitTaskActivity;

import org.junit.After;
import org.junit.Test;

import java.util.Collections;
import java.util.List;

public class SelectLeaderClientActivityTest extends ClientTesting {

    private Data.Salesman mMember;

    /** The seeded salesman's team (other tests count its members). */
    private static List<String> team() {
        for (Data.VisitLeader team : server.data.visitLeaders) {
            if (team.salesmanId.equals("1")) {
                return team.memberIds;
            }
        }
        throw new AssertionError("the seeded salesman leads no team");
    }

    @After
    public void leaveTheTeam() {
        // Removing the member keeps the team at the size other tests count.
        team().remove(mMember.id);
    }

    @Test
    public void theLeaderSeesHisSalesmensStoresAndOneOpensItsVisitTask() {
        Data.Salesman member = colleague("孙七");
        mMember = member;
        // Added before the list opens, so the list's first request already sees him in the team.
        team().add(member.id);
        Data.Store store = store("组员的小酒馆", member.id);
        store("自己的小酒馆", "1");
        SelectLeaderClientActivity list = open(SelectLeaderClientActivity.class, fromWorkbench("复购查看"));
        ListView rows = list.findViewById(R.id.listView);
        waitForRow(rows, R.id.tv_client_name, "组员的小酒馆");
        assertFalse(texts(rows, R.id.tv_client_name).contains("自己的小酒馆"));

        list.findViewById(R.id.layout_search_client).performClick();
        SearchLeaderClientActivity search = follow(list, SearchLeaderClientActivity.class);
        EditText box = search.findViewById(R.id.et_search);
        box.setText("组员的");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.listView);
        // Searching 组员的 must find the member's store alone, not the leader's own similarly named
        // one.
        eventually(() -> texts(found, R.id.tv_client_name).equals(Collections.singletonList("组员的小酒馆")));
        row(found, R.id.tv_client_name, "组员的小酒馆").findViewById(R.id.layout_item).performClick();
        Intent task = started(search, VisitTaskActivity.class);
        assertEquals(store.id, task.getStringExtra("store_id"));
        // Opened from the search, the visit task carries an empty plan id rather than none.
        assertEquals("", task.getStringExtra("plan_id"));

        // The main list, still open under the search, leads to the same store's visit task.
        row(rows, R.id.tv_client_name, "组员的小酒馆").findViewById(R.id.layout_item).performClick();
        assertEquals(store.id, started(list, VisitTaskActivity.class).getStringExtra("store_id"));
    }
}
