/*
 * Base for screens that show a TemplateList in a list, with an optional side drawer menu. initView
 * finds the drawer and both lists, and initData asks the subclass for the data through
 * getTemplateList. Once a list exists, onTemplateListReady builds the list adapter, plus the menu
 * adapter and drawer toggle when a drawer exists. Subclasses that load data later can return null
 * from getTemplateList and pass the list to setTemplateList when it arrives.
 */
package com.obmevo.palmhealth.activity;

import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.WindowManager;
import android.widget.ListView;

import com.obmevo.framework.bean.TemplateList;
import com.obmevo.framework.widget.TemplateAdapter;
import com.obmevo.framework.widget.TemplateListView;
import com.obmevo.framework.widget.TemplateMenuAdapter;
import com.obmevo.palmhealth.R;

public abstract class BaseTemplateListActivity extends BaseActivity {
    protected DrawerLayout dlDrawer;
    protected ListView lvList;
    protected ListView lvMenu;
    protected ActionBarDrawerToggle drawerToggle;

    protected TemplateList templateList;
    protected TemplateAdapter adapter;
    protected TemplateMenuAdapter menuAdapter;

    @Override
    protected int getLayout() {
        return R.layout.template_list_activity;
    }

    @Override
    protected void initView() {
        super.initView();

        // A soft input mode of 0 means no mode was set for this window, so only then is panning
        // chosen.
        if (getWindow().getAttributes().softInputMode == 0) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        dlDrawer = (DrawerLayout)findViewById(R.id.template_drawer);
        lvList = (ListView)findViewById(R.id.template_list);
        lvMenu = (ListView)findViewById(R.id.template_menu);
    }

    @Override
    protected void initData() {
        super.initData();
        templateList = getTemplateList();
        // With a null list, the adapters are not built until setTemplateList is called.
        if (templateList != null) {
            onTemplateListReady();
        }
    }

    protected void setTemplateList(TemplateList templateList) {
        this.templateList = templateList;
        onTemplateListReady();
    }

    protected void onTemplateListReady(){
        adapter = new TemplateAdapter(this, templateList);
        lvList.setAdapter(adapter);

        // A layout may have no drawer. Then no menu adapter or toggle is created, and
        // onConfigurationChanged skips the toggle.
        if (dlDrawer != null) {
            menuAdapter = new TemplateMenuAdapter(this, templateList, (TemplateListView) lvList, dlDrawer);
            lvMenu.setAdapter(menuAdapter);

            drawerToggle = new ActionBarDrawerToggle(this, dlDrawer, R.string.drawer_open, R.string.drawer_close);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    protected abstract TemplateList getTemplateList();
}
