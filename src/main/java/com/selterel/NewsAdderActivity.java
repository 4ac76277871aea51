/*
 * Lets the user choose which news categories are visible. The activity keeps the chosen category
 * ids in the static checkedState list and changes it through the checked and unchecked callbacks
 * of AddNewsState; it passes itself as that listener to every AddNewsAdapter. PlaceholderFragment
 * fills the list: when online it starts AsyncNews, which first shows any cached JSON from the
 * .newsCategories file and then replaces it with what CategoriesLoader returns; when offline it
 * parses only the cached file. Done rewrites NewsPreferances from checkedState and reopens
 * NewsLauncherActivity. The selection is carried across configuration changes as the
 * non-configuration instance.
 */
package com.selterel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvania.interfaces.AddNewsState;
import com.melvania.news.adapter.AddNewsAdapter;
import com.melvania.news.pojo.Categories;
import com.melvania.news.pojo.CategoriesList;
import com.melvania.news.util.CategoriesLoader;
import com.melvania.news.util.FileUtil;
import com.melvania.news.util.NewsPreferances;
import com.google.gson.Gson;
import com.selterel.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * This class is responsible to add news
 */
public class NewsAdderActivity extends ActionBarActivity implements AddNewsState {
	
	/**
	 * Static, so fragment code can hand it to adapters; it stays null until the first checked call
	 * or until it is restored after a configuration change.
	 */
	static ArrayList<String> checkedState;
	private static final String TAG = NewsAdderActivity.class.getSimpleName();
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getResources().getBoolean(R.bool.portrait_only)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		setContentView(R.layout.news_activity_select_news);
		context=this;
		
