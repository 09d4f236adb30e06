/*
 * Holds a category's integer id and name with read-only getters. clone uses Object.clone through
 * Cloneable, so the copy is a field-by-field duplicate that shares the same name string.
 */
package com.ralravan.panelclient.media.item;

/**
 * Pairs an id with a name; both are set only in the constructor.
 */
public class Category implements Cloneable {
    private int id;
    private String name;

    public Category (int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }
    public String getName () { return name; }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object object) {
        boolean equal = false;

        if (object instanceof Controller) {
            Controller controller = (Controller) object;

            equal = (Integer.parseInt(controller.getControllerId()) == id);
        }
        return equal;
    }
}
