/*
 * Base class for the app's dialogs: subclasses inflate a layout, set contentView and mark
 * contentReady, and the message and context are kept here for them to use. show() plays the loaded
 * fade_in animation on the content view, and when it ends the dialog_sub_layout child is made
 * visible with a 100 ms fade. A second chain runs fadeOut, then hideAnimation, then the real
 * dismiss. Both dismiss paths clear the content reference, notify the DismissListener and reset
 * the shown flag.
 */
package com.dalnovan.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dalnovan.planktone.R;

public abstract class BaseDialog extends Dialog {
    public interface DismissListener {
        public void onDismiss();
    }

    protected final Context context;
    /**
     * Root view that the animations and the subclasses' findViewById calls work on; set by
     * subclass setupContent and set to null on dismiss.
     */
    protected View contentView;
    /**
     * Set to true by subclasses once setupContent has finished wiring the views; reset on every
     * dismiss path.
     */
    protected boolean contentReady = false;
    protected Spannable message;
    protected DismissListener dismissListener;
    /**
     * True from the end of show() until a dismiss path runs; read through isContentShown().
     */
    private boolean shown = false;
    private Animation fadeIn = new AlphaAnimation(0, 1);
    private Animation fadeOut = new AlphaAnimation(1, 0);
    private Animation showAnimation;
    private Animation hideAnimation;


    public BaseDialog(Context context, Spannable message) {
        super(context);

        // Both fades last 100 ms, independent of the durations of the animations loaded from
        // resources.
        fadeIn.setDuration(100);
        fadeOut.setDuration(100);
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);

        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // contentView may already have been set to null by dismiss() before the show
                // animation finishes.
                if (contentView != null) {
                    // Expects the inflated layout to contain a view with id dialog_sub_layout.
                    View subLayout = contentView.findViewById(R.id.dialog_sub_layout);
                    subLayout.setVisibility(View.VISIBLE);
                    subLayout.startAnimation(fadeIn);
                }
            }
        });

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the sub layout and then plays the outer hide animation on the whole
                // content.
                contentView.findViewById(R.id.dialog_sub_layout).setVisibility(View.GONE);
                contentView.startAnimation(hideAnimation);
            }
        });

        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Same cleanup as dismiss(), done here because dismissInternal skips the
                // overridden dismiss().
                contentView = null;
                contentReady = false;
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                shown = false;
                // Goes straight to Dialog.dismiss() so the cleanup and listener call above are not
                // run a second time.
                BaseDialog.this.dismissInternal();
            }
        });

        this.context = context;
        this.message = message;
    }

    private void dismissInternal() {
        super.dismiss();
    }

    public boolean isContentShown() {
        return shown;
    }

    /**
     * The listener is called before the dialog leaves the screen, while it is still attached.
     */
    @Override
    public void dismiss() {
        contentView = null;
        contentReady = false;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        shown = false;
        super.dismiss();
    }

    @Override
    public void show() {
        // contentView must already be set by the subclass, or startAnimation throws a
        // NullPointerException.
        super.show();
        shown = true;
        contentView.startAnimation(showAnimation);
    }
}