		// The fragment is added only on first creation; after a recreation the fragment manager
		// restores it, so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();
		}
		
		// Returns what onRetainCustomNonConfigurationInstance gave back before the configuration
		// change, or null on a fresh start.
		Object object = getLastCustomNonConfigurationInstance();
		if (object != null) {
			checkedState = (ArrayList<String>) object;
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return checkedState;
	}

	

	// this method jump to homescreen on done button
	public void done() {
		// Clearing first makes the stored visible set equal exactly to checkedState; a null list
		// leaves no category visible.
		NewsPreferances.clearAll(this);
		if (checkedState != null) {
			for (int i = 0; i < checkedState.size(); i++) {
				NewsPreferances.setNewsVisible(this, checkedState.get(i));
			}
		}
		Intent in = new Intent(context, NewsLauncherActivity.class);
		// CLEAR_TOP removes any activities above an existing NewsLauncherActivity, and finish()
		// takes this screen off the stack.
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
		finish();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void checked(String id) {
		if(checkedState==null){
			checkedState=new ArrayList<String>();
		}
		// The contains check keeps ids unique: checking "5" twice leaves one entry, so a single
		// unchecked call removes it.
		if (!checkedState.contains(id))
			checkedState.add(id);
	}

	@Override
	public void unchecked(String id) {
		if (checkedState != null) {
			// Because id is a String, remove(Object) removes by equality rather than by index.
			if (checkedState.contains(id))
				checkedState.remove(id);
		}
	}
	
	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		
		Context context;
		AsyncNews mAsyncNews;
		
		ListView listView;
		Button doneButton;
		 ProgressBar loadingBar;
		TextView errorTextView;
		/**
		 * Static views set by setTitlebar and used by AsyncNews, so they always point at the title
		 * bar of the fragment created last.
		 */
		public static ActionBar mActionBar;
		public static ProgressBar refreshNewsProgress;
		public static ImageView refreshNewsImage;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			context = getActivity();
			// Runs before AsyncNews is started, because execute calls onPreExecute at once on this
			// thread and that method uses the refresh views set here.
			setTitlebar();
			View rootView = inflater.inflate(R.layout.news_fragment_select_news, container, false);
			listView = (ListView) rootView.findViewById(R.id.catHeader);
			doneButton = (Button) rootView.findViewById(R.id.doneChnge);
			errorTextView = (TextView) rootView.findViewById(R.id.network_erroe_tv);
			loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_news_pb);
			
			CategoriesList list = null;
			
			if(Utils.isNetworkAvailable(context)) {
				mAsyncNews = new AsyncNews();
				mAsyncNews.execute();
				errorTextView.setVisibility(View.GONE);
			} else {
				String jsonString = readJsonFromSdCard();
				// Gson returns null for an empty string, so with no cache the error text shows and
				// setList returns early.
				if(jsonString.equals("")){
					
					errorTextView.setVisibility(View.VISIBLE);
				}
				list = new Gson().fromJson(jsonString, CategoriesList.class);
				setList(list);
			}
			
			doneButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((NewsAdderActivity) getActivity()).done();
				}
			});

			return rootView;
		}
		
		
		final void setList(CategoriesList news){
			// nothing cached yet
			if (news == null) {
				return;
			}
			
			ArrayList<Categories> listSecond=news.getCategories();
			// Each adapter gets the shared checkedState list and the hosting activity as its
			// AddNewsState listener.
			final AddNewsAdapter adapter = new AddNewsAdapter(context, listSecond, checkedState, (NewsAdderActivity)getActivity());
			listView.setAdapter(adapter);
			
		}
		
		
		public String  readJsonFromSdCard(){
			String jsonString = "";
			try {
				
				File folder = FileUtil.getDiskStorage(context,".newsCategories");
				if(!folder.exists()){
					folder.mkdir();
				}
				// The file and its folder share the name .newsCategories, so the data lives at
				// .newsCategories/.newsCategories.
				File myFile = new File(folder.getAbsolutePath(), ".newsCategories");
				
				System.out.println("r1");
				FileInputStream fIn = new FileInputStream(myFile);
				System.out.println("r3");
				BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
				System.out.println("r4");
				String aDataRow = "";
				while ((aDataRow = myReader.readLine()) != null) {
					
					// Lines are joined with no separator, which leaves JSON intact because line
					// breaks there are only whitespace.
					jsonString+=aDataRow;
				}
				System.out.println("r5");
				myReader.close();System.out.println("r6");
				

			} catch (Exception e) {
			}
			
			// Any exception, such as a missing file, ends reading early, so the caller gets
			// whatever was read, usually "".
			return jsonString;
		}
		
		public class AsyncNews extends AsyncTask<Void, Void, Void>
		{
			/**
			 * Starts empty, so if the loader yields nothing, onPostExecute keeps the adapter
			 * already on screen.
			 */
			ArrayList<Categories> categories = new ArrayList<Categories>();

			@Override
			protected void onPreExecute() 
			{
				System.out.println("PRE EXICUTE------");
				// On the UI thread: with a cache, the cached list is shown at once and only the
				// small title bar spinner runs; with no cache, the full loading bar shows.
				String jsonString = readJsonFromSdCard();
				if(!jsonString.equals("")){
					CategoriesList list = new Gson().fromJson(jsonString, CategoriesList.class);
					setList(list);
					refreshNewsProgress.setVisibility(View.VISIBLE);
					refreshNewsImage.setVisibility(View.GONE);
				}else{
					loadingBar.setVisibility(View.VISIBLE);
				}
				
			}

			@Override
			protected Void doInBackground(Void... params) 
			{
				// Calling CategoriesLoader Class
				CategoriesLoader loder = new CategoriesLoader(context);
				CategoriesList list = loder.getCategoriesList();
				// Categories are taken only when both the list and its inner categories are
				// non-null.
				if(list!=null&&list.getCategories()!=null){
				categories = list.getCategories();
				}
				// Cancellation is only logged; the method returns null either way.
				if(isCancelled())
				{
					Log.d(TAG, "isCancelled return");
				}
				return null;
			}

			@Override
			protected void onCancelled() 
			{
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Void result) 
			{
				// Both indicators are reset whichever one onPreExecute showed.
				refreshNewsProgress.setVisibility(View.GONE);
				refreshNewsImage.setVisibility(View.VISIBLE);
				loadingBar.setVisibility(View.GONE);
				// The adapter is replaced only when the loader returned categories, so a failed
				// fetch leaves the cached list visible.
				if(!categories.isEmpty()){
					
				AddNewsAdapter adapter = new AddNewsAdapter(context, categories, checkedState, (NewsAdderActivity)getActivity());
				listView.setAdapter(adapter);
				}
				super.onPostExecute(result);
			}
		}

		private void setTitlebar() {
			mActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
			mActionBar.setDisplayHomeAsUpEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setCustomView(R.layout.pms_v_titlebar_tools);
			mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar));

			View view = mActionBar.getCustomView();
			LinearLayout mBackClick=(LinearLayout)view.findViewById(R.id.pms_a_tools_titlebar_ll_back);
			LinearLayout mLLSearch = (LinearLayout)view.findViewById(R.id.pms_a_tools_titlebar_ll_search);
			mLLSearch.setVisibility(View.INVISIBLE);

			mBackClick.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					getActivity().onBackPressed();
				}
			});

			TextView mTitle  = (TextView)view.findViewById(R.id.pms_a_tools_titlebar_tv_title);
			mTitle.setText("Add News");


			LinearLayout mLLRefresh = (LinearLayout)view.findViewById(R.id.pms_a_tools_titlebar_ll_news_Refresh);
			mLLRefresh.setVisibility(View.VISIBLE);
			
			refreshNewsImage = (ImageView) view.findViewById(R.id.pms_a_tools_titlebar_tv_refresh);
			refreshNewsImage.setVisibility(View.VISIBLE);

			refreshNewsProgress = (ProgressBar) view.findViewById(R.id.news_title_progress);
			refreshNewsProgress.setVisibility(View.GONE);


			// Refresh repeats the online and offline branch of onCreateView, adding a toast when
			// offline; each tap starts a new AsyncNews because a task instance runs only once.
			refreshNewsImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Utils.isNetworkAvailable(context)) {
						mAsyncNews = new AsyncNews();
						mAsyncNews.execute();
						errorTextView.setVisibility(View.GONE);
					} else {
						Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show();
						String jsonString = readJsonFromSdCard();
						if(jsonString.equals("")){
							
							errorTextView.setVisibility(View.VISIBLE);
						}
						CategoriesList list = new Gson().fromJson(jsonString, CategoriesList.class);
						setList(list);
					}

				}
			});                            


		}


	}


}
