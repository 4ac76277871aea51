/*
 * Shows a list of possible diagnoses fetched from a URL passed in the intent's url extra. On first
 * creation the activity adds a header fragment and PlaceholderFragment. When a network is
 * available, the fragment runs DignosisLoaderTask, which downloads the text, strips its wrapper
 * and parses each diagnosis with its optional child diagnoses. Two buttons switch the list between
 * all diagnoses and only red-flagged ones, and tapping a row opens KnowledgeWebActivity with that
 * row's knowledge URL. A response that fails to parse is read again for a NoResult message, which
 * is shown in the error view.
 */
package com.wellalix;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellalix.adapter.DiagnosesAdapter;
import com.wellalix.fragments.HeaderFragment;
import com.wellalix.pojo.ChildDiagnoses;
import com.wellalix.pojo.Dignoses;
import com.wellalix.utility.InternetConnection;
import com.wellalix.webservices.HttpResponseGetter;
import com.selterel.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DignosisActivity extends ActionBarActivity {
	/**
	 * Static, so the fragment reads it without a reference to the activity; it keeps the last
	 * value set, and an intent without a url extra reuses the previous one.
	 */
	public static String url = null;
	public static final String TAG = "Diagnosis Activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.isabel_activity_dignosis);

		Intent intent = getIntent();
		if (intent.hasExtra("url")) {
			url = intent.getStringExtra("url");
		}

		// Fragments are added only on first creation; after recreation the fragment manager
		// restores them, and adding them again would stack duplicates.
		if (savedInstanceState == null) {
			Bundle info = new Bundle();
			info.putString("title", "Possible Diagnoses");
			info.putBoolean("back", true);
			HeaderFragment headerFragment = new HeaderFragment();
			headerFragment.setArguments(info);

			getSupportFragmentManager().beginTransaction()
					.add(R.id.title_bar, headerFragment).commit();

			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action taken.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		ListView listView;
		Button showAll, dontMiss;
		ProgressBar progressBar;
		TextView errorView;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.isabel_fragment_dignosis, container, false);
			listView = (ListView) rootView
					.findViewById(R.id.posible_dignosis_list);
			progressBar = (ProgressBar) rootView
					.findViewById(R.id.progressBar1);
			showAll = (Button) rootView.findViewById(R.id.show_all);
			dontMiss = (Button) rootView.findViewById(R.id.show_red_flag);
			errorView = (TextView) rootView.findViewById(R.id.errorText);

			// Without a connection no task starts, so the list stays empty and the progress bar
			// and buttons keep their layout state.
			if (InternetConnection.checkNetworkConnection(getActivity())) {
				new DignosisLoaderTask().execute(url);

			}

			return rootView;
		}

		/**
		 * Built in onPostExecute; the button and row listeners read it, so they are attached only
		 * after it exists.
		 */
		DiagnosesAdapter adapter;

		public class DignosisLoaderTask extends
				AsyncTask<String, Integer, String> {
			ArrayList<Dignoses> diagnosesList;
			/**
			 * shownList holds the list the adapter currently displays, so a clicked row position
			 * indexes the same items the user sees.
			 */
			ArrayList<Dignoses> shownList;

			@Override
			protected void onPreExecute() {
				// The buttons stay hidden until a response arrives; onPostExecute shows them again
				// whether or not parsing succeeds.
				progressBar.setVisibility(View.VISIBLE);
				showAll.setVisibility(View.GONE);
				dontMiss.setVisibility(View.GONE);
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {

				HttpResponseGetter jParser = new HttpResponseGetter();
				String response = jParser.getJsonFromUrl(params[0]);
				return response;
			}

			@Override
			protected void onPostExecute(String response) {
				diagnosesList = new ArrayList<Dignoses>();
				progressBar.setVisibility(View.GONE);
				showAll.setVisibility(View.VISIBLE);
				dontMiss.setVisibility(View.VISIBLE);
				try {

					// strip the JSONP wrapper around the payload
					response = response.substring(18,
							response.length() - 2);

					// The cut keeps everything between the first 18 and last 2 characters, so a
					// 120-character response leaves indices 18 to 117, which is 100 characters. A
					// null response or one shorter than 20 characters throws, which skips the list
					// and reaches the catch.
					JSONObject jsonObject1 = new JSONObject(response)
							.getJSONObject("Diagnosis_checklist");
					JSONArray array = jsonObject1.getJSONArray("diagnosis");

					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonChild = array.getJSONObject(i);
						Dignoses dignoses = new Dignoses();
						dignoses.setDiagnosesId(jsonChild
								.getString("diagnoses_id"));
						dignoses.setDiagnosesName(jsonChild
								.getString("diagnoses_name"));
						dignoses.setKnowledgeUrl(jsonChild
								.getString("knowledge_window_url"));
						dignoses.setWhyDiagnosesUrl(jsonChild
								.getString("why_diagnoses_url"));
						dignoses.setRedFlag(jsonChild.getString("red_flag"));
						dignoses.setWeightage(jsonChild.getString("weightage"));

						dignoses.setChildCategoriesUrl(jsonChild
								.getString("child_categories_url"));
						// getString yields the text null for a JSON null, so children are parsed
						// only when a child categories URL is present.
						if (!(jsonChild.getString("child_categories_url")
								.equals("null"))) {
							ArrayList<ChildDiagnoses> childlist = new ArrayList<ChildDiagnoses>();
							// "responsible_child" is either an array or a single object
							JSONArray jsonArray = jsonChild.getJSONObject(
									"children").optJSONArray("responsible_child");
							// optJSONArray returns null when responsible_child is a single object,
							// and the else branch reads it as one; if it is neither, optJSONObject
							// returns null and calling getString on it throws, abandoning the
							// whole list.
							if (jsonArray != null) {
								for (int j = 0; j < jsonArray.length(); j++) {
									JSONObject child = jsonArray.getJSONObject(j);
									ChildDiagnoses diagnosesChild = new ChildDiagnoses();
									diagnosesChild.setChildDiagnosesName(child
											.getString("name"));
									diagnosesChild.setChildKnowledgeUrl(child
											.getString("knowledge_url"));
									childlist.add(diagnosesChild);

								}
							} else {

								JSONObject optJSONObject = jsonChild
										.getJSONObject("children")
										.optJSONObject("responsible_child");
								ChildDiagnoses diagnosesChild = new ChildDiagnoses();
								diagnosesChild.setChildDiagnosesName(optJSONObject
										.getString("name"));
								diagnosesChild
										.setChildKnowledgeUrl(optJSONObject
												.getString("knowledge_url"));
								childlist.add(diagnosesChild);

							}

							dignoses.setChildDiagnoses(childlist);
						}

						diagnosesList.add(dignoses);

					}

					
					shownList = diagnosesList;
					adapter = new DiagnosesAdapter(getActivity(), diagnosesList);
					
					showAll.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dontMiss.setBackgroundResource(R.drawable.swtichbutton_off);
							showAll.setBackgroundResource(R.drawable.swtichbutton_on);
							dontMiss.setPadding(20, 10, 20, 10);
							showAll.setPadding(20, 10, 20, 10);
							shownList = diagnosesList;
							adapter.changeDataSet(diagnosesList);
						}
					});
					dontMiss.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showAll.setBackgroundResource(R.drawable.switch_button_off2);
							dontMiss.setBackgroundResource(R.drawable.switch_button_on2);
							dontMiss.setPadding(20, 10, 20, 10);
							showAll.setPadding(20, 10, 20, 10);
							ArrayList<Dignoses> tempArrayList=new ArrayList<Dignoses>();
							for (int i = 0; i < diagnosesList.size(); i++) {
								// contains is a case-sensitive substring test: a red_flag of true
								// is kept, while false or True is dropped.
								if(diagnosesList.get(i).getRedFlag().contains("true")){
									tempArrayList.add(diagnosesList.get(i));
								}
							}
							shownList = tempArrayList;
							adapter.changeDataSet(tempArrayList);
						}
					});

					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							Intent intent = new Intent(getActivity(),KnowledgeWebActivity.class);
							// Reads from shownList rather than diagnosesList so a position in the
							// filtered red-flag view maps to the right item.
							intent.putExtra("url",shownList.get(position).getKnowledgeUrl());
							startActivity(intent);

						}
					});

				} catch (Exception e) {
					// Any failure above, from a null response to a missing key, lands here. If the
					// substring step already ran, response is the stripped text; otherwise it is
					// unchanged. Either form is then tried as a NoResult message.
					Log.e("Dignoses Exception", ""
							+ e.getLocalizedMessage());
					try {
						
						JSONObject jsonObject1 = new JSONObject(response)
								.getJSONObject("Diagnosis_checklist");
						JSONObject jsonObject2 = jsonObject1
								.getJSONObject("NoResult");
						String information = jsonObject2.getString("information");
						// The error view is shown only when a NoResult information string is
						// found; other failures are only logged.
						errorView.setVisibility(View.VISIBLE);
						errorView.setText(""+ information);

					} catch (Exception e2) {
						Log.e("Dignoses Exception", " "
								+ e2.getLocalizedMessage());
					}

				}

				super.onPostExecute(response);
			}

		}

	}
}
