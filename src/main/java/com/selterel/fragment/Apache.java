/*
 * Shows a fragment that adds up points from thirteen drop-down choices, a doubling checkbox and a
 * typed integer, then shows the total and a mortality percentage band. onCreateView wires every
 * input so that any change calls curbCheckboxClicked, which rereads all inputs and redraws both
 * results from scratch. The unit switch goes through refrashLabel, which relabels four captions,
 * swaps the temperature and creatinine spinner adapters between two label sets, and recalculates.
 * A star icon toggles a favourite entry in the "bookmarks" preferences. The key and value for that
 * entry come from the fragment arguments read by getDataFromBundle.
 */
package com.selterel.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Utils;

import org.jraf.android.backport.switchwidget.Switch;

/**
 * Apache has 14 parameters!
 */

public class Apache extends Fragment {

	private static final String TAG = Apache.class.getSimpleName();

	/**
	 * Activity context captured in onCreateView; used to build adapters, show toasts and call the
	 * Utils helpers.
	 */
	Context mCtx;
	/**
	 * Free-text entry whose integer value v adds 15 minus v points. Whether it is empty also
	 * decides whether any score is shown at all.
	 */
	EditText thirteen;
	TextView score, mortality, tempUnit, naUnit, kUnit, creatUnit;
	/**
	 * Each spinner holds one parameter's ranges as labels that end in "(+n)". Scoring compares the
	 * selected label text exactly, so these labels and the strings in curbCheckboxClicked must
	 * match character for character.
	 */
	Spinner one;
	Spinner two;
	Spinner three;
	Spinner four;
	Spinner five;
	Spinner six;
	Spinner seven;
	Spinner eight;
	Spinner nine;
	Spinner ten;
	Spinner eleven;
	Spinner twelve;
	Spinner fourteen;

	/**
	 * When checked, the creatinine spinner's points count twice; clicking it triggers a
	 * recalculation through CheckBoxClickListener.
	 */
	CheckBox checkBox;

	/**
	 * Unit toggle; its state decides which label set the temperature and creatinine spinners load.
	 */
	private Switch mUnitSwitch;
	CheckBoxClickListener mCheckBoxClickListener;

	/**
	 * mKey is the preference key for the favourite entry, and mValueInPref is
	 * "className,displayName" from the arguments. mValueInPref stays null unless both names are
	 * non-empty.
	 */
	private String mKey, mClassName, mDisplayName, mValueInPref;

	/**
	 * Favourite state for the star: 1 means the stored value under mKey equals mValueInPref, and 2
	 * means it does not. It is flipped on every star click.
	 */
	int rememberID;

