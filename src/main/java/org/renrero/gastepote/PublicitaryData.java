/*
 * Holds two fixed-capacity slots, one of strings and one of bitmaps, each paired with its own
 * counter that starts at -1 and changes only through its setter or increment. Capacity comes from
 * the AllocateMemory calls, which replace the array and record its size. The getters and setters
 * check positions against that recorded size, so before allocation every get returns null and
 * every set is ignored. The counters are not tied to the arrays or their capacities.
 */
package org.renrero.gastepote;

import android.graphics.Bitmap;

public class PublicitaryData {
	
	//***********************
	//		PROPERTIES
	//***********************
	
	public int m_stringsNumber = 0;
	public int m_imageNumber = 0;
	public String[] m_dataString;
	public Bitmap[] m_dataImage;
	/**
	 * Size recorded by AllocateMemoryBitmaps; it bounds every bitmap get and set.
	 */
	private int m_bitmapReserved = 0;
	private int m_stringReserved = 0;
	
	//***********************
	//		CONSTRUCTOR
	//***********************
		public PublicitaryData() {
			m_stringsNumber = -1;
			m_dataString = null;
			m_imageNumber = -1;
			m_dataImage = null;
		}
		
	//***********************
	//		 METHODS
	//***********************
		public void SetNumberStrings(int _numberStrings) {
			m_stringsNumber = _numberStrings;
		}
		
		public void IncNumberStrings() {
			m_stringsNumber++;
		}

		public int GetNumberStrings() {
			return m_stringsNumber;
		}
		
		public void SetNumberBitmaps(int _numberBitmaps) {
			m_imageNumber = _numberBitmaps;
		}
		
		public void IncNumberBitmaps() {
			m_imageNumber++;
		}
		
		public int GetNumberBitmaps() {
			return m_imageNumber;
		}

		/**
		 * Replaces any previous string array and drops its contents; a negative count throws
		 * NegativeArraySizeException before any size is recorded.
		 */
		public boolean AllocateMemoryStrings(int _elements) {
			boolean bValRet = false;
			
			m_dataString = new String[_elements];
			if (m_dataString != null) {
				m_stringReserved = _elements;
				bValRet = true;
			}
			
			return bValRet;
		}
		
		public boolean AllocateMemoryBitmaps(int _elements) {
			boolean bValRet = false;
			
			m_dataImage = new Bitmap[_elements];
			if (m_dataImage != null) {
				m_bitmapReserved = _elements;
				bValRet = true;
			}
			
			return bValRet;
		} 
		
		public String GetStringElement(int _element) {
			String strRetVal = null;
			
			if (m_dataString != null &&
				_element >= 0 &&
				_element < (m_stringReserved)) {
				
				if (m_dataString[_element] != null) {
					strRetVal = m_dataString[_element];
				}
				
			}
			
			return strRetVal;
		}
		
		/**
		 * Null values and positions outside 0..reserved-1 are ignored without error, e.g. position
		 * 3 after allocating 3 is dropped.
		 */
		public void SetStringElement(String _element, int _pos) {

			if (_element != null &&
				_pos >= 0 &&
				_pos < (m_stringReserved)) {
				
				m_dataString[_pos] = _element;
			}
			
		}
		
		public Bitmap GetBitmapElement(int _element) {
			Bitmap bmpRetVal = null;
			
			if (m_dataImage != null &&
				_element >= 0 &&
				_element < (m_bitmapReserved)) {
				
				if (m_dataImage[_element] != null) {
					bmpRetVal = m_dataImage[_element];
				}
				
			}
			
			return bmpRetVal;
		}		
		
		public void SetBitmapElement(Bitmap _element, int _pos) {
			
			if (_element != null &&
				_pos >= 0 &&
				_pos < (m_bitmapReserved)) {
				
				m_dataImage[_pos] = _element;
			}
			
		}

		
		
}
