/*
 * Pager adapter over a fragment list that it receives by reference, so pages the activity appends
 * to that list appear after notifyDataSetChanged. setFragments swaps in a new list, and
 * getItemPosition tells the pager to drop pages that are no longer in the list.
 */
package com.solrimex.jiazhanghui.shouye.nologin;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

public class NoLoginAdapter extends FragmentPagerAdapter {
	FragmentManager fm=null;
	ArrayList<Fragment> Fragment_list=null;

	public NoLoginAdapter(FragmentManager fm,ArrayList<Fragment> Fragment_list) {
		super(fm);
		this.Fragment_list=Fragment_list;
		this.fm=fm;
	}
	
    public void setFragments(ArrayList<Fragment> fragments) {  
        if (Fragment_list != null) {
        	// Removes the old fragments from the manager before the switch, because
        	// FragmentPagerAdapter otherwise reuses the fragment it already holds for each
        	// position.
        	FragmentTransaction ft = fm
					.beginTransaction();
            for (Fragment f : Fragment_list) {
            	ft.remove(f);  
            }
            ft.commit();
            // 调用这个立刻执行上述的删除操作
            fm.executePendingTransactions();
        }  
        Fragment_list = fragments;  
        notifyDataSetChanged();
    } 

	@Override
	public Fragment getItem(int position) {
		return Fragment_list.get(position);
	}

	@Override
	public int getCount() {
		return Fragment_list.size();
	}

	// setFragments换掉的页面不再在列表中，让ViewPager重新生成这些位置的页面
	@Override
	public int getItemPosition(Object object) {
		return Fragment_list.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
	}
}
