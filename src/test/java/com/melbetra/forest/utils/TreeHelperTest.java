/*
 * Builds a small node tree and checks TreeHelper's ordering, visibility filtering, icons, search,
 * and the spread of checked state to a parent. The nodes are instance fields, so JUnit recreates
 * them for every test and expand, check or online state set in one test never reaches another.
 * tree() sorts the input list with getSortedNodes and then passes that same list to sortTree; its
 * result is what the filters are given.
 */
package com.melbetra.forest.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.redforest.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TreeHelperTest {

    /**
     * By the expected orders below, the second argument is the parent id: Fleet sits under "0",
     * Sub and vehicles 11 to 13 under Fleet, and beta under Sub.
     */
    private final Node fleet = new Node("1", "0", "Fleet", Node.CARGROUP);
    private final Node sub = new Node("2", "1", "Sub", Node.CARGROUP);
    private final Node zeta = new Node("11", "1", "zeta", Node.VHICLE);
    private final Node alpha = new Node("12", "1", "Alpha", Node.VHICLE);
    /**
     * A vehicle with a non-Latin name, which is expected to sort after the Latin ones.
     */
    private final Node chinese = new Node("13", "1", "中", Node.VHICLE);
    private final Node beta = new Node("21", "2", "beta", Node.VHICLE);

    private List<Node> tree() {
        List<Node> nodes = new ArrayList<>(Arrays.asList(zeta, beta, chinese, alpha, sub, fleet));
        TreeHelper.getSortedNodes(nodes, 10);
        return TreeHelper.sortTree(nodes);
    }

    private static List<String> names(List<Node> nodes) {
        List<String> names = new ArrayList<>();
        for (Node node : nodes) {
            names.add(node.getName());
        }
        return names;
    }

    @Test
    public void treeListsGroupsBeforeVehiclesByNameAndShowsOnlyOpenFolders() {
        zeta.setOnline(Node.ONLINE);
        List<Node> all = tree();
        // Groups come first and Sub's vehicle beta follows it; Fleet's own vehicles then come in
        // case-insensitive order, Alpha before zeta, with 中 last.
        assertEquals(Arrays.asList("Fleet", "Sub", "beta", "Alpha", "zeta", "中"), names(all));
        // Every node starts expanded, so filtering keeps the whole list.
        assertEquals(all, TreeHelper.filterVisibleNode(all));
        assertEquals(R.drawable.expand_icon_normal, fleet.getIcon());
        assertEquals(R.drawable.car_online_icon, zeta.getLogo());
        assertEquals(R.drawable.car_offline_icon, alpha.getLogo());
        assertEquals(R.drawable.car_folder_icon, sub.getLogo());

        // Collapsing Sub hides only beta; collapsing Fleet then hides everything under it, Sub
        // included.
        sub.setExpand(false);
        assertEquals(Arrays.asList("Fleet", "Sub", "Alpha", "zeta", "中"), names(TreeHelper.filterVisibleNode(all)));
        fleet.setExpand(false);
        assertEquals(Collections.singletonList("Fleet"), names(TreeHelper.filterVisibleNode(all)));
        assertEquals(R.drawable.collapse_icon_normal, fleet.getIcon());

        // The map key 12 is an int that matches alpha's id "12", and its logo changes to the
        // warning icon.
        TreeHelper.setNodeOnline(Collections.singletonMap(12, Node.ONALARM), all);
        assertEquals(R.drawable.car_warning_icon, alpha.getLogo());
    }

    @Test
    public void sortedNodesListSiblingsInOrderWithAVehicleWithoutPlate() {
        // A vehicle with an empty name sorts first among Fleet's vehicles.
        Node unnamed = new Node("14", "1", "", Node.VHICLE);
        List<Node> nodes = new ArrayList<>(Arrays.asList(zeta, beta, chinese, alpha, unnamed, sub, fleet));
        assertEquals(Arrays.asList("Fleet", "Sub", "beta", "", "Alpha", "zeta", "中"),
                names(TreeHelper.getSortedNodes(nodes, 10)));
    }

    @Test
    public void searchKeepsTheMatchesWithTheirFoldersAndChecksClimbToTheParent() {
        List<Node> all = tree();
        // Fleet is collapsed before the search, and the search expands it again.
        fleet.setExpand(false);
        // "ALP" matches Alpha case-insensitively, and Fleet is kept as its folder.
        assertEquals(Arrays.asList("Fleet", "Alpha"), names(TreeHelper.filterNodeByKey(all, "ALP")));
        assertTrue(fleet.isExpand());
        // "sub" matches the group Sub, which is kept together with its parent Fleet and its
        // vehicle beta.
        assertEquals(Arrays.asList("Fleet", "Sub", "beta"), names(TreeHelper.filterNodeByKey(all, "sub")));

        beta.setChecked(true);
        // Checking beta checks Sub, whose only child it is, but not Fleet, whose other children
        // stay unchecked.
        TreeHelper.setParentNodeCheckedStatus(true, beta);
        assertTrue(sub.isChecked());
        assertFalse(fleet.isChecked());
        beta.setChecked(false);
        // Unchecking beta clears Sub again.
        TreeHelper.setParentNodeCheckedStatus(false, beta);
        assertFalse(sub.isChecked());
    }
}
