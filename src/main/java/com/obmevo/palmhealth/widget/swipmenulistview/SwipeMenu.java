package com.obmevo.palmhealth.widget.swipmenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons shown when one row of a SwipeMenuListView is swiped open, in the order added.
 */
public class SwipeMenu {

    private List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public void removeMenuItem(SwipeMenuItem item) {
        items.remove(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }

    public SwipeMenuItem getMenuItem(int index) {
        return items.get(index);
    }
}
