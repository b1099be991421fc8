/*
 * Base adapter that keeps a context and a list and passes each getView call to the subclass's
 * createItemView.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

/**
 * 封装了基本的ListView数据适配器
 *
 */
public abstract class ListDataAdapter<T> extends BaseAdapter {

    protected Context context;

    protected List<T> dataList = new LinkedList<T>();

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The context is stored even for a null list, which leaves the old data in place. A non-null
     * list is kept as given, not copied. Rows use context, so this must run before the list is
     * shown.
     */
    public void setData(Context context, List<T> list) {
        this.context = context;
        if (list != null) {
            dataList = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {

        // Positions past the end give null: with 3 items, getItem(3) returns null.
        return position > dataList.size() - 1 ? null : dataList.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    protected abstract View createItemView(int position, View convertView, ViewGroup parent);


}
