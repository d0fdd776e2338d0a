/*
 * Renders the nodes of a tree of car groups and vehicles in a pull-to-refresh list, while
 * TreeListViewAdapter handles the tree data. Each row reuses a ViewHolder kept in the convert
 * view's tag. The row shows or hides a check box according to the node and two global flags, and
 * labels group nodes with counts from GetGroupCount. Ticking the box runs checkNode on a new
 * thread, then refreshes the list and notifies the click listener on the main thread.
 */
package com.melbetra.forest.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.GlobalDataUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CarListTreeAdapter<T> extends TreeListViewAdapter<T> {

    private static final String TAG = CarListTreeAdapter.class.getSimpleName();

    private final GlobalDataUtils globalDataUtils = GlobalDataUtils.getInstance();

    public CarListTreeAdapter(PullToRefreshListView mTree, Context context, List<Node> mDatas, int defaultExpandLevel) {
        super(mTree, context, mDatas, defaultExpandLevel);
        mContext = context;
    }

    @Override
    public View getConvertView(final Node node, final int position, View convertView, ViewGroup parent) {
        ViewHolder treeHolder;
        // A new row is inflated only when no recycled view is given; a recycled row carries its
        // holder in the tag, which saves repeating the view lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_cars_item, parent, false);
            treeHolder = new ViewHolder(convertView);
            convertView.setTag(treeHolder);
        } else {
            treeHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is set on every bind and replaces the one left by the row's previous node,
        // so the lambda always captures this node and position. isChecked reads the state after
        // the click has toggled it. The callable returns 0 because RxJava 2 does not accept a null
        // value, and it is the main-thread subscriber that refreshes the list.
        treeHolder.carMark.setOnClickListener(view -> Observable.fromCallable(() -> {
            checkNode(node, ((CheckBox) view).isChecked());
            return 0;
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    notifyDataSetChanged();
                    if (onTreeNodeClickListener != null)
                        onTreeNodeClickListener.onClick(node, position, false);
                }));

        if (node != null) {
            treeHolder.carMark.setTag(node);
            treeHolder.carMark.setChecked(node.isChecked());
            treeHolder.carMark.setVisibility(node.hasCheckBox() ? View.VISIBLE : View.GONE);
            // An icon of -1 means no icon: the icon keeps its space but is invisible, and the
            // check box is forced visible whatever hasCheckBox says.
            if (node.getIcon() == -1) {
                treeHolder.rootIcon.setVisibility(View.INVISIBLE);
                treeHolder.carMark.setVisibility(View.VISIBLE);
            } else {
                treeHolder.rootIcon.setVisibility(View.VISIBLE);
                treeHolder.rootIcon.setImageResource(node.getIcon());
            }

            // These global flags override both rules above, so in single-center mode, or when
            // check boxes are turned off, the box is always hidden.
            if (globalDataUtils.isSingleCenterServer() || !globalDataUtils.isShowCheckbox())
                treeHolder.carMark.setVisibility(View.GONE);

            treeHolder.carLogo.setImageResource(node.getLogo());

            // Vehicle leaves show the bare name. Non-leaf nodes show two counts from
            // GetGroupCount, for example {3, 10} gives "name [3/10]". Group nodes that are leaves
            // show [0/0], and any other leaf shows the bare name.
            if (node.isLeaf() && (node.getType() == Node.VHICLE)) {
                treeHolder.carCodeName.setText(node.getName());
            } else if (!node.isLeaf()) {
                String s;
                int[] count = new TreeListViewAdapter.GetGroupCount().getGroupCount(node);
                s = node.getName() + " [" + count[0] + "/" + count[1] + "]";
                treeHolder.carCodeName.setText(s);
            } else if (node.isLeaf() && (node.getType() == Node.CARGROUP)) {
                String s = node.getName() + " [0/0]";
                treeHolder.carCodeName.setText(s);
            } else {
                treeHolder.carCodeName.setText(node.getName());
            }
        }
        return convertView;
    }

    /**
     * The fields are filled by the binding class through ButterKnife.bind in the constructor, and
     * they are cleared again when it unbinds.
     */
    static class ViewHolder {
        @BindView(R.id.treeview_item)
        public View mTreeView;
        @BindView(R.id.car_mark)
        public CheckBox carMark;
        @BindView(R.id.id_treenode_icon)
        public ImageView rootIcon;
        @BindView(R.id.id_treenode_logo)
        public ImageView carLogo;
        @BindView(R.id.id_treenode_label)
        public TextView carCodeName;

        public ViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }
    }
}
