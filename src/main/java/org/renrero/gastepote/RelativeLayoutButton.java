/*
 * Turns an existing RelativeLayout from the activity's view tree into one clickable button. The
 * constructor moves the template's children into this view and makes them non-clickable and
 * non-focusable, so touches reach the parent. It applies the template's layout params and the
 * selector background, then takes the template's place in its parent at the same index and takes
 * its id. The setters later reach the moved children by id.
 */
package org.renrero.gastepote;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RelativeLayoutButton extends RelativeLayout {
	
	public RelativeLayoutButton(Context context, int layout_id)
	{
		super(context);
		// If the context is not an Activity or the id does not resolve to a RelativeLayout,
		// construction stops and leaves an empty view outside any hierarchy.
		if (!(context instanceof Activity)) {
			return;
		}
		Activity activity = (Activity)context;
		final View template = activity.findViewById(layout_id);
		if (!(template instanceof RelativeLayout)) {
			return;
		}
		final RelativeLayout rl = (RelativeLayout)template;
		final ViewGroup.LayoutParams params = rl.getLayoutParams();
		setLayoutParams(params);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.main_menu_list_button_selector));
		
		while (rl.getChildCount() > 0)
		{
			View vchild = rl.getChildAt(0);
			// Each child is removed from the template before addView because a view can have only
			// one parent.
			rl.removeViewAt(0);
			addView(vchild);
			if (vchild instanceof TextView)
			{
				TextView tv = (TextView)vchild;
				tv.setTextColor(Color.BLACK);
			}
			vchild.setClickable(false);
			vchild.setFocusable(false);
			vchild.setFocusableInTouchMode(false);
		}
		rl.removeAllViews();
		setClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(false);
		ViewGroup vp = (ViewGroup)rl.getParent();
		int index = vp.indexOfChild(rl);
		vp.removeView(rl);
		vp.addView(this,index);
		this.setId(layout_id);
	}
	
	/**
	 * Missing ids and views of the wrong type are ignored without error.
	 */
	public void setText(int id, CharSequence text)
	{
		View v = findViewById(id);
		if (v == null)
			return;
		if (!(v instanceof TextView))
			return;
		TextView tv = (TextView)v;
		tv.setText(text);
	}
	
	public void setImageDrawable(int id, Drawable drawable)
    {
		View v = findViewById(id);
		if (v == null)
			return;
		if (!(v instanceof ImageView))
			return;
		ImageView iv = (ImageView)v;
		iv.setImageDrawable(drawable);
    }

	public void setImageResource(int id, int image_resource_id)
    {
		View v = findViewById(id);
		if (v == null)
			return;
		if (!(v instanceof ImageView))
			return;
		ImageView iv = (ImageView)v;
		iv.setImageResource(image_resource_id);
    }
	

}
