package com.ralravan.panelclient.api;

public class PlaceholderHelper {

    public PlaceholderHelper() {

    }

    // Always throws NullPointerException.
    public void start () {
        throw null;
    }

    // Always throws NullPointerException.
    public void stop () {
        throw null;
    }

}
