/*
 * Keeps an ordered, growable list of Category objects and exposes index-based get, set, add and
 * remove on it, plus bulk clear and append. Index calls pass straight to ArrayList, so an index
 * outside 0 to size minus one throws IndexOutOfBoundsException.
 */
package com.cytario.ir.datastructures;

import java.util.ArrayList;

public class CategoryManager {

    private ArrayList<Category> categoryList;

    public CategoryManager(){
        categoryList = new ArrayList<Category>();
    }

    public int getSize(){
        return categoryList.size();
    }

    public void addCategory(Category obj){
        categoryList.add(obj);
    }

    public Category getCategoryAt(int index){
        return categoryList.get(index);
    }

    public void setCategoryAt(int index, Category obj){
        categoryList.set(index, obj);
    }

    public void removeCategoryAt(int index){
        categoryList.remove(index);
    }

    /**
     * Returns the internal list itself, so changes made through it change this manager too.
     */
    public ArrayList<Category> getCategoryList() {
        return categoryList;
    }

    public void Clear(){
        categoryList.clear();
    }

    /**
     * Appends every category of the other manager after the current ones, keeping duplicates.
     */
    public void addCollection(CategoryManager obj) {
        categoryList.addAll(obj.getCategoryList());
    }
}
