/*
 * Stand-in for the menu item model of the AndBase library (com.ab.model.AbMenuItem), which no
 * registry serves. The app uses it only as the label of a popup row.
 */
package com.ab.model;

public class AbMenuItem {

    private final String mText;

    public AbMenuItem(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