	/**
	 * Builds the view and attaches every input to the shared recalculation. Adapters are set
	 * before the listeners, so each listener reads spinners that already have items.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.medi_frag_apache, container, false);

		mCtx = getActivity();
		// Must run before the star setup below, which reads mKey and mValueInPref.
		getDataFromBundle();

		mUnitSwitch = (Switch) view.findViewById(R.id.units);
		mCheckBoxClickListener = new CheckBoxClickListener();
		checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
		checkBox.setOnClickListener(mCheckBoxClickListener);
		one = (Spinner) view.findViewById(R.id.one);
		two = (Spinner) view.findViewById(R.id.two);
		three = (Spinner) view.findViewById(R.id.three);
		four = (Spinner) view.findViewById(R.id.four);
		five = (Spinner) view.findViewById(R.id.five);
		six = (Spinner) view.findViewById(R.id.six);
		seven = (Spinner) view.findViewById(R.id.seven);
		eight = (Spinner) view.findViewById(R.id.eight);
		nine = (Spinner) view.findViewById(R.id.nine);
		ten = (Spinner) view.findViewById(R.id.ten);
		eleven = (Spinner) view.findViewById(R.id.eleven);
		twelve = (Spinner) view.findViewById(R.id.twelve);
		fourteen = (Spinner) view.findViewById(R.id.fourteen);
		thirteen = (EditText) view.findViewById(R.id.thirteen);
		tempUnit = (TextView) view.findViewById(R.id.textView1);
		naUnit = (TextView) view.findViewById(R.id.textView6);
		kUnit = (TextView) view.findViewById(R.id.textView7);
		creatUnit = (TextView) view.findViewById(R.id.textView8);
		mortality = (TextView) view.findViewById(R.id.stat);
		score = (TextView) view.findViewById(R.id.bloodGasResult);

		// Runs before the remaining spinners have adapters. Their getSelectedItem returns null,
		// and the recalculation inside refrashLabel throws; refrashLabel catches and prints that
		// exception, so only the labels and the two swapped adapters take effect here.
		refrashLabel(AppContants.SI_UNIT);

		/* Adding resources for spinners */
		ArrayAdapter<CharSequence> adapterOne = ArrayAdapter.createFromResource(mCtx, R.array.apache_tempsi,
				android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterTwo = ArrayAdapter.createFromResource(mCtx, R.array.apache_pressure,
				android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterThree = ArrayAdapter.createFromResource(mCtx, R.array.apache_hr,
				android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterFour = ArrayAdapter.createFromResource(mCtx, R.array.apache_rr,
				android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterFive = ArrayAdapter.createFromResource(mCtx, R.array.apache_aa,
				android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterSix = ArrayAdapter.createFromResource(mCtx, R.array.apache_na,
				android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterSeven = ArrayAdapter.createFromResource(mCtx, R.array.apache_k,
				android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterEight = ArrayAdapter.createFromResource(mCtx, R.array.apache_creatsi,
				android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterNine = ArrayAdapter.createFromResource(mCtx, R.array.apache_hem,
				android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterTen = ArrayAdapter.createFromResource(mCtx, R.array.apache_wbc,
				android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterEleven = ArrayAdapter.createFromResource(mCtx, R.array.apache_age,
				android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterTwelve = ArrayAdapter.createFromResource(mCtx, R.array.apache_organ,
				android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterFourteen = ArrayAdapter.createFromResource(mCtx, R.array.apache_ph,
				android.R.layout.simple_spinner_item);

		adapterOne.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterTwo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterThree.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterFour.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterFive.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterSix.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterSeven.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterEight.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterNine.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterTen.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterEleven.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterTwelve.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterFourteen.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		one.setAdapter(adapterOne);
		two.setAdapter(adapterTwo);
		three.setAdapter(adapterThree);
		four.setAdapter(adapterFour);
		five.setAdapter(adapterFive);
		six.setAdapter(adapterSix);
		seven.setAdapter(adapterSeven);
		eight.setAdapter(adapterEight);
		nine.setAdapter(adapterNine);
		ten.setAdapter(adapterTen);
		eleven.setAdapter(adapterEleven);
		twelve.setAdapter(adapterTwelve);
		fourteen.setAdapter(adapterFourteen);

		// Fires when the user flips units: relabels, reloads the two unit-dependent spinners and
		// recomputes. Reloading resets those spinners' selections, so temperature and creatinine
		// points start again from each list's first item.
		mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 1 means US units, 0 means SI units
				if (mUnitSwitch.getUnits() == AppContants.US_UNIT) {
					refrashLabel(AppContants.US_UNIT);
				} else {
					refrashLabel(AppContants.SI_UNIT);
				}

				curbCheckboxClicked(null);
			}
		});

		// The stored default unit picks the initial state: 0 selects SI, and any other value
		// selects US.
		if (Utils.getDefaultUnit(mCtx) == 0) {
			mUnitSwitch.setUnits(AppContants.SI_UNIT);
		} else {
			mUnitSwitch.setUnits(AppContants.US_UNIT);
		}

		// Every spinner listener below only recomputes the whole score; the position argument is
		// ignored because curbCheckboxClicked rereads every spinner itself.
		one.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				curbCheckboxClicked(null);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		two.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				curbCheckboxClicked(null);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		three.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				curbCheckboxClicked(null);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		four.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				curbCheckboxClicked(null);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		five.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				curbCheckboxClicked(null);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		six.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				curbCheckboxClicked(null);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		seven.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				curbCheckboxClicked(null);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		eight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				curbCheckboxClicked(null);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		nine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				curbCheckboxClicked(null);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		ten.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				curbCheckboxClicked(null);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		eleven.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				curbCheckboxClicked(null);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		twelve.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				curbCheckboxClicked(null);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// Recomputes on every keystroke, so an intermediate entry such as "-" fails to parse,
		// shows the invalid-number toast and is scored as 0 until the text becomes a valid
		// integer.
		thirteen.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				curbCheckboxClicked(null);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		fourteen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				curbCheckboxClicked(null);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// Mode 0 opens the private "bookmarks" store; an absent key reads back as an empty string.
		final SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starBmi);

		// String.equals with a null mValueInPref returns false, so a fragment opened without both
		// names always starts with the star off.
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
				// Not favourited yet: store mValueInPref under mKey, light the star and record
				// state 1.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					// commit writes synchronously, so the entry is stored before the notification
					// below runs.
					editor.commit();

					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
					rememberID = 1;

					Utils.notifyFavoriteModified(mCtx);

				} else if (rememberID == 1) {

					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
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

	/**
	 * This methode will refresh the Unit label.
	 * 
	 * @param flag
	 *            US == 1 and SI == 0;
	 */
	protected void refrashLabel(int flag) {
		// Exceptions from relabelling or from the recalculation are caught and printed, so this
		// method never throws to the switch listener or to onCreateView.
		try {
			// Only SI_UNIT selects the SI labels; any other flag value falls through to the US
			// set.
			if (flag == AppContants.SI_UNIT) {

				tempUnit.setText("Temperature (Celcius)");
				naUnit.setText("Serum Na+ (mmol/L)");
				kUnit.setText("Serum K+ (mmol/L)");
				creatUnit.setText("Serum Creatinine (umol/L)");
				// The adapter swap comes before the recalculation below, so the score is computed
				// against the newly loaded labels.
				unitSI(null);

			} else {
				tempUnit.setText("Temperature (Fahreinheit)");
				naUnit.setText("Serum Na+ (mEq/L)");
				kUnit.setText("Serum K+ (mEq/L)");
				creatUnit.setText("Serum Creatinine (mg/dL)");
				unitUS(null);

			}

			curbCheckboxClicked(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recomputes the score from all inputs and writes the score and mortality views. The view
	 * argument is never read, and every caller here passes null. A spinner without an adapter
	 * returns null here, and the toString call then throws.
	 */
	public void curbCheckboxClicked(View view) {
		String oneText = one.getSelectedItem().toString();
		String twoText = two.getSelectedItem().toString();
		String threeText = three.getSelectedItem().toString();
		String fourText = four.getSelectedItem().toString();
		String fiveText = five.getSelectedItem().toString();
		String sixText = six.getSelectedItem().toString();
		String sevenText = seven.getSelectedItem().toString();
		String eightText = eight.getSelectedItem().toString();
		String nineText = nine.getSelectedItem().toString();
		String tenText = ten.getSelectedItem().toString();
		String elevenText = eleven.getSelectedItem().toString();
		String twelveText = twelve.getSelectedItem().toString();
		String fourteenText = fourteen.getSelectedItem().toString();

		// Sum the points of the selected spinner items.
		int x = 0;
		// Each chain adds the points of the first label it matches. A label that matches nothing,
		// such as a normal-range entry, adds 0. For example, "30 to 31.9 (+3)" adds 3.
		if (oneText.equals("<29.9 (+4)")) {
			x = x + 4;
		} else if (oneText.equals("30 to 31.9 (+3)")) {
			x = x + 3;
		} else if (oneText.equals("32 to 33.9 (+2)")) {
			x = x + 2;
		} else if (oneText.equals("34 to 35.9 (+1)")) {
			x = x + 1;
		} else if (oneText.equals("38.5 to 38.9 (+1)")) {
			x = x + 1;
		} else if (oneText.equals("39 to 40.9 (+3)")) {
			x = x + 3;
		} else if (oneText.equals(">41 (+4)")) {
			x = x + 4;
		}
		// A second chain checks the same temperature spinner against the other unit's label set.
		// Only one set is loaded at a time, so at most one of the two chains can add points.
		if (oneText.equals("<85.9 (+4)")) {
			x = x + 4;
		} else if (oneText.equals("86 to 89.5 (+3)")) {
			x = x + 3;
		} else if (oneText.equals("89.6 to 93 (+2)")) {
			x = x + 2;
		} else if (oneText.equals("93.1 to 96.6 (+1)")) {
			x = x + 1;
		} else if (oneText.equals("101.2 to 102 (+1)")) {
			x = x + 1;
		} else if (oneText.equals("102.1 to 105.6 (+3)")) {
			x = x + 3;
		} else if (oneText.equals(">105.7 (+4)")) {
			x = x + 4;
		}
		if (twoText.equals("<49 (+4)")) {
			x = x + 4;
		} else if (twoText.equals("50 to 69 (+2)")) {
			x = x + 2;
		} else if (twoText.equals("110 to 129 (+2)")) {
			x = x + 2;
		} else if (twoText.equals("130 to 159 (+3)")) {
			x = x + 3;
		} else if (twoText.equals(">160 (+4)")) {
			x = x + 4;
		}
		if (threeText.equals("<39 (+4)")) {
			x = x + 4;
		} else if (threeText.equals("40 to 54 (+3)")) {
			x = x + 3;
		} else if (threeText.equals("55 to 69 (+2)")) {
			x = x + 2;
		} else if (threeText.equals("110 to 139 (+2)")) {
			x = x + 2;
		} else if (threeText.equals("140 to 179 (+3)")) {
			x = x + 3;
		} else if (threeText.equals(">180 (+4)")) {
			x = x + 4;
		}
		if (fourText.equals("<5 (+4)")) {
			x = x + 4;
		} else if (fourText.equals("6 to 9 (+2)")) {
			x = x + 2;
		} else if (fourText.equals("10 to 11 (+1)")) {
			x = x + 1;
		} else if (fourText.equals("25 to 34 (+1)")) {
			x = x + 1;
		} else if (fourText.equals("35 to 49 (+3)")) {
			x = x + 3;
		} else if (fourText.equals(">50 (+4)")) {
			x = x + 4;
		}
		// This spinner mixes two label families, "PO2 …" and plain ranges. The single selected
		// label can match at most one branch.
		if (fiveText.equals("PO2<55 (+4)")) {
			x = x + 4;
		} else if (fiveText.equals("PO2 55 to 60 (+3)")) {
			x = x + 3;
		} else if (fiveText.equals("PO2 61 to 70 (+1)")) {
			x = x + 1;
		} else if (fiveText.equals("200 to 349 (+2)")) {
			x = x + 2;
		} else if (fiveText.equals("350 to 499 (+3)")) {
			x = x + 3;
		} else if (fiveText.equals(">500 (+4)")) {
			x = x + 4;
		}
		if (sixText.equals("<110 (+4)")) {
			x = x + 4;
		} else if (sixText.equals("111 to 119 (+3)")) {
			x = x + 3;
		} else if (sixText.equals("120 to 129 (+2)")) {
			x = x + 2;
		} else if (sixText.equals("150 to 154 (+1)")) {
			x = x + 1;
		} else if (sixText.equals("155 to 159 (+2)")) {
			x = x + 2;
		} else if (sixText.equals("160 to 179 (+3)")) {
			x = x + 3;
		} else if (sixText.equals(">180 (+4)")) {
			x = x + 4;
		}
		if (sevenText.equals("<2.5 (+4)")) {
			x = x + 4;
		} else if (sevenText.equals("2.5 to 2.9 (+2)")) {
			x = x + 2;
		} else if (sevenText.equals("3 to 3.4 (+1)")) {
			x = x + 1;
		} else if (sevenText.equals("5.5 to 5.9 (+1)")) {
			x = x + 1;
		} else if (sevenText.equals("6 to 6.9 (+3)")) {
			x = x + 3;
		} else if (sevenText.equals(">7 (+4)")) {
			x = x + 4;
		}
		// Creatinine points are doubled when the checkbox is checked
		if (checkBox.isChecked()) {
			// Two chains cover the two creatinine label sets; only the set currently loaded can
			// match. Checked doubles each value, so "2 to 3.4 (+3)" adds 6 here and 3 in the
			// unchecked branch, and ">309 (+4)" adds 8.
			if (eightText.equals("<0.6 (+2)")) {
				x = x + 4;
			} else if (eightText.equals("1.5 to 1.9 (+2)")) {
				x = x + 4;
			} else if (eightText.equals("2 to 3.4 (+3)")) {
				x = x + 6;
			} else if (eightText.equals(">3.5 (+4)")) {
				x = x + 8;
			}
			if (eightText.equals("<53 (+2)")) {
				x = x + 4;
			} else if (eightText.equals("133 to 176 (+2)")) {
				x = x + 4;
			} else if (eightText.equals("177 to 308 (+3)")) {
				x = x + 6;
			} else if (eightText.equals(">309 (+4)")) {
				x = x + 8;
			}
		} else {
			if (eightText.equals("<0.6 (+2)")) {
				x = x + 2;
			} else if (eightText.equals("1.5 to 1.9 (+2)")) {
				x = x + 2;
			} else if (eightText.equals("2 to 3.4 (+3)")) {
				x = x + 3;
			} else if (eightText.equals(">3.5 (+4)")) {
				x = x + 4;
			}
			if (eightText.equals("<53 (+2)")) {
				x = x + 2;
			} else if (eightText.equals("133 to 176 (+2)")) {
				x = x + 2;
			} else if (eightText.equals("177 to 308 (+3)")) {
				x = x + 3;
			} else if (eightText.equals(">309 (+4)")) {
				x = x + 4;
			}
		}
		if (nineText.equals("<20 (+4)")) {
			x = x + 4;
		} else if (nineText.equals("20 to 29.9 (+2)")) {
			x = x + 2;
		} else if (nineText.equals("46 to 49.9 (+1)")) {
			x = x + 1;
		} else if (nineText.equals("50 to 59.9 (+2)")) {
			x = x + 2;
		} else if (nineText.equals(">60 (+4)")) {
			x = x + 4;
		}
		if (tenText.equals("<1 (+4)")) {
			x = x + 4;
		} else if (tenText.equals("1 to 2.9 (+2)")) {
			x = x + 2;
		} else if (tenText.equals("15 to 19.9 (+1)")) {
			x = x + 1;
		} else if (tenText.equals("20 to 39.9 (+2)")) {
			x = x + 2;
		} else if (tenText.equals(">40 (+4)")) {
			x = x + 4;
		}
		// The age chain has no branch for the lowest band, so that selection adds 0; ">74 (+7)"
		// adds the largest age value, 7.
		if (elevenText.equals("45 to 54 (+2)")) {
			x = x + 2;
		} else if (elevenText.equals("55 to 64 (+3)")) {
			x = x + 3;
		} else if (elevenText.equals("65 to 74 (+5)")) {
			x = x + 5;
		} else if (elevenText.equals(">74 (+7)")) {
			x = x + 7;
		}
		if (twelveText.equals("Elective operation (+2)")) {
			x = x + 2;
		} else if (twelveText.equals("Non-Surgical (+5)")) {
			x = x + 5;
		} else if (twelveText.equals("Emergent operation (+5)")) {
			x = x + 5;
		}
		// The pH chain is last among the spinners. After it, x holds the full spinner total before
		// the typed value is added.
		if (fourteenText.equals("<7.15 (+4)")) {
			x = x + 4;
		} else if (fourteenText.equals("7.15 to 7.24 (+3)")) {
			x = x + 3;
		} else if (fourteenText.equals("7.25 to 7.32 (+2)")) {
			x = x + 2;
		} else if (fourteenText.equals("7.5 to 7.59 (+1)")) {
			x = x + 1;
		} else if (fourteenText.equals("7.6 to 7.69 (+3)")) {
			x = x + 3;
		} else if (fourteenText.equals(">7.7 (+4)")) {
			x = x + 4;
		}
		// The score depends on the typed field being non-empty. With it empty, the spinner points
		// are discarded and the else branch shows 0 and 0%.
		String test = thirteen.getText().toString();
		if (!TextUtils.isEmpty(test)) {
			double y = 0;
			try {
				// Decimals such as "12.5", non-digits and values beyond int range throw. In those
				// cases y stays 0, the toast shows, and the term below adds the full 15 points.
				y = Integer.parseInt(thirteen.getText().toString());
			} catch (NumberFormatException nfe) {
				Toast.makeText(mCtx, getString(R.string.invalid_number), Toast.LENGTH_SHORT).show();
			}

			// GCS contributes 15 minus the entered value
			double q = 15 - y;
			// For example, a spinner total of 10 with "9" typed gives q = 6 and x = 16. The cast
			// is exact because y always holds a whole number.
			x = (int) (x + q);
			// Mortality bands: 0 gives 0%, 1–4 gives 4%, 5–9 gives 8%, 10–14 gives 15%, 15–19
			// gives 24%, 20–24 gives 40%, 25–29 gives 55%, 30–34 gives 73%, and 35 or more gives
			// 85%. A total of 16 shows 24%. A negative total, such as a typed 20 with no spinner
			// points (x = -5), matches no band, so the mortality text keeps its previous value.
			if (x == 0) {
				mortality.setText("0%");
			}
			if (x < 5 && x > 0) {
				mortality.setText("4%");
			}
			if (x > 4 && x < 10) {
				mortality.setText("8%");
			}
			if (x > 9 && x < 15) {
				mortality.setText("15%");
			}
			if (x > 14 && x < 20) {
				mortality.setText("24%");
			}
			if (x > 19 && x < 25) {
				mortality.setText("40%");
			}
			if (x > 24 && x < 30) {
				mortality.setText("55%");
			}
			if (x > 29 && x < 35) {
				mortality.setText("73%");
			}
			if (x > 34) {
				mortality.setText("85%");
			}

			// The score text is written for every total, including a negative one.
			score.setText(Integer.toString(x));
		} else {

			score.setText("0");
			mortality.setText("0%");
		}
	}

	/**
	 * Loads the SI label sets into the temperature and creatinine spinners. Setting a new adapter
	 * drops their previous selections, so callers must recompute afterwards, as refrashLabel does.
	 */
	public void unitSI(View view) {
		ArrayAdapter<CharSequence> adapterOne = ArrayAdapter.createFromResource(mCtx, R.array.apache_tempsi,
				android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterEight = ArrayAdapter.createFromResource(mCtx, R.array.apache_creatsi,
				android.R.layout.simple_spinner_item);

		adapterOne.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterEight.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		one.setAdapter(adapterOne);
		eight.setAdapter(adapterEight);

	}

	/**
	 * Same as unitSI with the US label sets; the other eleven spinners keep their adapters and
	 * selections.
	 */
	public void unitUS(View view) {
		ArrayAdapter<CharSequence> adapterOne = ArrayAdapter.createFromResource(mCtx, R.array.apache_tempus,
				android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterEight = ArrayAdapter.createFromResource(mCtx, R.array.apache_creatus,
				android.R.layout.simple_spinner_item);

		adapterOne.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterEight.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		one.setAdapter(adapterOne);
		eight.setAdapter(adapterEight);

	}

	/**
	 * Copies the favourite key and both names from the fragment arguments, if present. With no
	 * arguments, all of these fields stay null.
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
				mDisplayName = bundle.getString("display_name");
			}
			// Both parts are required. For example, class name "X" and display name "Y" give the
			// stored value "X,Y", and a missing part leaves mValueInPref null.
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}

		}
	}

	/**
	 * Click listener for the doubling checkbox. It recomputes so the creatinine points switch
	 * between single and double at once.
	 */
	class CheckBoxClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			curbCheckboxClicked(null);
		}
	}
}
