/*
 * Computes a corrected phenytoin level from two typed inputs, adjusted for albumin and a CrCl
 * checkbox, and lets the user bookmark the screen as a favourite. onCreateView reads the fragment
 * arguments, binds the views, sets the unit labels and wires the listeners. Every edit of either
 * field and every toggle of the CrCl box or the unit switch flows into calculatePoints, which
 * rewrites the result line. The switch position is read fresh on each calculation and picks both
 * the input conversion and the output unit. The star shows whether the "bookmarks" preferences
 * hold this screen's value under its key, and rememberID carries that state between clicks.
 */
package com.selterel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Converter;
import com.selterel.utils.Utils;

import java.text.DecimalFormat;

import org.jraf.android.backport.switchwidget.Switch;

public class PhenyCorrAlbRenal  extends Fragment{

	private static final String TAG=PhenyCorrAlbRenal.class.getSimpleName();
	private Switch mUnitSwitch;
	private TextView mTvPhenytoin,mTvAlbumin,mTvResult;
	private EditText mEdtPhenytoin,mEdtAlbumin;
	private Spinner mSpnUnits;
	private CheckBox mChkCrCl;
	private Context mCtx;
	// 1 = saved as favourite, 2 = not saved
	private int rememberID;
	/**
	 * mKey is the preference key and mValueInPref the stored "className,displayName" value;
	 * mValueInPref stays null unless both names are non-empty, and then the star always starts
	 * off.
	 */
	private String mValueInPref,mKey,mDisplayName,mClassName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.medi_frag_pheny_corr_alb_renal,
				container,false);
		mCtx=getActivity();
		// Must run before the bookmark lookup below, which reads mKey and mValueInPref.
		getDataFromBundle();

		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		mUnitSwitch=(Switch)view.findViewById(R.id.act_spn_units);
		mTvPhenytoin=(TextView)view.findViewById(R.id.act_pcar_tv_Phenytoin);
		mTvAlbumin=(TextView)view.findViewById(R.id.act_pcar_tv_Albumin);
		mTvResult=(TextView)view.findViewById(R.id.act_pcar_tv_Result);

		mEdtPhenytoin=(EditText)view.findViewById(R.id.act_pcar_Edt_Phenytoin);
		mEdtAlbumin=(EditText)view.findViewById(R.id.act_pcar_Edt_Albumin);

		mChkCrCl=(CheckBox)view.findViewById(R.id.act_pcar_chk_CrCl);

		// Shows SI labels first; calculatePoints also runs here but does nothing while both fields
		// are empty.
		refrashLabel(AppContants.SI_UNIT);

		registerEvent();


		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks",Activity.MODE_PRIVATE);
		String star=sp.getString(mKey,"");
		final ImageView starimage=(ImageView)view.findViewById(R.id.starHem);

		// Starred only on an exact match; a missing entry yields "", and a null mValueInPref never
		// matches.
		if(star.equals(mValueInPref)){

			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID=1;
		}
		else
		{

			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID=2;
		}


		starimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the bookmark: writes or removes the entry with a synchronous commit,
				// flips the icon and rememberID, then notifies favourite listeners.
				if(rememberID==2){
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks",Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor=sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast toast=Toast.makeText(mCtx, "Saved as Favourite",Toast.LENGTH_LONG);
					toast.show();
					rememberID=1;
					Utils.notifyFavoriteModified(mCtx);
				}else if(rememberID==1){
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks",Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor=sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast toast=Toast.makeText(mCtx, "Removed from Favourites",Toast.LENGTH_LONG);
					toast.show();
					rememberID=2;
					Utils.notifyFavoriteModified(mCtx);

				}
				else{
					Toast toast=Toast.makeText(mCtx, rememberID,Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});

		return view;
	}

	private void registerEvent() {
		try {

			mEdtAlbumin.addTextChangedListener(new PhenyCorrAlbRenalTextWatcher());

			mEdtPhenytoin.addTextChangedListener(new PhenyCorrAlbRenalTextWatcher());

			// Attached before the default unit is applied below, so label refreshing is wired up
			// by the time the switch is set.
			mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean ischeck) {

					try {

						if(mUnitSwitch.getUnits()==AppContants.US_UNIT)
							refrashLabel(AppContants.US_UNIT);
						else
							refrashLabel(AppContants.SI_UNIT);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			// The initial switch position comes from the app-wide default unit; any value other
			// than SI selects US.
			int defaultUnit = Utils.getDefaultUnit(mCtx);

			if (defaultUnit == AppContants.SI_UNIT)
				mUnitSwitch.setUnits(AppContants.SI_UNIT);
			else
				mUnitSwitch.setUnits(AppContants.US_UNIT);

			mChkCrCl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					try {
						calculatePoints();

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} catch (Exception e) {

			Log.e(TAG, "Error In registrEvent()--"+e.getMessage());
			e.printStackTrace();

		}

	}

	/**
	 * Updates both input labels for the chosen unit and then recomputes, so the result always
	 * matches the labels shown; errors are logged and swallowed.
	 */
	protected void refrashLabel(int unit) {
		try {
			if(unit==AppContants.SI_UNIT){

				mTvAlbumin.setText("Albumin ( g/L)");
				mTvPhenytoin.setText("Phenytoin (µmol/L)");

			}
			else{
				mTvAlbumin.setText("Albumin (g/dL)");
				mTvPhenytoin.setText("Phenytoin (mg/L)");
			}

			this.calculatePoints();

		} catch (Exception e) {
			Log.e(TAG, "Error In refrashView()--"+e.getMessage());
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
			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;

			}
		}

	}

	public void calculatePoints()
	{
		try {
			// Both fields must hold text, otherwise the previous result stays on screen. Text such
			// as "." makes parseDouble throw; the catch below leaves the result unchanged as well.
			if(TextUtils.isEmpty(mEdtAlbumin.getText().toString())==false && TextUtils.isEmpty(mEdtPhenytoin.getText().toString())==false)
			{
				int status=mUnitSwitch.getUnits();

				String varUnit;
				if(status==AppContants.SI_UNIT)
				{
					varUnit="µmol/L";
				}
				else
				{
					varUnit="mg/L";
				}

				// Both inputs pass through Converter with the current unit status, and the formula
				// works on the values it returns.
				double phenytoin=Converter.convertUS("phenytoin",Double.parseDouble(mEdtPhenytoin.getText().toString()), status);
				double alb=Converter.convertUS("alb", Double.parseDouble(mEdtAlbumin.getText().toString()), status);
				Log.d(TAG, "phenytoin=="+phenytoin);
				Log.d(TAG, "alb=="+alb);

				// Smaller albumin coefficient when the CrCl box is checked
				double factor;
				if(mChkCrCl.isChecked())
				{
					factor=0.1;
				}
				else{
					factor=0.2;
				}

				// Example with phenytoin 10 and albumin 2: unchecked gives 10 / (0.2*2 + 0.1) = 10
				// / 0.5 = 20; checked gives 10 / (0.1*2 + 0.1) = 33.33.
				double v=phenytoin / ((factor * alb) + 0.1);
				Log.d(TAG, "v=="+v);

				// Convert the result to µmol/L for SI units
				if(status==AppContants.SI_UNIT)
				{
					// Example: 20 becomes 79.36.
					v=v*3.968;

				}

				Log.d(TAG, "v=="+v);

				// "##.##" prints at most two decimals and drops trailing zeros, so 20.0 shows as
				// "20". The unit follows with no space, for example "Corrected Phenytoin Level
				// 20mg/L".
				mTvResult.setText("Corrected Phenytoin Level "+new DecimalFormat("##.##").format(v)+varUnit);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by both fields; only onTextChanged acts, recalculating on every keystroke.
	 */
	public class PhenyCorrAlbRenalTextWatcher implements TextWatcher
	{

		@Override
		public void afterTextChanged(Editable s) {


		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {


		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {

				calculatePoints();

			} catch (Exception e) {
				Log.e(TAG, "Error In onTextChanged()--"+e.getMessage());
				e.printStackTrace();
			}

		}

	}
}
