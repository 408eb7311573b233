/*
 * Builds the cover header once, in the XML constructor, so each list begins with an image row;
 * setHeaderImage only swaps its bitmap.
 */
package com.brirovel.client.kkia;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A ListView with a header row holding a cover image above the page.
 */
public class TwitterCoverListView extends ListView {
	
	private ImageView headerImageView;
	
	public TwitterCoverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerImageView = new ImageView(context);
		headerImageView.setAdjustViewBounds(true);
		headerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// With isSelectable false the header row can't be selected or clicked, yet it still takes
		// adapter position 0.
		addHeaderView(headerImageView, null, false);
	}
	
	public void setHeaderImage(Bitmap bitmap) {
		headerImageView.setImageBitmap(bitmap);
	}
}
