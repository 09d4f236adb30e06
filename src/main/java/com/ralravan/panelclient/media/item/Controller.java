/*
 * Holds one controller's data: identifiers and display strings from the long constructor, four
 * numbered touch, LED and relay states and gang titles, and four motion flags. The index-based get
 * and set methods route 1 to 4 through if-else chains to the numbered fields. toggleCurtainMotion
 * and setCurtainMotion route an argument pair to the flags that the isCurtain getters read. The
 * two ControllerAdapter callbacks are only stored and returned here. clone is a shallow Object
 * copy, so a copy shares the callback objects and the strings.
 */
package com.ralravan.panelclient.media.item;

public class Controller implements Cloneable {
    private boolean active;
    private boolean pending;
    private boolean locked;
    private boolean paused;

    private boolean enabled;
    private boolean group;

    /**
     * Package-private, so classes in this package can assign these without setListener or
     * setCallback.
     */
    com.ralravan.panelclient.adapter.ControllerAdapter.ActionCallback listener;
    com.ralravan.panelclient.adapter.ControllerAdapter.StateCallback callback;

    /**
     * getCategory returns kind and getSection returns count.
     */
    private int     kind;
    private int     count;

    private int     timeout;
    private String  name;
    /**
     * Read by getControllerId; Category.equals and Scenario.equals pass it to Integer.parseInt,
     * which throws unless it is a decimal integer string.
     */
    private String  pageId;

    /**
     * address backs getGroupName, path backs getSectionName and host backs getCategoryName.
     */
    private String  address;
    private String  path;
    private String  host;
    /**
     * status backs getControllerDevice, and code is the value isSwitchable tests.
     */
    private int     status;
    private int     code;
    private boolean secure;
    private boolean compressed;

    /**
     * Touch, LED and relay states and gang titles are numbered 1 to 4 and reached only through the
     * index-based methods.
     */
    private int touchState1, touchState2, touchState3, touchState4;
    private int ledState4, ledState3, ledState2, ledState1;
    private String gangTitle1, gangTitle2, gangTitle3, gangTitle4;
    private int relayState1, relayState2, relayState3, relayState4;

    /**
     * This constructor leaves pageId, host, path, address and all four gang titles null, and
     * enabled false.
     */
    public Controller(int kind, int count, String name, boolean group) {
        this.name = name;
        this.group = group;

        // code stays 0 here, so isSwitchable returns false, and the touch, LED and relay states
        // keep Java's default of 0.
        this.kind  = kind;
        this.count = count;
    }

    /**
     * The numeric flags count as true when nonzero. Touch, LED and relay states start at 0, gang
     * titles start at "", and enabled starts true.
     */
    public Controller(final String id, final String name, final int code,
                        final int status, final int kind, final String host,
                        final int count, final String path, final String ip,
                        final String _code,
                        final int _reserved,
                        final int  _compressed, final int _secured,
                        final int timeOut
    ) {
        // The id argument becomes pageId and ip becomes address.
        this.pageId = id;
        this.name   = name;
        this.code   = code;
        this.status = status;

        this.kind   = kind;
        this.host   = host;
        this.count  = count;

        this.path       = path;
        this.address    = ip;

        this.timeout    = timeOut;

        // group is always false here, so only the first constructor can make isGroup true.
        group = false;
        // Any nonzero value counts, e.g. _secured 2 makes isAllOn true and _compressed 0 makes
        // isAllOff false.
        secure = _secured != 0;
        compressed = _compressed != 0;

        this.touchState1 = 0;
        this.touchState2 = 0;
        this.touchState3 = 0;
        this.touchState4 = 0;

        this.ledState1 = 0;
        this.ledState2 = 0;
        this.ledState3 = 0;
        this.ledState4 = 0;
        this.relayState1 = 0;
        this.relayState2 = 0;
        this.relayState3 = 0;
        this.relayState4 = 0;

        this.gangTitle1 = "";
        this.gangTitle2 = "";
        this.gangTitle3 = "";
        this.gangTitle4 = "";

        // All five state flags start false.
        wcFanOn =
                active =
                pending =
                paused =
                locked =
                        false;
        this.enabled = true;
    }

