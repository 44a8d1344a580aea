/*
 * Hosts a fragment container that starts with the main guidance fragment and swaps between it and
 * a second fragment when a push message arrives. receiveMessage opens one transaction,
 * switchChecked hides the visible fragment and then shows the target or creates it, and
 * receiveMessage commits the transaction at the end. cacheFragment is shared by initView and every
 * switch and tracks whichever fragment is in front. initView sets fm, so it must run before any
 * message is handled.
 */
package com.obmevo.palmhealth.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obmevo.framework.fragment.BaseFragment;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.fragment.HealthGuidanceFragment;
import com.obmevo.palmhealth.fragment.HealthGuidanceOtherFragment;
import com.obmevo.palmhealth.interFace.PushmessageListener;

import java.lang.reflect.InvocationTargetException;

public class HealthGuidanceActivity extends BaseActivity implements PushmessageListener{
	private FragmentManager fm;
	/**
	 * Must point at the fragment currently in front, because switchChecked hides it before picking
	 * the next one.
	 */
	private BaseFragment cacheFragment;
	

	@Override
	protected int getLayout() {
		return R.layout.health_guidance;
	}
	@Override
	protected void initView() {
		super.initView();
		intheData();
		// fm is assigned only here, so receiveMessage depends on initView having run first.
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		cacheFragment = new HealthGuidanceFragment();
		// Added under HealthGuidanceFragment.TAG with no arguments, so a later type-2 switch
		// (search null) finds it by tag, TextUtils.equals(null, null) is true, and this same
		// instance is shown again.
		ft.add(R.id.container,cacheFragment, HealthGuidanceFragment.TAG);
		ft.commit();
		
	}
	
	// 准妈妈孕期名称
	private String []titles;
	// 准妈妈孕期内容
	private int []contents;
	// 准妈妈孕期图片
	private int []images;
	
	// 宝宝百科名称
	private String []titles2;
	// 宝宝百科内容
	private int []contents2; 
	// 宝宝百科图片
	private int []images2;
	/**
	 * Fills two sets of parallel arrays of ten entries each; index i of a titles array pairs with
	 * index i of its contents (string resource ids) and images (drawable ids).
	 */
	private void intheData() {
		titles=new String[]{"准妈妈怀孕前先查甲状腺","怀孕前要记得检查你的牙齿","备孕中一定要吃的微量元素","想生二胎你需要如此备孕","饮食须知：远离这些食物",
				"准妈妈健康饮食5大原则","孕妇饮用果汁要适可而止","准妈妈安胎 美食七步走","和胎儿对话的三项原则","想要顺产就要注意这四点"};
		contents=new int[]{R.string.content1,R.string.content2,R.string.content3,R.string.content4,R.string.content5,R.string.content6
				,R.string.content7,R.string.content8,R.string.content9,R.string.content10};
		images=new int[]{R.drawable.mom1,R.drawable.mom2,R.drawable.mom3,R.drawable.mom4,R.drawable.mom5,R.drawable.mom6,R.drawable.mom7
				,R.drawable.mom8,R.drawable.mom9,R.drawable.mom10};
		
		titles2=new String[]{"亲子生活的启蒙教育","儿歌的作用","有效培养婴儿时期运动","婴儿护肤用品须知","喂药的正确方法","培养1岁以下宝宝语言能力方法","宝宝的身体语言的意义","预防幼儿三大常见疾病","宝宝营养不良的处理方法","新生儿奶粉喂养步骤"};
		contents2=new int[]{R.string.content11,R.string.content12,R.string.content13,R.string.content14,R.string.content15,R.string.content16
				,R.string.content17,R.string.content18,R.string.content19,R.string.content20};
		images2=new int[]{R.drawable.baby1,R.drawable.baby2,R.drawable.baby3,R.drawable.baby4,R.drawable.baby5,R.drawable.baby6,R.drawable.baby7
				,R.drawable.baby8,R.drawable.baby9,R.drawable.baby10};
		
	}
	/**
	 * Hides the current fragment, then either shows the one already registered under TAG or builds
	 * a new one. The registered one is reused only when its search text matches. Arguments are set
	 * only on a new instance, so a reused fragment keeps the chooseType it was first created with.
	 */
	private void switchChecked(FragmentTransaction ft, Class<? extends BaseFragment> clazz, String TAG,String search, String chooseType) throws NoSuchMethodException {
		if (cacheFragment != null) {
			ft.hide(cacheFragment);
		}
		// A fragment under this tag is found only if it is still attached to fm; one dropped by an
		// earlier replace is no longer found.
		cacheFragment = (BaseFragment) fm.findFragmentByTag(TAG);
		if (cacheFragment != null && TextUtils.equals(search,
				cacheFragment.getArguments() == null ? null : cacheFragment.getArguments().getString("search"))) {
			ft.show(cacheFragment);
		} else {

			try {
				// Needs a public no-argument constructor; otherwise getConstructor throws
				// NoSuchMethodException, which is passed up to receiveMessage.
				cacheFragment = clazz.getConstructor().newInstance();
				Bundle bundle = new Bundle();
				bundle.putString("search", search);
				bundle.putString("chooseType", chooseType);
				cacheFragment.setArguments(bundle);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// replace removes every fragment in the container, the hidden one included, and adds
			// the new one under TAG.
			ft.replace(R.id.container, cacheFragment, TAG);
		}
		
		
	}
	@Override
	public void receiveMessage(String msg, int type,String chooseType) {
		FragmentTransaction ft = fm.beginTransaction();
		// Type 1 opens the other fragment with the message as its search and the caller's
		// chooseType; type 2 returns to the main fragment with no search and chooseType "0"; any
		// other type leaves the transaction empty.
		switch (type) {
		case 1:
			try {
				switchChecked(ft, HealthGuidanceOtherFragment.class, HealthGuidanceOtherFragment.TAG,msg,chooseType);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				switchChecked(ft, HealthGuidanceFragment.class, HealthGuidanceFragment.TAG,null,"0");
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			break;
		}
		// A single commit applies the hide and the show or replace together.
		ft.commit();
	}

}
