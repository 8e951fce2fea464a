/*
 * A serializable holder for an id and three inspection and visit counts, all filled once through
 * the constructor and then left as public, mutable fields.
 */
package com.cytario.ir.datastructures;

import java.io.Serializable;

public class CustomFormPrepaid implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
    public int totalPrepaidInspections;
    public int prepaidInspections;
    public int jobsiteVisits;
    
    public CustomFormPrepaid (String id, int totalPrepaidInspections, int prepaidInspections, 
    		int jobsiteVisits) {
        this.id = id;
        this.totalPrepaidInspections = totalPrepaidInspections;
        this.prepaidInspections = prepaidInspections;
        this.jobsiteVisits = jobsiteVisits;
    }

}