    /**
     * The four toggles are private and reached only through toggleCurtainMotion; each call flips
     * its flag, so two equal calls restore it.
     */
    private void toggleActive () {
        active = !active;
    }
    private void togglePending () { pending = !pending; }
    private void toggleLocked () { locked = !locked; }
    private void togglePaused () { paused = !paused; }

    private boolean wcFanOn;

    /**
     * Writes active, the flag that isCurtain1Closing reads and toggleCurtainMotion(1, 0) flips.
     */
    public void setCurtain1Closing(boolean active) {
        this.active = active;
    }

    public int getCategory() { return kind; }
    public int getSection() { return count; }
    public com.ralravan.panelclient.adapter.ControllerAdapter.ActionCallback getListener() { return listener; }
    public String getName() {return name;}
    public com.ralravan.panelclient.adapter.ControllerAdapter.StateCallback getCallback() { return callback; }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setEnabled (boolean enableBit) {
        this.enabled = enableBit;
    }

    public boolean isEnabled() { return  enabled; }
    public int getCode () { return code; }

    public String getControllerId () { return pageId; }
    public int getControllerDevice() { return status; }

    /**
     * True only for the listed codes; the order of the checks doesn't matter.
     */
    public boolean isSwitchable () {
        // code comes from the constructor's code argument; e.g. 29 or 1 returns true, while 16 or
        // 0 returns false.
        return (getCode() == 12)
                || (getCode() == 13)
                || (getCode() == 14)
                || (getCode() == 15)
                || (getCode() == 22)
                || (getCode() == 23)
                || (getCode() == 30)
                || (getCode() == 31)
                || (getCode() == 29)
                || (getCode() == 1);
    }

    /**
     * The first argument picks 1 or 2 and the second picks 0 or 1. (1,1) toggles pending, (1,0)
     * active, (2,1) paused and (2,0) locked. Any other pair does nothing.
     */
    public void toggleCurtainMotion (int index, int scope) {
        // The parameter named index picks 1 or 2 and scope picks 0 or 1; e.g.
        // toggleCurtainMotion(2, 1) flips paused, which isCurtain2Opening reads.
        if (scope == 1 && index == 1) {
            togglePending();
        } else if (scope == 0 && index == 1) {
            toggleActive();
        } else if (scope == 1 && index == 2) {
            togglePaused();
        } else if (scope == 0 && index == 2) {
            toggleLocked();
        }
    }

    /**
     * Uses the same argument layout as toggleCurtainMotion, so the same pair addresses the same
     * flag. Unmatched pairs do nothing.
     */
    public void setCurtainMotion (int state, int index, boolean flag) {
        // e.g. setCurtainMotion(2, 0, true) sets locked, which isCurtain2Closing then reports;
        // toggleCurtainMotion(2, 0) flips the same flag.
        if (index == 1 && state == 1) {
            setCurtain1Opening(flag);
        } else if (index == 0 && state == 1) {
            setCurtain1Closing(flag);
        } else if (index == 1 && state == 2) {
            setCurtain2Opening(flag);
        } else if (index == 0 && state == 2) {
            setCurtain2Closing(flag);
        }
    }

    public String getSectionName () { return path; }
    public String getGroupName() { return address; }
    public String getCategoryName() { return host; }
    /**
     * isAllOff reads compressed and isAllOn reads secure, both fixed by the long constructor.
     */
    public boolean isAllOff () { return compressed; }
    public boolean isAllOn () { return secure; }

    /**
     * timeout is 0 after the first constructor and comes from timeOut in the long one; setTimeout
     * can change it later.
     */
    public int getTimeout() { return timeout; }
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isWcFanOn() {
        return wcFanOn;
    }

