/*
 * Shows the advertised photos as a strip of thumbnails (a Gallery) above a ViewPager of full
 * pages, both read from the shared FOTOS publicity data. Tapping a thumbnail moves the pager to
 * the same index. While PubliGeneral reports photos are still awaited, a CustomTimer keeps running
 * timerMethod. Each run sets the pager's page count from the gallery adapter and queues
 * refreshGallery on the UI thread, which reloads the thumbnails and recentres the selection. Once
 * nothing is awaited, the timer is stopped and the action bar's progress bar is hidden.
 */
package org.renrero.gastepote;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

public class PubliFotos extends FragmentActivity
{
	private Gallery m_gallery = null;
	ImageView m_imgTaberna = null;
	private TextView m_txtPhoto = null;
	private ActionBar m_actionBar = null;

	private ImageAdapter m_imageAdapter = null;
	/**
	 * While false, each refreshGallery run moves both the gallery and the pager back to the middle
	 * item.
	 */
	private Boolean m_bImageSelectedOnFoto = false;
	
	private Handler hdlTimer = new Handler ();
	private CustomTimer localTimer = null;

	private ViewPager m_pager = null;
	private FragmentManager m_fm = null;
    private PubliFotosPageAdapter m_pagerAdapter = null;
	
	/**
	 * Supplies the gallery thumbnails from GetData(), falling back to the default drawable when
	 * there is no data or no bitmap at a position.
	 */
	public class ImageAdapter extends BaseAdapter
	{
	    private int itemBackground;
	    private Context context;

	    
	    public ImageAdapter(Context c) 
	    {
	    	this.context = c;

	    	// Reads the first attribute of the galleryPubliFotos styleable as a resource id (0 if
	    	// unset), used as every thumbnail's background; recycle() hands the TypedArray back
	    	// once the id is copied out.
	    	TypedArray typedArray = obtainStyledAttributes(R.styleable.galleryPubliFotos);
	    	this.itemBackground = typedArray.getResourceId(0, 0);
	    	typedArray.recycle();
	    }

	    public int getCount() 
	    {
	    	// Without data the gallery still shows 9 items, each drawn with the default_ppote
	    	// image by getView.
	    	int retValue = 9;
	    	if (GetData() != null)
	    		retValue = GetData().GetNumberBitmaps();
	    	
	    	return retValue;
	    }

	    public Object getItem(int position) 
	    {
	    	// The index number in the gallery.
	    	return position;
	    }

	    public long getItemId(int position) 
	    {
	    	// This method returns the index number.
	    	return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	// A new ImageView is built on each call, and its size is picked from the screen
	    	// density recorded in ReviewCriteria.
	    	ImageView imageView = new ImageView(context);
	    	if (GetData() != null && GetData().GetBitmapElement(position) != null)
	    		imageView.setImageBitmap(GetData().GetBitmapElement(position));
	    	else
	    		imageView.setImageResource (R.drawable.default_ppote);
	    	
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			// LOW gives 70x55, MEDIUM 100x80, and EXTRAHIGH on a NORMAL-size screen 190x155; any
			// other case, such as HIGH or EXTRAHIGH on a larger screen, gets 150x120.
			if (ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.LOW)
			{
				imageView.setLayoutParams(new Gallery.LayoutParams(70, 55));
			}
			else if (ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.MEDIUM)
			{
				imageView.setLayoutParams(new Gallery.LayoutParams(100, 80));
			}
			else if (ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.EXTRAHIGH && ReviewCriteria.SizeScreen == Constants.SCREENSIZE.NORMAL)
			{
				imageView.setLayoutParams(new Gallery.LayoutParams(190, 155));
			}
			else
			{
				imageView.setLayoutParams(new Gallery.LayoutParams(150, 120));
			}
			
	    	imageView.setBackgroundResource(this.itemBackground);

			return imageView;
	    }
	}
	
    private Runnable timerMethod = new Runnable ()
    {
        public void run ()
        {	
    		// The pager and gallery are still updated on the tick that finds loading finished, so
    		// the last photos to arrive get shown.
    		if (!WaitingForFotos())
    		{
    			localTimer.stop ();
    			localTimer = null;
    			m_actionBar.setProgressBarVisibility(View.GONE);
    		}

    		m_pagerAdapter.setNumberPhotos(m_imageAdapter.getCount());
    		// View changes must run on the UI thread, so refreshGallery goes through runOnUiThread
    		// rather than running here.
    		PubliFotos.this.runOnUiThread(refreshGallery);
        }
    };

