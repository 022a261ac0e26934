/*
 * A custom view that inflates its own layout into itself, takes an optional title from the XML
 * attributes, and shows its actions as image buttons. Each button, the home button included,
 * carries its Action as its tag and uses this bar as its click listener, so onClick only has to
 * read the tag back and call performAction on it. IntentAction is the ready-made Action: a tap
 * either starts its intent or hands the intent's extras to a callback.
 */
package org.renrero.gastepote;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The bar at the top of the screens: a home button, a title, a progress wheel and the action
 * buttons on the right.
 */
public class ActionBar extends RelativeLayout implements View.OnClickListener {
	private LayoutInflater m_inflater;
	private ImageButton m_homeBtn;
	private View m_homeLayout;
	private TextView m_titleView;
	private LinearLayout m_actionsView;
	private ProgressBar m_progress;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The inflater is kept in a field because inflateAction needs it again for every action
		// added later.
		m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this bar as root attaches the layout's views to it, which is why the
		// findViewById calls below can find them.
		m_inflater.inflate(R.layout.actionbar, this);
		m_homeLayout = findViewById(R.id.actionbar_home);
		m_homeBtn = (ImageButton) findViewById(R.id.actionbar_home_btn);
		m_titleView = (TextView) findViewById(R.id.actionbar_title);
		m_actionsView = (LinearLayout) findViewById(R.id.actionbar_actions);
		m_progress = (ProgressBar) findViewById(R.id.actionbar_progress);

		// The title attribute is optional; without it the title keeps whatever the layout gives
		// it. recycle() must come after the last read from the TypedArray.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionBar);
		CharSequence title = a.getString(R.styleable.ActionBar_title);
		if (title != null)
			setTitle(title);
		a.recycle();
	}

	/**
	 * The home area is only made visible here, so until a home action is set it keeps the
	 * visibility the layout gives it.
	 */
	public void setHomeAction(Action action) {
		m_homeBtn.setOnClickListener(this);
		m_homeBtn.setTag(action);
		m_homeBtn.setImageResource(action.getDrawable());
		m_homeLayout.setVisibility(View.VISIBLE);
	}

	public void setTitle(CharSequence title) {
		m_titleView.setText(title);
	}

	public void setTitle(int resid) {
		m_titleView.setText(resid);
	}

	public String getTitle() {
		return m_titleView.getText().toString();
	}

	/** View.VISIBLE or View.GONE. */
	public void setProgressBarVisibility(int visibility) {
		m_progress.setVisibility(visibility);
	}

	public void addAction(Action action) {
		// Using the current child count as the index appends the new action at the right end of
		// the row.
		addAction(action, m_actionsView.getChildCount());
	}

	public void addAction(Action action, int index) {
		m_actionsView.addView(inflateAction(action), index);
	}

	/**
	 * index counts the children of the actions row from the left, starting at 0, in the order
	 * addAction placed them.
	 */
	public void removeActionAt(int index) {
		m_actionsView.removeViewAt(index);
	}

	private View inflateAction(Action action) {
		// The row is passed only for layout parameters (attach is false), since addAction attaches
		// the view itself at the chosen index.
		View view = m_inflater.inflate(R.layout.actionbar_item, m_actionsView, false);
		ImageButton button = (ImageButton) view.findViewById(R.id.actionbar_item);
		button.setImageResource(action.getDrawable());
		// The tag and listener go on the inflated root view, not on the inner button; onClick
		// reads the Action back from whichever view it receives.
		view.setTag(action);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		// Views whose tag is not an Action are ignored, so their clicks do nothing.
		Object tag = view.getTag();
		if (tag instanceof Action)
			((Action) tag).performAction(view);
	}

	/** An action of the bar: the drawable it shows and what a tap does. */
	public interface Action {
		public int getDrawable();
		public void performAction(View view);
	}

	/**
	 * Starts its intent on a tap. With a callback set, a tap instead hands the callback the
	 * intent's RESPONSE_TO_ACTIVITY_CODE and extras, the same Bundle on every tap, so that what
	 * the callback writes in it holds for the next tap.
	 */
	public static class IntentAction implements Action {
		private Context m_context;
		private Intent m_intent;
		private int m_drawable;
		private Bundle m_extras;
		private ICallBackActions m_callBack;

		public IntentAction(Context context, Intent intent, int drawable) {
			m_context = context;
			m_intent = intent;
			m_drawable = drawable;
			m_extras = intent.getExtras();
		}

		public void setCallBackActions(ICallBackActions callBack) {
			m_callBack = callBack;
		}

		@Override
		public int getDrawable() {
			return m_drawable;
		}

		@Override
		public void performAction(View view) {
			// With a callback set, the intent is never started; without one, it starts from the
			// context given at construction.
			if (m_callBack != null)
				m_callBack.ExecuteAction(m_extras.getInt("RESPONSE_TO_ACTIVITY_CODE"), m_extras);
			else
				m_context.startActivity(m_intent);
		}
	}
}
