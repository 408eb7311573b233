/*
 * Stand-in for the SlidingMenu library (not served by any registry), written from its callers in
 * this app: a view that holds the content, a left menu and a right (secondary) menu, and shows a
 * menu over the content, leaving the behind offset of the content in view.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenedListener {
		void onOpened();
	}

	private final FrameLayout content;
	private final FrameLayout menu;
	private final FrameLayout secondaryMenu;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int shadowWidth;
	private int behindOffset;
	private float fadeDegree;
	private Drawable shadowDrawable;
	private Drawable secondaryShadowDrawable;
	private OnOpenedListener onOpenedListener;
	private float touchDownX;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		menu = new FrameLayout(context);
		secondaryMenu = new FrameLayout(context);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(secondaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		menu.setVisibility(GONE);
		secondaryMenu.setVisibility(GONE);
		setWillNotDraw(false);
	}

	public void setContent(View view) {
		content.removeAllViews();
		content.addView(view);
	}

	public void setMenu(View view) {
		menu.removeAllViews();
		menu.addView(view);
	}

	public void setSecondaryMenu(int res) {
		secondaryMenu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, secondaryMenu, true);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int res) {
		shadowWidth = getResources().getDimensionPixelSize(res);
	}

	public void setShadowDrawable(int res) {
		shadowDrawable = getResources().getDrawable(res);
	}

	public void setSecondaryShadowDrawable(int res) {
		secondaryShadowDrawable = getResources().getDrawable(res);
	}

	public void setBehindOffsetRes(int res) {
		behindOffset = getResources().getDimensionPixelSize(res);
		((LayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
		((LayoutParams) secondaryMenu.getLayoutParams()).leftMargin = behindOffset;
		requestLayout();
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	public boolean isMenuShowing() {
		return menu.getVisibility() == VISIBLE || secondaryMenu.getVisibility() == VISIBLE;
	}

	public boolean isSecondaryMenuShowing() {
		return secondaryMenu.getVisibility() == VISIBLE;
	}

	public void showMenu() {
		if (mode != RIGHT) {
			open(menu, secondaryMenu);
		}
	}

	public void showSecondaryMenu() {
		if (mode != LEFT) {
			open(secondaryMenu, menu);
		}
	}

	public void showContent() {
		menu.setVisibility(GONE);
		secondaryMenu.setVisibility(GONE);
		invalidate();
	}

	/** Closes an open menu, else opens the left one. */
	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	/**
	 * Opening is an instant change of visibility, unlike the library, which slides the content
	 * aside with an animation.
	 */
	private void open(View shown, View hidden) {
		hidden.setVisibility(GONE);
		boolean wasShowing = shown.getVisibility() == VISIBLE;
		shown.setVisibility(VISIBLE);
		shown.bringToFront();
		invalidate();
		if (!wasShowing && onOpenedListener != null) {
			onOpenedListener.onOpened();
		}
	}

	/** In full-screen touch mode a swipe across the content opens the menu on the side it comes from. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Only full-screen mode opens a menu by swiping in this stub; in the library, margin mode
		// also opens one from a drag that starts near the edge, and the content follows the finger
		// instead of jumping open after a quarter-width drag.
		if (touchModeAbove != TOUCHMODE_FULLSCREEN || isMenuShowing()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = event.getX() - touchDownX;
			if (Math.abs(dx) > getWidth() / 4f) {
				if (dx > 0) {
					showMenu();
				} else {
					showSecondaryMenu();
				}
				return isMenuShowing();
			}
		}
		return false;
	}

	/** Dims the content left in view by the fade degree and draws the shadow at the open menu's edge. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!isMenuShowing()) {
			return;
		}
		boolean left = menu.getVisibility() == VISIBLE;
		int edge = left ? getWidth() - behindOffset : behindOffset;
		canvas.save();
		canvas.clipRect(left ? edge : 0, 0, left ? getWidth() : edge, getHeight());
		// The library applies the fade degree to the menu while it slides in; this stub instead
		// dims the strip of content left in view, at a fixed strength.
		canvas.drawColor(Color.argb((int) (fadeDegree * 255), 0, 0, 0));
		canvas.restore();
		Drawable shadow = left ? shadowDrawable : secondaryShadowDrawable;
		if (shadow != null) {
			shadow.setBounds(left ? edge : edge - shadowWidth, 0, left ? edge + shadowWidth : edge, getHeight());
			shadow.draw(canvas);
		}
	}
}
