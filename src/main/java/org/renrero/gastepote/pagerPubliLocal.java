/*
 * Shows the publicity items of one type in a ViewPager, each page a WebView filled with that
 * item's html from the PublicitaryData for the type. The page count comes from NUMS_ITEMS_PUBLI in
 * the intent, not from the data.
 */
package org.renrero.gastepote;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

/**
 * The local's publicity items of type TIPO_PUBLI, a page each, opened at PUBLI_CURRENT_POSITION.
 */
public class pagerPubliLocal extends FragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewpagerpublilocal);
		Bundle extras = getIntent().getExtras();
		final PublicitaryData data = PubliGeneral.GetPublicitaryData(extras.getInt("TIPO_PUBLI"));
		final int numItems = extras.getInt("NUMS_ITEMS_PUBLI");

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new ActionBar.IntentAction(this, TabernaMap.createIntentHome(this), R.drawable.home));
		// The item as its list row shows it: without its two-digit icon code.
		actionBar.setTitle(extras.getString("TITLE_ACTIONBAR").substring(2));

		ViewPager pager = (ViewPager) findViewById(R.id.pagerPubliLocal);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return numItems;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are created and destroyed by position as the user swipes. The pager keeps
				// only nearby pages alive, so a WebView is built again each time a page comes
				// back.
				WebView page = new WebView(pagerPubliLocal.this);
				page.loadDataWithBaseURL(null, data.GetStringElement(position), "text/html", "utf-8", null);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		// Set after the adapter so there is a count to check against; the pager clamps a position
		// past the last item.
		pager.setCurrentItem(extras.getInt("PUBLI_CURRENT_POSITION"));
	}
}
