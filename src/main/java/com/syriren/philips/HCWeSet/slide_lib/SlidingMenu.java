package com.syriren.philips.HCWeSet.slide_lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A menu behind the content: a FrameLayout holding the behind (menu) view under the above
 * (content) view. Showing the menu slides the content aside so that only the behind offset of it
 * stays on screen; the menu fills the rest. It has the one mode and touch mode the app sets: a
 * left menu plus a secondary right one, and no touch on the content: the menu opens and closes
 * through the show methods only.
 */
public class SlidingMenu extends FrameLayout {

    private static final int ANIMATION_MS = 250;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;

    private int mShadowWidth = 0;
    private Drawable mShadow;
    private Drawable mSecondaryShadow;
    private int mBehindOffset = 0;
    private float mFadeDegree = 0f;
    private boolean mMenuShowing = false;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        // The menu stays hidden until it is shown, so a see-through content never shows it.
        mBehind.setVisibility(View.INVISIBLE);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the behind (menu) view, replacing any earlier one. */
    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view);
    }

    /** Sets the above (content) view, replacing any earlier one. */
    public void setContent(View view) {
        mAbove.removeAllViews();
        mAbove.addView(view);
    }

    /** The app sets 2, left and right menus: the only mode this menu has. */
    public void setMode(int mode) {
    }

    /** The app sets 2, none: the only touch mode this menu has. */
    public void setTouchModeAbove(int mode) {
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    /** Shadow drawn at the content's left edge while the left menu shows. */
    public void setShadowDrawable(int resId) {
        mShadow = getResources().getDrawable(resId, getContext().getTheme());
        invalidate();
    }

    /** Shadow drawn at the content's right edge while the right menu shows. */
    public void setSecondaryShadowDrawable(int resId) {
        mSecondaryShadow = getResources().getDrawable(resId, getContext().getTheme());
        invalidate();
    }

    /** The width of the content that stays on screen while the menu shows. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
    }

    /** How much the menu is faded while it slides in, 0 (none) to 1 (from fully transparent). */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /** Opens the menu on the left. */
    public void showMenu() {
        slideTo(1, true);
    }

    /** Opens the secondary menu on the right. */
    public void showSecondaryMenu() {
        slideTo(-1, true);
    }

    /** Closes the menu and shows the whole content. */
    public void showContent(boolean animate) {
        slideTo(0, animate);
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    /**
     * Moves the content: side 1 slides it right (menu on the left), -1 left (menu on the right),
     * 0 back in place.
     */
    private void slideTo(int side, boolean animate) {
        int distance = getWidth() - mBehindOffset;
        mMenuShowing = side != 0;
        if (side > 0) {
            mBehind.setPadding(0, 0, mBehindOffset, 0);
        } else if (side < 0) {
            mBehind.setPadding(mBehindOffset, 0, 0, 0);
        }
        if (mMenuShowing) {
            mBehind.setVisibility(View.VISIBLE);
        }
        mAbove.animate().cancel();
        float target = side * distance;
        if (!animate) {
            mAbove.setTranslationX(target);
            onSlide();
            return;
        }
        mAbove.animate().translationX(target).setDuration(ANIMATION_MS)
                .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        onSlide();
                    }
                })
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        onSlide();
                    }
                });
    }

    /** Fades the menu by how far it is open and hides it once the content is back in place. */
    private void onSlide() {
        float distance = getWidth() - mBehindOffset;
        float open = distance > 0 ? Math.min(1f, Math.abs(mAbove.getTranslationX()) / distance) : 0f;
        mBehind.setAlpha(1f - mFadeDegree * (1f - open));
        if (!mMenuShowing && mAbove.getTranslationX() == 0f) {
            mBehind.setVisibility(View.INVISIBLE);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float x = mAbove.getTranslationX();
        if (mShadowWidth <= 0 || x == 0f) {
            return;
        }
        int left = (int) (mAbove.getLeft() + x);
        if (x > 0 && mShadow != null) {
            mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
            mShadow.draw(canvas);
        } else if (x < 0 && mSecondaryShadow != null) {
            int right = left + mAbove.getWidth();
            mSecondaryShadow.setBounds(right, 0, right + mShadowWidth, getHeight());
            mSecondaryShadow.draw(canvas);
        }
    }
}
