/*
 * Shared base for the app's screens, built on the framework activity. initView hides the action
 * bar and colours both bars; subclasses call super.initView() first so this styling happens before
 * they add their own views. Helpers build action-bar items from custom views, and a click is
 * passed on to every attached BaseFragment. Any touch-down hides the soft keyboard. When a
 * REQUEST_VERIFY result returns, the application's verify listeners are notified. Database access
 * goes through App's static user and common SQLCipher databases.
 */
package com.obmevo.palmhealth.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class BaseActivity extends com.obmevo.framework.activity.BaseActivity {

    /**
     * onActivityResult matches this request code to end a verification round; every other code
     * only reaches the superclass.
     */
    public final static int REQUEST_VERIFY = 0x1001;

    private TextView tvTitleRight;

    private BroadcastReceiver receiver = null;

    private AlertDialog.Builder builder = null;
    private AlertDialog dialog = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VERIFY) {
            // The listeners are copied into a new list before the loop. A listener that adds or
            // removes itself from the App's list during onVerifyEnd then cannot change the list
            // being iterated.
            List<App.OnVerifyListener> onVerifyListeners = new ArrayList<>(getApp().getOnVerifyListeners());
            for (App.OnVerifyListener onVerifyListener : onVerifyListeners) {
                onVerifyListener.onVerifyEnd();
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // StartActivity is left out; every other subclass calls registerReceiver on each onStart.
        if (! ( this instanceof StartActivity)){
            registerReceiver();
        }
    }

    protected void setTitleRight(String title){
        // The right-hand title view is looked up in the action bar's custom view on every call. A
        // custom view holding common_title_right must already be set, or the chained calls throw a
        // NullPointerException.
        tvTitleRight = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.common_title_right);
        tvTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTitleRightPressed();
            }
        });
        tvTitleRight.setText(title);
    }

    /**
     * Hook for subclasses; by default a tap on the right title does nothing.
     */
    protected void onTitleRightPressed(){

    }

    /**
     * The item's action view is the unread badge layout, and the item title is the count text. The
     * badge is hidden for counts of zero or below: msgcount 0 shows nothing, while 3 shows "3".
     */
    protected MenuItem addUnreadMsgMenu(Menu menu, int menuId, int msgcount) {
        View view = inflate(R.layout.message_unread);
        final TextView textView = (TextView) view.findViewById(R.id.unread_msg_number);
        textView.setText(msgcount+"");
        if (msgcount <= 0) {
            textView.setVisibility(View.GONE);
        }
        final MenuItem item = menu.add(Menu.NONE, menuId, Menu.NONE, msgcount + "")
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                .setActionView(view);
        // Tapping a custom action view does not select the menu item by itself. The click is
        // therefore sent to onOptionsItemSelected with the same item, so subclasses handle it by
        // menuId like an ordinary item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(item);
            }
        });
        return item;
    }

    /**
     * Same pattern as addUnreadMsgMenu, but the action view shows the given name instead of a
     * count.
     */
    protected MenuItem addResidentMenu(Menu menu, int menuId, String name) {
        View view = inflate(R.layout.president_choose_menu);
        final TextView textView = (TextView) view.findViewById(R.id.menu_name);
        textView.setText(name);
        final MenuItem item = menu.add(Menu.NONE, menuId, Menu.NONE, name)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                .setActionView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(item);
            }
        });
        return item;
    }

    protected MenuItem addMenu(Menu menu, int menuId, String title, int icon) {
        return menu.add(Menu.NONE, menuId, Menu.NONE, title)
                .setIcon(icon)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    protected void initParams(Bundle bundle) {
    }

    @Override
    protected void initView() {
        super.initView();
        // The bar is hidden before it is styled, so these settings only show if a subclass shows
        // the bar again.
        getSupportActionBar().hide();

        setStatusBarColor(getResources().getColor(R.color.c2cc1a4));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.c2cc1a4)));
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.common_actionbar_home);
    }

    @Override
    public void onClick(View v) {
        // Every BaseFragment attached to the support fragment manager gets the click, so each
        // fragment must check the view id itself. getFragments can return null when no fragment
        // has been added, hence the guard.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getFragments() != null) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onClick(v);
                }
            }
        }
    }

    @Override
    protected View inflate(int layoutResId) {
        // A null root inflates the layout without any parent layout params.
        return inflate(layoutResId, null);
    }
    @Override
    protected View inflate(int layoutResId, ViewGroup root) {
        return getLayoutInflater().inflate(layoutResId, root);
    }

    protected SQLiteDatabase getUserDatabase() {
        return App.getUserDatabase();
    }

    protected SQLiteDatabase getCommonDatabase() {
        return App.getCommonDatabase();
    }

    protected App getApp(){
        return (App)getApplication();
    }

    //点击屏幕，隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only touch-down triggers hiding, so moves and lifts do not repeat the call. The event is
        // still dispatched normally afterwards, so the tapped view receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getCurrentFocus();
            // hideSoftInputFromWindow needs the focused view's window token. HIDE_NOT_ALWAYS keeps
            // a keyboard open if the user opened it explicitly.
            if (v != null && v.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void registerReceiver(){
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    String description = intent.getStringExtra("description");
                    int mandatory = intent.getIntExtra("mandatory", 0);
                    String path = intent.getStringExtra("path");
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
    }

    private void showDialog(String title, String content, String cancelText, String confirmText, DialogInterface.OnClickListener positiveListener){
        if (builder == null) {
            builder = new AlertDialog.Builder(this);
        }
        builder.setMessage(content);
        builder.setTitle(title);
        if (!TextUtils.isEmpty(cancelText)) {
            builder.setNegativeButton(cancelText, null);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            builder.setPositiveButton(confirmText, positiveListener);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog = null;
        }
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