    private Runnable refreshGallery = new Runnable ()
    {
        public void run ()
        {
    		if (m_gallery != null)
    		{
    			((BaseAdapter) m_gallery.getAdapter()).notifyDataSetChanged ();
    			if (m_bImageSelectedOnFoto == false)
    			{
	    			// Integer division picks the middle item, e.g. 9 items give index 4, and the
	    			// pager follows that index.
	    			m_gallery.setSelection(m_gallery.getAdapter().getCount()/2);
	    			if (m_pager != null)
	    				m_pager.setCurrentItem(m_gallery.getSelectedItemPosition());
    			}
    		}
        }
    };
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		String strProvincia = "";
		int nMunicipio = 0;

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);		

		if (ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.MEDIUM)
		{
			setContentView(R.layout.publi_fotos_medium);
		}
		else
		{
			setContentView(R.layout.publi_fotos);
		}	
		
		// get the bundle from intent
		Bundle extrasBundle = getIntent().getExtras();
		if (extrasBundle != null)
		{
			strProvincia = extrasBundle.getString ("PROVINCIA");
			nMunicipio = extrasBundle.getInt ("MUNICIPIO", 0);
		}
		
    	// The adapter is built before the gallery is looked up, because the first selection below
    	// already needs its count.
    	m_imageAdapter = new ImageAdapter (this);
		
		m_gallery = (Gallery)findViewById (R.id.galleryFotoTaberna);
		if (m_gallery != null)
		{
			m_gallery.setAdapter(m_imageAdapter);
			// Starts on the middle thumbnail; the pager is moved to the same index further down.
			m_gallery.setSelection(m_gallery.getAdapter().getCount()/2);
			
			m_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{				
				public void onItemClick(AdapterView parent, View v, int position, long id)
				{
					m_pager.setCurrentItem(position);
				}
			});
		}
		
    	m_pager = (ViewPager)findViewById(R.id.pager_fotos);
        m_fm = getSupportFragmentManager();
        // Starts with 0 pages, so the pager shows nothing until setNumberPhotos gives it the
        // gallery's count.
        m_pagerAdapter = new PubliFotosPageAdapter(m_fm,0);
        m_pager.setAdapter(m_pagerAdapter);
        
    	if (localTimer != null)
    	{
    		localTimer.stop ();
    		localTimer = null;
    	}
		
		m_actionBar = (ActionBar) findViewById (R.id.actionbar);
		m_actionBar.setHomeAction(new ActionBar.IntentAction (this, createIntent (this), R.drawable.home));
		// The title is built from the PROVINCIA and MUNICIPIO extras, which stay "" and 0 when the
		// intent has none.
		m_actionBar.setTitle(Utils.getGenericTitleActionBar(strProvincia, nMunicipio));

		if (m_gallery.getAdapter().getCount() > 0)
		{
    		m_pagerAdapter.setNumberPhotos(m_gallery.getAdapter().getCount());
			m_pager.setCurrentItem(m_gallery.getSelectedItemPosition());
		}
		
		// When photos are still arriving, timerMethod (run through hdlTimer) keeps the views in
		// step with the data; otherwise the count is set once, here.
		if (WaitingForFotos())
    	{
    		if (localTimer == null)
    		{
    			localTimer = new CustomTimer(hdlTimer, timerMethod, 300);
    		}
    		localTimer.start();
			m_actionBar.setProgressBarVisibility(View.VISIBLE);
    	}
		else
		{
    		m_pagerAdapter.setNumberPhotos(m_gallery.getAdapter().getCount());
			m_pager.setCurrentItem(m_gallery.getSelectedItemPosition());
		}
	}

	@Override
	public void onDestroy ()
	{
		// Stops the timer if it is still running, so its ticks end along with the activity.
		if (localTimer != null)
			localTimer.stop ();
		super.onDestroy ();
	}

	private boolean WaitingForFotos()
	{
		return PubliGeneral.isWaitingForFotos();
	}

	private PublicitaryData GetData()
	{
		return PubliGeneral.GetPublicitaryData(Constants.PUBLICIDAD.FOTOS);
	}
	public static Intent createIntent (Context context)
	{
		// The home action leads back to ReviewCriteria; with FLAG_ACTIVITY_CLEAR_TOP, if that
		// activity is already in the task, the activities above it are finished instead of a new
		// copy being stacked.
		Intent i = new Intent(context, ReviewCriteria.class);
		i.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return i;
	}
}
