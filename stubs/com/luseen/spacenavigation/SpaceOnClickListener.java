/* Stand-in for com.luseen.spacenavigation.SpaceOnClickListener (SpaceNavigationView library, served by no registry here). */
package com.luseen.spacenavigation;

public interface SpaceOnClickListener {
    void onCentreButtonClick();

    void onItemClick(int itemIndex, String itemName);

    void onItemReselected(int itemIndex, String itemName);
}
