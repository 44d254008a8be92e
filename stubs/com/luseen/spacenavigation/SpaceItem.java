/* Stand-in for com.luseen.spacenavigation.SpaceItem (SpaceNavigationView library, served by no registry here). */
package com.luseen.spacenavigation;

public class SpaceItem {
    private final String itemName;
    private final int itemIcon;

    public SpaceItem(String itemName, int itemIcon) {
        this.itemName = itemName;
        this.itemIcon = itemIcon;
    }

    public String getItemName() {
        return itemName;
    }

    public int getItemIcon() {
        return itemIcon;
    }
}
