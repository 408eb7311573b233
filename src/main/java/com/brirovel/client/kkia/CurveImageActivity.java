/*
 * Full-screen splash that pans a scaled image sideways for four seconds and then opens
 * MainActivity. A runnable posted after layout scales the image so its height fills the view, then
 * animate() works out the pan range from the image bounds mapped through mMatrix. Every animation
 * frame rebuilds the shared mMatrix as scale followed by translation. When the pan ends,
 * MainActivity starts and the splash finishes.
 */
package com.brirovel.client.kkia;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class CurveImageActivity extends Activity{

	protected boolean _active = true;
	protected int _splashTime = 4000;
	
	private static final int RightToLeft = 1;
	private static final int LeftToRight = 2;
	private static final int DURATION = 4000;
	private ValueAnimator mCurrentAnimator;
	private float mScaleFactor;
	
	public ImageView animatedImageView;
	
	private int mDirection = RightToLeft;
	private RectF mDisplayRect = new RectF();
	private final Matrix mMatrix = new Matrix();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_curve);
		
		animatedImageView = (ImageView) findViewById(R.id.animatedImageView);
		
		// Posting defers the work until after layout; before that, getHeight returns 0 and the
		// scale would be zero.
		animatedImageView.post(new Runnable() {
			
            @Override
            public void run() {
            	// Scales to fill the height: a view 800 pixels high showing a drawable 400 high
            	// gives a factor of 2.
            	mScaleFactor = (float) animatedImageView.getHeight() /
                        animatedImageView.getDrawable().getIntrinsicHeight();
                mMatrix.postScale(mScaleFactor, mScaleFactor);
                animatedImageView.setImageMatrix(mMatrix); 
                
                animate();
                
            }
        });
	}

	private void animate() {
		
		updateDisplayRect();
        
		// The pan runs from the current left edge until the image's right edge meets the view's
		// right edge. An image mapped from 0 to 2000 in a view 1080 wide animates from 0 to -920.
		if (mDirection == RightToLeft) {
            animate(mDisplayRect.left, mDisplayRect.left - 
            		(mDisplayRect.right - animatedImageView.getWidth()));
        } else {
            animate(mDisplayRect.left, 0);
        }
		
	}

	private void animate(float from, float to) {
        // Create and start new animation
        mCurrentAnimator = ValueAnimator.ofFloat(from, to);
        mCurrentAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                    	float value = (Float) animation.getAnimatedValue();
                        // Reset and rescale on each frame, so the translation is absolute and
                        // never adds up across frames.
                        mMatrix.reset();
                        mMatrix.postScale(mScaleFactor, mScaleFactor);
                        mMatrix.postTranslate(value, 0);
                        animatedImageView.setImageMatrix(mMatrix);
                    }
                });
        mCurrentAnimator.setDuration(DURATION);
        mCurrentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
        		Intent mainIntent = new Intent(getApplicationContext(),	MainActivity.class);
        		
        		startActivity(mainIntent);
        		
        		finish();
            	
            }
        });
        mCurrentAnimator.start();
    }

	/**
	 * A splash that is left or rebuilt stops its pan without the end listener, so it opens no
	 * MainActivity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCurrentAnimator != null) {
			mCurrentAnimator.removeAllListeners();
			mCurrentAnimator.cancel();
		}
	}

	/**
	 * Maps the drawable's intrinsic bounds through the current matrix to get its on-screen size;
	 * this relies on the scale set in the posted runnable.
	 */
	private void updateDisplayRect() {
        mDisplayRect.set(0, 0, animatedImageView.getDrawable().getIntrinsicWidth(),
        		animatedImageView.getDrawable().getIntrinsicHeight());
        mMatrix.mapRect(mDisplayRect);
    }
}
