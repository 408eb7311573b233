/*
 * Runs a content search over the menu held by RiyadhManager and shows the matching page in a popup
 * dialog. onCreateView builds the view and the popup, and sets the texts for the stored language.
 * The keyboard's search action calls performSearch, which scans each item's comma-separated tags
 * and fills a list adapter with one result map per matching item. Tapping a row stores its link id
 * in selectedPageLinkID. The row's page is then shown at once, or a CheckVersionHttpTask is
 * started with this fragment as observer, and onTaskFinished opens the popup when the page-updated
 * code arrives. displayPopupView reads the page through selectedPageLinkID, so that field must be
 * set before it runs.
 */
package com.brirovel.client.kkia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovel.client.kkia.leftpanel.LeftPanelGroupItem;
import com.brirovel.client.kkia.tasks.CheckVersionHttpTask;
import com.brirovel.client.kkia.tasks.Task;
import com.brirovel.client.kkia.tasks.TaskObserver;

import java.util.ArrayList;
import java.util.HashMap;

public class CenterPanelFragment extends Fragment implements TaskObserver  {

	/**
	 * Menu groups from RiyadhManager, read once in onCreateView; each group has an Items list
	 * whose entries carry tags, names and a link id.
	 */
	ArrayList<LeftPanelGroupItem> mainitemsarray;
	/**
	 * Replaced by a new list on every search; each map holds the keys mainname, subname, imagelink
	 * and linkid.
	 */
	ArrayList<HashMap<String, String>> searchresultarray;
	EditText searchET;
	Typeface font;
	ListView searchresultlist;
	/**
	 * Stored language code: "EN" selects getName, and any other non-null value selects getNameTr.
	 */
	String language;
	String alerttitle;
	String closelabel;
	TextView nocontentTV;
	boolean hasserverresult=false;
	TextView tavitlabel;


	/**
	 * One dialog per created view, reused for every tapped result; its page content is filled in
	 * by displayPopupView.
	 */
	public Dialog popupDialog;

	/**
	 * Link id of the last tapped row; while it is empty, displayPopupView shows nothing.
	 */
	public String selectedPageLinkID = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mainview = inflater.inflate(R.layout.fragment_centerpanel, container, false);
		popupDialog = new Dialog(getActivity());
		// The no-title feature has to be requested before setContentView, or the dialog window
		// rejects it.
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(R.layout.popup_dialog);

		mainitemsarray = RiyadhManager.getMenuList();

		searchET = (EditText) mainview.findViewById(R.id.searchET);	
		nocontentTV = (TextView) mainview.findViewById(R.id.nocontentTV);
		nocontentTV.setVisibility(View.GONE);
		tavitlabel = (TextView) mainview.findViewById(R.id.tavitlabel);


		searchresultlist = (ListView) mainview.findViewById(R.id.searchresultlist);

		searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v,
					int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the search action is consumed. Empty text is consumed without a search, and
				// any other action returns false so the default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if(searchET.getText().length()>0)
						performSearch(searchET.getText().toString());
					handled = true;
				}
				return handled;
			}
		});

		searchET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) hideKeyboard(v);
			} 
		});


		font = Typeface.createFromAsset(getActivity().getAssets(),"Helvetica.ttf");

		// With no stored language, the texts and hint keep their layout defaults.
		SharedPreferences prefs = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);	
		language = prefs.getString("language", null);
		if(language!=null) {
			prefs.getString("airportname", null); // name of the selected airport
			prefs.getString("airportnametr", null); 
		}
		if(language!=null) {
			if(language.equals("EN")) {

				nocontentTV.setText("No Content Found.");
				alerttitle="Northwind Software"; // alert title
				closelabel="Close"; // text label for the close button on the popup view which
				//holds the content
				searchET.setHint("Content Search");
				tavitlabel.setText("Powered by Northwind Software");
			}
			else {
				nocontentTV.setText("لم يتم العثور على المحتوى.");
				alerttitle="Northwind Software";// alert title
				closelabel="Kapat";// label for the close button
				searchET.setHint("بحث");
				tavitlabel.setText("مدعوم من Northwind Software.");
			}
		}

		return mainview;
	}

	public void performSearch(String searchkey) {
		// The message and close label are set again for the language before each search.
		if(language!=null) {
			if(language.equals("EN")) {

				nocontentTV.setText("No Content Found."); 
				alerttitle="Northwind Software"; // alert title
				closelabel="Close"; // text label for the close button on the popup view which
				//holds the content
				
			}
			else {
				nocontentTV.setText("لم يتم العثور على المحتوى.");
				alerttitle="Northwind Software";// alert title
				closelabel="قريب";// label for the close button
				
			}
		}

		searchresultarray = new ArrayList<HashMap<String,String>>();


		// The search action can arrive while the field still has focus, so the keyboard is hidden
		// here as well.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);

		for(int i=0;i<mainitemsarray.size();i++)
		{
			for(int j=0;j<mainitemsarray.get(i).Items.size();j++)
			{
				String tags = mainitemsarray.get(i).Items.get(j).getTag();
				// Items without tags can never match.
				if( tags!=null) {
					// Spaces around the commas stay in each tag; the containment test below still
					// matches the text inside them.
					String[] separated = tags.split(",");			
					for(int k=0;k<separated.length;k++)
					{
						// The match is a case-insensitive substring test. For tags "gate,Parking"
						// and key "park", "gate" fails and "parking" contains "park", so one map
						// is added.
						if(separated[k].toLowerCase().contains(searchkey.toLowerCase()))
						{
							HashMap<String,String> map = new HashMap<String,String>();

							// Group and item names follow the language, while the icon and link id
							// are the same in both branches.
							if(language.equals("EN"))
							{
								map.put("mainname", mainitemsarray.get(i).getName());
								map.put("subname", mainitemsarray.get(i).Items.get(j).getName());		
								map.put("imagelink", mainitemsarray.get(i).getIcon());
								map.put("linkid", mainitemsarray.get(i).Items.get(j).getLinkid());
							}
							else
							{
								map.put("mainname", mainitemsarray.get(i).getNameTr());
								map.put("subname", mainitemsarray.get(i).Items.get(j).getNameTr());		
								map.put("imagelink", mainitemsarray.get(i).getIcon());
								map.put("linkid", mainitemsarray.get(i).Items.get(j).getLinkid());
							}

							searchresultarray.add(map);
							// Stopping at the first matching tag adds each item at most once, even
							// when several of its tags match.
							break;
						}
					}
				}
			}
		}

		if(searchresultarray.size()==0) {
			//no result found
			nocontentTV.setVisibility(View.VISIBLE);
			// INVISIBLE hides the list but keeps its space in the layout; the earlier adapter
			// stays attached under it.
			searchresultlist.setVisibility(View.INVISIBLE);

		} else {
			nocontentTV.setVisibility(View.GONE);
			//there are results. Display them
			CenterPanelListAdapter adapter = new CenterPanelListAdapter(getActivity(),searchresultarray);
			searchresultlist.setAdapter(adapter);
			searchresultlist.setCacheColorHint(Color.TRANSPARENT);
			searchresultlist.setTextFilterEnabled(true);
			searchresultlist.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Turns the result maps into rows with a header, a subtitle and an icon; tapping a row opens
	 * that row's page.
	 */
	public class CenterPanelListAdapter extends BaseAdapter {

		public LayoutInflater inflater = null;
		private Activity activity;
		private final static String TAG = "CenterPanelListAdapter";
		private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		TextView headertext;
		TextView subtext;
		ImageView leftimage;
		public CenterPanelListAdapter(Activity parentActivity, ArrayList<HashMap<String, String>> items)
		{
			// The maps are copied into the adapter's own list, so a later search that replaces
			// searchresultarray leaves this adapter's rows as they are.
			for(int i=0;i<items.size();i++)
			{
				data.add(items.get(i));
			}

			this.activity = parentActivity;
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}


		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position as an Integer, not the map, so row data has to be read from
			// data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override	
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row view is reused and only its contents are replaced.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.centerpanellistrow, null);
			} 

			final int pos = position;

			headertext = (TextView) convertView.findViewById(R.id.itemheaderTV);
			subtext = (TextView) convertView.findViewById(R.id.itemdescTV);

			leftimage = (ImageView) convertView.findViewById(R.id.leftimage);

			headertext.setText(data.get(pos).get("mainname"));
			subtext.setText(data.get(pos).get("subname"));	
			Context context = leftimage.getContext();
			// The stored image name, minus ".png", is looked up as a drawable resource name; for
			// example "parking.png" looks for the drawable named "parking".
			String imageurl = data.get(pos).get("imagelink").replace(".png", "");
			int id = context.getResources().getIdentifier(imageurl, "drawable"/*folder*/, context.getPackageName());
			leftimage.setImageResource(id);

			// The listener is set again on every bind, so a recycled view opens the page of its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					SharedPreferences prefs = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE);	
					prefs.getString("airport", null);

					AlertDialog.Builder alert_box = new AlertDialog.Builder(getActivity());
					alert_box.setTitle(data.get(pos).get("subname"));

					// The popup window is set to full screen, centred, transparent and without
					// dimming before it is shown.
					Window window = popupDialog.getWindow();
					window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.MATCH_PARENT);
					window.setGravity(Gravity.CENTER);
					window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

					// A page already held by RiyadhManager is shown at once. Otherwise it is
					// requested by the link id joined with the language, so link id "12" with "EN"
					// gives the code "12EN", sent with device version 0 and a visible loading
					// indicator.
					Page currentPage = RiyadhManager.getCurrentPage(data.get(pos).get("linkid"));
					// Set before either branch, so both the direct call and the later call from
					// onTaskFinished show this row's page.
					selectedPageLinkID = data.get(pos).get("linkid");
					
					if(currentPage != null) {
						displayPopupView();

					}else {
						String currentLanguage = RiyadhManager.getApplicationLanguage();
						checkUpdatedDataForShownPage(data.get(pos).get("linkid") + currentLanguage, 0, true);
					}
					
					
				}
			});
			return convertView;
		}
	}

	public void hideKeyboard(View view)
	{
		InputMethodManager inputMethodManager =(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);      
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * The dialog is shown before its views are looked up and filled. Html.fromHtml(...).toString()
	 * decodes entities and drops tags, so escaped markup in the description reaches the WebView as
	 * real markup.
	 */
	protected void displayPopupView() {
		
		if(selectedPageLinkID.length() > 0) {
			popupDialog.show();

			final WebView descriptionWebView = (WebView) popupDialog.findViewById(R.id.descriptionWebView);
			descriptionWebView.setBackgroundColor(Color.parseColor("#e5eaea"));
			
			// Reads the page again by link id, so the page must be available by the time this
			// runs.
			descriptionWebView.loadData(Html.fromHtml(RiyadhManager.getCurrentPage(selectedPageLinkID).getDescription()).toString(), "text/html; charset=UTF-8", null);
			
			Button closeButton = (Button) popupDialog.findViewById(R.id.closeButton);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The WebView is emptied on close, so the next popup does not show the
					// previous page's content.
					descriptionWebView.loadData("", "text/html; charset=UTF-8", null);
					popupDialog.dismiss();
				}
			});
		}
	}
	
	
	/**
	 * A new task is created on each call, and this fragment receives its result in onTaskFinished.
	 */
	private void checkUpdatedDataForShownPage(String selectedMenuItemCode, int menuItemDeviceVersion, boolean isloadingvisible){
		CheckVersionHttpTask checkVersionHttpTask = 
				new CheckVersionHttpTask(getActivity(), selectedMenuItemCode, menuItemDeviceVersion);
		checkVersionHttpTask.setCurrentActivity(getActivity());
		checkVersionHttpTask.start(getActivity(), this, isloadingvisible, getString(R.string.loading), false);
	}
	
	@Override
	public void onTaskFinished(Task task, int taskResult){
		// Only the per-page-updated code opens the popup; any other result leaves it closed.
		if(taskResult == RiyadhManager.RIYADH_PER_PAGE_UPDATED_CODE){
			displayPopupView();
		}
	}
	
}
