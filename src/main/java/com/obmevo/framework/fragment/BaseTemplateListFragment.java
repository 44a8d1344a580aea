/*
 * Binds a template list to a list view and, when the layout provides them, to a drawer menu over
 * the same list. initView looks up the three views and initData builds the adapters from them, so
 * initView must run first.
 */
package com.obmevo.framework.fragment;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.obmevo.framework.bean.TemplateList;
import com.obmevo.framework.widget.TemplateAdapter;
import com.obmevo.framework.widget.TemplateListView;
import com.obmevo.framework.widget.TemplateMenuAdapter;
import com.obmevo.palmhealth.R;

/**
 * Fragment showing the TemplateList from getTemplateList() in R.layout.template_list_activity,
 * with the drawer menu when the layout has one. The values are in adapter.getOutMap().
 */
public abstract class BaseTemplateListFragment extends BaseFragment {
    protected DrawerLayout dlDrawer;
    protected ListView lvList;
    protected ListView lvMenu;

    protected TemplateList templateList;
    protected TemplateAdapter adapter;

    @Override
    protected int getLayout() {
        return R.layout.template_list_activity;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        // Both the drawer and the menu are null when the layout has none; initData then skips the
        // menu.
        dlDrawer = (DrawerLayout) v.findViewById(R.id.template_drawer);
        lvList = (ListView) v.findViewById(R.id.template_list);
        lvMenu = (ListView) v.findViewById(R.id.template_menu);
    }

    /**
     * A null list from getTemplateList() is shown as an empty one.
     */
    @Override
    protected void initData() {
        super.initData();
        templateList = getTemplateList();
        if (templateList == null) {
            templateList = new TemplateList();
        }
        // The adapter starts in MODE_EDIT with an empty out map.
        adapter = new TemplateAdapter(getActivity(), templateList);
        lvList.setAdapter(adapter);
        if (dlDrawer != null && lvMenu != null) {
            // The cast needs template_list to be a TemplateListView; the menu gets the same
            // templateList instance that the row adapter shows.
            lvMenu.setAdapter(new TemplateMenuAdapter(getActivity(), templateList, (TemplateListView) lvList, dlDrawer));
        }
    }

    protected abstract TemplateList getTemplateList();
}
