/*
 * Pairs a menu id with an icon int for gallery menus.
 */
package com.fendezo.supervisorapp.model;

public class GalleryMenuItem {
    public final int id;
    public final int icon;

    /**
     * The Integer icon is unboxed, so passing null throws NullPointerException.
     */
    public GalleryMenuItem(int id, Integer icon) {
        this.id = id;
        this.icon = icon;
    }
}
