/*
 * Main screen with four ViewPager pages driven by a RadioGroup: home, attention, my doctor and
 * mine, at indexes 0 to 3. The selected index is kept in the App object: onCheckedChanged stores
 * it and onResume restores it. On resume, a user without the "yes" login flag can land only on
 * page 0 or 3, and picking page 1 or 2 while the flag is "no" opens LoginActivity. A page is shown
 * only after its fragment verifies, which may happen later through an App verify listener. Exiting
 * takes two back presses.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.pgyersdk.update.PgyUpdateManager;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.fragment.BaseFragment;
import com.obmevo.palmhealth.fragment.MainFragment;
import com.obmevo.palmhealth.fragment.MineFragment;
import com.obmevo.palmhealth.fragment.MyAttentionFragment;
import com.obmevo.palmhealth.fragment.MyDoctorFragment;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private static final int MESSAGE = 0x0001;
    private static final int REQUEST_ADD = 0x0103;
    private SharedPreferences sp;

    private String isLogin;
    private long lastTime = 0;
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateApk();
    }

    private void updateApk() {
        PgyUpdateManager.setIsForced(false);//设置是否强制提示更新
        PgyUpdateManager.register(this); //提示功能
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters here to pair with the register call in onCreate.
        PgyUpdateManager.unregister();
    }

    @Override
    public void onBackPressed() {
        // lastTime starts at 0, so the first press shows the toast. A second press within 2000 ms
        // cancels the toast and exits through the App.
        if (System.currentTimeMillis() - lastTime > 2000) {
            toast.show();
            lastTime = System.currentTimeMillis();
        } else {
            toast.cancel();
            getApp().exit();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    private ViewPager vpPager;
    private RadioGroup rgTab;
    private RadioButton radioButton;
    private ImageButton ib_back;
    private ImageView iv_right;
    private Adapter adapter;

    private App.OnVerifyListener onVerifyListener;

    @Override
    protected void initView() {
        super.initView();
        // The toast is built once and reused, so repeated presses show and cancel the same
        // instance.
        toast = Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT);

        //拿到储存SharedPreferences
        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        //得到键为isLogin的值
        isLogin = sp.getString("isLogin", "no");

        findViewById(R.id.ib_back);

        vpPager = (ViewPager) findViewById(R.id.main_pager);
        rgTab = (RadioGroup) findViewById(R.id.main_tab);
        radioButton = (RadioButton) findViewById(R.id.main_my_doctor);
        rgTab.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        adapter = new Adapter(getSupportFragmentManager());

        vpPager.setAdapter(adapter);
        // The limit equals the page count, so all four pages stay created as the user switches,
        // and none is rebuilt.
        vpPager.setOffscreenPageLimit(adapter.getCount());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume, because a login screen opened from here can change the stored
        // flag while this one is paused.
        isLogin = sp.getString("isLogin", "no");


        int index = App.getApp().getIndex();
        // Any value other than "yes" counts as logged out here, and such a user on page 1 or 2 is
        // moved back to home.
        if (!"yes".equals(isLogin) && index != 0 && index != 3) {
            index = 0;
        }
        replaceFragment(index);
    }

    /**
     * Checking a radio button fires onCheckedChanged when the selection changes, which records the
     * index and runs verification. The direct setCurrentItem also moves the pager when the button
     * was already checked and no event fires. Pages outside 0 to 3 change nothing.
     */
    private void replaceFragment(int page) {
        switch (page) {
            case 0:
                rgTab.check(R.id.main_main);
                vpPager.setCurrentItem(page, false);
                break;
            case 3:
                rgTab.check(R.id.main_mine);
                vpPager.setCurrentItem(page, false);
                break;
            case 2:
                rgTab.check(R.id.main_my_doctor);
                vpPager.setCurrentItem(page, false);
                break;
            case 1:
                rgTab.check(R.id.main_my_attention);
                vpPager.setCurrentItem(page, false);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Maps the checked button to a page index and stores it in the App before any login check,
        // so onResume comes back to this page. Here only the exact value "no" opens LoginActivity.
        int page;
        switch (i) {
            case R.id.main_main:
                page = 0;
                App.getApp().setIndex(page);
                break;
            case R.id.main_my_attention:
                page = 1;
                App.getApp().setIndex(page);
                if (isLogin.equals("no")) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.main_my_doctor:
                page = 2;
                App.getApp().setIndex(page);
                if (isLogin.equals("no")) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.main_mine:
                page = 3;
                App.getApp().setIndex(page);
                break;
            default:
                page = 0;
                App.getApp().setIndex(page);
                break;
        }
        if (getApp().isBind()) {
        }
        final int pageIndex = page;
        // getItem reads the adapter's array, which instantiateItem keeps pointed at the fragments
        // the pager really shows.
        final BaseFragment fragment = (BaseFragment) adapter.getItem(pageIndex);
        // If verify() returns true, the page switches at once. Otherwise a listener waits for the
        // App to report the result of verification.
        if (fragment.verify()) {
            vpPager.setCurrentItem(pageIndex, false);
        } else {
            getApp().addOnVerifyListener(new App.OnVerifyListener() {
                @Override
                public void onVerifyEnd() {
                    // The listener removes itself first, so it runs only once per tab click.
                    getApp().removeOnVerifyListener(this);
                    if (fragment.isVerify()) {
                        vpPager.setCurrentItem(pageIndex, false);
                    } else {
                        // The listener is detached while the old button is checked again, so
                        // rgTab.check does not re-enter onCheckedChanged and start another
                        // verification.
                        rgTab.setOnCheckedChangeListener(null);
                        int id;
                        // The switch was refused, so the button of the page the pager still shows
                        // is checked again; a page outside 0 to 3 gives id 0.
                        switch (vpPager.getCurrentItem()) {
                            case 0:
                                id = R.id.main_main;
                                break;
                            case 1:
                                id = R.id.main_my_attention;
                                Fragment fragment = adapter.getItem(1);
                                synchronized (fragment) {
                                    fragment.notify();
                                }
                                break;
                            case 2:
                                id = R.id.main_my_doctor;
                                break;
                            case 3:
                                id = R.id.main_mine;
                                break;
                            default:
                                id = 0;
                        }
                        rgTab.check(id);
                        rgTab.setOnCheckedChangeListener(MainActivity.this);
                    }
                }
            });
        }

    }

    public void onBindSuccess() {
    }

    private class Adapter extends FragmentPagerAdapter {

        /**
         * Each page's fragment is created up front, so getItem works before the pager has shown
         * that page.
         */
        private Fragment[] fragments = new Fragment[4];

        public Adapter(FragmentManager fm) {
            super(fm);
            fragments[0] = new MainFragment();
            fragments[1] = new MyAttentionFragment();
            fragments[2] = new MyDoctorFragment();
            fragments[3] = new MineFragment();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments[i];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment the FragmentManager already holds, such as one
            // restored after the activity is recreated. Storing it keeps the array in step with
            // the fragments on screen.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            fragments[position] = f;
            return f;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }
}
