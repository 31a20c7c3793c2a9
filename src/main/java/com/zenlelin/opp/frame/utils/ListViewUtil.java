/*
 * Helpers for ListView and pull-to-refresh lists. One sizes a list to the full height of its
 * items, and one gets the view at any position. The setLoadComplete family puts a fetched batch
 * into a QuickAdapter: replace on reload, append otherwise. It then sets the refresh mode: reload
 * restores BOTH, and an end-of-data check narrows it to pull-down only, which turns off load-more.
 * Two variants detect the end by batch size against count, two by page against pageCount. The
 * fragment versions toast only while the fragment is visible to the user.
 */
package com.zenlelin.opp.frame.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zenlelin.opp.frame.mult_adapter.QuickAdapter;
import com.zenlelin.opp.youjie.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class ListViewUtil {

    /**
     * 设置ListView高度，与里面的item高度一样
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Each item is inflated fresh with no convertView, so the cost grows with the adapter's
        // count.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // MeasureSpec 0 is UNSPECIFIED, so each item reports its natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between items: 3 items of 40 with divider 2 give 120 + 2*2 = 124.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * 上拉和下拉刷新数据
     *
     * @param adapter  适配器
     * @param listview listview
     * @param reload   是否重新加载数据
     */
    public static <T> void setLoadComplete(QuickAdapter<T> adapter, PullToRefreshListView listview, boolean reload,
                                           List<T> itemList, long count) {
        // Unlike the Context overloads, this one checks for null before touching the list, so a
        // null list view is just ignored.
        if (adapter == null || listview == null) {
            return;
        }
        // Setting BOTH on reload restores load-more after an earlier batch turned it off.
        if (reload) {
            adapter.replaceAll(itemList);
            // 初始化，表示可以上拉或者下拉
            listview.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            adapter.addAll(itemList);
        }
        listview.onRefreshComplete();
        // Here the end is reached when this batch has at least count items: with count 20, a batch
        // of 20 leaves only pull-down.
        if (itemList.size() >= count) {
            // 只能进行下拉刷新，不能进行上拉加载更多
            listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * 获取数据成功后的操作
     *
     * @param adapter
     * @param listview
     * @param reload   是否重新加载数据
     * @param itemList 加载的数据列表
     * @param count    每次加载的数据条数上限
     */
    public static <T> void setLoadComplete(Context context, QuickAdapter<T> adapter, PullToRefreshListView listview, boolean reload,
                                           List<T> itemList, long count) {
        // Refresh is ended first, so the indicator stops even on the early returns for a null
        // adapter or a null itemList.
        listview.onRefreshComplete();
        if (adapter == null || listview == null) {
            return;
        }
        // A null itemList leaves the adapter's data as it was and turns off only load-more.
        if (itemList == null) {
            // 刷新完成，但只能下拉刷新
            listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            return;
        }
        if (reload) {
            adapter.replaceAll(itemList);
            // 初始化，表示可以上拉或者下拉
            listview.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            adapter.addAll(itemList);
        }
        // A batch shorter than count means no more pages: with count 20, a batch of 12 leaves only
        // pull-down and shows the toast; this check runs after the mode is set to BOTH, so it can
        // narrow it.
        if (itemList.size() < count) {
            // 只能进行下拉刷新，不能进行上拉加载更多
            listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            // 数据已全部加载完成
            Toast.makeText(context, R.string.data_load_complete, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * fragment获取数据后的操作
     */
    public static <T> void setFragmentLoadComplete(Context context, QuickAdapter<T> adapter, PullToRefreshListView listview, boolean reload,
                                                   List<T> itemList, long count, Fragment fragment) {
        // Same flow as the Context variant above; only the toast depends on the fragment.
        listview.onRefreshComplete();
        if (adapter == null || listview == null) {
            return;
        }
        if (itemList == null) {
            // 刷新完成，但只能下拉刷新
            listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            return;
        }
        if (reload) {
            adapter.replaceAll(itemList);
            // 初始化，表示可以上拉或者下拉
            listview.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            adapter.addAll(itemList);
        }

        if (itemList.size() < count) {
            // 只能进行下拉刷新，不能进行上拉加载更多
            listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            // 数据已全部加载完成
            if (fragment.getUserVisibleHint()) {
                // getUserVisibleHint keeps the toast from showing while the fragment is not
                // visible to the user.
                Toast.makeText(context, R.string.data_load_complete, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 获取数据成功后的操作
     */
    public static <T> void setLoadComplete(Context context, QuickAdapter<T> adapter, PullToRefreshListView listview, boolean reload,
                                           List<T> itemList, int pageCount, int page) {
        if (adapter == null || listview == null) {
            return;
        }
        // Here a null itemList is still passed to replaceAll after refresh ends.
        if (itemList == null) {
            // 刷新完成，但只能下拉刷新
            listview.onRefreshComplete();
            listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            adapter.replaceAll(itemList);
        } else {
            if (reload) {
                adapter.replaceAll(itemList);
                // 初始化，表示可以上拉或者下拉
                listview.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                adapter.addAll(itemList);
            }
            // Refresh is ended after the data change in this branch.
            listview.onRefreshComplete();
            // "已加载所有数据";
            if (page >= pageCount) {
                // 只能进行下拉刷新，不能进行上拉加载更多
                listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                // 数据已全部加载完成
                Toast.makeText(context, R.string.data_load_complete, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * fragment获取数据后的操作
     */
    public static <T> void setFragmentLoadComplete(Context context, QuickAdapter<T> adapter, PullToRefreshListView listview, boolean reload,
                                                   List<T> itemList, int pageCount, int page, Fragment fragment) {
        if (adapter == null || listview == null) {
            return;
        }
        // Unlike the Context-only page variant, a null itemList returns without changing the
        // adapter.
        if (itemList == null) {
            // 刷新完成，但只能下拉刷新
            listview.onRefreshComplete();
            listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            return;
        }
        if (reload) {
            adapter.replaceAll(itemList);
            // 初始化，表示可以上拉或者下拉
            listview.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            adapter.addAll(itemList);
        }
        listview.onRefreshComplete();
        // "已加载所有数据";
        if (page >= pageCount) {
            // 只能进行下拉刷新，不能进行上拉加载更多
            listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            // 数据已全部加载完成
            if (fragment.getUserVisibleHint()) {
                Toast.makeText(context, R.string.data_load_complete, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 获取指定位置的item View：可见时取已有的子View，否则由adapter新建
     */
    public static View getViewByPosition(int pos, ListView listView) {
        // Visible positions run from first to first + childCount - 1: first 5 with 4 children
        // covers 5 to 8.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        View view = null;
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            // Outside that range the adapter builds a new view that is not attached to the list;
            // for example, position 9 is built fresh.
            view = listView.getAdapter().getView(pos, null, listView);
        } else {
            // Inside the range the attached child is returned; position 7 is child 7 - 5 = 2.
            final int childIndex = pos - firstListItemPosition;
            view = listView.getChildAt(childIndex);
        }
        return view;
    }
}
