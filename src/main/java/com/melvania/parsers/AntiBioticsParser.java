/*
 * Reads the bundled resource R.xml.antibiotics with a pull parser and returns one AntiBiotics for
 * each Antibiotic element, built from its id, URL, DisplayName and Key children. Child values sit
 * in fields and are combined only at the Antibiotic end tag, so a child missing from one element
 * keeps the previous element's value. Parsing stops at the Antibiotics end tag or at the end of
 * the document. Any exception is printed, and the entries read so far are returned.
 */
package com.melvania.parsers;

import android.content.Context;

import com.melvania.entities.AntiBiotics;
import com.selterel.R;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class AntiBioticsParser
{
	public static final String CHANNEL = "Antibiotics";
	
	public static final String ANTIBIOTIC = "Antibiotic";
	
	public static final String ID = "id";
	
	public static final String KEY = "Key";
	
	public static final String DISPLAY_NAME = "DisplayName";
	
	public static final String URL = "URL";
	
	/**
	 * Base address added to antibiotic ids
	 */
	private static final int BASE_ADDRESS = 1000;
	
	private AntiBiotics antibiotic;
	
	private ArrayList<AntiBiotics> antibioticsList;
	
	private XmlPullParser parser;
	
	private String url;
	
	private String key;
	
	private int id;
	
	private String displayName;
	
	private String tagName;
	
	private Context mContext;
	
	public AntiBioticsParser(Context context){
		mContext = context;
	}
	
	public ArrayList<AntiBiotics> parse(){		
		try{
			parser = mContext.getResources().getXml(R.xml.antibiotics);
			int eventType = parser.getEventType();
			
			boolean done = false;
			antibiotic = new AntiBiotics();			
			antibioticsList = new ArrayList<AntiBiotics>();			
			while (eventType != XmlPullParser.END_DOCUMENT && !done){
				// getName is null for non-tag events, but only START_TAG and END_TAG reach the
				// comparisons, so no null is dereferenced.
				tagName = parser.getName();
				switch (eventType){
					case XmlPullParser.START_TAG:
						if (tagName.equals(ANTIBIOTIC)){
							antibiotic = new AntiBiotics();
						}
						if (tagName.equals(ID)){	
							// nextText moves to this element's end tag, so the END_TAG case never
							// sees that end tag.
							String idSt = parser.nextText().toString();
							int index = Integer.parseInt(idSt);
							// For example, id 7 becomes 1007.
							id = index + BASE_ADDRESS;
						}
						if (tagName.equals(KEY)){	
							key = parser.nextText().toString();							
						}
						if (tagName.equals(DISPLAY_NAME)){	
							displayName = parser.nextText().toString();							
						}						
						if (tagName.equals(URL)){
							url = parser.nextText().toString();							
						}				
						break;
					case XmlPullParser.END_TAG:
						if (tagName.equals(CHANNEL)){
							done = true;
						} else if (tagName.equals(ANTIBIOTIC)){
							antibiotic = new AntiBiotics(id, url, displayName, key);
							antibioticsList.add(antibiotic);
						}
						break;
				}				
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return antibioticsList;
	}
}
