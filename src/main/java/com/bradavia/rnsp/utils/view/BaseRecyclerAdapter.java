/*
 * Positions run as the optional head at 0, then the data items, then the optional foot at the end;
 * getItemViewType and getItemCount derive this from whether headView and footView are set.
 * Subclasses fill item rows through convert, which receives the index into data rather than the
 * adapter position. setData, addHeadView and addFootView only store their argument and call no
 * notify method.
 */
package com.bradavia.rnsp.utils.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One row layout for every item, with optional head and foot views around the items.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerHolder> {
    private static final int TYPE_ITEM = 0, TYPE_HEAD = 1, TYPE_FOOT = 2;
    private final Context context;
    private final int layoutId;
    /**
     * Starts empty so getItemCount works before setData; setData keeps the caller's list itself.
     */
    private List<T> data = new ArrayList<>();
    private View headView, footView;

    public BaseRecyclerAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public abstract void convert(BaseRecyclerHolder holder, T item, int position, boolean isScrolling);

    public void setData(List<T> data) {
        this.data = data;
    }

    public void addHeadView(View headView) {
        this.headView = headView;
    }

    public void addFootView(View footView) {
        this.footView = footView;
    }

    private int headCount() {
        return headView == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headCount()) {
            return TYPE_HEAD;
        }
        // Example with a head, 3 items and a foot: position 0 is the head, 1 to 3 are items, 4 is
        // the foot.
        return position - headCount() < data.size() ? TYPE_ITEM : TYPE_FOOT;
    }

    @Override
    public int getItemCount() {
        return headCount() + data.size() + (footView == null ? 0 : 1);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Head and foot views inflated without a parent take the list's full width.
        View edge = viewType == TYPE_HEAD ? headView : footView;
        if (viewType != TYPE_ITEM && edge.getLayoutParams() == null) {
            edge.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (viewType == TYPE_HEAD) {
            return new BaseRecyclerHolder(headView);
        } else if (viewType == TYPE_FOOT) {
            return new BaseRecyclerHolder(footView);
        }
        // Inflating against the parent gives the row its layout params, and attachToRoot false
        // leaves attaching to RecyclerView.
        return new BaseRecyclerHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            int index = position - headCount();
            // Head and foot get no binding, and convert receives false for isScrolling from here.
            convert(holder, data.get(index), index, false);
        }
    }
}
