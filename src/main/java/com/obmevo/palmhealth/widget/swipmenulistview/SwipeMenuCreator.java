package com.obmevo.palmhealth.widget.swipmenulistview;

/**
 * Fills the swipe menu of a row. SwipeMenuListView calls both methods each time it binds a row,
 * create(menu) first; the second one gets the row's adapter position, for menus that differ per row.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

    void create(SwipeMenu menu, int position);
}
