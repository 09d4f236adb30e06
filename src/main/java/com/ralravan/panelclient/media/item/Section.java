/*
 * Holds a section's id, its title label and the category index that getCategoryId returns.
 */
package com.ralravan.panelclient.media.item;

/**
 * Id, label and index are all fixed after construction.
 */
public class Section implements Cloneable {
    private int id, index;
    private String label;

    public Section(int id, String label, int index) {
        this.id = id;
        this.label = label;
        this.index = index;
    }

    public int getCategoryId () { return index; }
    public int getId () { return id; }
    public String getTitle() { return label; }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object object) {
        // Only ids are compared: Section(3, "a", 1) equals Section(3, "b", 2), and null or any
        // other type gives false.
        return (object instanceof Section) &&
                (((Section) object).id == id);
    }
}
