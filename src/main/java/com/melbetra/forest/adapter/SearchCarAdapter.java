/*
 * Shows car-tree search results as a flat list with a checkbox per node. On construction it
 * installs itself as the given ListView's adapter and item-click handler. A row tap reports the
 * node with `true`. A checkbox tap cascades the checked state through the node's subtree, passes
 * the node and state to `TreeHelper.setParentNodeCheckedStatus`, redraws, and then reports with
 * `false`. `mSearchNodes` is what row clicks index into, so `setSearchNodes` updates it together
 * with the adapter data.
 */
package com.melbetra.forest.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.listener.OnTreeNodeClickListener;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.TreeHelper;

import java.util.List;

public class SearchCarAdapter extends CommonAdapter<Node> {

  /**
   * Node list used to resolve row-click positions. It must stay in the same order as the displayed
   * data.
   */
  private List<Node> mSearchNodes;
  /**
   * The ListView this adapter wires itself into.
   */
  private final ListView mSearchListView;
  private OnTreeNodeClickListener onTreeNodeClickListener;

  public SearchCarAdapter(Context context, List<Node> nodes, int layoutId, ListView lv) {
    super(context, nodes, layoutId);
    mSearchNodes = nodes;
    mSearchListView = lv;
    setSearchAdapter();
  }

  private void setSearchAdapter() {
    // A row tap passes `true` as the third argument, and a checkbox tap in `convert` passes
    // `false`, so the listener can tell the two apart.
    mSearchListView.setOnItemClickListener((parent, view, position, id) -> {
      if (onTreeNodeClickListener != null) {
        onTreeNodeClickListener.onClick(mSearchNodes.get(position), position, true);
      }
    });
    mSearchListView.setAdapter(this);
  }

  /**
   * Keeps the click lookup list and the displayed data pointing at the same nodes before
   * redrawing.
   */
  public void setSearchNodes(List<Node> nodes) {
    mSearchNodes = nodes;
    setDatas(mSearchNodes);
    notifyDataSetChanged();
  }

  /**
   * 处理节点的选中状体
   */
  private void checkNode(Node node, boolean isChecked) {
    // Sets this node first, then every descendant through recursion. Leaf nodes stop the descent.
    node.setChecked(isChecked);

    if (!node.isLeaf()) {
      for (int j = 0; j < node.getChildren().size(); j++) {
        checkNode(node.getChildren().get(j), isChecked);
      }
    }

    // Runs for every node the recursion reaches, and the leaves reach it before their ancestors.
    TreeHelper.setParentNodeCheckedStatus(isChecked, node);
  }

  public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
    this.onTreeNodeClickListener = onTreeNodeClickListener;
  }

  @Override
  public void convert(ViewHolder holder, Node node, int position) {
    CheckBox btn = holder.getConvertView().findViewById(R.id.car_mark);
    ImageView icon = holder.getConvertView().findViewById(R.id.id_treenode_icon);
    ImageView logo = holder.getConvertView().findViewById(R.id.id_treenode_logo);
    TextView label = holder.getConvertView().findViewById(R.id.id_treenode_label);
    btn.setChecked(node.isChecked());
    btn.setVisibility(node.hasCheckBox() ? View.VISIBLE : View.GONE);
    // The expand icon is always hidden here, because results are shown flat without expand or
    // collapse.
    icon.setVisibility(View.INVISIBLE);
    logo.setImageResource(node.getLogo());
    label.setText(node.getName());
    // `isChecked()` already holds the toggled value when the click arrives. The redraw runs before
    // the callback, so the listener sees the updated tree.
    btn.setOnClickListener(v -> {
      CheckBox cBox = (CheckBox) v;
      checkNode(node, cBox.isChecked());
      notifyDataSetChanged();
      if (onTreeNodeClickListener != null) {
        onTreeNodeClickListener.onClick(node, position, false);
      }
    });
  }
}
