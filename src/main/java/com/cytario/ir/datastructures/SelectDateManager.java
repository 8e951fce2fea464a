/*
 * Keeps an ordered list of SelectDate objects with add, get, set and remove by position, clearing
 * and bulk append. Position methods throw IndexOutOfBoundsException for any index outside 0 to
 * size minus one.
 */
package com.cytario.ir.datastructures;

import java.util.ArrayList;

// date group

public class SelectDateManager {


    private ArrayList<SelectDate> dateList = new ArrayList<SelectDate>();

    public int getSize() {
        return this.dateList.size();
    }

    public void addDate(SelectDate dt) {
        this.dateList.add(dt);
    }

    public SelectDate getDateAt(int pos) {
        return this.dateList.get(pos);
    }

    public void setDateAt(int dposition, SelectDate dt) {
        this.dateList.set(dposition, dt);
    }

    public void removeDateAt(int position) {
        this.dateList.remove(position);
    }

    /**
     * Returns the internal list itself, so edits made through it change this manager.
     */
    public ArrayList<SelectDate> getDateList() {
        return this.dateList;
    }

    public void Clear(){
        this.dateList.clear();
    }

    public void addCollection(SelectDateManager dateManager){
        this.dateList.addAll(dateManager.getDateList());
    }



}
