/*
 * Keeps an ordered list of PermitType objects; despite Permit in the method names, every element
 * is a PermitType. Unlike PermitManager, it is not Serializable and has no lookup by id and no
 * hasMore flag.
 */
package com.cytario.ir.datastructures;

import java.util.ArrayList;

public class PermitTypeManager {

    private ArrayList<PermitType> permitList = new ArrayList<PermitType>();

    public int getSize() {
        return this.permitList.size();
    }

    public void addPermit(PermitType ptype) {
        this.permitList.add(ptype);
    }

    public PermitType getPermitAt(int permitPosition) {
        return this.permitList.get(permitPosition);
    }

    public void setPermitAt(int permitPosition, PermitType ptype) {
        this.permitList.set(permitPosition, ptype);
    }

    public void removePermitAt(int position) {
        this.permitList.remove(position);
    }

    public ArrayList<PermitType> getPermitList() {
        return this.permitList;
    }

    public void Clear() {
        this.permitList.clear();
    }

    /**
     * Appends the other manager's types after these ones, keeping their order and any duplicates.
     */
    public void addCollection(PermitTypeManager permitManager){
        this.permitList.addAll(permitManager.getPermitList());
    }


}
