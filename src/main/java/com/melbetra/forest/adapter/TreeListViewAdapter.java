/*
 * Serves as the base list adapter for a collapsible tree shown in a PullToRefreshListView.
 * mAllNodes holds the whole sorted tree and mNodes holds only the nodes currently visible,
 * filtered from it, so a tap toggles a node's expand flag and filters again. Check state lives on
 * the Node objects: checkNode pushes it down to children, TreeHelper pushes it up to parents, and
 * the getters collect checked IDs. Subclasses build each row in getConvertView, and getView
 * indents it by the node's depth.
 */
package com.melbetra.forest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.listener.OnTreeNodeClickListener;
import com.melbetra.forest.utils.LogUtils;
import com.melbetra.forest.utils.TreeHelper;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class TreeListViewAdapter<T> extends BaseAdapter {
    /**
     * 存储所有可见的Node
     */
    private List<Node> mNodes;
    /**
     * The whole sorted tree, including nodes hidden under collapsed parents; mNodes is always
     * derived from it.
     */
    private List<Node> mAllNodes;
    LayoutInflater mInflater;
    protected Context mContext;
    private static final String TAG = TreeListViewAdapter.class.getSimpleName();
    /**
     * Optional listener; a click is still expanded or collapsed when it is null.
     */
    OnTreeNodeClickListener onTreeNodeClickListener;

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    public void setNodes(List<Node> datas) {
        // Only the given list is filtered and mAllNodes is kept, so the next expand or collapse
        // filters mAllNodes again and replaces this list.
        mNodes = TreeHelper.filterVisibleNode(datas);
        notifyDataSetChanged();
    }

    /**
     * 获取其中所有的节点,及控制其展开与关闭
     */
    TreeListViewAdapter(PullToRefreshListView view, Context context,
                        List<Node> datas, int defaultExpandLevel) {
        mInflater = LayoutInflater.from(context);
        // The click listener reads mNodes only when a click happens, so it can be installed before
        // initTreeDatas fills the lists.
        setListViewOnItemListener(view);
        initTreeDatas(context, datas, defaultExpandLevel);
    }

    public void setListViewOnItemListener(PullToRefreshListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // 列表头部占用了第一个位置
                int newPosition = position - 1;
                LogUtils.INSTANCE
                        .d("setListViewOnItemListener", "mNodes size = " + mNodes.size());
                if (onTreeNodeClickListener != null) {
                    // The listener runs before the toggle, so it sees the node's expand state as
                    // it was before the click. For example, list position 1 maps to mNodes index
                    // 0.
                    onTreeNodeClickListener.onClick(mNodes.get(newPosition), newPosition, true);
                }
                expandOrCollapse(newPosition);
            }


        });
    }


    /**
     * 要获取数据源
     */
    void initTreeDatas(Context context, List<Node> treeDatas,
                       int defaultExpandLevel) {
        mContext = context;
        mAllNodes = TreeHelper.getSortedNodes(treeDatas, defaultExpandLevel);
        mNodes = TreeHelper.filterVisibleNode(mAllNodes);
        LogUtils.INSTANCE.d(TAG, "mAllNodes  = " + mAllNodes);
    }

    /**
     * Does not call notifyDataSetChanged; the caller must refresh the list itself.
     */
    public void refreshTreeDatas(List<Node> treeDatas) {
        mAllNodes = TreeHelper.sortTree(treeDatas);
        mNodes = TreeHelper.filterVisibleNode(mAllNodes);
    }

    /**
     * 相应ListView的点击事件 展开或关闭某节点
     */
    private void expandOrCollapse(int position) {
        LogUtils.INSTANCE.d("expandOrCollapse", "mNodes size = " + mNodes.size());
        Node n = mNodes.get(position);

        if (n == null) {
            return;
        }
        // A leaf has nothing to toggle and only redraws, while a parent flips its flag, and
        // filtering again adds or removes its descendants from the visible rows.
        if (!n.isLeaf()) {
            n.setExpand(!n.isExpand());
            mNodes = TreeHelper.filterVisibleNode(mAllNodes);
        }
        notifyDataSetChanged();// 刷新视图
    }


    /**
     * 勾选指定的无子节点的车组节点
     * @param checkedCarGroupNodeSet 被勾选的车组的ID集合
     */
    public void updateCarGroupListChecked(Set<String> checkedCarGroupNodeSet) {
        // Null or empty input changes nothing. Matches only set checks to true and never clear
        // them, and the view is not refreshed here.
        if (checkedCarGroupNodeSet != null && checkedCarGroupNodeSet.size() != 0) {
            for (String index : checkedCarGroupNodeSet) {
                // Each ID scans the whole tree, so the cost is IDs times nodes. Only childless
                // car-group nodes match, and each match also updates its parents.
                for (int i = 0; i < mAllNodes.size(); i++) {
                    if (mAllNodes.get(i).getType() == Node.CARGROUP && mAllNodes.get(i).getId().equals(index)
                            && mAllNodes.get(i).getChildren().size() == 0) {
                        mAllNodes.get(i).setChecked(true);
                        TreeHelper.setParentNodeCheckedStatus(true, mAllNodes.get(i));
                    }
                }
            }
        }
    }


    /**
     * 更新选中的车辆列表
     */
    public void updateCarListChecked(Set<String> carSet) {
        LogUtils.INSTANCE.d("updateSubscribeCarList",
                "updateCarListChecked carSet = " + carSet + ",mAllNodes size = "
                        + mAllNodes.size());
        if (carSet != null && carSet.size() != 0) {
            for (String index : carSet) {


                for (int i = 0; i < mAllNodes.size(); i++) {
                    // Unlike the group case, vehicle matches are not restricted to childless
                    // nodes.
                    if (mAllNodes.get(i).getType() == Node.VHICLE && mAllNodes.get(i).getId().equals(index)) {
                        LogUtils.INSTANCE.d("updateSubscribeCarList", "mAllNodes.get(j)");
                        mAllNodes.get(i).setChecked(true);
                        TreeHelper.setParentNodeCheckedStatus(true, mAllNodes.get(i));
                    }
                }
            }
        }
    }

    /**
     * 获取选中的无子节点的车组ID
     */
    public Set<String> getCheckedGroupNoCarNode() {
        Set<String> checkedGroupNoCarSet = new CopyOnWriteArraySet<>();
        for (int i = 0; i < mAllNodes.size(); i++) {
            Node node = mAllNodes.get(i);
            // Any checked childless node that is not a vehicle is collected, not only car-group
            // nodes.
            if (node.getType() != Node.VHICLE && node.isChecked() && node.getChildren().size() == 0) {
                checkedGroupNoCarSet.add(node.getId());
            }
        }
        return checkedGroupNoCarSet;
    }

    /**
     * 获取选中的车辆ID
     */
    public Set<String> getCheckedCarNode() {
        Set<String> checkedCarSet = new CopyOnWriteArraySet<>();
        for (int i = 0; i < mAllNodes.size(); i++) {
            Node node = mAllNodes.get(i);
            if (node.getType() == Node.VHICLE && node.isChecked()) {
                checkedCarSet.add(node.getId());
            }
        }
        return checkedCarSet;
    }

    /**
     * Sets the whole subtree to the given state depth first. Each recursive call also updates the
     * parents of its node, so ancestors are recomputed once for every node in the subtree.
     */
    public void checkNode(Node node, boolean checked) {
        node.setChecked(checked);
        if (!node.isLeaf()) {
            for (int i = 0; i < node.getChildren().size(); i++) {
                checkNode(node.getChildren().get(i), checked);
            }
        }
        TreeHelper.setParentNodeCheckedStatus(checked, node);
    }

    /**
     * The counters are fields that keep growing across recursive calls, so each total needs a
     * fresh instance. Reusing one would add to the previous totals.
     */
    static class GetGroupCount {
        private int mTotalCount = 0;
        private int mOnLineCount = 0;

        /**
         * Returns {online, total} for vehicle leaves anywhere under the node; non-leaf children
         * are descended into only when they are car groups. For example, two vehicles (one
         * OFFLINE) plus a subgroup holding one online vehicle gives {2, 3}.
         */
        int[] getGroupCount(Node node) {

            for (Node n : node.getChildren()) {
                if (!n.isLeaf() && n.getType() == Node.CARGROUP) {

                    getGroupCount(n);
                } else {
                    if (n.isLeaf() && Node.VHICLE == n.getType()) {
                        mTotalCount++;
                        if (Node.OFFLINE != n.getOnline()) {
                            mOnLineCount++;
                        }
                    }
                }
            }
            return new int[]{mOnLineCount, mTotalCount};
        }

    }

    @Override
    public int getCount() {
        // A null list shows zero rows instead of throwing.
        return mNodes == null ? 0 : mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Node node = mNodes.get(position);
        View view;
        view = getConvertView(node, position, convertView, parent);
        // Indents 30 px for each tree level, so a level-2 node starts 60 px from the left. Any
        // left padding set by the subclass is replaced.
        view.setPadding(node.getLevel() * 30, 3, 3, 3);
        return view;
    }

    public abstract View getConvertView(Node node, int position,
                                        View convertView, ViewGroup parent);

    /**
     * Returns the adapter's own list, not a copy, so changes made through it affect the tree.
     */
    public synchronized List<Node> getAllNodes() {
        return mAllNodes;
    }

}
