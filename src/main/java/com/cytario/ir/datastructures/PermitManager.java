/*
 * Keeps an ordered, serializable list of Permit objects with access by position, bulk append,
 * lookup by id and a hasMore flag. Index methods follow ArrayList rules and throw
 * IndexOutOfBoundsException for any index outside 0 to size minus one.
 */
package com.cytario.ir.datastructures;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class PermitManager implements Serializable
{
	private static final long serialVersionUID = 1L;

    private ArrayList<Permit> permitList = new ArrayList<Permit>();
    /**
     * Starts false and changes only through setHasMore; Clear and addCollection leave it as it
     * was.
     */
    private boolean hasMore;
    
    public int getSize()
    {
    	return this.permitList.size();	
    }
    
    public void addPermit(Permit permit)
    {
    	this.permitList.add(permit);
    }
    
    public Permit getPermitAt(int permitPosition)
    {
    	return this.permitList.get(permitPosition);
    }
    
    public void setPermitAt(int permitPosition, Permit permit)
    {
    	this.permitList.set(permitPosition, permit);
    }
    
    public void removePermitAt(int position)
    {
    	this.permitList.remove(position);
    }
    
    /**
     * Returns the live internal list, not a copy, so edits through it change this manager.
     */
    public ArrayList<Permit> getPermitList()
    {
    	return this.permitList;
    }
    
    public void Clear()
    {
    	this.permitList.clear();
    }
    
    public void addCollection(PermitManager permitManager)
    {
    	this.permitList.addAll(permitManager.getPermitList());    	
    }
    
    public boolean getHasMore()
    {
    	return this.hasMore;
    }
    
    public void setHasMore(boolean hasMore)
    {
    	this.hasMore = hasMore;
    }
    
    /**
     * Linear scan that returns the first permit whose id equals the argument exactly, or null when
     * none does, including when the argument is null.
     */
    public Permit getPermitById(String permitId)
    {
    	for (Iterator<Permit> iterator = permitList.iterator(); iterator.hasNext();) 
    	{
    		Permit permit =  iterator.next();
    		
    		if (permit.getId().equals(permitId))
    		{
    			return permit;
    		}    		
    	}
    	
    	return null;
    }
}
