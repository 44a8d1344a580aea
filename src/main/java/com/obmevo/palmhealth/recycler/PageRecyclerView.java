package com.obmevo.palmhealth.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Horizontal RecyclerView that pages: each page is rows x columns cells across the full width.
 * After a scroll it snaps to the nearest page; when it comes to rest on another page it tells
 * the indicator and the DateChange listener the page index.
 */
public class PageRecyclerView extends RecyclerView {

    private int rows = 1;
    private int columns = 1;
    private int pageMargin;
    private int currentPage;
    private PageIndicatorView indicator;
    private DateChange dateChange;

    public PageRecyclerView(Context context) {
        this(context, null);
    }

    public PageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Splits pageMargin between the two sides of every cell.
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                outRect.left = pageMargin / 2;
                outRect.right = pageMargin - pageMargin / 2;
            }
        });
    }

    public void setIndicator(PageIndicatorView indicator) {
        this.indicator = indicator;
        updateIndicator();
    }

    /** Cells per page: rows (laid out top to bottom) times columns. */
    public void setPageSize(int rows, int columns) {
        this.rows = Math.max(1, rows);
        this.columns = Math.max(1, columns);
        if (this.rows > 1) {
            setLayoutManager(new GridLayoutManager(getContext(), this.rows, GridLayoutManager.HORIZONTAL, false));
        } else if (getLayoutManager() instanceof GridLayoutManager) {
            setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
        updateIndicator();
    }

    /** Pixels between neighbouring cells. */
    public void setPageMargin(int pageMargin) {
        this.pageMargin = pageMargin;
        invalidateItemDecorations();
    }

    public void setDateChange(DateChange dateChange) {
        this.dateChange = dateChange;
    }

    private int cellWidth() {
        // Cells may be bound while measuring, before getWidth() is known; the layout manager
        // already has the width then.
        int width = getLayoutManager() != null ? getLayoutManager().getWidth() : 0;
        return (width > 0 ? width : getWidth()) / columns;
    }

    private int pageCount() {
        Adapter adapter = getAdapter();
        int perPage = rows * columns;
        return adapter == null ? 0 : (adapter.getItemCount() + perPage - 1) / perPage;
    }

    private void updateIndicator() {
        if (indicator != null) {
            indicator.setPageCount(pageCount());
            indicator.setSelectedPage(currentPage);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || getChildCount() == 0 || cellWidth() == 0) {
            return;
        }
        View first = getChildAt(0);
        int column = getChildAdapterPosition(first) / rows;
        int offset = column * cellWidth() - getLayoutManager().getDecoratedLeft(first);
        int pageWidth = columns * cellWidth();
        int page = Math.round(offset / (float) pageWidth);
        int target = page * pageWidth;
        if (target != offset) {
            smoothScrollBy(target - offset, 0);
        } else if (page != currentPage) {
            currentPage = page;
            updateIndicator();
            if (dateChange != null) {
                dateChange.onDateChanged(page);
            }
        }
    }

    public interface DateChange {
        void onDateChanged(int page);
    }

    public interface CallBack {
        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

        void onItemClickListener(View view, int position);

        void onItemLongClickListener(View view, int position);
    }

    /**
     * Adapter whose cells are created and bound by the CallBack; each cell is sized to one column
     * of a page. Taps and long presses on a cell go to the CallBack with the cell's data index.
     */
    public class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final CallBack callBack;
        private int itemCount;

        public PageAdapter(CallBack callBack) {
            this.callBack = callBack;
        }

        /** Only the list's size is kept: the CallBack binds the cells itself. */
        public void setViewSelected(List<String> data) {
            itemCount = data == null ? 0 : data.size();
            notifyDataSetChanged();
            updateIndicator();
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return callBack.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (cellWidth() > 0) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp == null) {
                    lp = new RecyclerView.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                lp.width = cellWidth() - pageMargin;
                holder.itemView.setLayoutParams(lp);
            }
            // Listeners go on before the callback binds, since binding may click the cell.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.onItemClickListener(v, position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    callBack.onItemLongClickListener(v, position);
                    return true;
                }
            });
            callBack.onBindViewHolder(holder, position);
        }
    }
}
