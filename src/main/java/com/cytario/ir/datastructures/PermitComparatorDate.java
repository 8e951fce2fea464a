package com.cytario.ir.datastructures;

import java.util.Comparator;

public class PermitComparatorDate implements Comparator<Permit>{

	@Override
	public int compare(Permit obj1, Permit obj2)
	{
		//Note that strings are comparable so all we need to do is to java compare using compareTo()
		String strDate1 = obj1.getDateTimeStamp();
		String strDate2 = obj2.getDateTimeStamp();
		// Sorts ascending by timestamp text. Both stamps must be non-null. Returns the raw
		// compareTo difference, not just -1, 0 or 1.
		return strDate1.compareTo(strDate2);
	}
}
