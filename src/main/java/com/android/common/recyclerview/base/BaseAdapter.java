/*
 * Binds one data list to rows that all inflate the same layout through BaseViewHolder. Subclasses
 * fill each row in convert with the item at its position.
 */
package com.android.common.recyclerview.base;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<T> mDatas;
    private int mLayoutId;

    public BaseAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutId;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        BaseViewHolder holder = BaseViewHolder.get(mContext, parent,mLayoutId);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof  BaseViewHolder) {
            BaseViewHolder viewHolder = (BaseViewHolder) holder;
            T model = mDatas == null ? null : mDatas.get(position);
            convert(viewHolder, model);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The superclass returns 0, so every row has the same view type.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // A null list still reports one row; onBindViewHolder then passes a null model, so convert
        // must accept null. An empty list gives zero rows.
        return mDatas == null ? 1 : mDatas.size();
    }

    public abstract void convert(BaseViewHolder holder, T model);

    /**
     * Treats null and empty lists alike, unlike getItemCount.
     */
    public boolean isEmptyData(){
        if(mDatas==null || mDatas.isEmpty())
            return true;
        return false;
    }
}
