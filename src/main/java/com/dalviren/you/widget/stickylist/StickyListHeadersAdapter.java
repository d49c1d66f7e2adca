/*
 * Extends ListAdapter with a header view and a header id for each row; getHeaderView follows the
 * same convertView reuse pattern as getView.
 */
package com.dalviren.you.widget.stickylist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * StickyListHeadersListView 的数据：每行另有一个分组头，头 id 相同的相邻行同属一组
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}
