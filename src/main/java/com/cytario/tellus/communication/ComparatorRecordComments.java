/*
 * Orders comments newest created date first. It never returns 0, so two equal dates compare as 1
 * either way.
 */
package com.cytario.tellus.communication;

import com.cytario.tellus.datastructures.Comment;

import java.util.Comparator;

public class ComparatorRecordComments implements Comparator<Comment> {
    @Override
    public int compare(Comment o1, Comment o2) {

        if (o1.getCreatedDate().compareTo(o2.getCreatedDate()) > 0)
            return -1;
        else
            return 1;
    }
    
}