    /**
     * Curtain 1 closing and opening read active and pending; curtain 2 closing and opening read
     * locked and paused.
     */
    public boolean isCurtain1Closing() { return active; }
    public boolean isCurtain2Closing() { return locked; }
    public boolean isCurtain1Opening () { return pending; }
    public boolean isCurtain2Opening() { return paused; }
    public boolean isGroup() { return group; }

    public void setCurtain2Closing(boolean locked) { this.locked = locked; }
    public void setCurtain2Opening(boolean paused) {
        this.paused = paused;
    }
    public void setCurtain1Opening(boolean pending) {
        this.pending = pending;
    }

    /**
     * Indexes 1 to 4 map to touchState1, touchState2, touchState3 and touchState4. Any other index
     * returns -1, which can't be told apart from a stored -1.
     */
    public int getTouchState (int index) {
        if (index == 1) {
            return touchState1;
        } else if (index == 2) {
            return touchState2;
        } else if (index == 3) {
            return touchState3;
        } else if (index == 4) {
            return touchState4;
        } else {
            return -1;
        }
    }

    /**
     * Indexes outside 1 to 4 are ignored.
     */
    public void setTouchState (int index, int value) {
        if (index == 1) {
            touchState1 = value;
        } else if (index == 2) {
            touchState2 = value;
        } else if (index == 3) {
            touchState3 = value;
        } else if (index == 4) {
            touchState4 = value;
        }
    }

    /**
     * 1 is ledState1, 2 ledState2, 3 ledState3 and 4 ledState4; other indexes return -1.
     */
    public int getLedState (int index) {
        if (index == 1) {
            return ledState1;
        } else if (index == 2) {
            return ledState2;
        } else if (index == 3) {
            return ledState3;
        } else if (index == 4) {
            return ledState4;
        } else {
            return -1;
        }
    }

    /**
     * Same index rule as setTouchState: only 1 to 4 store, and any other index changes nothing.
     */
    public void setLedState (int index, int value) {
        if (index == 1) {
            ledState1 = value;
        } else if (index == 2) {
            ledState2 = value;
        } else if (index == 3) {
            ledState3 = value;
        } else if (index == 4) {
            ledState4 = value;
        }
    }
    /**
     * Other indexes return -1, the same as a stored -1.
     */
    public int getRelayState (int index) {
        if (index == 1) {
            return relayState1;
        } else if (index == 2) {
            return relayState2;
        } else if (index == 3) {
            return relayState3;
        } else if (index == 4) {
            return relayState4;
        } else {
            return -1;
        }
    }

    /**
     * Only 1 to 4 store; e.g. setRelayState(5, 1) leaves all four relay states as they were.
     */
    public void setRelayState (int index, int value) {
        if (index == 1) {
            relayState1 = value;
        } else if (index == 2) {
            relayState2 = value;
        } else if (index == 3) {
            relayState3 = value;
        } else if (index == 4) {
            relayState4 = value;
        }
    }

    /**
     * Other indexes return "". After the first constructor, valid indexes return null until a
     * title is set.
     */
    public String getGangTitle (int index) {
        if (index == 1) {
            return gangTitle1;
        } else if (index == 2) {
            return gangTitle2;
        } else if (index == 3) {
            return gangTitle3;
        } else if (index == 4) {
            return gangTitle4;
        } else {
            return "";
        }
    }

    /**
     * The value is stored as given, so a null title makes getGangTitle return null for that index.
     */
    public void setGangTitle (int index, String value) {
        if (index == 1) {
            gangTitle1 = value;
        } else if (index == 2) {
            gangTitle2 = value;
        } else if (index == 3) {
            gangTitle3 = value;
        } else if (index == 4) {
            gangTitle4 = value;
        }
    }

    /**
     * Stored only: nothing in this class calls the listener or callback, and getListener and
     * getCallback hand them back.
     */
    public void setListener(com.ralravan.panelclient.adapter.ControllerAdapter.ActionCallback listener) {
        this.listener = listener;
    }

    public void setCallback(com.ralravan.panelclient.adapter.ControllerAdapter.StateCallback callback) {
        this.callback = callback;
    }
}
