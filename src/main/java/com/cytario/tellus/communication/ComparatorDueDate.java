/*
 * Orders categories by timestamp string, compared lexically in descending order, and puts
 * categories with empty timestamps after all dated ones.
 */
package com.cytario.tellus.communication;

import com.cytario.tellus.datastructures.Category;

import java.util.Comparator;

public class ComparatorDueDate implements Comparator<Category> {
    @Override
    public int compare(Category o1, Category o2) {
        int result;

        if (o1.getStrDateTimeStamp().equals("") && o2.getStrDateTimeStamp().equals("")) {
            result = 0;
        } else if (o1.getStrDateTimeStamp().equals("")) {
            // An empty first timestamp gives a positive result, placing it after a dated category,
            // while a non-empty first against an empty second returns MIN_VALUE.
            result = Integer.MAX_VALUE;
        } else if (o2.getStrDateTimeStamp().equals("")) {
            result = Integer.MIN_VALUE;
        } else {
            result = (o2.getStrDateTimeStamp().compareTo(o1.getStrDateTimeStamp()));//<- for descending
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return false;
    }
}
