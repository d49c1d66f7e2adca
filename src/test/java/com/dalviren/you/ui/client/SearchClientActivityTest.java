/*
 * Tests of SearchClientActivity, opened from the 我的客户 list with page set to channel and from the
 * group client list. The channel search must match the tail of a contact's mobile and open that
 * store's details. The group search must return only cooperating stores. A search that fails on
 * the network must leave the earlier results on screen. The search helper types a key and sends
 * the keyboard's search action, which starts each query.
 */
package com.dalviren.you.ui.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dalviren.you.R;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.server.Data;
import com.dalviren.you.widget.StatusSwitchLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

public class SearchClientActivityTest extends ClientTesting {

    private static void search(SearchClientActivity screen, String key) {
        EditText box = screen.findViewById(R.id.et_search);
        box.setText(key);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void theChannelSearchFindsAContactsMobileAndTheGroupSearchOnlyGroupClients() {
        Data.Store store = store("搜索测试店", "1");
        // Setting collaborationIntention to 1 is what lets this store appear in the group search
        // below.
        store.collaborationIntention = "1";
        SelectClientActivity list = open(SelectClientActivity.class, fromWorkbench("我的客户"));
        list.findViewById(R.id.layout_search_client).performClick();
        Intent toSearch = started(list, SearchClientActivity.class);
        assertEquals("channel", toSearch.getStringExtra("page"));
        SearchClientActivity channel = open(SearchClientActivity.class, toSearch);
        ListView rows = channel.findViewById(R.id.listView);

        // Searching the mobile without its first three digits shows that the match need not start
        // at the beginning.
        search(channel, store.bossMobile.substring(3));
        eventually(() -> texts(rows, R.id.tv_client_name).equals(Collections.singletonList("搜索测试店")));
        row(rows, R.id.tv_client_name, "搜索测试店").findViewById(R.id.layout_item).performClick();
        assertEquals(store.id, started(channel, ClientDetailsActivity2.class).getStringExtra("store_id"));

        // from the group list: 福满楼 and this store cooperate, 好又多便利店 does not
        Intent toGroup = new Intent(RuntimeEnvironment.getApplication(), GroupClientActivity.class).putExtra("page_type", "2");
        GroupClientActivity group = open(GroupClientActivity.class, toGroup);
        group.findViewById(R.id.layout_search_client).performClick();
        SearchClientActivity groupSearch = follow(group, SearchClientActivity.class);
        ListView groupRows = groupSearch.findViewById(R.id.listView);
        search(groupSearch, "好又多");
        // Waiting for the adapter first means the empty result comes from a finished search, not
        // an unloaded list.
        eventually(() -> groupRows.getAdapter() != null);
        assertTrue(texts(groupRows, R.id.tv_client_name).isEmpty());
        // A key shared by many names must still bring back this cooperating store.
        search(groupSearch, "店");
        eventually(() -> texts(groupRows, R.id.tv_client_name).contains("搜索测试店"));
        search(groupSearch, "福满");
        eventually(() -> texts(groupRows, R.id.tv_client_name).equals(Arrays.asList("福满楼")));
    }

    @Test
    public void aSearchThatFailsOnTheNetworkShowsTheRowsFoundBeforeAgain() {
        store("断网前搜到的店", "1");
        SelectClientActivity list = open(SelectClientActivity.class, fromWorkbench("我的客户"));
        list.findViewById(R.id.layout_search_client).performClick();
        SearchClientActivity channel = follow(list, SearchClientActivity.class);
        ListView rows = channel.findViewById(R.id.listView);
        search(channel, "断网前搜到");
        eventually(() -> texts(rows, R.id.tv_client_name).equals(Collections.singletonList("断网前搜到的店")));

        // Points the HTTP base at a port with no listener, so the next search fails. The toast
        // that failure raises is awaited and its text ignored.
        HttpHelper.HTTP_URL = "http://127.0.0.1:1";
        toastAfter(() -> search(channel, "断网"));
        StatusSwitchLayout status = channel.findViewById(R.id.status_layout);
        // After the failure the loading view must be hidden, and the list must be visible and
        // still hold the earlier result.
        assertFalse("the loading page stays", status.getRequestLayout().isShown());
        assertTrue(rows.isShown());
        assertEquals(Collections.singletonList("断网前搜到的店"), texts(rows, R.id.tv_client_name));
    }
}
