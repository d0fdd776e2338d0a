/*
 * Orders Node objects in ascending order of their type field, for use in sorting.
 */
package com.melbetra.forest.tab.utils

import com.melbetra.forest.base.entity.Node

import java.util.Comparator

class TypeComparator:Comparator<Node> {
    override fun compare(o1: Node, o2: Node): Int {
        return o1.type.compareTo(o2.type)
    }

}
