package obvevex.ru.myjournal.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

import java.util.WeakHashMap;

/**
 * Folds a section's rows by animating their height to zero, and unfolds them back to their
 * measured height.
 */
public class AnimationExecutorListCollapse implements ExpandableStickyListHeadersListView.IAnimationExecutor {

    private static final long DURATION = 200;

    /**
     * The running animation of each row, so a quick second tap on a header reverses it instead of
     * being undone when the first one ends.
     */
    private WeakHashMap<View, ValueAnimator> running = new WeakHashMap<>();

    @Override
    public void executeAnim(final View target, final int animType) {
        ValueAnimator previous = running.remove(target);
        if (previous != null) {
            previous.cancel();
        }

        final boolean expand = animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND;
        int start = target.getVisibility() == View.VISIBLE ? target.getHeight() : 0;
        int end = 0;
        if (expand) {
            // A GONE row has no height, so it is measured at the list's width first.
            int width = ((View) target.getParent()).getWidth();
            target.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            end = target.getMeasuredHeight();
            target.getLayoutParams().height = start;
            target.setVisibility(View.VISIBLE);
        }

        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                target.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                target.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) return;
                running.remove(target);
                if (!expand) {
                    target.setVisibility(View.GONE);
                }
                // Rows are recycled, so the natural height is restored for the next bind.
                target.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                target.requestLayout();
            }
        });
        running.put(target, animator);
        animator.start();
    }
}
