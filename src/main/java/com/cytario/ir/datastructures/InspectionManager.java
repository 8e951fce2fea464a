/*
 * Keeps an ordered, serializable list of Inspection objects with access by position, bulk append
 * and lookup by id. Position methods follow ArrayList rules, so an index outside 0 to size minus
 * one throws IndexOutOfBoundsException.
 */
package com.cytario.ir.datastructures;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class InspectionManager implements Serializable
{
	private static final long serialVersionUID = 1L;
    
    private ArrayList<Inspection> inspectionList = new ArrayList<Inspection>();
    
    public int getSize()
    {
    	return this.inspectionList.size();	
    }
    
    public void addInspection(Inspection inspections)
    {
    	this.inspectionList.add(inspections);
    }
    
    public Inspection getInspectionAt(int inspectionPosition)
    {
    	return this.inspectionList.get(inspectionPosition);
    }
    
    public void setInspectionAt(int inspectionPosition, Inspection inspections)
    {
    	this.inspectionList.set(inspectionPosition, inspections);
    }
    
    public void removeInspectionAt(int position)
    {
    	this.inspectionList.remove(position);
    }
    
    /**
     * Returns the internal list itself, so changes made through it show up in this manager.
     */
    public ArrayList<Inspection> getInspectionList()
    {
    	return this.inspectionList;
    }
    
    public void Clear()
    {
    	this.inspectionList.clear();
    }
    
    /**
     * Appends the other manager's inspections after the current ones, keeping their order and any
     * duplicates.
     */
    public void addCollection(InspectionManager inspectionManager)
    {
    	this.inspectionList.addAll(inspectionManager.getInspectionList());    	
    }
    
    /**
     * Linear scan that returns the first inspection whose id equals the argument exactly, or null
     * if none does; a null argument never matches.
     */
    public Inspection getInspectionById(String inspectionId)
    {
    	for (Iterator<Inspection> iterator = inspectionList.iterator(); iterator.hasNext();) 
    	{
    		Inspection inspection =  iterator.next();
    		
    		if (inspection.getId().equals(inspectionId))
    		{
    			return inspection;
    		}    		
    	}
    	
    	return null;
    }

}
