/*
 * An ImageView that writes a tavern name and, below it, an address over its image once both are
 * set, using a configurable size, color and style for the name.
 */
package org.renrero.gastepote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RosferImageView extends ImageView {

	private final int MAX_STRINGS_TO_WRITE = 10;
	private String[] aText = new String[0];
	private int m_sizeText = 40;
	private int m_colorText = Color.WHITE;
	private int m_styleText = Typeface.BOLD;

	private String m_strNameTaberna = null;
	private String m_strDirecTaberna = null;

	public RosferImageView(Context context) {
		super(context);
	}

	public RosferImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RosferImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setNameTaberna(String _name) {
		m_strNameTaberna = _name;
	}

	public void setDirecTaberna(String _direction) {
		m_strDirecTaberna = _direction;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// No text is drawn until both strings are set.
		if (m_strDirecTaberna == null || m_strNameTaberna == null)
			return;

		Paint mPaint = new Paint();

		mPaint.setAntiAlias(true);
		mPaint.setTextSize(m_sizeText);

		Typeface tf = Typeface.create(Typeface.SERIF, m_styleText);
		mPaint.setTypeface(tf);

		mPaint.setTextAlign(Paint.Align.LEFT);
		// The name baseline sits 10 units from the left and 40 from the top; the address is drawn
		// 25 units lower at a fixed size of 18, not m_sizeText.
		canvas.translate(10, 40);

		mPaint.setColor(m_colorText);
		canvas.drawText(m_strNameTaberna, 0, 0, mPaint);

		canvas.translate(0, 25);
		mPaint.setTextSize(18);
		canvas.drawText(m_strDirecTaberna, 0, 0, mPaint);
	}

	/**
	 * The setters only store the value; it is used the next time onDraw runs.
	 */
	public void setTextSize(int sizeText) {
		m_sizeText = sizeText;
	}

	public void setTextColor(int colorText) {
		m_colorText = colorText;
	}

	public void setTextStyle(int styleText) {
		m_styleText = styleText;
	}

	/**
	 * Grows aText by one slot per call, up to MAX_STRINGS_TO_WRITE entries; with 10 already
	 * stored, the call returns false and the text is dropped.
	 */
	public boolean addTextToWrite(String strText) {
		boolean bValRet = false;

		int sizeArray = aText.length;
		if (sizeArray < MAX_STRINGS_TO_WRITE) {
			aText = java.util.Arrays.copyOf(aText, sizeArray + 1);
			aText[sizeArray] = strText;
			bValRet = true;
		}

		return bValRet;
	}

}
