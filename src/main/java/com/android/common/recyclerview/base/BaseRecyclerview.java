/*
 * Turns raw touches into item click and long-click callbacks through a gesture detector, without
 * blocking normal scrolling. It also calls loadMore when scrolling comes to rest with a
 * view-type-2 item as the last visible row. Both listeners are set through setters and may be
 * null; each callback checks for null first.
 */
package com.android.common.recyclerview.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BaseRecyclerview extends RecyclerView {

    private OnItemClickListener onItemClickListener;
    private onLoadMoreListener onLoadMoreListener;
    /**
     * It is fed every touch from onTouchEvent and maps taps and long presses to the child under
     * the finger.
     */
    private GestureDetectorCompat gestureDetector;

    public BaseRecyclerview(Context context) {
        this(context, null);
    }

    public BaseRecyclerview(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRecyclerview(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                // A tap on empty space between or after items is consumed with no callback.
                View childviewunder = findChildViewUnder(e.getX(), e.getY());
                if (childviewunder == null)
                    return true;

                // This can be RecyclerView.NO_POSITION (-1) for a child with no adapter position,
                // and it is passed on unchanged.
                int adapterPosition = getChildAdapterPosition(childviewunder);

                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(childviewunder, adapterPosition);
                }

                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);

                // As on the tap path, a long press on empty space is ignored.
                View childviewunder = findChildViewUnder(e.getX(), e.getY());
                if (childviewunder == null)
                    return;
                int adapterPosition = getChildAdapterPosition(childviewunder);

                if (onItemClickListener != null) {
                    onItemClickListener.onItemLongClick(childviewunder, adapterPosition);
                }

            }
        });

        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The check runs only when scrolling stops, not on every scroll frame.
                if(newState==SCROLL_STATE_IDLE){
                    // Requires a LinearLayoutManager or a subclass; any other layout manager fails
                    // this cast.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager == null)
                        return;

                    Adapter adapter=recyclerView.getAdapter();
                    if (adapter==null)
                        return;

                    if (onLoadMoreListener!=null){
                        int lastPos=layoutManager.findLastVisibleItemPosition();
                        int viewType=adapter.getItemViewType(lastPos);
                        // view type 2 marks the load-more item
                        if (2 == viewType){
                            // Each idle stop with that item still last visible calls this again,
                            // so the listener must tolerate repeated calls while loading.
                            onLoadMoreListener.loadMore();
                        }
                    }
                }
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The detector's result is ignored, and super still handles the event, so item clicks are
        // observed while scrolling and flinging keep working.
        gestureDetector.onTouchEvent(e);
        return super.onTouchEvent(e);
    }

    public void setLoadMoreListener(onLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public interface onLoadMoreListener{
        void loadMore();
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }



    /**
     * One listener receives both tap and long-press callbacks, each with the child view and its
     * adapter position.
     */
    public interface OnItemClickListener{
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
