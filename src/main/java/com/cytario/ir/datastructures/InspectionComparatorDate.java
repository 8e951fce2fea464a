package com.cytario.ir.datastructures;

import java.util.Comparator;

public class InspectionComparatorDate implements Comparator<Inspection> {
	@Override
	public int compare(Inspection obj1, Inspection obj2) {
		//Note that strings are comparable so all we need to do is to java compare using compareTo()

        String strDate1 = obj1.getDateTimeStamp();
        String strDate2 = obj2.getDateTimeStamp();
        // Swapping the operands and then flipping the sign cancel out. The result sorts ascending
        // by timestamp text and is always -1, 0 or 1.
        int intReturn = strDate2.compareTo(strDate1); //note the reverse order

        if (intReturn < 0)
            return 1;
        else if (intReturn > 0)
            return -1;
        else
            return 0;
    }
}
