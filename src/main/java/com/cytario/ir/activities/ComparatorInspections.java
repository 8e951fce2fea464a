/*
 * Orders inspections newest first by comparing rhs's timestamp to lhs's, which reverses the
 * timestamps' natural order.
 */
package com.cytario.ir.activities;

import com.cytario.ir.datastructures.Inspection;

import java.util.Comparator;

/**
 * Used to compare two inspections
 * 
 */
public class ComparatorInspections implements Comparator<Inspection>{

	@Override
	public int compare(Inspection lhs, Inspection rhs) {		
		return rhs.getDateTimeStamp().compareTo(lhs.getDateTimeStamp());
	}
}
