/*
 * One dialog button press, holding the dialog's type and tag and the pressed button's type, all
 * set once by the constructor.
 */
package com.quanovia.quanovia;

class Event {
    private String type;
    private String tag;
    private String pressed;

    public Event(String type, String tag, String pressed) {
        this.type = type;
        this.tag = tag;
        this.pressed = pressed;
    }
}
