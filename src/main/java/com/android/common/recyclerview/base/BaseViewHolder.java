/*
 * Holds one inflated row and caches child views by id in a SparseArray, so findViewById runs once
 * per id for each holder instead of on every bind.
 */
package com.android.common.recyclerview.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> viewArrays;

    private View mConvertView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.mConvertView = itemView;
        viewArrays = new SparseArray<>();
    }

    public static BaseViewHolder get(Context mContext, @NonNull ViewGroup parent, int layoutid) {

        // Passing the parent applies its layout params, while attachToRoot false leaves attaching
        // to RecyclerView.
        View itemView= LayoutInflater.from(mContext).inflate(
                layoutid, parent, false);
        return new BaseViewHolder(itemView);
    }

    public <T extends View> T getView(int id) {

        View view = viewArrays.get(id);
        if (view == null) {
            view = mConvertView.findViewById(id);
            // A missing id caches null, which the check above treats as a miss, so it is searched
            // again on every call.
            viewArrays.put(id, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails at the caller's
        // assignment.
        return (T) view;
    }
}
