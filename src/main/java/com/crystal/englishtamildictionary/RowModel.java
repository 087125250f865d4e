/*
 * Holds one list row: the word's docid, headword, definition and the drawable id of its like or
 * dislike icon.
 */
package com.crystal.englishtamildictionary;

public class RowModel {
    public int favourite;
    public String title;
    public String desc;
    public String id;

    public RowModel(String id, String title, String desc, int favourite) {
        this.favourite = favourite;
        this.title = title;
        this.desc = desc;
        this.id = id;
    }
}
