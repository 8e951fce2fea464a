/*
 * Orders categories by customId parsed as an integer, largest first. It never returns 0, so equal
 * ids compare as 1 in either order.
 */
package com.cytario.tellus.communication;

import com.cytario.tellus.datastructures.Category;

import java.util.Comparator;

public class ComparatorCustomId implements Comparator<Category> {

    @Override
    public int compare(Category o1, Category o2) {
        if (Integer.parseInt(o1.getCustomId()) > Integer.parseInt(o2.getCustomId()))
            return -1;
        else
            return 1;
    }

    @Override
    public boolean equals(Object o) {
        return false;
    }
}
