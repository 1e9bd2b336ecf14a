/*
 * Supplies fragments from a list to a ViewPager through FragmentPagerAdapter. setPagerItems lets
 * the caller replace that list, first removing each old fragment from the FragmentManager. getItem
 * and getCount read the current list directly.
 */
package com.lorvadex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class SmallNoonerAdapter extends FragmentPagerAdapter {

	private FragmentManager fm;
	private List<Fragment> m_Fragments;

	/**
	 * This constructor leaves fm and m_Fragments null, so getItem, getCount and setPagerItems rely
	 * on the two-argument constructor.
	 */
	public SmallNoonerAdapter(FragmentManager fm) {
		super(fm);
	}

	public SmallNoonerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fm = fm;
		this.m_Fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return this.m_Fragments.get(position);
	}

	@Override
	public int getCount() {
		return this.m_Fragments.size();
	}

	/**
	 * The superclass returns a fragment already added under this position's tag, if there is one,
	 * and calls getItem only when there is none.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container,
				position);
		return fragment;
	}

	/**
	 * Each old fragment is removed in its own transaction. commitAllowingStateLoss lets this run
	 * even after the host's state has been saved. A null argument leaves both the old fragments
	 * and the list unchanged.
	 */
	public void setPagerItems(List<Fragment> items) {
		if (items != null) {
			// 移除之前的Fragment
			for (int i = 0; i < this.m_Fragments.size(); i++) {
				fm.beginTransaction().remove(m_Fragments.get(i))
						.commitAllowingStateLoss();
			}
			this.m_Fragments = items;
		}
	}

}
