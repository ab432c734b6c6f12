package com.alex.faceswap;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * Adapter over a fixed fragment list. A null list counts as empty, but getItem(position) on it throws
 * NullPointerException.
 */
public final class FragmentListPagerAdapter extends android.support.v4.app.FragmentPagerAdapter
{
  private List<Fragment> fragments;

  public FragmentListPagerAdapter(List<Fragment> fragments, android.support.v4.app.FragmentManager fragmentManager)
  {
    super(fragmentManager);
    this.fragments = fragments;
  }

  // Number of fragments in the list, 0 when there is none
  @Override
  public final int getCount()
  {
    if ((fragments != null) && (!fragments.isEmpty())) {
      return fragments.size();
    }
    return 0;
  }

  // Fragment at the given position
  @Override
  public final Fragment getItem(int position)
  {
    return fragments.get(position);
  }
}
