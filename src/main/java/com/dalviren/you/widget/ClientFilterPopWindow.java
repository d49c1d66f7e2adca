/*
 * A full-screen, focusable popup that lists filter names. Tapping a row hands the matching Filter
 * to the listener. Tapping anywhere else on the content view dismisses the popup.
 */
package com.dalviren.you.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalviren.you.R;
import com.dalviren.you.model.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户筛选的下拉列表：每个筛选项一行，点一行回调该项；点下方变暗处关闭
 */
public class ClientFilterPopWindow extends PopupWindow {

    public interface OnItemClickListener {
        void onClick(Filter filter);
    }

    public ClientFilterPopWindow(Context context, final OnItemClickListener listener, List<Filter> filters) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_client_filter, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // null is treated as an empty list, which gives an empty list view instead of a failure in
        // the loop.
        final List<Filter> list = filters == null ? new ArrayList<Filter>() : filters;
        List<String> names = new ArrayList<>();
        for (Filter filter : list) {
            names.add(filter.getFilterName());
        }
        ListView vListView = (ListView) getContentView().findViewById(R.id.listView);
        vListView.setAdapter(new ArrayAdapter<>(context, R.layout.item_select_list, names));
        vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Names were filled from list in order, so row i is list.get(i). The popup stays
                // open, and closing it is up to the listener.
                listener.onClick(list.get(position));
            }
        });
        // Clicks on the root view outside the list close the popup.
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
