/*
 * Sorts inspections in ascending order, using the natural compareTo of their timestamps.
 */
package com.cytario.tellus.communication;

import com.cytario.tellus.datastructures.Inspection;

import java.util.Comparator;

public class ComparatorInspections implements Comparator<Inspection> {

    @Override
    public int compare(Inspection o1, Inspection o2) {

        return (o1.getDateTimeStamp().compareTo(o2.getDateTimeStamp()));
    }
}
