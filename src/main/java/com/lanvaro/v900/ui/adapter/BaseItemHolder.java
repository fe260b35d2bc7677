/*
 * ViewHolder that caches child lookups by view id, so repeated binds of a recycled row search the
 * item view only once per id.
 */
package com.lanvaro.v900.ui.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BaseItemHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> children = new SparseArray<>();

    public BaseItemHolder(@NonNull View itemView) {
        super(itemView);
    }

    public <T extends View> T findViewById(@IdRes int id) {
        View view = children.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            children.put(id, view);
        }
        // The cast is unchecked: the caller's target type decides, and a mismatch fails with
        // ClassCastException where the result is assigned. An id that is not found yields null and
        // is searched again next time.
        return (T) view;
    }

}
