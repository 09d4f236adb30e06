package com.ralravan.panelclient;

/**
 * The attribute arrays the custom controls read by position; declared in res/values/attrs.xml,
 * whose attribute names keep the positions the controls expect.
 */
public final class Styleable {
    public static final int[] GeneralGangButton = R.styleable.GeneralGangButton;
    public static final int[] ControllerButton = R.styleable.ControllerButton;

    private Styleable() {
    }
}
