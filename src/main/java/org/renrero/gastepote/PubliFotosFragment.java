/*
 * Renders one ViewPager page: the FOTOS bitmap at the index passed in the "current_page" argument,
 * which PubliFotosPageAdapter.getItem sets, plus an optional HTML caption underneath.
 */
package org.renrero.gastepote;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class PubliFotosFragment extends Fragment
{	

    int mCurrentPage;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // Falls back to page 0 when the argument is absent; getArguments() must not be null here,
        // so the fragment has to be created with arguments set.
        mCurrentPage = getArguments().getInt("current_page", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
        View view = inflater.inflate(R.layout.publi_fotos_fragment, container, false);
        
        ImageView imgView = (ImageView)view.findViewById(R.id.imgFotoTaberna);
        TextView txtView = (TextView)view.findViewById(R.id.txtFotoTaberna);

        if (imgView != null)
        {
        	imgView.setImageBitmap(GetData().GetBitmapElement(mCurrentPage));
        }

    	if (txtView != null)
		{
    		String strPhotoDescription = GetData().GetStringElement(mCurrentPage);
    		// A caption is shown only when the string is non-null and non-empty, and it is
    		// rendered from HTML; otherwise the view is hidden with GONE so it takes no space.
    		if (strPhotoDescription != null && strPhotoDescription.length() > 0)
    		{
	    		txtView.setEnabled(true);
				txtView.setVisibility(View.VISIBLE);
				txtView.setText(Html.fromHtml(strPhotoDescription));
    		}
    		else
    		{
	    		txtView.setEnabled(false);
				txtView.setVisibility(View.GONE);
    		}
		}

        return view;
    }
    
	private PublicitaryData GetData()
	{
		return PubliGeneral.GetPublicitaryData(Constants.PUBLICIDAD.FOTOS);
	}
}
