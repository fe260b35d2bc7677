/*
 * Generic RecyclerView adapter base: subclasses give a layout per view type and bind one item into
 * a BaseItemHolder, while this class owns the list, the item count and the click wiring.
 * onCreateViewHolder inflates the layout, attaches the optional click and long-click listeners,
 * then calls the onViewHolderCreated hook; onBindViewHolder hands the item at the position to
 * onViewBind. Listeners are attached only while holders are created, so they must be set before
 * the list first shows rows.
 */
package com.lanvaro.v900.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseItemHolder> {

    private List<T> datas;
    private onItemClickListener mClickListener;
    private onItemLongClickListener mLongClickListener;

    public BaseAdapter(List<T> datas) {
        // A null list becomes an empty ArrayList, so datas is never null and getItemCount returns
        // 0 for it.
        this.datas = datas == null ? new ArrayList<>() : datas;
    }

    @LayoutRes
    protected abstract int getItemLayoutId(int viewType);

    protected abstract void onViewBind(BaseItemHolder holder, int position, T data);

    @NonNull
    @Override
    public BaseItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        BaseItemHolder holder = new BaseItemHolder(inflater.inflate(getItemLayoutId(viewType), parent, false));
        if (mClickListener != null) {
            // getLayoutPosition is read at click time, so the reported position follows the holder
            // after it is rebound.
            holder.itemView.setOnClickListener(v -> mClickListener.onItemClick(holder.itemView, holder.getLayoutPosition()));
        }
        if (mLongClickListener != null) {
            holder.itemView.setOnLongClickListener(v -> {
                mLongClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                return true;
            });
        }
        onViewHolderCreated(holder);
        return holder;
    }

    void onViewHolderCreated(BaseItemHolder holder) {
        // leave it empty
    }

    @Override
    public void onBindViewHolder(@NonNull BaseItemHolder holder, int position) {
        // A position past the end of the list gets null data instead of an
        // IndexOutOfBoundsException.
        onViewBind(holder, position, position < datas.size() ? datas.get(position) : null);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public List<T> getData() {
        // Returns the list field itself, not a copy; callers that change it must notify the
        // adapter.
        return datas;
    }

    public void setItemClickListener(onItemClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void setItemLongClickListener(onItemLongClickListener longClickListener) {
        this.mLongClickListener = longClickListener;
    }

    public interface onItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface onItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
