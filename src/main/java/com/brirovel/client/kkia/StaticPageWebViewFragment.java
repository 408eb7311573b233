/*
 * Shows one cached content page, with a header image, inside a TwitterCoverListView. On creation
 * it reads the page name from the arguments and looks it up through RiyadhManager. A cached page
 * is shown at once while a version check runs without a loading indicator. Otherwise the page is
 * requested by its language-suffixed name with version 0, and the loading indicator is shown. The
 * task reports to onTaskFinished, which re-reads the cache when a newer version was stored and
 * rebuilds the adapter and header. Header images load through Picasso into the headerImageTarget
 * field.
 */
package com.brirovel.client.kkia;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.brirovel.client.kkia.tasks.CheckVersionHttpTask;
import com.brirovel.client.kkia.tasks.Task;
import com.brirovel.client.kkia.tasks.TaskObserver;

public class StaticPageWebViewFragment extends Fragment implements TaskObserver {
	
	public String pageFileName;
	public Typeface font;
	public Page currentPage; 
	private TwitterCoverListView listView;

	/**
	 * No-argument constructor that the framework uses to recreate the fragment; the page name then
	 * comes only from the arguments.
	 */
	public StaticPageWebViewFragment() {
	}

	StaticPageWebViewFragment(String pageFileName){
		this.pageFileName = pageFileName;
		// Kept in the arguments, so a fragment the framework rebuilds still knows its page.
		Bundle arguments = new Bundle();
		arguments.putString("pageFileName", pageFileName);
		setArguments(arguments);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	
    	font = Typeface.createFromAsset(getActivity().getAssets(), "Helvetica.ttf");
    	// Read from the arguments even when the constructor set the field, so a recreated fragment
    	// behaves the same way.
    	pageFileName = getArguments().getString("pageFileName");
    	
        View mainview = inflater.inflate(R.layout.fragment_staticpagewebview, container, false);
        
        // Registers the host activity so that the language and tablet lookups below can read its
        // preferences and resources.
        RiyadhManager.setRiyadhActivity(getActivity());
        
        currentPage = RiyadhManager.getCurrentPage(pageFileName);
        
        listView = (TwitterCoverListView) mainview.findViewById(R.id.layout_listview);
		
		if(currentPage != null){ // A cached page is checked for a newer version; otherwise the page is requested with the loading indicator shown.
			checkUpdatedDataForShownPage(currentPage.getFileName(), currentPage.getVersionNumber(),false);
			
			// Picks the tablet or phone header image from the isTablet resource.
			Picasso.with(getActivity()).load(RiyadhManager.istablet() ? currentPage.getHeaderImageForTablet() : currentPage.getHeaderImageForPhone()).into(headerImageTarget);

		} else {
			String currentLanguage =  RiyadhManager.getApplicationLanguage();
			// Asks for version 0 under the suffixed name; for example, "about" in English is
			// requested as "aboutEN".
			checkUpdatedDataForShownPage(pageFileName + currentLanguage,0,true);
		}
        
        // Set even when currentPage is null; the row then shows no title or content until an
        // update arrives.
        listView.setAdapter(new StaticPageAdapter(getActivity(),currentPage));
        
        return mainview;
    }
    
    private void checkUpdatedDataForShownPage(String fileName,int versionNumber,boolean isloadingvisible){
    	CheckVersionHttpTask checkVersionHttpTask = new CheckVersionHttpTask(getActivity() , fileName , versionNumber);
    	checkVersionHttpTask.setCurrentActivity(getActivity());
    	checkVersionHttpTask.start(getActivity(), this, isloadingvisible, getString(R.string.loading), false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    	
    }
    
    @Override
	public void onTaskFinished(Task task, int taskResult) {
    	// A reply that arrives after the fragment was left is dropped.
    	if(taskResult == RiyadhManager.RIYADH_PER_PAGE_UPDATED_CODE && getActivity() != null){ // If the per page data is downloaded and updated, it display after the downloaded page.
    		// Re-read from the store with the bare name, because getCurrentPage appends the
    		// language itself. A page stored under another name is not found, and keeps no header.
    		currentPage = RiyadhManager.getCurrentPage(pageFileName);
    		if(listView != null){
    			listView.setAdapter(new StaticPageAdapter(getActivity(),currentPage));
    		}
    		if(currentPage != null){
    			Picasso.with(getActivity()).load(RiyadhManager.istablet() ? currentPage.getHeaderImageForTablet() : currentPage.getHeaderImageForPhone()).into(headerImageTarget);
    		}
    	}
	}
    
    private class HtmlCursorAdapter extends SimpleCursorAdapter {

        public HtmlCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
        }

        @Override
        public void setViewText(TextView view, String text) {
            view.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
        }
    }
    
    /**
     * Kept in a field because Picasso holds its Target only weakly, and a local target could be
     * collected before the image arrives. The failure callback is empty, so a failed load leaves
     * the header unchanged.
     */
    private Target headerImageTarget = new Target() {
        
        @Override
        public void onPrepareLoad(Drawable arg0) {
            
        }
        
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
            // Guards against a bitmap arriving before onCreateView has assigned the list view.
            if(listView != null){
                listView.setHeaderImage(bitmap);
            }
        }
        
        @Override
        public void onBitmapFailed(Drawable arg0) {
            
        }
    };

}
