/*
 * Base dialog that holds a single ListView. Subclasses supply the row texts through setNames and
 * receive row taps as positions in onSelect. The layout and the click wiring are set up in the
 * constructor, so setNames can be called at any time afterwards.
 */
package com.dalviren.you.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalviren.you.R;

import java.util.List;

/**
 * 单选列表对话框：显示一列文字，点一行回调 onSelect（SelectDialog、SelectClientMessageDialog 共用）
 */
abstract class SelectListDialog extends Dialog {

    private final ListView vListView;

    SelectListDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_select_list);
        vListView = (ListView) findViewById(R.id.listView);
        vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSelect(position);
            }
        });
    }

    /**
     * Each call replaces the adapter, so the rows always match the latest list.
     */
    void setNames(List<String> names) {
        vListView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_select_list, names));
    }

    abstract void onSelect(int position);
}
