/*
 * Holds a scenario's numeric id and name with a running flag; the constructor seeds the flag,
 * setRunning writes it and isRunning reads it.
 */
package com.ralravan.panelclient.media.item;

/**
 * Id and name are fixed after construction; only flag can change.
 */
public class Scenario implements Cloneable {
    private int id;
    private String name;
    private boolean flag;

    public Scenario (int id, String name, boolean flag) {
        this.id = id;
        this.name = name;
        this.flag = flag;
    }

    public void setRunning (boolean flag) { this.flag = flag; }
    public boolean isRunning () { return flag; }

    public int getId() {
        return id;
    }
    public String getName () { return name; }

    /**
     * Shallow Object copy; flag is a primitive, so setRunning on the copy leaves the original's
     * flag unchanged.
     */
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
