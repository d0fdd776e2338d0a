/*
 * Builds and maintains a flat, display-ordered list of tree nodes in which group nodes hold
 * vehicle nodes. getSortedNodes links nodes to their parents by id and parent id, sorts each
 * node's children, then walks depth-first from the roots, so every parent comes before its
 * descendants; sortTree repeats the sort and the walk on nodes that are already linked.
 * filterVisibleNode, setNodeOnline and setOnlineStatus update icons, logos and online values on
 * those same Node objects. filterNodeByKey builds a search result that keeps each matching node
 * together with its ancestors and descendants. The methods change the passed Node objects in
 * place, so every list holding them sees the new state.
 */
package com.melbetra.forest.utils;

import com.welvorix.common.VehicleStatusInfo;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.utils.NameComparator;
import com.melbetra.forest.tab.utils.TypeComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TreeHelper {
    private static final String TAG = TreeHelper.class.getSimpleName();

    /**
     * 对Node节点的数据格式进行转换。
     *
     * @param datas        转换前的数据
     * @param defaultDepth 展开深度
     * @return 为每个Node节点设置好相应的图标及资源图片
     */
    public static List<Node> getSortedNodes(List<Node> datas, int defaultDepth) {
        CopyOnWriteArrayList<Node> result = new CopyOnWriteArrayList<>();
        // 将用户数据转化为List<Node>数据格式。
        List<Node> nodes = convertData2Node(datas);
        // 存储所有的根节点。
        // Only each node's own child list is reordered, before the walk below, so addNode visits
        // siblings in sorted order and parents still come before their children.
        sortChildren(nodes);
        // Only nodes reachable from a root are walked, so a node whose isRoot is false and whose
        // parent is not in the list does not appear in the result.
        List<Node> rootNodes = getRootNodes(nodes);
        for (Node node : rootNodes) {
            // Roots start at level 1 and a node is expanded when defaultDepth is at least its
            // level; with defaultDepth 2, roots and their children are expanded and grandchildren
            // (level 3) are not.
            addNode(result, node, defaultDepth, 1);
        }
        return result;
    }

    /**
     * 对成员图标进行排序
     * @param currentNodes 要排序的节点
     * @return 返回
     */
    public static List<Node> sortTree(List<Node> currentNodes) {
        // sortChildren clears and refills the caller's list in its original order, so currentNodes
        // must be a mutable list.
        sortChildren(currentNodes);
        List<Node> rootNodes = getRootNodes(currentNodes);
        CopyOnWriteArrayList<Node> sortedResult = new CopyOnWriteArrayList<>();
        for (Node node : rootNodes) {
            // With level 0 addNode expands no node, but it never clears an expand flag, so nodes
            // keep whatever expand state they already had.
            addNode(sortedResult, node, 0, 1);
        }
        return sortedResult;
    }

    /**
     * 根据状态表设置节点的在线状态
     */
    public static CopyOnWriteArrayList<Node> setOnlineStatus(ConcurrentHashMap<String, VehicleStatusInfo> mStatusInfoMap, CopyOnWriteArrayList<Node> members) {
        // Returns a new list; members itself is not reordered, and its nodes are updated in place.
        CopyOnWriteArrayList<Node> onlineMembers = new CopyOnWriteArrayList<>();
        if (members == null || mStatusInfoMap == null) {
            return onlineMembers;
        }
        for (int i = 0; i < members.size(); i++) {
            Node node = members.get(i);
            if (mStatusInfoMap.containsKey(node.getId())) {
                // ConcurrentHashMap holds no null values, so statusInfo is null only if the entry
                // was removed between containsKey and get; such a node is left out of the result.
                VehicleStatusInfo statusInfo = mStatusInfoMap.get(node.getId());
                if (statusInfo == null) {
                    continue;
                }
                // A node with a status of 1 that still has an alarm which is not past its update
                // keeps its current online value instead of taking the status from the map.
                if (statusInfo.onlineStatus == 1 && node.isHasAlarm() && !node.isOverUpDateAlarm()) {
                    onlineMembers.add(node);
                    continue;
                }
                node.setOnline(statusInfo.onlineStatus);
            }
            // Nodes without a map entry are kept with their online value unchanged.
            onlineMembers.add(node);
        }
        return onlineMembers;
    }

    /**
     * 过滤出可见的节点。
     *
     * @param nodes 要过滤的结点。
     * @return 过滤后的可见结点
     */
    public static List<Node> filterVisibleNode(List<Node> nodes) {
        List<Node> result = new ArrayList<>();

        for (int i = 0; i < nodes.size(); i++) {
            // The vehicle or folder logo is refreshed for every node, while the expand or collapse
            // icon is set only for the nodes that are returned.
            setNodeCarIcon(nodes.get(i));
            // A node is shown when it is a root or when isParentExpand is true.
            if (nodes.get(i).isRoot() || nodes.get(i).isParentExpand()) {
                setNodeIcon(nodes.get(i));
                result.add(nodes.get(i));
            }
        }

        return result;
    }

    /**
     * 把用户传入的数据转化成Node类型的数据。
     *
     * @param nodes 要转化的数据
     * @return 转化后的Node类型数据
     */
    private static List<Node> convertData2Node(List<Node> nodes) {
        long start = System.currentTimeMillis();
        // Links are written into the Node objects themselves; only the list is a new copy.
        CopyOnWriteArrayList<Node> copyOnWriteArrayList = new CopyOnWriteArrayList<Node>(nodes);
        int count = 0;
        // Each pair (i, j) with i < j is checked once, in both directions, so either order of
        // parent and child in the list links them; for 4 nodes count ends at 6, n(n-1)/2 in
        // general.
        for (int i = 0; i < copyOnWriteArrayList.size(); i++) {
            Node n = copyOnWriteArrayList.get(i);
            for (int j = i + 1; j < copyOnWriteArrayList.size(); j++) {
                Node m = copyOnWriteArrayList.get(j);
                if (m.getpId().equals(n.getId())) { //寻找子节点
                    // Only group nodes take children; a node whose parent id points at any other
                    // type stays unlinked.
                    if (n.getType() == Node.CARGROUP) {  //添加子文件夹节点
                        n.getChildren().add(m);
                        m.setParent(n);
                    }
                } else if (m.getId().equals(n.getpId())) { //寻找父亲节点
                    if (m.getType() == Node.CARGROUP) { //父节点只能为文件夹节点
                        m.getChildren().add(n);
                        n.setParent(m);
                    }
                }
                count++;
            }
        }
        // Logs the time spent linking and the number of pairs compared.
        LogUtils.INSTANCE.d("convetData2Node", "for (int i = 0; i < nodes.size(); i++) time ==  " + (System.currentTimeMillis() - start) + ", count == " + count);
        // 设置Node的图标。
        for (Node node : copyOnWriteArrayList) {
            setNodeIcon(node);
        }

        return copyOnWriteArrayList;
    }

    /**
     * 获取所有根节点。
     *
     * @param nodes 传入数据
     * @return 所有的根节点数据
     */
    private static CopyOnWriteArrayList<Node> getRootNodes(List<Node> nodes) {
        // Keeps the input order, so roots are walked in the order they appear.
        CopyOnWriteArrayList<Node> copyOnWriteArrayList = new CopyOnWriteArrayList<>();
        for (Node node : nodes) {
            if (node.isRoot()) {
                copyOnWriteArrayList.add(node);
            }
        }
        return copyOnWriteArrayList;
    }

    /**
     * 简单粗暴的方式, 递归添加所有节点
     *
     * @param nodes        结果存放在nodes中
     * @param node         要处理的结点
     * @param defaultExpandLevel 默认展开的层级
     */
    private static void addNode(List<Node> nodes, Node node, int defaultExpandLevel,
                                int currentLevel) {
        // 先将自己添加到nodes中
        nodes.add(node);
        // Expand is only ever set to true here, never reset to false.
        if (defaultExpandLevel >= currentLevel) {
            node.setExpand(true);
        }
        if (node.isLeaf()) {
            return;
        }
        // 再把所有的子节点添加进去
        for (int i = 0; i < node.getChildren().size(); i++) {
            if (node.getChildren().size() == 0 || i > node.getChildren().size()) continue;
            // Recursion depth equals the depth of the tree.
            addNode(nodes, node.getChildren().get(i), defaultExpandLevel, currentLevel + 1);
        }

    }

    /**
     * 设置Node的图标的icon资源文件。
     *
     * @param node 要设置图标的结点
     */
    private static void setNodeIcon(Node node) {
        // Nodes with children get the expand or collapse icon according to their flag; nodes
        // without children get -1.
        if (node.getChildren().size() > 0 && node.isExpand()) {
            node.setIcon(R.drawable.expand_icon_normal);
        } else if (node.getChildren().size() > 0 && !node.isExpand()) {
            node.setIcon(R.drawable.collapse_icon_normal);
        } else {
            node.setIcon(-1);
        }
    }

    /**
     * 设置车辆属性值
     */
    public static List<Node> setNodeOnline(Map<Integer, Integer> onlineMap, List<Node> nodes) {
        // Every entry is compared with every node, so the cost is entries times nodes; the integer
        // key is turned into a string to match the string ids, so key 105 matches id "105", and
        // every node with that id is updated.
        for (Map.Entry<Integer, Integer> onlineEntry : onlineMap.entrySet()) {
            for (Node node : nodes) {
                if (String.valueOf(onlineEntry.getKey()).equals(node.getId())) {
                    node.setOnline(onlineEntry.getValue());
                    setNodeCarIcon(node);
                }
            }
        }
        // Returns the same list that was passed in.
        return nodes;
    }

    // 设置Node车辆图标的icon资源文件。
    private static void setNodeCarIcon(Node node) {
        // Only leaf vehicle nodes get a status logo; any online value other than the four listed
        // maps to the offline logo.
        if (node.isLeaf() && node.getType() == Node.VHICLE) {
            if (node.getOnline() == Node.ONLINE) {
                node.setLogo(R.drawable.car_online_icon);
            } else if (node.getOnline() == Node.ONALARM) {
                node.setLogo(R.drawable.car_warning_icon);
            } else if (node.getOnline() == Node.DORMANT) {
                node.setLogo(R.drawable.car_dormant_icon);
            } else if (node.getOnline() == Node.UNPOSITION) {
                node.setLogo(R.drawable.car_unposition_icon);
            } else {
                node.setLogo(R.drawable.car_offline_icon);
            }
        } else if (node.getType() == Node.CARGROUP) {
            node.setLogo(R.drawable.car_folder_icon);
        }
    }

    /**
     * 根据输入的关键字，筛选出满足条件的车辆。
     *
     * @param nodes,关键字 key
     * @return, 筛选后的List<Node>
     */
    public static List<Node> filterNodeByKey(List<Node> nodes, String key) {
        List<Node> result = new ArrayList<>();
        for (Node node : nodes) {
            // Case-insensitive substring match on the node name.
            if (node.getName().toLowerCase().contains(key.toLowerCase())) {
                // Ancestors are added first, so the result lists root, then the chain down to the
                // match, then the match's subtree.
                checkParentNode(node, result);
                boolean exist = false;
                if (!node.isLeaf()) {

                    // A matching group is expanded so that its subtree shows.
                    node.setExpand(true);
                    for (Node node1 : result) {
                        // Groups count as duplicates by id alone.
                        if (node1.getId().equals(node.getId())) {
                            exist = true;
                            break;
                        }
                    }
                } else {
                    for (Node node1 : result) {
                        // Leaves count as duplicates only when both id and parent id match, so a
                        // vehicle listed under two groups can appear twice.
                        if (node1.getId().equals(node.getId()) && node1.getpId().equals(node.getpId())) {
                            exist = true;
                            break;
                        }
                    }
                }
                if (!exist) {
                    result.add(node);
                }
                // The subtree is added even when the matching node itself was already present.
                checkChildrenNode(node, result);
            }
        }
        return result;
    }

    /**
     * 根据传入的filterNodes，对其父节点遍历，将父节点一并加入list进行展示。
     */
    private static void checkParentNode(Node node, List<Node> result) {
        // Recursion climbs to the root before adding anything: for root A > group B > vehicle C,
        // the call for C adds A and then B, and expands both.
        if (node.getParent() != null) {

            checkParentNode(node.getParent(), result);
            node.getParent().setExpand(true);
            // An ancestor already in the result is not added again.
            for (Node node1 : result) {
                if (node1.getId().equals(node.getParent().getId())) {
                    return;
                }
            }
            result.add(node.getParent());


        }
    }

    /**
     * 根据传入的filterNodes，对其子节点遍历，将全部子节点一并加入list进行展示。
     */
    private static void checkChildrenNode(Node node, List<Node> result) {
        // Children are added depth-first, each followed at once by its own subtree; every added
        // group child is expanded.
        boolean exist = false;


        if (node.getChildren() != null) {

            for (Node cNode : node.getChildren()) {
                if (!cNode.isLeaf()) {

                    cNode.setExpand(true);

                    for (Node node1 : result) {
                        if (node1.getId().equals(cNode.getId())) {
                            exist = true;
                            break;
                        }
                    }
                    // When a child is already present, the method returns, so the siblings after
                    // it are not added by this call.
                    if (exist) {
                        return;
                    }
                } else {
                    exist = false;
                    for (Node node1 : result) {
                        if (node1.getId().equals(cNode.getId()) && node1.getpId().equals(cNode.getpId())) {
                            exist = true;
                            break;
                        }
                    }
                    if (exist) {
                        return;
                    }
                }
                result.add(cNode);
                checkChildrenNode(cNode, result);

            }
        }
    }

    /**
     * Null nodes sort first; two leaves sort by online value in descending order, so
     * compare(online 1, online 3) returns 1 and puts the node with 3 first; any pair with a
     * non-leaf compares as equal.
     */
    static class OLStateComparator implements Comparator<Object> {

        @Override
        public int compare(Object o1, Object o2) {
            Node node1 = (Node) o1;
            if (null == node1) {
                LogUtils.INSTANCE.d("OLStateComparator", "null == node1");
                return -1;
            }
            Node node2 = (Node) o2;
            if (null == node2) {
                LogUtils.INSTANCE.d("OLStateComparator", "null == node2");
                return 1;
            }
            if (node1.isLeaf() && node2.isLeaf()) {
                return Integer.compare(node2.getOnline(), node1.getOnline());
            }
            return 0;
        }
    }


    /**
     * 升序从小到大排序,需要进行各种判断
     *
     * @param list 要排序的节点
     */
    private static void sortChildren(List<Node> list) {
        // The list is copied so that it can be cleared and refilled in the same order at the end.
        List<Node> listCopy = new ArrayList<>(list);
        LogUtils.INSTANCE.d("sortChildren", "sortChildren start");
        for (int i = 0; i < listCopy.size(); i++) {
            if (!listCopy.get(i).getChildren().isEmpty()) {
                //按照自定义名称排序
                ArrayList<Node> children = new ArrayList<>(listCopy.get(i).getChildren());
                // Collections.sort is stable, so sorting by name and then by type gives a type
                // order with names in ascending order inside each type.
                Collections.sort(children, new NameComparator());
                Collections.sort(children, new TypeComparator());
                // The sorted order is written back through getChildren, which must return the
                // node's own mutable list.
                listCopy.get(i).getChildren().clear();
                listCopy.get(i).getChildren().addAll(children);
            }
        }
        list.clear();
        list.addAll(listCopy);
        LogUtils.INSTANCE.d("sortChildren", "sortChildren end");
    }

    /**
     * 用递归思想，动态设置父节点的选择状态.
     */
    public static void setParentNodeCheckedStatus(boolean checked, Node node) {
        if (node.getParent() != null) {
            if (null != node.getParent().getChildren() && node.getParent().getChildren().size() > 0) {
                // When checking, the parent is checked only if every one of its children, this
                // node included, is checked; otherwise it is unchecked.
                if (checked) {
                    boolean allChildrenChecked = true;
                    for (Node node1 : node.getParent().getChildren()) {
                        if (!node1.isChecked()) {
                            allChildrenChecked = false;
                            break;
                        }
                    }
                    if (allChildrenChecked) {
                        node.getParent().setChecked(checked);
                    } else {
                        node.getParent().setChecked(!checked);
                    }
                } else {
                    // When unchecking, the parent is always unchecked.
                    node.getParent().setChecked(checked);
                }
                // The recursion keeps the same checked value, so an ancestor of an unchecked
                // parent is also left unchecked, because not all of its children are checked.
                setParentNodeCheckedStatus(checked, node.getParent());
            }
        }
    }
}
