/*
 * Computes and shows the age between a chosen birth date and a reference date that defaults to
 * now, and lets the user star the screen as a favourite. Tapping either date field opens a
 * date-picker dialog tagged with a request code. Its dateSet callback stores the date, writes it
 * back to the field and recomputes the age. The age text is cached in mAgeText so that
 * onSaveInstanceState and onCreate carry it across recreation, and initComponent puts it back on
 * screen. The star reads and writes one entry in the "bookmarks" preferences under the key passed
 * in the arguments.
 */
package com.selterel.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.dialogfragment.DatePickerDialogFragment;
import com.selterel.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class AgeCalculator extends Fragment implements View.OnClickListener,
        DatePickerDialogFragment.DateSetListener {

    public static final String TAG = AgeCalculator.class.getSimpleName();

    /**
     * Request codes passed to the date picker and returned in dateSet; they decide which date
     * field and which stored Date a picked value updates.
     */
    public static final int REQUEST_TODAY_DATE = 10;
    public static final int REQUEST_DOB = 20;

    private EditText mTodayDateEdt;
    private EditText mDobEdt;
    private TextView mAge;

    private Date mDob;// date of birth
    private Date mTodayDate;// current date

    /**
     * Last formatted age, set by getAge and saved in the instance state so a recreated view can
     * show it before any date is picked again.
     */
    private String mAgeText;// String representing age till now

    private String mKey, mClassName, mDisplayName, mValueInPref; // Variable to
                                                                 // manage
                                                                 // favorite
                                                                 // functionality

    private int rememberID;

    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.medi_frag_age_calculator,
                container, false);

        mContext = getActivity();

        // Arguments must be read before the favourite lookup below, which needs mKey and
        // mValueInPref.
        getDataFromBundle();

        initComponent(view);

        /* Favorite functionality */
        SharedPreferences sp = getActivity().getApplicationContext()
                .getSharedPreferences("bookmarks", 0);

        // The star is lit only when the stored value equals the "className,displayName" string
        // built from the arguments; if either name was missing, mValueInPref stays null and the
        // star starts off.
        String star = sp.getString(mKey, "");
        final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
        if (star.equals(mValueInPref)) {
            starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
            rememberID = 1;
        } else {
            starimage.setImageResource(R.drawable.btn_star_big_off);
            rememberID = 2;
        }
        // rememberID tracks the star state: 1 means saved and 2 means not saved. Each tap flips
        // the preference entry, the icon and the flag together, then notifies through Utils.
        starimage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rememberID == 2) {
                    SharedPreferences sp = getActivity()
                            .getApplicationContext().getSharedPreferences(
                                    "bookmarks", 0);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(mKey, mValueInPref);
                    editor.commit();
                    starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
                    Toast.makeText(mContext, "Saved as Favourite",
                            Toast.LENGTH_LONG).show();
                    rememberID = 1;
                    Utils.notifyFavoriteModified(mContext);
                } else if (rememberID == 1) {
                    SharedPreferences sp = getActivity()
                            .getApplicationContext().getSharedPreferences(
                                    "bookmarks", 0);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.remove(mKey);
                    editor.commit();
                    starimage.setImageResource(R.drawable.btn_star_big_off);
                    Toast.makeText(mContext, "Removed from Favourites",
                            Toast.LENGTH_LONG).show();
                    rememberID = 2;
                    Utils.notifyFavoriteModified(mContext);
                } else {
                    Toast.makeText(mContext, rememberID, Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
        return view;
    }

    private void initComponent(View view) {

        mAge = (TextView) view.findViewById(R.id.age_cal_age);
        // Restores the age saved by onSaveInstanceState, since onCreate runs before this view is
        // built.
        if (!TextUtils.isEmpty(mAgeText)) {
            mAge.setText(mAgeText);
        }
        mDobEdt = (EditText) view.findViewById(R.id.age_cal_dob);
        mTodayDateEdt = (EditText) view.findViewById(R.id.age_cal_today_date);
        mTodayDateEdt.setOnClickListener(this);
        mDobEdt.setOnClickListener(this);

        // Set current date
        long milliseconds = System.currentTimeMillis();
        // The reference date starts as the current moment including its time of day, unlike picked
        // dates, which are set to midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        mTodayDate = calendar.getTime();

        // Only the reference field is filled here; mDob stays null, so no age is computed until a
        // birth date is picked.
        setTime(REQUEST_TODAY_DATE, calendar);
    }

    /*
     * Read the favorite key, class name and display name passed as fragment
     * arguments
     */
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
                mDisplayName = bundle
                        .getString("display_name");
            }
            // The favourite value needs both names; otherwise mValueInPref stays null.
            if (!TextUtils.isEmpty(mClassName)
                    && !TextUtils.isEmpty(mDisplayName)) {
                mValueInPref = mClassName + "," + mDisplayName;
            }
        }
    }

    @Override
    public void onClick(View arg0) {
        DatePickerDialogFragment datePickerDialogFragment = null;
        switch (arg0.getId()) {
        case R.id.age_cal_today_date:
            // With no date yet, the picker opens on its own default; otherwise it is seeded with
            // the stored date. Calendar.MONTH is zero-based, which matches the monthOfYear that
            // dateSet receives back and passes straight to Calendar.set.
            if (mTodayDate == null) {
                datePickerDialogFragment = DatePickerDialogFragment
                        .getInstance(REQUEST_TODAY_DATE);
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(mTodayDate);
                datePickerDialogFragment = DatePickerDialogFragment.getInstance(
                        calendar.get(Calendar.DATE),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.YEAR), REQUEST_TODAY_DATE);
            }
            break;

        case R.id.age_cal_dob:
            if (mDob == null) {
                datePickerDialogFragment = DatePickerDialogFragment
                        .getInstance(REQUEST_DOB);
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(mDob);
                datePickerDialogFragment = DatePickerDialogFragment.getInstance(
                        calendar.get(Calendar.DATE),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.YEAR), REQUEST_DOB);
            }
            break;
        }

        // Clicks from any other view leave the dialog null, and nothing is shown.
        if (datePickerDialogFragment != null) {
            datePickerDialogFragment.show(getChildFragmentManager(),
                    "date_picker");
        }

    }

    @Override
    public void dateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth, int requestCode) {
        Log.d(TAG, "dateSet. RequestCode:" + requestCode);
        Calendar c = Calendar.getInstance();
        // Clears the time of day so the stored date is midnight; this set overload leaves
        // milliseconds untouched, hence the separate call. monthOfYear is zero-based, as Calendar
        // expects.
        c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        switch (requestCode) {
        case REQUEST_TODAY_DATE:
            mTodayDate = c.getTime();
            break;
        case REQUEST_DOB:
            mDob = c.getTime();
            break;

        }
        // The field is updated before the age is checked, so an invalid birth date still appears
        // in its field while the age text is cleared.
        setTime(requestCode, c);
        calculateAge();
    }

    /**
     * Set time to edit text
     * 
     * @param requestCode
     * @param c
     */
    private void setTime(int requestCode, Calendar c) {
        Date date = c.getTime();
        // Both fields share this month-first pattern; a new formatter is built on each call.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        switch (requestCode) {
        case REQUEST_TODAY_DATE:
            mTodayDateEdt.setText(dateFormat.format(date));
            break;
        case REQUEST_DOB:
            mDobEdt.setText(dateFormat.format(date));
            break;
        }
    }

    private void calculateAge() {
        Log.d(TAG, "calculateAge");
        // The age is cleared whenever either date is missing or the birth date is not before the
        // reference date. The null checks come first, so isDataValid never sees a null date.
        if (mTodayDate == null || mDob == null || !isDataValid()) {
            Log.d(TAG, "bothDates are null");
            mAge.setText("");
            return;
        }

        mAge.setText(getAge(mDob, mTodayDate));
    }

    private boolean isDataValid() {
        boolean result = true;
        // Equal dates also fail, because before is strict; the user is told by a toast.
        if (!mDob.before(mTodayDate)) {
            Toast.makeText(mContext, "Date of birth cannot be greater than todays date",
                    Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;

    }

    /**
     * Integer division truncates toward zero, so a difference of 36 hours counts as 1 day. d2 is
     * expected to be the later date; otherwise the result is negative.
     */
    private long daysBetween(Date d1, Date d2) {
        return ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
    }

    private long hoursBetween(Date d1, Date d2) {
        return ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60));
    }

    private long minutesBetween(Date d1, Date d2) {
        return ((d2.getTime() - d1.getTime()) / (1000 * 60));
    }

    private String getAge(Date d1, Date d2) {
        // Joda's Interval rejects an end before its start; calculateAge only calls this after
        // isDataValid confirms the birth date is earlier.
        Interval interval = new Interval(d1.getTime(), d2.getTime());
        // Normalising to years, months and days folds any weeks into days, so the output never
        // mentions weeks.
        Period period = interval.toPeriod().normalizedStandard(
                PeriodType.yearMonthDay());
        // With the builder's default zero handling, zero fields are left out unless every field is
        // zero, and " and " appears only between printed fields. For example, 25 years, 3 months
        // and 0 days prints the years and months joined by " and ", with no days part.
        PeriodFormatter formatter = new PeriodFormatterBuilder()
                .appendYears()
                .appendSuffix(" year ", " years ")
                .appendSeparator(" and ")
                .appendMonths()
                .appendSuffix(" month ", " months ")
                .appendSeparator(" and ")
                .appendDays()
                .appendSuffix(" day ", " days ")
                .toFormatter();
        // Cached so the text survives recreation through onSaveInstanceState.
        mAgeText = formatter.print(period);
        return mAgeText;
    }

    /**
     * Counts days from d2 to the next birthday of d1. The birth date is moved into d2's year and,
     * if that is not after d2, into the following year. A birthday falling on the same day as d2
     * is therefore counted a full year ahead.
     */
    private String getRemaingDaysTillBday(Date d1, Date d2) {
        Log.d(TAG, "getRemaingDaysTillBday");
        String remainingDays;
        Calendar dob = Calendar.getInstance();
        dob.setTime(d1);
        Calendar today = Calendar.getInstance();
        today.setTime(d2);

        dob.set(Calendar.YEAR, today.get(Calendar.YEAR));
        Date currentDate = today.getTime();
        Date currentBday = dob.getTime();
        if (currentBday.after(currentDate)) {
            remainingDays = daysBetween(currentDate, currentBday) + " days remaining";
        } else {
            dob.add(Calendar.YEAR, 1);
            currentBday = dob.getTime();
            remainingDays = daysBetween(currentDate, currentBday) + " days remaining";
        }
        return remainingDays;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty age is saved; onCreate reads the same "age" key back.
        if (!TextUtils.isEmpty(mAgeText)) {
            outState.putString("age", mAgeText);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null
                && savedInstanceState.containsKey("age")) {
            mAgeText = savedInstanceState.getString("age");
        }
    }

}
