/*
 * Lets only trial or purchased subscribers reach the diagnosis form and sends everyone else to
 * IsabelDesclaimer. For subscribers it adds the header and wires the search button. Each search
 * builds a fresh query URL from the current form and passes it to DignosisActivity as the url
 * extra.
 */
package com.selterel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.melvania.utility.AppPreferences;
import com.wellalix.DignosisActivity;
import com.wellalix.fragments.HeaderFragment;

/**
 * The diagnosis checker's search form: age, sex and symptoms go to the diagnosis service, whose
 * answer DignosisActivity lists.
 */
public class ISabelLauncher extends ActionBarActivity {
	/** System property holding the diagnosis service's base URL. */
	public static final String SERVICE_URL_PROPERTY = "diagnosis.service.url";
	/** DignosisActivity cuts the answer after "DiagnosisCallback(", 18 characters. */
	private static final String CALLBACK = "DiagnosisCallback";

	private EditText mAge, mSymptoms;
	private RadioGroup mSex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any other purchase status redirects; finish plus return keeps the rest of onCreate from
		// running.
		int status = AppPreferences.getIsabelPurchaseStatus(this);
		if (status != AppPreferences.SUBSCRIBED_TRIAL && status != AppPreferences.SUBSCRIBED_PURCHASED) {
			startActivity(new Intent(this, IsabelDesclaimer.class));
			finish();
			return;
		}
		setContentView(R.layout.isabel_launcher);
		getSupportActionBar().hide();
		// Only on a fresh start: after recreation the fragment manager restores the header, and
		// adding it again would show two.
		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putString("title", getString(R.string.isabel_launcher_title));
			bundle.putBoolean("back", true);
			HeaderFragment fragment = new HeaderFragment();
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.title_bar, fragment).commit();
		}
		mAge = (EditText) findViewById(R.id.isabel_age);
		mSex = (RadioGroup) findViewById(R.id.isabel_sex);
		mSymptoms = (EditText) findViewById(R.id.isabel_symptoms);
		Button search = (Button) findViewById(R.id.isabel_search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ISabelLauncher.this, DignosisActivity.class);
				intent.putExtra("url", buildUrl());
				startActivity(intent);
			}
		});
	}

	private String buildUrl() {
		// A set system property replaces the default base, which needs its trailing slash because
		// checklist is appended directly.
		String base = System.getProperty(SERVICE_URL_PROPERTY, "https://diagnosis.medrecords.example/");
		// Anything but the female button, including no choice at all, sends m.
		String sex = mSex.getCheckedRadioButtonId() == R.id.isabel_female ? "f" : "m";
		// Age and symptoms are trimmed and encoded: age 42, female, symptoms chest pain give
		// age=42&sex=f&symptoms=chest%20pain&callback=DiagnosisCallback.
		return base + "checklist?age=" + Uri.encode(mAge.getText().toString().trim())
				+ "&sex=" + sex
				+ "&symptoms=" + Uri.encode(mSymptoms.getText().toString().trim())
				+ "&callback=" + CALLBACK;
	}
}
