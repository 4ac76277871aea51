/*
 * A fragment that works out pregnancy dates from one of three inputs chosen by radio buttons: a
 * last menstrual period (LMP) date, a due date, or a current gestational age in weeks and days.
 * Any change to the date picker, either spinner or a radio button leads to calculatePoints. That
 * method shows the matching input, hides the other, and passes to lmp, dueDate or currentGestat,
 * which fill up to three result TextViews. Picker dates travel as "dd-MM-yyyy" strings that
 * convertStringToDateForDisplay and getNoOfDays parse back. A star icon adds or removes this
 * screen's entry in the "bookmarks" preferences, with rememberID tracking its state.
 */
package com.selterel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PregnancyDueDate extends Fragment {
	/**
	 * Pattern for shown results: abbreviated weekday, two-digit day, abbreviated month name and
	 * four-digit year, all locale-dependent.
	 */
	public static final String DATE_DISPLAY_FORMAT = "E dd MMM yyyy";
	/**
	 * Round-trip pattern for carrying dates as strings; getNoOfDays hard-codes the same pattern,
	 * so both must change together.
	 */
	public static final String DATE_DISPLAY_FORMAT_1 = "dd-MM-yyyy";
	private static final String TAG = PregnancyDueDate.class.getSimpleName();
	private Context mCtx;
	
	private RadioGroup mRGrDatesEnter;
	private RadioButton mRBtnCurrentGestat;
	private RadioButton mRBtnDueDate;
	private RadioButton mRBtnLastMenstrual;

	private TextView mTvResult1;
	private TextView mTvResult2;
	private TextView mTvResult3;
	private TextView mTvResult4;
	private TextView mTvResult5;
	
	private RelativeLayout mRlDay;
	
	private Spinner mSpnWeek;
	private Spinner mSpnDay;
	
	private DatePicker mDpDate;
	
	private String mKey;
	private String mClassName;
	private String mDisplayName;
	private String mValueInPref;
	/**
	 * 1 means the bookmark entry is saved and the star is on; 2 means it is not saved.
	 */
	private int rememberID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_pregnancy_duedate,container, false);
		mCtx = getActivity();
		
		// Must run before the bookmark lookup below, since mKey and mValueInPref are set here.
		getDataFromBundle();
		
		InputMethodManager im = (InputMethodManager)mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity)mCtx).getWindow().getDecorView().getWindowToken(),
		        InputMethodManager.HIDE_NOT_ALWAYS);

		mRGrDatesEnter = (RadioGroup)view.findViewById(R.id.act_pdd_rgr_DatesEnter);
		mRBtnCurrentGestat = (RadioButton)view.findViewById(R.id.act_pdd_radio_CurrentGestat);
		mRBtnDueDate = (RadioButton)view.findViewById(R.id.act_pdd_radio_DueDate);
		mRBtnLastMenstrual = (RadioButton)view.findViewById(R.id.act_pdd_radio_LastMenstrual);
		
		mDpDate = (DatePicker)view.findViewById(R.id.act_pdd_dp_date);
		mSpnWeek = (Spinner)view.findViewById(R.id.act_pdd_spn_Week);
		mSpnDay = (Spinner)view.findViewById(R.id.act_pdd_spn_Day);
		
		mTvResult1 = (TextView)view.findViewById(R.id.act_pdd_tv_Result1);
		mTvResult2 = (TextView)view.findViewById(R.id.act_pdd_tv_Result2);
		mTvResult3 = (TextView)view.findViewById(R.id.act_pdd_tv_Result3);

		mRlDay = (RelativeLayout)view.findViewById(R.id.act_pdd_rl_Days);
		
		List<Integer> lstWeek = new ArrayList<Integer>();
		List<Integer> lstDay = new ArrayList<Integer>();
		// Weeks run 0 to 39 and days 0 to 6; each value equals its position, so currentGestat
		// reads positions directly as counts.
		for(int i=0;i<40;i++)
			lstWeek.add(i);
		for(int i=0;i<7;i++)
			lstDay.add(i);
		
		ArrayAdapter<Integer> adpWeek = new ArrayAdapter<Integer>(mCtx, android.R.layout.simple_spinner_item,lstWeek);
		ArrayAdapter<Integer> adpDay = new ArrayAdapter<Integer>(mCtx, android.R.layout.simple_spinner_item,lstDay);
		adpWeek.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpDay.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		mSpnWeek.setAdapter(adpWeek);
		mSpnDay.setAdapter(adpDay);
		
		registerEvent();
		
		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks",
						android.content.Context.MODE_PRIVATE);
		// The default is an empty string; if mValueInPref was never set it is null, equals returns
		// false and the star starts off.
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		if (star.equals(mValueInPref)) {
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;
		} else {
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}

		starimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving writes mValueInPref under mKey; the branch below removes that key, so the
				// two toggle the same entry.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity()
							.getApplicationContext()
							.getSharedPreferences(
									"bookmarks",
									android.content.Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage
							.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {
					SharedPreferences sp = getActivity().getApplicationContext()
							.getSharedPreferences(
									"bookmarks",
									android.content.Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
					rememberID = 2;
					Utils.notifyFavoriteModified(mCtx);
				} else {
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}
			}
		});

		return view;
	}
	
	private void registerEvent() {
		try {
			long currentTimeMillis = System.currentTimeMillis();
			Calendar instance = Calendar.getInstance();
			instance.setTimeInMillis(currentTimeMillis);
			// Starts the picker on today's date and attaches the listener through init, so every
			// later date change recomputes.
			mDpDate.init(instance.get(Calendar.YEAR),
					instance.get(Calendar.MONTH),
					instance.get(Calendar.DAY_OF_MONTH), new OnDateChanged());
			
			// Each button gets its own listener, but all of them only call calculatePoints, which
			// reads the checked state itself.
			mRBtnCurrentGestat.setOnClickListener(new PregnancyDueDateOnClick());
			mRBtnDueDate.setOnClickListener(new PregnancyDueDateOnClick());
			mRBtnLastMenstrual.setOnClickListener(new PregnancyDueDateOnClick());
			
			mSpnWeek.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					calculatePoints();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			
			mSpnDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					calculatePoints();	
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}

			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getDataFromBundle() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("favorite_key")) {
				mKey = bundle.getString("favorite_key");
			}
			if (bundle.containsKey("class_name")) {
				mClassName = bundle.getString("class_name");
			}
			if (bundle.containsKey("display_name")) {
				mDisplayName = bundle.getString("display_name");
			}

			// mValueInPref is built only when both names are non-empty, as
			// "className,displayName"; otherwise it stays null.
			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = new StringBuilder(mClassName).append(",").append(mDisplayName).toString();
			}
		}
	}
	
	public void calculatePoints()
	{
		try
		{
			int day=mDpDate.getDayOfMonth();
			int mon=mDpDate.getMonth();
			int yy=mDpDate.getYear();
			
			// The picker month is zero-based, hence +1. Fields are not zero-padded, so day 5 with
			// month index 2 gives "5-3-" plus the year, which the lenient "dd-MM-yyyy" parse still
			// accepts.
			String strDate=day+"-"+(mon+1)+"-"+yy;
			// If no button is checked, no input is shown or hidden and no result is written.
			if(mRBtnLastMenstrual.isChecked())
			{
				mDpDate.setVisibility(View.VISIBLE);
				mRlDay.setVisibility(View.GONE);
				lmp(strDate);
			}else if(mRBtnDueDate.isChecked())
			{
				mDpDate.setVisibility(View.VISIBLE);
				mRlDay.setVisibility(View.GONE);
				dueDate(strDate);
			}else if(mRBtnCurrentGestat.isChecked())
			{
				// Gestation mode needs the spinners rather than a date, so the picker is hidden
				// and the date string built above goes unused.
				mRlDay.setVisibility(View.VISIBLE);
				mDpDate.setVisibility(View.GONE);
				currentGestat();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void currentGestat()
	{
		try
		{
			SimpleDateFormat sdf1=new SimpleDateFormat(DATE_DISPLAY_FORMAT_1);
			SimpleDateFormat sdf=new SimpleDateFormat(DATE_DISPLAY_FORMAT);
			
			// Week 10 with day 3 gives 10*7+3 = 73 days, so the LMP is taken as 73 days before
			// today.
			int w=mSpnWeek.getSelectedItemPosition();
			int d=mSpnDay.getSelectedItemPosition();
			int val=(((w*7))+d);
			
			Date todate=new Date();
			Calendar lmp=Calendar.getInstance();
			lmp.setTime(todate);
			// lmp is mutated in place. The conception date is 14 days after the LMP, and the due
			// date is 266 days after that conception date, that is, 280 days after the LMP.
			lmp.add(Calendar.DATE,-val);
			String strLmp=sdf.format(lmp.getTime());
			lmp.add(Calendar.DATE,14);
			String strConcept=sdf.format(lmp.getTime());
			lmp.add(Calendar.DATE,266);
			String strDueDate=sdf.format(lmp.getTime());

			// In this mode the three views hold due date, LMP and conception, in that order.
			mTvResult1.setText(strDueDate+" Due Date");
			mTvResult2.setText(strLmp+" Last Menstrual Period");
			mTvResult3.setText(strConcept+" Date of Conception");
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void dueDate(String strDate)
	{
		try
		{
			SimpleDateFormat sdf1=new SimpleDateFormat(DATE_DISPLAY_FORMAT_1);
			SimpleDateFormat sdf=new SimpleDateFormat(DATE_DISPLAY_FORMAT);
			
			Date date=convertStringToDateForDisplay(strDate);
			Date todate=new Date();
			Calendar lmp=Calendar.getInstance();
			lmp.setTime(date);
			// The LMP is the due date minus 280 days; conception, below, is the due date minus 266
			// days.
			lmp.add(Calendar.DATE,-280);
			// enterDate uses the round-trip pattern because getNoOfDays must parse it; lmps uses
			// the display pattern.
			String enterDate=sdf1.format(lmp.getTime());	
			String lmps=sdf.format(lmp.getTime());	
			Calendar conception=Calendar.getInstance();
			conception.setTime(date);
			conception.add(Calendar.DATE,-(280-14));
			String strConcept=sdf.format(conception.getTime());		
			
			// ega is the whole number of days from the LMP to today. Example: a due date 100 days
			// ahead puts the LMP 180 days back, so ega is 180.
			double ega=getNoOfDays(enterDate, sdf1.format(todate));
			
			double weeks=(ega/7);
			
			// Java's % keeps the sign of ega, so a negative ega yields a remainder between -6 and
			// 0. For ega 180 it is 5.
			double days=(ega%7);
			days=(1*days);
			days=Math.round(days);
			days=days/1;
			
			// The cast truncates toward zero: 180/7 = 25.71 becomes 25, giving "25 weeks and 5
			// days".
			String result=(int)weeks+" weeks and "+(int)days+" days";
			
			// weeks > 42 means ega > 294. Exactly 294 days is 42.0 weeks and still shows the
			// normal result.
			if(weeks>42)
			{
				mTvResult1.setText("");
				mTvResult2.setText("");
				mTvResult3.setText("");
				mTvResult1.setText("Either the pregnancy is past 42 weeks and the baby is due now, or the LMP is wrong or you've entered it wrong. Double-check.");
			}
			else
			{
			mTvResult1.setText(result+" Current Gestational Age");
			mTvResult2.setText(lmps+" Last Menstrual Period");
			mTvResult3.setText(strConcept+" Date of Conception");
			}
			
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void lmp(String strDate)
	{
		try
		{
			SimpleDateFormat sdf1=new SimpleDateFormat(DATE_DISPLAY_FORMAT_1);
			SimpleDateFormat sdf=new SimpleDateFormat(DATE_DISPLAY_FORMAT);
			
			Date date=convertStringToDateForDisplay(strDate);
			Date todate=new Date();
			Calendar lmp=Calendar.getInstance();
			lmp.setTime(date);		
			// Formatted before the 280 days are added, so enterDate is the entered LMP itself.
			String enterDate=sdf1.format(lmp.getTime());			
			// lmp now holds the due date, so lmps is the due-date string shown later in
			// mTvResult2.
			lmp.add(Calendar.DATE,280);
			String lmps=sdf.format(lmp.getTime());			
			Calendar conception=Calendar.getInstance();
			conception.setTime(date);
			conception.add(Calendar.DATE,14);
			String strConcept=sdf.format(conception.getTime());		
			
			// Negative when the picked LMP is after today; for example, a date 3 days ahead gives
			// -3.
			double ega=getNoOfDays(enterDate, sdf1.format(todate));
			double weeks=(ega/7);
			
			double days=(ega%7);
			Log.d(TAG, "days=="+days);
			
			days=(days*1);
			Log.d(TAG, "days=="+days);
			
			days=Math.round(days);
			Log.d(TAG, "rd=="+days);
			
			days=days/1;
			
			String result=(int)weeks+" weeks and "+(int)days+" days";
			
			// A negative ega gives negative weeks, so only one of the two warning branches can
			// apply.
			if(weeks>42)
			{
				mTvResult1.setText("");
				mTvResult2.setText("");
				mTvResult3.setText("");
				mTvResult1.setText("Either the pregnancy is past 42 weeks and the baby is due now,or the LMP is wrong or you've entered it wrong. Double-check.");
				
			}else if(ega<0)
			{
				mTvResult1.setText("");
				mTvResult2.setText("");
				mTvResult3.setText("");
				// This warning goes in the second view, whereas the past-42-weeks warning above
				// uses the first.
				mTvResult2.setText("The LMP is greater than today's date. Please recheck your year.");
			}
			else
			{
			// In LMP mode the second view holds the due date, not the LMP as in the other two
			// modes.
			mTvResult1.setText(result+" Current Gestational Age");
			mTvResult3.setText(strConcept+" Date of Conception");
			mTvResult2.setText(lmps+" Due Date");
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A parse failure is only logged, and the current time is returned, so unreadable input is
	 * treated as today.
	 */
	private Date convertStringToDateForDisplay(String strDate)
	{
		SimpleDateFormat sdf1=new SimpleDateFormat(DATE_DISPLAY_FORMAT_1);
		
		Date convertDate=new Date();
		try
		{
			convertDate=sdf1.parse(strDate);
			
		}catch (Exception e) {
			Log.e(TAG, "Error in convertStringToDateForDisplay()--"+e.getMessage());
		}
		return convertDate;
	}
	
	/** * used to return current system date */
	public static String getCurrentSysDate()
	{
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat(DATE_DISPLAY_FORMAT_1);
		String sysCurrentDate = df.format(c.getTime());
		return sysCurrentDate;
	}
	
	/**
	 * One class serves all three radio buttons; the clicked view is ignored because
	 * calculatePoints checks every button.
	 */
	class PregnancyDueDateOnClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			try
			{
				calculatePoints();
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns newDate minus oldDate in days, positive when newDate is later. For example, an
	 * oldDate 10 days before newDate gives 10.
	 */
	public double getNoOfDays(String oldDate, String newDate)
	{
		double diffDays=0;
		try
		{	
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			Date firstDate = sdf.parse(oldDate);
			Date secondDate = sdf.parse(newDate);			
			// Rounding to the nearest day absorbs any daylight-saving hour, so the result
			// is a whole number of days. Both strings carry no time of day, so a parse failure in
			// either returns 0.
			diffDays = Math.round((secondDate.getTime() - firstDate.getTime()) / (double) (24 * 60 * 60 * 1000));
			
		}catch (Exception e) {
			Log.e(TAG, "Error In getNoOfDays()--"+e.getMessage());
		}
		return diffDays;
	}
	
		/**
		 * Runs on every picker change. In gestation mode the picker is hidden, and currentGestat
		 * ignores the date anyway.
		 */
		class OnDateChanged implements DatePicker.OnDateChangedListener {

		@Override
		public void onDateChanged(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			calculatePoints();
		}
	}
		
}
