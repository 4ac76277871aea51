/*
 * Reads an XML resource chosen by name at construction and returns one CalculationCat for each
 * calculation element, holding only the number from its id child. Parsing ends at the end tag
 * named by headTag or at the end of the document. The id stays in a field until the calculation
 * end tag, so an element without an id reuses the previous one. Exceptions, such as a non-numeric
 * id, are printed, and the list built so far is returned.
 */
package com.melvania.parsers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melvania.entities.CalculationCat;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class CalCatogoriesParser
{
	public static final String TAG = CalCatogoriesParser.class.getSimpleName();
	
	public static final String CALCULATION = "calculation";
	
	public static final String ID = "id";
	
	public static final String DISPLAY_NAME = "DisplayName";
	
	public static final String REFERENCE = "Reference";
	public static final String KEY = "Key";
	
	public static final String CLASS_NAME = "Classname";
	
	
	
	private int id;
	
	private CalculationCat calculation;
	
	private ArrayList<CalculationCat> calculationList;
	
	private XmlPullParser parser;
	
	private String reference;
	
	private String displayName;
	
	private String tagName;
	
	private Context mContext;
	
	int xmlResourceId;
	
	String channel;
	
	public CalCatogoriesParser(Context context, String fileName, String headTag){ 
		// getIdentifier yields 0 when no xml resource has this name; getXml then throws inside
		// parse, which returns an empty list.
		xmlResourceId = context.getResources().getIdentifier(
				fileName, "xml", context.getPackageName());
		channel = headTag;
		mContext = context;
	}
	public ArrayList<CalculationCat> parse(){		
		try{
			parser = mContext.getResources().getXml(xmlResourceId);
			int eventType = parser.getEventType();
			
			boolean done = false;
			calculation = new CalculationCat();			
			calculationList = new ArrayList<CalculationCat>();			
			while (eventType != XmlPullParser.END_DOCUMENT && !done){
				tagName = parser.getName();
				switch (eventType){
					case XmlPullParser.START_TAG:
						if (tagName.equals(CALCULATION)){
							calculation = new CalculationCat();
						}
						if (tagName.equals(ID)){	
							String idSt = parser.nextText().toString();
							id = Integer.parseInt(idSt);							
						}
						break;
					case XmlPullParser.END_TAG:
						if (tagName.equals(channel)){
							done = true;
						} else if (tagName.equals(CALCULATION)){
							if(TextUtils.isEmpty(reference)){
								Log.d(TAG, "refernce not found for calculation : " + displayName);
							}
							calculation = new CalculationCat(id);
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
