/*
 * Makes a FragmentPagerAdapter appear endless. setAdapter keeps the real adapter and installs an
 * inner one that, for more than two pages, reports count * 0x7fff virtual pages and maps each to
 * position % count. It then starts in the middle so swiping works both ways. The position methods
 * and the wrapped page listener convert virtual positions to real ones by dividing by the real
 * count, so setAdapter must be called first.
 */
package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 可循环滚动的ViewPager
 */
public class LoopViewPager extends ViewPager {
	private FragmentPagerAdapter adapter;

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(FragmentPagerAdapter adapter, FragmentManager fm) {
		this.adapter = adapter;
		super.setAdapter(new MFragmentPagerAdapter(fm));
		if (adapter.getCount() > 2) {
			// With 3 pages this starts at 3 * 16383 = 49149, which is real page 0 in the middle of
			// the 98301 virtual pages.
			super.setCurrentItem(adapter.getCount() * 0x3fff, false);
		}
	}

	public PagerAdapter getAdapter() {//重写该接口，用来获取到设置过的适配器
		return adapter;
	}

	public int getCurrentItem() {//重写该接口，用来获取到当前页
		return super.getCurrentItem() % adapter.getCount();
	}

	public void setCurrentItem(int item, boolean smoothScroll) {//重写该接口，用来设置当前页
		int currentItem = super.getCurrentItem();
		// Keeps the current block of count pages, so the jump stays near the current virtual
		// position; with 3 pages at 49150, item 2 gives 3 * 16383 + 2 = 49151.
		currentItem /= adapter.getCount();
		super.setCurrentItem(adapter.getCount() * currentItem + item, smoothScroll);
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		super.setOnPageChangeListener(listener == null ? null : new PageChangeListener(listener));
	}

	private class MFragmentPagerAdapter extends FragmentPagerAdapter {

		public MFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {// 重写该接口，获取到要显示的Fragment
			return adapter.getItem(position % adapter.getCount());
		}

		@Override
		public int getCount() {// 重写该接口，返回本条ViewPager占用的整个页面数
			// Two or fewer pages don't loop, and their virtual and real positions match.
			return adapter.getCount() <= 2 ? adapter.getCount() : adapter.getCount() * 0x7fff;
		}

		@Override
		public long getItemId(int position) {// 重写该接口，返回对应的Fragment的id
			// All virtual pages of one real page share its id, and so share the fragment tag that
			// FragmentPagerAdapter builds from it.
			return adapter.getItemId(position % adapter.getCount());
		}

		public Object instantiateItem(ViewGroup container, int position) {// 已添加的Fragment先移除再重新实例化
			// A fragment that reports itself as already added is detached through the base
			// destroyItem before being attached again at the new position.
			if (getItem(position).isAdded()) {
				super.destroyItem(container, position, getItem(position));
			}

			return super.instantiateItem(container, position);
		}

		/**
		 * Left empty, so fragments scrolled away stay attached; they are detached only when
		 * instantiateItem reuses them.
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}

	private class PageChangeListener implements OnPageChangeListener {
		private OnPageChangeListener listener;

		public PageChangeListener(OnPageChangeListener listener) {
			this.listener = listener;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			listener.onPageScrolled(arg0 % adapter.getCount(), arg1, arg2);
		}

		@Override
		public void onPageSelected(int arg0) {
			listener.onPageSelected(arg0 % adapter.getCount());
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			listener.onPageScrollStateChanged(arg0);
		}
	}
}
