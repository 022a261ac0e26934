/*
 * Lists the news items, the NOVEDADES strings, as a vertical, centred column of text boxes built
 * in code. Each string is converted from HTML to text and placed in its own TextView with rounded
 * edges, and the column is added to layoutNovedades. The list is built once in onCreate, after the
 * content view exists, since ShowNewsInText looks up the container by id.
 */
package org.renrero.gastepote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PubliNovedades extends Activity
{
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);		

		setContentView(R.layout.publi_novedades);
		ActionBar actionbar = (ActionBar) findViewById (R.id.actionbar);
		actionbar.setHomeAction(new ActionBar.IntentAction (this, createIntent (this), R.drawable.home));
		actionbar.setTitle("Novedades");
		getLayoutInflater();
		ShowNewsInText(this);
	}
	
	private PublicitaryData GetData()
	{
		return PubliGeneral.GetPublicitaryData(Constants.PUBLICIDAD.NOVEDADES);
	}
	
	public static Intent createIntent (Context context)
	{
		Intent i = new Intent(context, ReviewCriteria.class);
		i.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return i;
	}
	
	private void ShowNewsInText(Context context)
	{
		// GetData() must return non-null here, since its m_dataString field is read without a
		// check.
		ViewGroup layout = (ViewGroup) findViewById(R.id.layoutNovedades);
		LinearLayout info = new LinearLayout(this);
        info.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        info.setGravity(Gravity.CENTER);
        info.setOrientation(LinearLayout.VERTICAL);

		TextView textView;
		// When there are no strings, neither the column nor any text view is added to the layout.
		if (GetData().m_dataString != null)
		{			
			for (int text=0;text<GetData().GetNumberStrings();text++)
			{
				textView = new TextView(this);
				textView.setTextColor(Color.BLACK);
				textView.setBackgroundColor(Color.parseColor("#96FF91"));
				textView.setPadding(0, 0, 0, 8);
				StringBuilder builder = new StringBuilder();
				if (builder != null)
				{
					builder.append(Html.fromHtml(GetData().GetStringElement(text)));
					// Going through StringBuilder.toString turns the result of Html.fromHtml into
					// a plain String, so the tags are removed and no formatting spans are kept.
					textView.setText(builder.toString());
				}
				textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				LinearLayout.LayoutParams lastTxtParams = new LinearLayout.LayoutParams(
			            ViewGroup.LayoutParams.WRAP_CONTENT,
			            ViewGroup.LayoutParams.WRAP_CONTENT);
				lastTxtParams.setMargins(0, 10, 0, 10);
				// These params replace the ones set two lines above, so each item is wrapped to
				// its content with 10 px above and below.
				textView.setLayoutParams(lastTxtParams);
				Drawable sideIconDrawable = getResources().getDrawable(R.drawable.rounded_edges);
				// The rounded_edges drawable replaces the background colour set above, so this
				// drawable is what is drawn behind the text.
				textView.setBackgroundDrawable(sideIconDrawable);

				info.addView(textView);
			}
			layout.addView(info);
		}
	}	
}
