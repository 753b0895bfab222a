/*
 * Describes which tab a selection should target, and optionally how the menu and UI behave
 * afterwards. Each constructor fills only the fields for one way of identifying the tab, and
 * `type` records which way that is. The two name-only constructors set `type` to UNKNOWN and fill
 * name, text, tappID and position from the one string. The typed constructors fill only the field
 * matching the given type. If no switch case matches, for example UNKNOWN, null or NAME passed
 * with an int id, `type` stays null.
 */
package com.Renrivo.android.slitte.events;

public class OnSelectTapEvent {

    private String name, text;
    /**
     * In the typed constructors, a field that the type does not select stays 0 rather than
     * Integer.MIN_VALUE.
     */
    private int tappID,position;
    /**
     * menuForceClose is true unless a constructor takes it as a parameter; the other flags default
     * to false.
     */
    private boolean onlyNormalTapp, menuForceClose = true, noDefaultSelect, uiChoosen;
    private String params;
    private TapEventType type;

    public OnSelectTapEvent(String name, String params) {
        this.params = params;
        type = TapEventType.UNKNOWN;
        this.name = name;
        this.text = name;
        // A numeric name is also the tappID and position; otherwise both are Integer.MIN_VALUE.
        tappID = toNumber(name);
        position = toNumber(name);
    }

    /**
     * Same as the two-argument constructor, but with an explicit menuForceClose.
     */
    public OnSelectTapEvent(String name, String params, boolean menuForceClose) {
        this.menuForceClose = menuForceClose;
        this.params = params;
        type = TapEventType.UNKNOWN;
        this.name = name;
        this.text = name;
        tappID = toNumber(name);
        position = toNumber(name);
    }

    /**
     * TAPPID stores id in tappID and ignores onlyNormalTapp. POSITION stores id in position and
     * also keeps onlyNormalTapp. The fields name and text stay null here.
     */
    public OnSelectTapEvent(int id, String params, TapEventType type, boolean onlyNormalTapp) {
        this.params = params;
        if (type != null) {
            switch (type) {
                case TAPPID:
                    this.type = type;
                    tappID = id;
                    break;
                case POSITION:
                    this.type = type;
                    position = id;
                    this.onlyNormalTapp = onlyNormalTapp;
                    break;
            }
        }
    }

    /**
     * Same id and type handling as the four-argument int constructor, plus the uiChoosen flag,
     * which is kept whatever the type.
     */
    public OnSelectTapEvent(boolean uiChoosen, int id, String params, TapEventType type, boolean onlyNormalTapp) {
        this.params = params;
        this.uiChoosen = uiChoosen;
        if (type != null) {
            switch (type) {
                case TAPPID:
                    this.type = type;
                    tappID = id;
                    break;
                case POSITION:
                    this.type = type;
                    position = id;
                    this.onlyNormalTapp = onlyNormalTapp;
                    break;
            }
        }
    }

    /**
     * Same id and type handling as the four-argument int constructor, plus noDefaultSelect, which
     * is kept even when type matches no case.
     */
    public OnSelectTapEvent(int id, String params, TapEventType type, boolean onlyNormalTapp, boolean noDefaultSelect) {
        this.params = params;
        this.noDefaultSelect = noDefaultSelect;
        if (type != null) {
            switch (type) {
                case TAPPID:
                    this.type = type;
                    tappID = id;
                    break;
                case POSITION:
                    this.type = type;
                    position = id;
                    this.onlyNormalTapp = onlyNormalTapp;
                    break;
            }
        }
    }

    /**
     * Same id and type handling as the four-argument int constructor, with an explicit
     * menuForceClose.
     */
    public OnSelectTapEvent(int id, String params, boolean menuForceClose, TapEventType type, boolean onlyNormalTapp) {
        this.params = params;
        this.menuForceClose = menuForceClose;
        if (type != null) {
            switch (type) {
                case TAPPID:
                    this.type = type;
                    tappID = id;
                    break;
                case POSITION:
                    this.type = type;
                    position = id;
                    this.onlyNormalTapp = onlyNormalTapp;
                    break;
            }
        }
    }

    /**
     * NAME stores the string only in name, and TEXT stores it only in text. The other field stays
     * null, and tappID and position stay 0.
     */
    public OnSelectTapEvent(String name, String params, TapEventType type) {
        this.params = params;
        if (type != null) {
            switch (type) {
                case NAME:
                    this.type = type;
                    this.name = name;
                    break;
                case TEXT:
                    this.type = type;
                    text = name;
                    break;
            }
        }
    }

    /**
     * Same as the three-argument string constructor, with an explicit menuForceClose.
     */
    public OnSelectTapEvent(String name, String params, boolean menuForceClose, TapEventType type) {
        this.params = params;
        this.menuForceClose = menuForceClose;
        if (type != null) {
            switch (type) {
                case NAME:
                    this.type = type;
                    this.name = name;
                    break;
                case TEXT:
                    this.type = type;
                    text = name;
                    break;
            }
        }
    }

    /**
     * Parses a signed decimal string, so "12" gives 12 and "-3" gives -3. "12a", an empty string
     * or null makes Integer.parseInt throw NumberFormatException, which yields Integer.MIN_VALUE.
     */
    private static int toNumber(String name) {
        try {
            return Integer.parseInt(name);
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public int getTappID() {
        return tappID;
    }

    public int getPosition() {
        return position;
    }

    public boolean isMenuForceClose() {
        return menuForceClose;
    }

    public String getParams() {
        return params;
    }

    public TapEventType getType() {
        return type;
    }

    public boolean isOnlyNormalTapp() {
        return onlyNormalTapp;
    }

    public boolean isNoDefaultSelect() {
        return noDefaultSelect;
    }

    public boolean isUiChoosen() {
        return uiChoosen;
    }

    /**
     * Tells the consumer which of name, text, tappID or position identifies the tab.
     */
    public enum TapEventType {
        NAME, TEXT, TAPPID, POSITION, UNKNOWN,
    }

}
