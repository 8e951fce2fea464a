package com.cytario.ir.datastructures;

/**
 * One inspection type of a permit: its id, display name, sorting id and whether it is selected.
 */
public class Category {

    private String id = "";
    private String displayName = "";
    private String sortingid = "";
    private boolean selected = false;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSortingid(String sortingid) {
        this.sortingid = sortingid;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
