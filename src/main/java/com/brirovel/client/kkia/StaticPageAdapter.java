/*
 * List adapter with exactly one row that shows a single Page as a title plus an HTML body in a
 * WebView. When the page is null, the row is still inflated and the WebView settings applied, but
 * no title or content is loaded.
 */
package com.brirovel.client.kkia;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class StaticPageAdapter extends BaseAdapter{

    Context context;
    /**
     * Static and reassigned by each constructor, so every instance uses the inflater from the most
     * recently constructed adapter's context.
     */
    private static LayoutInflater inflater = null;
    Page currentPage; 
    
    public StaticPageAdapter(Context context,Page currentPage){
    	this.context = context;
    	this.currentPage = currentPage;
    	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
	@Override
	public int getCount() {
		// The adapter reports one row even when currentPage is null.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return currentPage;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row is reused; otherwise a new one is inflated without a parent.
		if (vi == null) vi = inflater.inflate(R.layout.static_page, null);
				
		WebView descriptionWebView = (WebView) vi.findViewById(R.id.descriptionWebView);
		descriptionWebView.setBackgroundColor(Color.parseColor("#e5eaea"));
		descriptionWebView.getSettings().setJavaScriptEnabled(false);
		descriptionWebView.getSettings().setUseWideViewPort(true);
		// Enable zooming
		descriptionWebView.getSettings().setBuiltInZoomControls(true);
		// Allow zoom content
		descriptionWebView.getSettings().setSupportZoom(true);
		
		if(currentPage != null){
			// Html.fromHtml turns escaped markup such as "&lt;b&gt;" back into "<b>" text, which
			// loadData then renders as HTML.
			descriptionWebView.loadData(Html.fromHtml(currentPage.getDescription()).toString(), "text/html; charset=UTF-8", null);
			TextView titleTextView = (TextView) vi.findViewById(R.id.titleTextView);
			titleTextView.setText(currentPage.getTitle());
		}

		
        return vi;
	}
	
}
