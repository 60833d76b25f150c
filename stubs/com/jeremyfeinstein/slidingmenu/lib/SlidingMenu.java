// Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (no
// registry serves it), written from the calls PTMainAppActivity makes: a view holding a left menu,
// a right (secondary) menu and the content, showing either the content or one open menu, with
// the open/close listeners. Shadows, fading and swipe gestures are not drawn: their settings are
// kept and otherwise unused.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private static final int STATE_MENU = 0;
	private static final int STATE_CONTENT = 1;
	private static final int STATE_SECONDARY = 2;

	private final FrameLayout menuFrame;
	private final FrameLayout secondaryMenuFrame;
	private final FrameLayout contentFrame;

	private int state = STATE_CONTENT;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int shadowWidthRes;
	private int shadowDrawableRes;
	private int secondaryShadowDrawableRes;
	private int behindOffsetRes;
	private float fadeDegree;
	private boolean fadeEnabled;
	private boolean selectorEnabled;

	private OnOpenListener openListener;
	private OnOpenListener secondaryOpenListener;
	private OnOpenedListener openedListener;
	private OnCloseListener closeListener;

	public SlidingMenu(Context context) {
		super(context);
		menuFrame = new FrameLayout(context);
		secondaryMenuFrame = new FrameLayout(context);
		contentFrame = new FrameLayout(context);
		addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(secondaryMenuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		updateVisibility();
	}

	public void setMenu(int layoutResId) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, false));
	}

	public void setMenu(View view) {
		menuFrame.removeAllViews();
		menuFrame.addView(view);
	}

	public void setSecondaryMenu(int layoutResId) {
		setSecondaryMenu(LayoutInflater.from(getContext()).inflate(layoutResId, secondaryMenuFrame, false));
	}

	public void setSecondaryMenu(View view) {
		secondaryMenuFrame.removeAllViews();
		secondaryMenuFrame.addView(view);
	}

	public void setContent(int layoutResId) {
		setContent(LayoutInflater.from(getContext()).inflate(layoutResId, contentFrame, false));
	}

	public void setContent(View view) {
		contentFrame.removeAllViews();
		contentFrame.addView(view);
	}

	/** LEFT, RIGHT or LEFT_RIGHT: which menus can open. */
	public void setMode(int mode) {
		if (mode != LEFT && mode != RIGHT && mode != LEFT_RIGHT) {
			throw new IllegalStateException("unknown mode " + mode);
		}
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		if (touchMode != TOUCHMODE_FULLSCREEN && touchMode != TOUCHMODE_MARGIN && touchMode != TOUCHMODE_NONE) {
			throw new IllegalStateException("unknown touch mode " + touchMode);
		}
		touchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidthRes = resId;
	}

	public void setShadowDrawable(int resId) {
		shadowDrawableRes = resId;
	}

	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadowDrawableRes = resId;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffsetRes = resId;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	public void setSelectorEnabled(boolean enabled) {
		selectorEnabled = enabled;
	}

	/** Opens the left menu (the right one when only the right one is enabled). */
	public void showMenu() {
		moveTo(mode == RIGHT ? STATE_SECONDARY : STATE_MENU);
	}

	/** Opens the right menu (the left one when only the left one is enabled). */
	public void showSecondaryMenu() {
		moveTo(mode == LEFT ? STATE_MENU : STATE_SECONDARY);
	}

	/** Closes whichever menu is open. */
	public void showContent() {
		moveTo(STATE_CONTENT);
	}

	/** True while either menu is open. */
	public boolean isMenuShowing() {
		return state == STATE_MENU || state == STATE_SECONDARY;
	}

	public boolean isSecondaryMenuShowing() {
		return state == STATE_SECONDARY;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setSecondaryOnOpenListner(OnOpenListener listener) {
		secondaryOpenListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	/**
	 * Moves to a page and, when the page changes, tells the listeners: the close listener, or
	 * first the open listener and then the opened one (at once, as no slide animation is run).
	 */
	private void moveTo(int newState) {
		if (newState == state) {
			return;
		}
		state = newState;
		updateVisibility();

		if (newState == STATE_CONTENT) {
			if (closeListener != null) {
				closeListener.onClose();
			}
		} else {
			OnOpenListener listener = newState == STATE_SECONDARY ? secondaryOpenListener : openListener;
			if (listener != null) {
				listener.onOpen();
			}
			if (openedListener != null) {
				openedListener.onOpened();
			}
		}
	}

	/** One page is in view at a time: the open menu covers the content, as the slide moves it aside. */
	private void updateVisibility() {
		menuFrame.setVisibility(state == STATE_MENU ? VISIBLE : GONE);
		secondaryMenuFrame.setVisibility(state == STATE_SECONDARY ? VISIBLE : GONE);
		contentFrame.setVisibility(state == STATE_CONTENT ? VISIBLE : INVISIBLE);
	}
}
