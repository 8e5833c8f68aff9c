package com.fenrorio.sdkui.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Image view with a front drawable and a flipped one; flip() turns it over to show the other,
 * rotating it on the enabled axes when animated.
 */
public class FlipImageView extends AppCompatImageView {

    private Drawable drawable;
    private Drawable flippedDrawable;
    private boolean flipped;
    private boolean animated = true;
    private int duration = 500;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private boolean rotationXEnabled;
    private boolean rotationYEnabled = true;
    private boolean rotationZEnabled;

    public FlipImageView(Context context) {
        super(context);
    }

    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the front drawable, shown now unless the view is flipped. */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        if (!flipped) {
            setImageDrawable(drawable);
        }
    }

    /** Sets the drawable shown while the view is flipped. */
    public void setFlippedDrawable(Drawable flippedDrawable) {
        this.flippedDrawable = flippedDrawable;
        if (flipped) {
            setImageDrawable(flippedDrawable);
        }
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setRotationXEnabled(boolean enabled) {
        this.rotationXEnabled = enabled;
    }

    public void setRotationYEnabled(boolean enabled) {
        this.rotationYEnabled = enabled;
    }

    public void setRotationZEnabled(boolean enabled) {
        this.rotationZEnabled = enabled;
    }

    /** Turns the view over: front to flipped drawable or back. */
    public void flip() {
        flipped = !flipped;
        final Drawable target = flipped ? flippedDrawable : drawable;
        animate().cancel();
        if (!animated || !(rotationXEnabled || rotationYEnabled || rotationZEnabled)) {
            setImageDrawable(target);
            return;
        }
        // First half turns the image edge-on, then the drawable is swapped and the second half
        // turns it back face-on.
        rotate(0f, 90f).withEndAction(new Runnable() {
            @Override
            public void run() {
                setImageDrawable(target);
                rotate(-90f, 0f);
            }
        });
    }

    private ViewPropertyAnimator rotate(float from, float to) {
        ViewPropertyAnimator animator = animate().setDuration(duration / 2).setInterpolator(interpolator);
        if (rotationXEnabled) {
            setRotationX(from);
            animator.rotationX(to);
        }
        if (rotationYEnabled) {
            setRotationY(from);
            animator.rotationY(to);
        }
        if (rotationZEnabled) {
            setRotation(from);
            animator.rotation(to);
        }
        return animator;
    }
}
