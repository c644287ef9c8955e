/*
 * A small working replacement for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (README, stubs/):
 * a RecyclerView adapter over a list, one row layout (or one per type through a MultiTypeDelegate),
 * with header and footer views, a load-more row at the end (a failed page is asked again by a tap on
 * it), an alpha-in animation, and item and child clicks. Rows are: headers (one row), the data, footers (one row), the load-more row.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.util.MultiTypeDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public static final int ALPHAIN = 0x00000001;

    private static final int HEADER_VIEW = 0x10000111;
    private static final int LOADING_VIEW = 0x10000222;
    private static final int FOOTER_VIEW = 0x10000333;

    private static final int LOAD_DEFAULT = 1;
    private static final int LOAD_LOADING = 2;
    private static final int LOAD_END = 3;
    private static final int LOAD_FAIL = 4;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected List<T> mData;
    private final int layoutResId;
    private MultiTypeDelegate<T> multiTypeDelegate;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private int loadStatus = LOAD_DEFAULT;
    private int animationType;
    private int lastAnimatedPosition = -1;
    private RecyclerView recyclerView;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        this.layoutResId = layoutResId;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    // ---- data ----

    public List<T> getData() {
        return mData;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        loadStatus = LOAD_DEFAULT;
        lastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        boolean wasEmpty = mData.isEmpty();
        mData.addAll(newData);
        notifyItemRangeInserted(getHeaderLayoutCount() + mData.size() - newData.size(), newData.size());
        if (wasEmpty && getLoadMoreViewCount() == 1) {
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void replaceData(Collection<? extends T> data) {
        if (data != mData) {
            mData.clear();
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        int internal = position + getHeaderLayoutCount();
        notifyItemRemoved(internal);
        notifyItemRangeChanged(internal, getItemCount() - internal);
    }

    // ---- header and footer ----

    public int addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = newContainer(header);
        }
        headerLayout.addView(header);
        if (headerLayout.getChildCount() == 1) {
            notifyItemInserted(0);
        }
        return headerLayout.getChildCount() - 1;
    }

    public int addFooterView(View footer) {
        if (footerLayout == null) {
            footerLayout = newContainer(footer);
        }
        footerLayout.addView(footer);
        if (footerLayout.getChildCount() == 1) {
            notifyItemInserted(getHeaderLayoutCount() + mData.size());
        }
        return footerLayout.getChildCount() - 1;
    }

    private static LinearLayout newContainer(View first) {
        LinearLayout layout = new LinearLayout(first.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private int getHeaderLayoutCount() {
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    private int getFooterLayoutCount() {
        return footerLayout == null || footerLayout.getChildCount() == 0 ? 0 : 1;
    }

    // ---- load more ----

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        this.loadMoreListener = listener;
        this.loadStatus = LOAD_DEFAULT;
    }

    /** This page arrived: the next one is asked for when the load-more row shows again. */
    public void loadMoreComplete() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        loadStatus = LOAD_DEFAULT;
        notifyItemChanged(getItemCount() - 1);
    }

    /** No more pages: the load-more row says so and asks no more. */
    public void loadMoreEnd() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        loadStatus = LOAD_END;
        notifyItemChanged(getItemCount() - 1);
    }

    /** This page failed: the load-more row says so, and a tap on it asks for the page again. */
    public void loadMoreFail() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        loadStatus = LOAD_FAIL;
        notifyItemChanged(getItemCount() - 1);
    }

    private int getLoadMoreViewCount() {
        return loadMoreListener == null || mData.isEmpty() ? 0 : 1;
    }

    private void autoLoadMore() {
        if (loadStatus != LOAD_DEFAULT) {
            return;
        }
        loadStatus = LOAD_LOADING;
        Runnable ask = new Runnable() {
            @Override
            public void run() {
                loadMoreListener.onLoadMoreRequested();
            }
        };
        if (recyclerView != null) {
            recyclerView.post(ask);
        } else {
            ask.run();
        }
    }

    private static String loadText(int status) {
        switch (status) {
            case LOAD_LOADING:
                return "正在加载...";
            case LOAD_END:
                return "没有更多数据";
            case LOAD_FAIL:
                return "加载失败，请点我重试";
            default:
                return "";
        }
    }

    // ---- animation, clicks, recycler view ----

    public void openLoadAnimation(int animationType) {
        // Only ALPHAIN animates in this stub, and any other type gives no animation at all, while
        // the library also has scale-in and slide-in animations for its other types.
        this.animationType = animationType;
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        // This stub does not check for a second bind, unlike the library, which throws when the
        // adapter is already bound to a RecyclerView.
        recyclerView.setAdapter(this);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.onItemChildClickListener = listener;
    }

    public void setMultiTypeDelegate(MultiTypeDelegate<T> multiTypeDelegate) {
        this.multiTypeDelegate = multiTypeDelegate;
    }

    public MultiTypeDelegate<T> getMultiTypeDelegate() {
        return multiTypeDelegate;
    }

    void childClicked(BaseViewHolder holder, View view) {
        if (onItemChildClickListener != null) {
            onItemChildClickListener.onItemChildClick(this, view, holder.getLayoutPosition() - getHeaderLayoutCount());
        }
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeaderLayoutCount();
        if (position < headers) {
            return HEADER_VIEW;
        }
        int index = position - headers;
        if (index < mData.size()) {
            return multiTypeDelegate == null ? 0 : multiTypeDelegate.typeOf(mData.get(index));
        }
        return index - mData.size() < getFooterLayoutCount() ? FOOTER_VIEW : LOADING_VIEW;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case HEADER_VIEW:
                view = headerLayout;
                break;
            case FOOTER_VIEW:
                view = footerLayout;
                break;
            case LOADING_VIEW:
                TextView text = new TextView(parent.getContext());
                text.setGravity(Gravity.CENTER);
                text.setMinHeight((int) (40 * parent.getResources().getDisplayMetrics().density));
                text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loadStatus == LOAD_FAIL) {
                            loadStatus = LOAD_DEFAULT;
                            notifyItemChanged(getItemCount() - 1);
                        }
                    }
                });
                view = text;
                break;
            default:
                int layout = multiTypeDelegate == null ? layoutResId : multiTypeDelegate.layoutOf(viewType);
                view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }
        // This stub always builds a plain BaseViewHolder and casts it to K, so an adapter whose K
        // is a subclass of BaseViewHolder gets a ClassCastException when the holder is used as K;
        // the library creates the K class itself by reflection.
        final K holder = (K) new BaseViewHolder(view);
        holder.adapter = this;
        if (viewType != HEADER_VIEW && viewType != FOOTER_VIEW && viewType != LOADING_VIEW) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(BaseQuickAdapter.this, v,
                                holder.getLayoutPosition() - getHeaderLayoutCount());
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
            case FOOTER_VIEW:
                break;
            case LOADING_VIEW:
                autoLoadMore();
                ((TextView) holder.itemView).setText(loadText(loadStatus));
                break;
            default:
                convert(holder, mData.get(position - getHeaderLayoutCount()));
        }
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        int type = holder.getItemViewType();
        if (animationType == ALPHAIN && type != HEADER_VIEW && type != FOOTER_VIEW && type != LOADING_VIEW
                && holder.getLayoutPosition() > lastAnimatedPosition) {
            holder.itemView.setAlpha(0f);
            holder.itemView.animate().alpha(1f).setDuration(300).start();
            lastAnimatedPosition = holder.getLayoutPosition();
        }
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets full-width header, footer and load-more rows here; the
        // library also makes those rows span the whole width under a StaggeredGridLayoutManager.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    boolean whole = type == HEADER_VIEW || type == FOOTER_VIEW || type == LOADING_VIEW;
                    return whole ? grid.getSpanCount() : 1;
                }
            });
        }
    }
}
