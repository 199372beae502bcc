/*
 * A text view that switches between minLines and maxLines visible lines by animating its maxLines
 * property. Optional parts are an icon that shows the state and an indicator that fades in while
 * text is cut off. setLineLimits must run first: it stores both limits, starts the view collapsed,
 * installs the click listener and makes the view its own expandView. A click on this view or on a
 * separate expand view calls expand or collapse. The animator listener then switches scrolling on
 * or off and rechecks the indicator. Text passed to setText(String) is applied later, on the
 * view's message queue.
 */
package com.prinevia.zips.ui.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.prinevia.zips.ZipsApp;

public class ExpandableTextView extends AppCompatTextView {
    /**
     * Limit when expanded. The state is never stored; it is derived by comparing getMaxLines with
     * these two limits, so if the limits are equal the view counts as both expanded and minimized.
     */
    private int maxLines;
    private int minLines;

    private ImageView indicatorImage;
    private View minimizedIndicator;
    private View expandView;
    private int minimizedIcon;
    private int expandedIcon;

    /**
     * When false, a click neither expands nor collapses the view.
     */
    private boolean expandable = true;

    /**
     * Last value given to setText(String). getInitializedText returns it even before the posted
     * runnable applies it.
     */
    private String text = "";
    /**
     * Content description of the expand view, captured while the view is minimized. Later
     * expansions append the text to this prefix instead of to a description that already holds the
     * text.
     */
    private String descriptionPrefix = "";

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Applies the stored text; runs from a runnable posted by {@link #setText(String)}.
     */
    private void applyText() {
        final String message = "setText: text=" + text;
        // Resets to the collapsed limit so that each new text starts minimized.
        setMaxLines(minLines);
        super.setText(text, BufferType.SPANNABLE);
        updateIndicatorVisibility();
    }

    /**
     * Updates the indicator visibility based on if there is a need for it or not
     */
    private void updateIndicatorVisibility() {
        if (minimizedIndicator != null) {
            // The indicator is shown only while the text has more lines than are allowed: 5 lines
            // with maxLines 3 fades it in, and 3 lines fades it out.
            if (getLineCount() <= getMaxLines()) {
                ViewFadeUtils.fadeOut(minimizedIndicator, 100);
            } else {
                ViewFadeUtils.fadeIn(minimizedIndicator, 100);
            }
        }
    }

    /**
     * Sets the image indicator to be expanded or collapsed
     * @param expanded - indicates if the textview is expanded
     */
    private void setStateIndicator(boolean expanded) {
        if (indicatorImage != null) {
            indicatorImage.setImageResource(expanded ? expandedIcon : minimizedIcon);
        }
    }

    /**
     * Re-checks the indicator once laid out, e.g. after the text was set through the TextView
     * setter or the indicator was attached after the text.
     */
    public void refresh() {
        post(() -> updateIndicatorVisibility());
    }

    public String getInitializedText() {
        return text;
    }

    public void expand() {
        setStateIndicator(true);
        // With a single value, ObjectAnimator starts from the current getMaxLines and calls
        // setMaxLines on each frame for 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "maxLines", maxLines);
        animator.addListener(animatorListener);
        animator.setDuration(300).start();
        if (isMinimized()) {
            if (!TextUtils.isEmpty(expandView.getContentDescription())) {
                descriptionPrefix = expandView.getContentDescription().toString();
            }
        }
        if (isMinimized()) {
            if (!TextUtils.isEmpty(expandView.getContentDescription())) {
                descriptionPrefix = expandView.getContentDescription().toString();
            }
        }
        // The expand view must already be set, by setLineLimits or setOnExpandViewClick. Its
        // description becomes the prefix followed by the full text.
        expandView.setContentDescription(descriptionPrefix + this.getText().toString());
    }

    public void setLineLimits(int minLines, int maxLines) {
        this.minLines = minLines;
        this.maxLines = maxLines;
        // A zero minimum hides the view while it is collapsed. The click listener makes it visible
        // again before expanding, and the end of a collapse hides it again.
        if (minLines == 0) {
            setVisibility(GONE);
        }
        setMaxLines(minLines);
        setOnClickListener(clickListener);
        expandView = this;
    }

    public boolean isExpanded() {
        return getMaxLines() == maxLines;
    }

    public boolean isMinimized() {
        return getMaxLines() == minLines;
    }

    public void collapse() {
        setStateIndicator(false);
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "maxLines", minLines);
        animator.addListener(animatorListener);
        animator.setDuration(300).start();
        // The description is restored only when accessibility is on and a prefix was captured
        // during expand.
        if (ZipsApp.getInstance().isAccessibilityEnabled()) {
            if (this.isExpanded()) {
                if (!TextUtils.isEmpty(descriptionPrefix)) {
                    expandView.setContentDescription(descriptionPrefix);
                }
            }
        }
    }

