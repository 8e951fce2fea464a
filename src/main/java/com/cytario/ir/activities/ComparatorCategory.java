/*
 * Orders categories alphabetically by display name, using case-sensitive String comparison, so
 * uppercase letters sort before lowercase.
 */
package com.cytario.ir.activities;

import com.cytario.ir.datastructures.Category;

import java.util.Comparator;

/**
 * Used to compare two category
 * 
 */
public class ComparatorCategory implements Comparator<Category>{

	@Override
	public int compare(Category lhs, Category rhs) {		
		return lhs.getDisplayName().compareTo(rhs.getDisplayName());
	}
}
