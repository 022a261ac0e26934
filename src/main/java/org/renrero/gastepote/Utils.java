/*
 * Static helpers used across the app. They downsample and round bitmaps, classify the screen into
 * Constants codes, format and pad strings, and save files to private storage. They also log at
 * verbose level only while the static bDebugActivate flag is set, and extract text from XML.
 * ExistVistaInDB and SaveVistaInDB read and fill a SQLite image cache while holding one shared
 * ReentrantLock, so cache reads and writes from different threads run one at a time.
 * getScreenDensity also writes ReviewCriteria.SizeHeightScreen, and the municipality lookups read
 * GlobalVars.g_lstMunicipios, which must be filled before they can return names.
 */
package org.renrero.gastepote;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Utils {
	
	/**
	 * Public and static, so toggling it affects every WriteLogCat call in the process; it starts
	 * false, so nothing is logged until ActivateLog runs.
	 */
	public static boolean bDebugActivate = false;
	/**
	 * Process-wide lock held for the whole of each image-cache read or insert, so a read never
	 * runs alongside an insert.
	 */
	private static ReentrantLock lock = new ReentrantLock();
	
	public static Bitmap DecodeResource(Context context,int res)
	{
		//Decode image size only
		BitmapFactory.Options options=new BitmapFactory.Options();
		// With inJustDecodeBounds set, the call only fills outWidth and outHeight without
		// allocating pixels; its return value is discarded.
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeResource(context.getResources(),res,options);
		
		int REQUIRED_SIZE=420;
		int widthTmp=options.outWidth, heightTmp=options.outHeight;
		int scale=1;
		// Doubles the power-of-two sample size while both halved sides stay at least 420. Example:
		// 2000x1800 passes at scale 1 (1000,900) and scale 2 (500,450), then fails at scale 4
		// (250,225), so it decodes with inSampleSize 4 to about 500x450. Any side under 840 keeps
		// scale 1.
		while(true){
			if(widthTmp/scale/2<REQUIRED_SIZE || heightTmp/scale/2<REQUIRED_SIZE)
				break;
			scale*=2;
		}
		
		//Decode with inSampleSize
		BitmapFactory.Options options2=new BitmapFactory.Options();
		options2.inSampleSize=scale;
		return BitmapFactory.decodeResource(context.getResources(),res,options2);
	}
	
	public static int getScreenSize(Context context)
	{		
		// Only the LARGE, NORMAL and SMALL layout sizes are mapped; any other size bucket, such as
		// extra-large or undefined, returns UNKNOWN.
		int returnValue=Constants.SCREENSIZE.UNKNOWN;
		Configuration configuration = context.getResources().getConfiguration();
		if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) 
			returnValue = Constants.SCREENSIZE.LARGE;
		else if((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==Configuration.SCREENLAYOUT_SIZE_NORMAL)
			returnValue = Constants.SCREENSIZE.NORMAL;
		else if((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==Configuration.SCREENLAYOUT_SIZE_SMALL)
			returnValue = Constants.SCREENSIZE.SMALL;
		
		return returnValue;
	}

	public static int getScreenDensity(Activity activityFrom)
	{
		int returnValue=Constants.SCREENDENSITY.UNKNOWN;				

		DisplayMetrics metrics = new DisplayMetrics();

		activityFrom.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        // Low, medium and high must match exactly, and anything above high maps to EXTRAHIGH; a
        // value between medium and high, such as 213 dpi, stays UNKNOWN.
        if (density==DisplayMetrics.DENSITY_LOW) 
        	returnValue = Constants.SCREENDENSITY.LOW;
        else if (density==DisplayMetrics.DENSITY_MEDIUM)
        	returnValue = Constants.SCREENDENSITY.MEDIUM;
        else if (density == DisplayMetrics.DENSITY_HIGH)
        	returnValue = Constants.SCREENDENSITY.HIGH;
        else if (density > DisplayMetrics.DENSITY_HIGH)
        	returnValue = Constants.SCREENDENSITY.EXTRAHIGH;
        
       // Side effect: stores the display height in pixels, so that value reflects the most recent
       // call made here.
       ReviewCriteria.SizeHeightScreen = metrics.heightPixels;
        
		return returnValue;
	}
	
	
	public static String replaceSpecialCharsHTML(String _strIn)
	{
		// Each listed two-character sequence becomes an entity-style name; none of the replacement
		// texts contains a searched sequence, so the order of the five calls does not change the
		// result.
		String strReturn= _strIn;
				
		strReturn = strReturn.replace("\u00c3\u00a1", "&aacute");
		strReturn = strReturn.replace("\u00c3\u00a9", "&eacute");
		strReturn = strReturn.replace("\u00c3\u00ad", "&iacute");
		strReturn = strReturn.replace("\u00c3\u00b3", "&oacute");
		strReturn = strReturn.replace("\u00c3\u00ba", "&uacute");
		return strReturn;
	}
	
	public static String FormatDateFromAAAAMMDD(String dateOrigin)
	{
		// Reorders year-month-day digits to day-month-year with dashes, e.g. "12345678" gives
		// "78-56-1234". Input shorter than 8 gives "". substring(6) keeps any extra trailing
		// characters, so "123456789" gives "789-56-1234". A null input's exception is caught, so
		// "" is returned.
		String retValue = "";
		try
		{
			if(dateOrigin.length()>=8)
			{
				retValue = dateOrigin.substring(6);
				retValue += "-";
				retValue += dateOrigin.substring(4,6);
				retValue += "-";
				retValue += dateOrigin.substring(0,4);
			}
		}
		catch(Exception ex)
		{
			
		}
		return retValue;
	}
	
	public static String FormatNumberWithDecimals(String _numberOrigin, int nroDecimals)
	{
		String retValue = "";
		// The input must not be null, because trim runs outside any try. Non-integers, including
		// digit strings beyond int range, give "".
		String strNumberOrigin = _numberOrigin.trim();
		
		if(isInteger(strNumberOrigin))
		{
			// Inserts a comma nroDecimals places from the right: ("12345",2) gives "123,45" and
			// ("45",2) gives "0,45". With nroDecimals of zero or less, the trimmed input is
			// returned unchanged.
			if(nroDecimals>0)
			{
				if(strNumberOrigin.length()>nroDecimals)
				{
					retValue = strNumberOrigin.substring(0, strNumberOrigin.length() - nroDecimals); // Parte entera
					retValue += ",";
					retValue += strNumberOrigin.substring(strNumberOrigin.length()-nroDecimals); // Parte decimal
				}
				else if(strNumberOrigin.length()==nroDecimals)
				{
					retValue = "0,"; // Parte entera
					retValue += strNumberOrigin; // Parte decimal
				}
				else
				{
					// Shorter inputs are left-padded with zeros: ("5",3) adds 3-1=2 zeros, giving
					// "0,005".
					retValue = "0,";
					retValue += repeatChar('0', nroDecimals - strNumberOrigin.length());
					retValue += strNumberOrigin;
				}
			}
			else
				retValue = strNumberOrigin;
		}
		return retValue;
	}
			
	public static String repeatChar(char c, int times)
	{
	  // A times value of zero or less never enters the loop and returns an empty string.
	  String tst = "";
	  for(int i = 0; i < times; i++)
	    tst += c;
	  return tst;
	}
	
	public static boolean isInteger(String input)
	{
		// Accepts only what Integer.parseInt accepts, an optional sign and decimal digits within
		// int range; null, empty, decimal and overflowing input throw and are reported as false.
		boolean bValRet = false;
		try
		{
			@SuppressWarnings("unused")
			int nTmp = Integer.parseInt(input);
			bValRet = true; 
		}
		catch(Exception ex)
		{
			
		}
				
		return bValRet; 				
	}

	// The external storage check is disabled: files are always written to internal storage
	public static boolean isSDCardAvailable()
	{
		boolean bValRet=false;
		// The returned state string is discarded.
		Environment.getExternalStorageState();
		return bValRet;
	}
	
	public static int FreeInternalMemory()
	{
		// Measures the partition of Environment.getRootDirectory(), not the app's data directory.
		// The block count is widened to long before multiplying so the byte total cannot overflow
		// int. Dividing by 1048576 gives whole MiB, e.g. 200000 blocks of 4096 bytes give 781.
		StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
		int Free  = (int)(((long)statFs.getAvailableBlocks() *statFs.getBlockSize())/1048576);
		return Free;
	}
	
	public static boolean SaveTextFileToPhone(Context context,String _strFileName,String _strFileContent)
	{
		// Becomes true only when both the write and the close complete; any exception leaves it
		// false and is swallowed.
		boolean bValRet = false;
		FileOutputStream fOutStream = null;
		
		if(isSDCardAvailable())
		{
		  File sdCard = Environment.getExternalStorageDirectory();
		  File dir = new File (sdCard.getAbsolutePath() + "/GastePOTE");
		  dir.mkdirs();
		  File file = new File(dir, _strFileName);
		  try {
		       fOutStream = new FileOutputStream(file);
		       fOutStream.write(_strFileContent.getBytes());
		       fOutStream.close();
		       bValRet = true;
		  } catch (IOException e) {
		          e.getMessage();
		  }
		}
		else
		{
			try {
				// MODE_PRIVATE replaces any existing file of that name in the app's private files
				// directory; getBytes uses the platform default charset.
				fOutStream = context.openFileOutput(_strFileName, Context.MODE_PRIVATE);
				fOutStream.write(_strFileContent.getBytes());
				fOutStream.close();
				bValRet = true;
			} catch (IOException e) {
				e.getMessage();
			}catch (Exception e)
			{ 
				e.getMessage();
			}
			finally
			{
				// Closes the stream when an exception skipped the close above; after a successful
				// write this is a second close, which FileOutputStream ignores.
				try { if (fOutStream != null) fOutStream.close(); } catch (IOException e) {}
			}
		}
		return bValRet;
	}
	
	public static boolean SaveBitmapFileToPhone(Context context,String _strFileName,Bitmap _bmpFileContent)
	{
		boolean bValRet = false;
		FileOutputStream fOutStream = null;
		
		if(isSDCardAvailable())
		{
		  File sdCard = Environment.getExternalStorageDirectory();
		  File dir = new File (sdCard.getAbsolutePath() + "/GastePOTE");
		  dir.mkdirs();
		  File file = new File(dir, _strFileName);
		  try {
		       fOutStream = new FileOutputStream(file);
		       // Picks PNG when the name's last three characters are "png" in any case, otherwise
		       // JPEG at quality 90; PNG is lossless, so the quality argument does not affect it.
		       if(_strFileName.substring(_strFileName.length() -3).toUpperCase().equals("PNG")) 
		    	   _bmpFileContent.compress(Bitmap.CompressFormat.PNG, 90, fOutStream);
		       else
		    	   _bmpFileContent.compress(Bitmap.CompressFormat.JPEG, 90, fOutStream);
		       fOutStream.close();
		       bValRet = true;
		  } catch (IOException e) {
		          e.getMessage();
		  }
		}
		else
		{
			try {
				fOutStream = context.openFileOutput(_strFileName, Context.MODE_PRIVATE);
				// Here the result is compress's own return value. A name shorter than three
				// characters makes substring throw, and the generic catch turns that into false.
				if(_strFileName.substring(_strFileName.length() -3).toUpperCase().equals("PNG")) 
					bValRet = _bmpFileContent.compress(Bitmap.CompressFormat.PNG, 90, fOutStream);
				else
					bValRet = _bmpFileContent.compress(Bitmap.CompressFormat.JPEG, 90, fOutStream);
				fOutStream.close();
			} catch (IOException e) {
				e.getMessage();
			}catch (Exception e)
			{ 
				e.getMessage();
			}
			finally
			{
				try { if (fOutStream != null) fOutStream.close(); } catch (IOException e) {}
			}
		}
		return bValRet;
	}
	
	
	public static void WriteLogCat(String strTag,String strMsgToLog)
	{
		// Messages are dropped unless bDebugActivate is true, and go out at verbose level.
		if(bDebugActivate)
			Log.v(strTag, strMsgToLog);
	}
	
	public static void ActivateLog()
	{
		bDebugActivate=true;
	}
	
	public static void DeactivateLog()
	{
		bDebugActivate=false;
	}
	
	public static boolean isLogActivated()
	{
		return bDebugActivate;
	}

	public static String JSonResponseFromXML(String dataXml)
	{
		String resultData=null;
		DocumentBuilderFactory factory;
		DocumentBuilder builder;
		
		try
		{					
			// Returns null for null input, for a document with no body element under the root, for
			// no pre element, and for any parse or other failure, which is logged only while
			// logging is active.
			if(dataXml!=null)
			{
				factory = DocumentBuilderFactory.newInstance();
				factory.setIgnoringElementContentWhitespace(true);
				builder = factory.newDocumentBuilder();

				byte[] xmlDATA = dataXml.getBytes();
				ByteArrayInputStream inputXml = new ByteArrayInputStream(xmlDATA);
				Document dom=builder.parse(inputXml);
				if(dom!=null)
				{
					NodeList bodyContent = dom.getDocumentElement().getElementsByTagName("body");
					if(bodyContent.getLength()>0)
					{
						// The pre search covers the whole document element, not just the body
						// found above, and takes the first match in document order; getTextContent
						// joins all of its descendant text.
						NodeList preContent = dom.getDocumentElement().getElementsByTagName("pre");
						if(preContent.getLength()>0)
						{					
							resultData = preContent.item(0).getTextContent();
						}
					}
				}
			}
		}
		catch(ParserConfigurationException e)
		{
			Utils.WriteLogCat(Constants.TAG.JSON_FROM_XML, "Utils::JSonResponseFromXML. ParserConfigurationException: " + e.getMessage());
		}
		catch(IOException e)
		{
			Utils.WriteLogCat(Constants.TAG.JSON_FROM_XML, "Utils::JSonResponseFromXML. IOException: " + e.getMessage());
		}
		catch(SAXException e)
		{
			Utils.WriteLogCat(Constants.TAG.JSON_FROM_XML, "Utils::JSonResponseFromXML. SAXException: " + e.getMessage());
		}
		catch(Exception e)
		{
			Utils.WriteLogCat(Constants.TAG.JSON_FROM_XML, "Utils::JSonResponseFromXML. Exception: " + e.getMessage() + ", no es un documento XML");
		}
		return resultData;		
	}
	
	public static String ltrim(String text)
	{
		// Removes only leading ' ' characters, not tabs or other whitespace; null becomes "", so
		// callers never get null back.
		if(text!=null)
		{
			while(text.length()>0 && text.charAt(0)==' ')
				text = text.substring(1);
				
			return text;	
		}
		else
			return "";
	}
	
	public static String rtrim(String text)
	{
		// As in ltrim, null gives "" and only trailing spaces are removed.
		if(text==null)
			text = "";
		else
		{
			int len = text.length();
			while(len>0 && text.charAt(len-1)==' ')
			{
				text = text.substring(0,len-1);
				len--;
			}
		}
		return text;
	}
	
	public static String leftJustify( String value, int maxLength, char c )
	{
        // Null value or zero maxLength return value unchanged. Otherwise the trimmed value is
        // padded on the right with c up to maxLength: ("ab",4,'*') gives "ab**".
        if(value==null || maxLength==0)
       	 return value;            	
        if(value.trim().length() <= maxLength)
        {
            StringBuffer buffer = new StringBuffer( value.trim() );

            while ( buffer.length() < maxLength )
            {
                buffer.append(c);
            }

            return buffer.toString();
        }
        
        // When too long, the untrimmed value is cut to maxLength and then trimmed, so the result
        // can be shorter: ("  abcdef",4,'*') gives "ab".
        return value.substring(0, maxLength).trim();
    }
	
	public static String rightJustify( String value, int maxLength, char c )
	{
        // Mirrors leftJustify but pads on the left, so ("7",3,'0') gives "007"; over-long values
        // are cut the same way.
        if(value==null || maxLength==0)
        	 return value;            	
        if(value.trim().length() <= maxLength)
        {
            StringBuffer buffer = new StringBuffer( value.trim() );

            while ( buffer.length() < maxLength )
            {
                buffer.insert(0,c);
            }

            return buffer.toString();
        }
        
        return value.substring(0, maxLength).trim();
    }
	
	public static Bitmap ExistVistaInDB(ImagesDB dbImgs, int idTaberna)
	{
		// Stays null when dbImgs is null, no row matches, or SQLite access or decoding fails.
		Bitmap bmpReturn = null;
		lock.lock();
		try
		{
			if(dbImgs!=null)
			{
				try
				{
					String strSqlSentence;
					// idTaberna is an int, so the concatenated SQL holds only a number.
					strSqlSentence = "SELECT * FROM images WHERE id="+String.valueOf(idTaberna);
					SQLiteDatabase dbRead = dbImgs.getReadableDatabase();
					Cursor cursor = dbRead.rawQuery(strSqlSentence, null);
					try
					{
					if(cursor!=null)
					{
						if(cursor.getCount()>0)
						{		    			
							if(cursor.moveToFirst())
							{
								// Decodes the img blob of the first matching row; BitmapFactory
								// returns null for bytes it cannot decode.
								byte[] bmpImg = cursor.getBlob(cursor.getColumnIndex("img"));
								bmpReturn = BitmapFactory.decodeByteArray(bmpImg, 0, bmpImg.length);
							}
						}
					}
					}
					finally
					{
						// Once the query is issued, the cursor and database are closed on every
						// path before the outer finally releases the lock.
						if(cursor!=null)
							cursor.close();
						dbRead.close();
					}
				}
				catch(SQLiteException e)
				{
					Utils.WriteLogCat("SQLiteException-GastePOTE-ResultsList(ExistVistaInDB)", e.getMessage());    			
				}
				catch(Exception e)
				{
					Utils.WriteLogCat("Exception-GastePOTE-ResultsList(ExistVistaInDB)", e.getMessage());
				}
			}
		}
		finally
		{
			lock.unlock();
		}
		return bmpReturn;
	}
	
	public static boolean SaveVistaInDB(ImagesDB dbImgs, int idTaberna, Bitmap bmpImg)
	{
		boolean bReturn = false;		
		lock.lock();
		try
		{
			// Nothing is written for null dbImgs or an id of zero or less, and false is returned.
			if(dbImgs!=null && idTaberna>0)
			{
				try
				{
					SQLiteDatabase dbWrite = dbImgs.getWritableDatabase();
					if(dbWrite!=null)
					{
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// Stored as JPEG at quality 100, a format without alpha; ExistVistaInDB
						// decodes these bytes back.
						bmpImg.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						byte b[] = stream.toByteArray();
						String strSqlSentence = "INSERT INTO images (id, img) VALUES(?, ?)";
						SQLiteStatement insertStmt = dbWrite.compileStatement(strSqlSentence);
						try
						{
							insertStmt.clearBindings();
							insertStmt.bindLong(1, idTaberna);
							insertStmt.bindBlob(2, b);
							insertStmt.executeInsert();
						}
						finally
						{
							insertStmt.close();
							dbWrite.close();
						}
						// Set once executeInsert returns, regardless of the row id it yields; an
						// exception anywhere above, e.g. from a null bmpImg, is caught below and
						// leaves false.
						bReturn = true;
					}
				}
				catch(SQLiteException e)
				{
					Utils.WriteLogCat("SQLiteException-GastePOTE-ResultsList(SaveVistaInDB)", e.getMessage());    			
				}
				catch(Exception e)
				{
					Utils.WriteLogCat("Exception-GastePOTE-ResultsList(SaveVistaInDB)", e.getMessage());
				}
			}			
		}
		finally
		{
			lock.unlock();
		}
		return bReturn;
	}
	
	/**
	 * Case-sensitive. After a mismatch the scan starts again one character after the last start,
	 * so ("casa", "as") and ("aab", "ab") give true. An empty keyword throws.
	 */
	public static boolean match(String value, String keyword) 
	{
		boolean bValRet = false;
		
		// Null arguments, or a keyword longer than value, return false before any scanning.
		if(value==null || keyword==null || (keyword.length() > value.length()))
			return bValRet;
				
		int i = 0;
		int j = 0;
		
		do 
		{
			// After a mismatch with j characters matched, i goes back to one past where that
			// partial match began. For "aab" and "ab", the mismatch at i=1, j=1 sets i to 1 and j
			// to 0, and the next two steps match, ending with j=2.
			if (keyword.charAt(j) == value.charAt(i)) 
			{
				i++;
				j++;
			}
			else if (j > 0) { i = i - j + 1; j = 0; }
			else i++;
		}
		while (i < value.length() && j < keyword.length());
		
		
		// The loop also stops when value runs out, so only a complete keyword match leaves j equal
		// to its length.
		return j == keyword.length();
	}
	
	public static String getGenericTitleActionBar(String _codeProvincia, int _codeMunicipio)
	{
		String retTitle="GastePOTE";
		
		// _codeProvincia must not be null. Only the two province codes checked here change the
		// base title; every other code keeps "GastePOTE".
		if(_codeProvincia.equals(Constants.PROVINCIAS.BILBAO))
			retTitle = "BizkaiPOTE";
		else if(_codeProvincia.equals(Constants.PROVINCIAS.SAN_SEBASTIAN))
			retTitle = "GipuzPOTE";
		
		// For a positive code, the description of the first list entry with that code is appended
		// after a space; if the list is null, empty or lacks the code, the base title is returned.
		if(_codeMunicipio>0)
		{
			if(GlobalVars.g_lstMunicipios!=null && GlobalVars.g_lstMunicipios.size()>0)
			{
				int nSizeArray = GlobalVars.g_lstMunicipios.size();
				for(int index=0; index<nSizeArray; index++)
				{
					if(GlobalVars.g_lstMunicipios.get(index).getCodeMunicipio()==_codeMunicipio)
					{
						retTitle = retTitle + " " + GlobalVars.g_lstMunicipios.get(index).getDescMunicipio();
						break;
					}
				}
			}
		}
		
		return retTitle;
	}
	
	public static String getMunicipioFromCode(int nCode)
	{
		// Linear search of the same global list: returns "" when the list is null or no entry has
		// nCode, otherwise the first match's description.
		String valueRet="";
		
		if(GlobalVars.g_lstMunicipios!=null)
		{
			for(int index=0; index<GlobalVars.g_lstMunicipios.size(); index++)
			{	
				if(GlobalVars.g_lstMunicipios.get(index).getCodeMunicipio()==nCode)
				{
					valueRet = GlobalVars.g_lstMunicipios.get(index).getDescMunicipio();
					break;
				}								
			}
		}
		return valueRet;
	}
	
	public static Boolean isInternetEnabled(Context context){
	    ConnectivityManager cm;
		Boolean bValRet=false;
		// Reports whether the mobile-data setting or the Wi-Fi radio is switched on, not whether a
		// connection actually works.
		cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    try {
	        // getMobileDataEnabled is looked up and invoked through reflection; if lookup or
	        // invocation throws, the Wi-Fi check is skipped and false is returned.
	        Class<?> cmClass = Class.forName(cm.getClass().getName());
	        Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
	        method.setAccessible(true); // Make the method callable
	        // get the setting for "mobile data"
	        bValRet = (Boolean) method.invoke(cm);
	        if(!bValRet)
	        {
	        	WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	        	if(wifi.isWifiEnabled())
	        		bValRet=true;
	        }	            
	    } catch (Exception e) {
	    	 e.getMessage();
	    }
		return bValRet;
	}
	
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
	    // bitmap must not be null: its size is read outside the OutOfMemoryError catches, so a
	    // null throws to the caller.
	    Bitmap output = null;
	 
	    if (output == null) {
	        // Allocation falls back through ARGB_8888 (4 bytes per pixel), then ARGB_4444 and
	        // RGB_565 (2 bytes each), moving on only when the previous attempt runs out of memory;
	        // if all three fail, null is returned.
	        try {
	        	output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
	        			.getHeight(), Bitmap.Config.ARGB_8888);
	        } catch (OutOfMemoryError e) {
	        }
	 
	    }
	 
	    if (output == null) {
	    	output = null;
	        try {
	        	output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
	        			.getHeight(), Bitmap.Config.ARGB_4444);
	        } catch (OutOfMemoryError e) {
	        }
	     }
	 
	    if (output == null) {
	    	output = null;
	        try {
	        	output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
	        			.getHeight(), Bitmap.Config.RGB_565);
	        } catch (OutOfMemoryError e) {
	        }
	     }
	    if (output != null) {
	    	try {
	    		Canvas canvas = new Canvas(output);
	            // Only this color's full alpha matters: the rounded rectangle marks which pixels
	            // are kept, and SRC_IN then replaces its RGB with the source bitmap's pixels.
	            final int color = 0xff424242; //gray color
	            final Paint paint = new Paint();
	            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap
	                    .getHeight());
	            final RectF rectF = new RectF(rect);
	            // pixels serves as both corner radii, e.g. 20 rounds each corner with a 20-pixel
	            // radius.
	            final float roundPx = pixels;
	            paint.setAntiAlias(true);
	            // Clears the canvas to fully transparent, so the area outside the rounded
	            // rectangle has no alpha for SRC_IN to keep.
	            canvas.drawARGB(0, 0, 0, 0);
	            paint.setColor(color);
	            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	            // With SRC_IN, each source pixel survives only where the rounded rectangle drew
	            // alpha; rect covers the whole bitmap, so nothing is scaled.
	            canvas.drawBitmap(bitmap, rect, rect, paint);
	        }  catch(Exception e){}
	    }
	    return output;
	}
	
}
