package com.brirovel.client.kkia.flightinfo;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads airline logos into image views; Picasso fetches and caches them.
 */
public class ImageLoader {
	
	private Context context;
	
	public ImageLoader(Context context) {
		this.context = context;
	}
	
	public void DisplayImage(String url, ImageView imageView) {
		Picasso.with(context).load(url).into(imageView);
	}
}
