/*
 * Builds the side navigation panel: it sizes the panel to the screen width minus 120dp, loads menu
 * groups from RiyadhManager into an expandable list through the inner adapter, and reports
 * selections to the listener. The chosen language is kept in the "Settings" preferences under
 * "language", and the adapter reads it again each time a row is bound. The language buttons write
 * that key, notify the listener and install a fresh adapter so every row redraws. Groups without
 * children act as direct menu items when expanded, and child rows report their own clicks.
 */
package com.brirovel.client.kkia.leftpanel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirovel.client.kkia.R;
import com.brirovel.client.kkia.RiyadhManager;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LeftPanelFragment extends Fragment 
{
	LinearLayout leftpanellayout;
	/**
	 * Menu groups shared by the expand listener and every adapter instance; getLeftMenu replaces
	 * it, and each language switch reuses the same list.
	 */
	ArrayList<LeftPanelGroupItem> mainitemsarray;
	Typeface font;
	
	ExpandableListView expandList;
	ExpandListAdapter expAdapter;
	leftToMainActivityListener listener;
	LinearLayout leftitemsLayout;
	LinearLayout leftlanguageLayout;
	int leftWidth;
	Button arButton, enButton;

	
	/**
	 * A listener passed here is kept, because onAttach only fills the field when it is still null.
	 */
	public LeftPanelFragment(leftToMainActivityListener listener) 
	{
		super();
		this.listener = listener;
	}
	
	
	/**
	 * With this constructor the listener stays null until onAttach casts the activity, so the
	 * activity must implement leftToMainActivityListener or the cast throws ClassCastException.
	 */
	public LeftPanelFragment() {
		
	}

	/**
	 * A fragment the framework rebuilds with the empty constructor reports to its activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (listener == null) listener = (leftToMainActivityListener) activity;
	}


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mainview = inflater.inflate(R.layout.fragment_leftpanel, container, false);
		leftpanellayout = (LinearLayout)mainview.findViewById(R.id.leftpanellayout);
		leftpanellayout.setBackgroundColor(Color.parseColor("#1D7A9F"));
		leftitemsLayout = (LinearLayout)mainview.findViewById(R.id.leftitemsLayout);
		leftlanguageLayout = (LinearLayout)mainview.findViewById(R.id.leftlanguageLayout);

		DisplayMetrics metrics = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The 120dp margin is converted to pixels, and the +0.5f rounds before the int cast; for
		// example, a 1080px-wide screen at density 3.0 gives 120*3+0.5=360.5, cast to 360, so
		// leftWidth is 720.
		leftWidth = metrics.widthPixels - (int) (120 * getResources().getDisplayMetrics().density + 0.5f); 
		
		// The layout parameters are changed in place before the view is first laid out, so the
		// first layout pass uses these sizes.
		leftitemsLayout.getLayoutParams().width = leftWidth;
		leftitemsLayout.getLayoutParams().height = metrics.heightPixels;
		
		// Created once per view creation and applied by the adapter to every group and child
		// label.
		font = Typeface.createFromAsset(this.getActivity().getAssets(), "Helvetica.ttf");
		SharedPreferences settings = this.getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
		String language = settings.getString("language", null);
		
		enButton = (Button)mainview.findViewById(R.id.enButton);
		enButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				SharedPreferences settings = LeftPanelFragment.this.getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// The value is saved before the listener is notified and the adapter is rebuilt,
				// so rows bound afterwards read "EN".
				editor.putString("language", "EN");
				editor.commit();
				String airportnametrstring = LeftPanelFragment.this.getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("airportnametr", null);
				listener.languageChanged();
				// A new adapter over the same list forces every visible row to rebind and choose
				// its text by the new language.
				expAdapter = new ExpandListAdapter(LeftPanelFragment.this.getActivity(),mainitemsarray);
				expandList.setAdapter(expAdapter);
			}
		});

		
		arButton = (Button)mainview.findViewById(R.id.arButton);
		arButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				SharedPreferences settings = LeftPanelFragment.this.getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// The adapter shows the translated name for any value other than "EN", so "ARB"
				// selects getNameTr.
				editor.putString("language", "ARB");
				editor.commit();
				listener.languageChanged();
				expAdapter = new ExpandListAdapter(LeftPanelFragment.this.getActivity(),mainitemsarray);
				expandList.setAdapter(expAdapter);
			}
		});
		
		
		
		// This must run before getLeftMenu, which installs the listeners and adapter on this view.
		expandList = (ExpandableListView)mainview.findViewById(R.id.exp_list);	
		expandList.setGroupIndicator(null);				
		getLeftMenu();
		
		
				
		return mainview;
	}

	private void getLeftMenu() 
	{
		mainitemsarray = RiyadhManager.getMenuList();
		
		expandList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
		
		// Only one group stays expanded; groups without children act as direct menu items
		expandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

		    @Override
		    public void onGroupExpand(int groupPosition) 
		    {
		        // Collapses every group except the one just opened, so a single group is expanded
		        // at a time.
		        for(int i = 0; i < mainitemsarray.size(); i++)
		        {
		            if (i != groupPosition)
		            {
		            	expandList.collapseGroup(i);
		            }
		        }
		        
        	
	        	// For example, a group whose Items list is empty opens with nothing to show, and
	        	// its selection is reported at once through mainitemClicked.
	        	if (mainitemsarray.get(groupPosition).Items.size() == 0)
	    		{
	    			listener.mainitemClicked(mainitemsarray.get(groupPosition));
	    		}

		        
		    }
		});
		
		expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Returning true marks the child click as handled.
				v.setSelected(true);
				return true;
			}
		});
		
		
		expAdapter = new ExpandListAdapter(this.getActivity(),mainitemsarray);
		expandList.setAdapter(expAdapter);
	
	}
	
	private void parseXML(XmlPullParser parser) throws XmlPullParserException,IOException
	{
		mainitemsarray = null;
		int eventType = parser.getEventType();
		LeftPanelGroupItem mainitemobj = null;
		LeftPanelChildItem subitem = null;
		
		while (eventType != XmlPullParser.END_DOCUMENT){
			String name;
			switch (eventType){
				case XmlPullParser.START_DOCUMENT:
					mainitemsarray = new ArrayList<LeftPanelGroupItem>();
				break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equals("mainitem")){
						mainitemobj = new LeftPanelGroupItem();
					} else if (mainitemobj != null){
						if (name.equals("Nametr")){
							mainitemobj.setNameTr(parser.nextText());
						} else if (name.equals("icon")){
							mainitemobj.setIcon(parser.nextText());
						} else if (name.equals("Name")){						
							mainitemobj.setName(parser.nextText());
						}
						else if (name.equals("level")){						
							mainitemobj.setlevel(parser.nextText());
						}
						else if (name.equals("SubItem")){
							subitem= new LeftPanelChildItem();
						} else if (name.equals("SubName")){
							subitem.setName(parser.nextText());
						} else if (name.equals("Sublevel")){
							subitem.setLevel(parser.nextText());
						} else if (name.equals("SubNametr")){
							subitem.setNameTr(parser.nextText());
						}
						else if (name.equals("linkid")){
							subitem.setLinkid(parser.nextText());
						}
					}
				break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("SubItem") && subitem!= null){
						mainitemobj.Items.add(subitem);
					}
					if (name.equalsIgnoreCase("mainitem") && mainitemobj != null){
						mainitemsarray.add(mainitemobj);
					}
				break;
			}
				
			
			eventType = parser.next();
		} 
	}

	/**
	 * Binds menu groups and their Items to rows, choosing each label by the stored language at
	 * bind time; the groups list is the fragment's own list.
	 */
	public class ExpandListAdapter extends BaseExpandableListAdapter 
	{
	    private ArrayList<LeftPanelGroupItem> groups;
	    private Context context;
	 
	    public ExpandListAdapter(Context context, ArrayList<LeftPanelGroupItem> groups) {
	      this.context = context;
	      this.groups = groups;
	    }
	 
	    public Object getChild(int groupPosition, int childPosition) {
	      ArrayList<LeftPanelChildItem> chList = groups.get(groupPosition).Items;
	      return chList.get(childPosition);
	    }
	 
	    /**
	     * A child's id is just its position within the group.
	     */
	    public long getChildId(int groupPosition, int childPosition) {
	      return childPosition;
	    }
	 
	    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
	        View convertView, ViewGroup parent) 
	    {

	      // This final copy lets the click listener below refer to the group position.
	      final int grouppos = groupPosition;
	     
	      final LeftPanelChildItem child = (LeftPanelChildItem) getChild(groupPosition, childPosition);
	      if (convertView == null) 
	      {
	        LayoutInflater infalInflater = (LayoutInflater) this.context
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // Inflated without a parent, so the root layout parameters from the XML are not
	        // applied.
	        convertView = infalInflater.inflate(R.layout.leftpanelchilditem, null);
	      }
	      TextView tv = (TextView) convertView.findViewById(R.id.country_name);
	      SharedPreferences settings = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE); 
	      String language = settings.getString("language", null);
	      // When no language has been chosen yet, the text is not set, and the row keeps the text
	      // from the layout or from the view it was recycled from.
	      if (language != null)
	      {
		      if (language.equals("EN"))
		      {
			      tv.setText(child.getName());
		      }
		      else
		      {
			      tv.setText(child.getNameTr());
		      }
	      }
	      tv.setTypeface(font);
	      
	      // A new listener is set on every bind and replaces the old one, so a recycled row
	      // reports the child it now shows.
	      convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				listener.subitemClicked(groups.get(grouppos), child);
			}
		});
	   
	      return convertView;
	    }
	 
	    public int getChildrenCount(int groupPosition) {
	      ArrayList<LeftPanelChildItem> chList = groups.get(groupPosition).Items;
	      return chList.size();
	    }
	 
	    public Object getGroup(int groupPosition) {
	      return groups.get(groupPosition);
	    }
	 
	    public int getGroupCount() {
	      return groups.size();
	    }
	 
	    /**
	     * Group ids are their positions in the list.
	     */
	    public long getGroupId(int groupPosition) {
	      return groupPosition;
	    }
	 
	    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
	        ViewGroup parent) {
	      LeftPanelGroupItem group = (LeftPanelGroupItem) getGroup(groupPosition);
	      if (convertView == null) {
	        LayoutInflater inf = (LayoutInflater) context.getSystemService(
	            Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inf.inflate(R.layout.leftpanelgroupitem, null);
	      }
	      // An expanded group gets the fixed selected background; collapsed groups use the
	      // selector drawable.
	      if (isExpanded)
	      {
	    	  convertView.setBackgroundResource(R.drawable.selectedleft_bg);  
	      }
	      else
	      {
	    	  convertView.setBackgroundResource(R.drawable.selector_left_group);
	      }
	      
	    	// Icon file name from the menu is resolved to a drawable resource of the same name
	    	ImageView iv = (ImageView) convertView.findViewById(R.id.groupicon);
	    	Context context = iv.getContext();
	    	// For example, an icon named "home.png" becomes "home"; getIdentifier returns 0 when
	    	// no drawable has that name.
	    	String imageurl = group.getIcon().replace(".png", "");
	    	int id = context.getResources().getIdentifier(imageurl, "drawable", context.getPackageName());
	    	iv.setImageResource(id);
	    	
	      TextView tv = (TextView) convertView.findViewById(R.id.group_name);
	      SharedPreferences settings = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE); 
	      String language = settings.getString("language", null);
	      if (language != null)
	      {
		      if (language.equals("EN"))
		      {
			      tv.setText(group.getName());
		      }
		      else
		      {
			      tv.setText(group.getNameTr());
		      }
	      }
	      tv.setTypeface(font);
	      
	      return convertView;
	    }
	 
	    public boolean hasStableIds() 
	    {
	        return true;
	    }
	 
	    /**
	     * Children are selectable, which lets child click events reach the list.
	     */
	    public boolean isChildSelectable(int groupPosition, int childPosition) 
	    {
	        return true;
	    }
	}

}
