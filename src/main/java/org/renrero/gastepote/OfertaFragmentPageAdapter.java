/*
 * Builds one OfertaVisorFragment per page and passes only the page index and the province in its
 * arguments. The page count and the titles come from the shared GlobalVars.g_lstOfertasLocales
 * list.
 */
package org.renrero.gastepote;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * A page per type of local offer in GlobalVars.g_lstOfertasLocales, titled with the type's title.
 */
public class OfertaFragmentPageAdapter extends FragmentPagerAdapter
{
    private String m_strProvincia;

    public OfertaFragmentPageAdapter(Context context, FragmentManager fm, String strProvincia)
    {
        super(fm);
        m_strProvincia = strProvincia;
    }

    @Override
    public Fragment getItem(int _item)
    {
        OfertaVisorFragment myFragment = new OfertaVisorFragment();

        Bundle data = new Bundle();
        data.putInt("current_page", _item);
        data.putString("current_provincia", m_strProvincia);
        myFragment.setArguments(data);

        return myFragment;
    }

    @Override
    public int getCount()
    {
        // A null list gives no pages. The count follows the shared list, so the pager must be
        // notified whenever that list changes.
        return (GlobalVars.g_lstOfertasLocales == null) ? 0 : GlobalVars.g_lstOfertasLocales.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // Reads the list without a null check; the pager only asks for positions below getCount.
        return GlobalVars.g_lstOfertasLocales.get(position).getTitleOferta();
    }
}
