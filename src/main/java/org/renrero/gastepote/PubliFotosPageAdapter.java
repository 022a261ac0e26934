/*
 * Feeds the photo ViewPager with one new PubliFotosFragment per page, handing it the page index,
 * and reports the page count that PubliFotos sets as photos arrive.
 */
package org.renrero.gastepote;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class PubliFotosPageAdapter extends FragmentPagerAdapter 
{
    int m_numberPages = 1;

    public PubliFotosPageAdapter(FragmentManager fm, int num_pages)
    {
        super(fm);

        m_numberPages = num_pages;
    }

    @Override
    public Fragment getItem(int _item) 
    {
        PubliFotosFragment myFragment = new PubliFotosFragment();

        Bundle data = new Bundle();
        data.putInt("current_page", _item);
        myFragment.setArguments(data);

        return myFragment;
    }
    
    public void setNumberPhotos(int num_pages)
    {
    	// Only stores the count; the pager reads it the next time it calls getCount.
    	m_numberPages = num_pages;
    }

    @Override
    public int getCount() 
    {
        return m_numberPages;
    }
}