    public void setIndicatorImages(ImageView image, int minimizedIcon, int expandedIcon) {
        String message = "\tisMinimized=" + isMinimized();
        this.indicatorImage = image;
        this.minimizedIcon = minimizedIcon;
        this.expandedIcon = expandedIcon;


        if (indicatorImage != null) {
            // Picks the icon from the current state, so an indicator attached later still matches
            // it.
            indicatorImage.setImageResource(isMinimized() ? this.minimizedIcon : this.expandedIcon);
        }
    }

    public void setExpandable(boolean expand) {
        expandable = expand;
        // A null listener stops clicks on this view. A separate expand view keeps its listener,
        // and its clicks then reach the branch for a view that cannot expand.
        setOnClickListener(expand ? clickListener : null);
    }

    public void setMinimizedIndicator(View alertIcon) {
        minimizedIndicator = alertIcon;
        if (alertIcon != null) {
            if (isMinimized()) {
                ViewFadeUtils.fadeIn(alertIcon, 100);
            } else {
                ViewFadeUtils.fadeOut(alertIcon, 100);
            }
        }
    }

    public void setOnExpandViewClick(View expandView) {
        this.expandView = expandView;
        expandView.setOnClickListener(clickListener);
    }

    /**
     * Only this overload stores the text. Text set through TextView's own setters is not tracked
     * here; refresh only rechecks the indicator.
     */
    public void setText(final String text) {
        this.text = text;
        // Posting puts the work behind the view's pending messages, so the line count used for the
        // indicator comes from a later pass.
        post(() -> applyText());
    }

    private final OnClickListener clickListener = new OnClickListener() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onClick(View v) {
            // Read once, before the click changes anything, so each click leads to exactly one of
            // expand or collapse.
            boolean minimized = isMinimized();
            if (expandable){
                if (minimized) {
                    setVisibility(VISIBLE);
                    expand();
                } else {
                    collapse();
                }
            } else {
                if (ZipsApp.getInstance().isAccessibilityEnabled()){
                    getText();
                }
            }
        }
    };

    /**
     * Adjusts scrolling and the indicator when the expand or collapse animation runs
     */
    final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            updateIndicatorVisibility();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // A collapsed view turns off the scroll bar and the movement method, so its text
            // cannot scroll. An expanded view gets a ScrollingMovementMethod, so lines beyond
            // maxLines can be scrolled.
            if (isMinimized()) {
                setVerticalScrollBarEnabled(false);
                setVerticalFadingEdgeEnabled(true);
                setMovementMethod(null);
                if (minLines == 0) {
                    setVisibility(GONE);
                }
            } else {
                setVerticalScrollBarEnabled(true);
                setVerticalFadingEdgeEnabled(false);
                setMovementMethod(new ScrollingMovementMethod());
            }
            updateIndicatorVisibility();
        }

        @Override
        public void onAnimationCancel(Animator animation) { }
    };
}
