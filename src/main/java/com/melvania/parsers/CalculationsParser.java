/*
 * Reads R.xml.calculations with a pull parser and returns one Calculation for each Calculation
 * element, combining its id, Key, DisplayName, Classname and Reference children when the element's
 * end tag arrives. Parsing stops at the Calculations end tag or at the end of the document. Any
 * exception is printed, and the entries read so far are returned. Child values live in fields
 * shared across elements, so a missing child inherits the previous element's value.
 */
package com.melvania.parsers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melvania.entities.Calculation;
import com.selterel.R;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class CalculationsParser
{	
	public static final String CHANNEL = "Calculations";	
	public static final String CALCULATION = "Calculation";	
	public static final String ID = "id";	
	public static final String DISPLAY_NAME = "DisplayName";	
	public static final String REFERENCE = "Reference";
	public static final String KEY = "Key";	
	public static final String CLASS_NAME = "Classname";
	public static final String TAG = CalculationsParser.class.getSimpleName();
	
	private int id;
	
	private Calculation calculation;
	
	private ArrayList<Calculation> calculationList;
	
	private XmlPullParser parser;
	
	private String reference;
	
	private String displayName;
	
	private String key;
	
	private String className;
	
	private String tagName;
	
	private Context mContext;
	
	public CalculationsParser(Context context){ 
		mContext = context;
	}

	public ArrayList<Calculation> parse(){		
		try{
			parser = mContext.getResources().getXml(R.xml.calculations);
			int eventType = parser.getEventType();
			
			boolean done = false;
			calculation = new Calculation();			
			calculationList = new ArrayList<Calculation>();			
			while (eventType != XmlPullParser.END_DOCUMENT && !done){
				tagName = parser.getName();
				switch (eventType){
					case XmlPullParser.START_TAG:
						if (tagName.equals(CALCULATION)){
							calculation = new Calculation();
						}
						if (tagName.equals(ID)){	
							String idSt = parser.nextText().toString();
							// No base offset is added here; the id is used as written.
							id = Integer.parseInt(idSt);
							
						}
						if (tagName.equals(KEY)){
							key = parser.nextText().toString();
						}
						if (tagName.equals(DISPLAY_NAME)){
							displayName = parser.nextText().toString();
						}
						if (tagName.equals(CLASS_NAME)){					
							className = parser.nextText().toString();
						} 					
						if (tagName.equals(REFERENCE)){
							reference = parser.nextText().toString();
						}					
						break;
					case XmlPullParser.END_TAG:
						if (tagName.equals(CHANNEL)){
							done = true;
						} else if (tagName.equals(CALCULATION)){
							// A missing reference is only logged and the entry is still added;
							// because reference carries over, an element without a Reference child
							// logs only if the previous value was null or empty.
							if(TextUtils.isEmpty(reference)){
								Log.d(TAG, "refernce not found for calculation : " + displayName);
							}
							calculation = new Calculation(id, key, displayName, className, reference);
							calculationList.add(calculation);
						}
						break;
				}				
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return calculationList;
	}
}
