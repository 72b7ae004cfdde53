/*
 * Stacks two full-size layers, the menu behind and the content above, and opens the menu by
 * shifting the content sideways while the menu stays in place. showMenu shows the menu and moves
 * the content by the view's width minus the behind offset: right in left mode, left in right mode.
 * showContent puts the content back and hides the menu. While the menu shows, dispatchDraw paints
 * a shadow along the content's edge, using the primary drawable in left mode and the secondary one
 * in right mode.
 */
package com.pelribex.slidemenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A side menu behind the screen's content: showing the menu slides the content aside and leaves
 * the behind offset of it in view; showing the content slides it back. a(boolean) shows the menu
 * and b() the content, the names the screens call.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout behind;
	private final FrameLayout above;
	private int mode = LEFT;
	private int behindOffset;
	private int shadowWidth;
	private float fadeDegree;
	private boolean fadeEnabled;
	private float behindScrollScale;
	private int touchModeAbove;
	private Drawable shadowDrawable;
	private Drawable secondaryShadowDrawable;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		// The menu starts invisible, so only the content shows until showMenu is called.
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	public void setContent(View view) {
		// Each call drops the previous content view before adding the new one.
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Shows the menu (animated or not). */
	public void showMenu(boolean animate) {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		// Example: on a view 1080 pixels wide with an offset of 200, the content moves 880 pixels,
		// which leaves 200 pixels of it in view at the side.
		int width = getWidth() - behindOffset;
		float x = mode == RIGHT ? -width : width;
		if (animate) {
			above.animate().translationX(x).setDuration(250).start();
		} else {
			above.setTranslationX(x);
		}
		// With fading on, the menu starts at alpha 1 minus the fade degree (0.65 at a degree of
		// 0.35) and rises to full opacity over 250 ms. Without animation the duration is 0, so the
		// menu goes straight to alpha 1.
		behind.setAlpha(fadeEnabled ? 1 - fadeDegree : 1);
		behind.animate().alpha(1).setDuration(animate ? 250 : 0).start();
		invalidate();
	}

	/** Shows the content again and hides the menu. */
	public void showContent() {
		menuShowing = false;
		// A running open animation is cancelled first so that it cannot move the content away
		// again after the reset.
		above.animate().cancel();
		above.setTranslationX(0);
		behind.setVisibility(View.INVISIBLE);
		invalidate();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The shadow falls on the behind view along the content's edge.
		Drawable shadow = mode == RIGHT ? secondaryShadowDrawable : shadowDrawable;
		if (menuShowing && shadow != null && shadowWidth > 0) {
			// In left mode the content's left edge sits at its translation, and the shadow is
			// drawn just left of that edge. In right mode the edge is the translation plus the
			// width, and the shadow is drawn just right of it. Example: right mode, width 1080 and
			// translation -880 give an edge at 200, so a 20-pixel shadow spans 200 to 220.
			int edge = (int) above.getTranslationX() + (mode == RIGHT ? getWidth() : 0);
			int left = mode == RIGHT ? edge : edge - shadowWidth;
			shadow.setBounds(left, 0, left + shadowWidth, getHeight());
			shadow.draw(canvas);
		}
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setShadowWidth(int width) {
		this.shadowWidth = width;
	}

	public void setBehindOffset(int offset) {
		this.behindOffset = offset;
	}

	public void setFadeDegree(float degree) {
		this.fadeDegree = degree;
	}

	public void setShadowDrawable(int resId) {
		this.shadowDrawable = getContext().getResources().getDrawable(resId);
	}

	public void setSecondaryShadowDrawable(int resId) {
		this.secondaryShadowDrawable = getContext().getResources().getDrawable(resId);
	}

	public void setFadeEnabled(boolean enabled) {
		this.fadeEnabled = enabled;
	}

	public void setBehindScrollScale(float scale) {
		this.behindScrollScale = scale;
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchModeAbove = touchMode;
	}
}
