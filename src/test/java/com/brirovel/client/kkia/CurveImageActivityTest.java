/*
 * Follows the launch chain from SplashActivity through CurveImageActivity to MainActivity, each
 * built from the intent the one before started. It then checks the image matrix that the curve
 * screen leaves on its animated image view.
 */
package com.brirovel.client.kkia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CurveImageActivityTest extends StandInTest {

	@Test
	public void pansTheHeightFittedImageThenOpensMain() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		runUntil(() -> splash.isFinishing());
		Intent intent = shadowOf(splash).getNextStartedActivity();
		CurveImageActivity curve = Robolectric.buildActivity(CurveImageActivity.class, intent).setup().get();
		runUntil(() -> curve.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(curve).getNextStartedActivity().getComponent().getClassName());

		// Scaled to the view's height and panned until the image's right edge meets the view's.
		float[] values = new float[9];
		curve.animatedImageView.getImageMatrix().getValues(values);
		Drawable image = curve.animatedImageView.getDrawable();
		// Expected scale is view height over image height: a 400 px view with a 200 px image gives
		// 2.0, the 1000 px wide image then spans 2000 px, and in a 480 px wide view MTRANS_X must
		// end near 480 - 2000 = -1520.
		float scale = (float) curve.animatedImageView.getHeight() / image.getIntrinsicHeight();
		assertEquals(scale, values[Matrix.MSCALE_X], 0.001f);
		// A negative shift means the scaled image is wider than the view and was moved left.
		assertTrue(values[Matrix.MTRANS_X] < 0);
		assertEquals(curve.animatedImageView.getWidth() - image.getIntrinsicWidth() * scale, values[Matrix.MTRANS_X], 0.5f);
	}
}
