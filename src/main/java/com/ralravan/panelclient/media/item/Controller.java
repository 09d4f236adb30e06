package com.ralravan.panelclient.media.item;

public class Controller implements Cloneable {
    private boolean active;
    private boolean pending;
    private boolean locked;
    private boolean paused;

    private boolean enabled;
    private boolean cached;

    com.ralravan.panelclient.adapter.ControllerAdapter.ActionCallback listener;
    com.ralravan.panelclient.adapter.ControllerAdapter.StateCallback callback;

    private int     kind;
    private int     count;

    private int     timeout;
    private String  name;
    private String  pageId;

    private String  address;
    private String  path;
    private String  host;
    private int     status;
    private int     code;
    private boolean secure;
    private boolean compressed;

    private int hits, misses, retries, failures;
    private int weight, score, level, rank;
    private String labelA, labelB, labelC, labelD;
    private int minA, minB, minC, minD;

    /**
     * This constructor leaves pageId, host, path, address and all four labels null, and enabled
     * false.
     */
    public Controller(int kind, int count, String name, boolean flag) {
        this.name = name;
        cached = flag;

        this.kind  = kind;
        this.count = count;
    }

    /**
     * The numeric flags count as true when nonzero. Counters, metrics and minimums start at 0,
     * labels start at "", and enabled starts true.
     */
    public Controller(final String id, final String name, final int code,
                        final int status, final int kind, final String host,
                        final int count, final String path, final String ip,
                        final String _code,
                        final int _reserved,
                        final int  _compressed, final int _secured,
                        final int timeOut
    ) {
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

        cached = false;
        secure = _secured != 0;
        compressed = _compressed != 0;

        this.hits       = 0;
        this.misses     = 0;
        this.retries    = 0;
        this.failures   = 0;

        this.rank       = 0;
        this.level      = 0;
        this.score      = 0;
        this.weight     = 0;
        this.minA       = 0;
        this.minB       = 0;
        this.minC       = 0;
        this.minD       = 0;

        this.labelA     = "";
        this.labelB     = "";
        this.labelC     = "";
        this.labelD     = "";

        // All five state flags start false.
        flagged =
                active =
                pending =
                paused =
                locked =
                        false;
        this.enabled = true;
    }

    private void toggleActive () {
        active = !active;
    }
    private void togglePending () { pending = !pending; }
    private void toggleLocked () { locked = !locked; }
    private void togglePaused () { paused = !paused; }

    private boolean flagged;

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
    public boolean isAllOff () { return compressed; }
    public boolean isAllOn () { return secure; }

    public int getTimeout() { return timeout; }
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isWcFanOn() {
        return flagged;
    }

    public boolean isCurtain1Closing() { return active; }
    public boolean isCurtain2Closing() { return locked; }
    public boolean isCurtain1Opening () { return pending; }
    public boolean isCurtain2Opening() { return paused; }
    public boolean isGroup() { return cached; }

    public void setCurtain2Closing(boolean locked) { this.locked = locked; }
    public void setCurtain2Opening(boolean paused) {
        this.paused = paused;
    }
    public void setCurtain1Opening(boolean pending) {
        this.pending = pending;
    }

    /**
     * Indexes 1 to 4 map to hits, misses, retries and failures. Any other index returns -1, which
     * can't be told apart from a stored -1.
     */
    public int getTouchState (int index) {
        if (index == 1) {
            return hits;
        } else if (index == 2) {
            return misses;
        } else if (index == 3) {
            return retries;
        } else if (index == 4) {
            return failures;
        } else {
            return -1;
        }
    }

    /**
     * Indexes outside 1 to 4 are ignored.
     */
    public void setTouchState (int index, int value) {
        if (index == 1) {
            hits = value;
        } else if (index == 2) {
            misses = value;
        } else if (index == 3) {
            retries = value;
        } else if (index == 4) {
            failures = value;
        }
    }

    /**
     * 1 is rank, 2 level, 3 score and 4 weight; other indexes return -1.
     */
    public int getLedState (int index) {
        if (index == 1) {
            return rank;
        } else if (index == 2) {
            return level;
        } else if (index == 3) {
            return score;
        } else if (index == 4) {
            return weight;
        } else {
            return -1;
        }
    }

    public void setLedState (int index, int value) {
        if (index == 1) {
            rank = value;
        } else if (index == 2) {
            level = value;
        } else if (index == 3) {
            score = value;
        } else if (index == 4) {
            weight = value;
        }
    }
    /**
     * Other indexes return -1, the same as a stored -1.
     */
    public int getRelayState (int index) {
        if (index == 1) {
            return minA;
        } else if (index == 2) {
            return minB;
        } else if (index == 3) {
            return minC;
        } else if (index == 4) {
            return minD;
        } else {
            return -1;
        }
    }

    public void setRelayState (int index, int value) {
        if (index == 1) {
            minA = value;
        } else if (index == 2) {
            minB = value;
        } else if (index == 3) {
            minC = value;
        } else if (index == 4) {
            minD = value;
        }
    }

    /**
     * Other indexes return "". After the first constructor, valid indexes return null until a
     * label is set.
     */
    public String getGangTitle (int index) {
        if (index == 1) {
            return labelA;
        } else if (index == 2) {
            return labelB;
        } else if (index == 3) {
            return labelC;
        } else if (index == 4) {
            return labelD;
        } else {
            return "";
        }
    }

    public void setGangTitle (int index, String value) {
        if (index == 1) {
            labelA = value;
        } else if (index == 2) {
            labelB = value;
        } else if (index == 3) {
            labelC = value;
        } else if (index == 4) {
            labelD = value;
        }
    }

    public void setListener(com.ralravan.panelclient.adapter.ControllerAdapter.ActionCallback listener) {
        this.listener = listener;
    }

    public void setCallback(com.ralravan.panelclient.adapter.ControllerAdapter.StateCallback callback) {
        this.callback = callback;
    }
}
