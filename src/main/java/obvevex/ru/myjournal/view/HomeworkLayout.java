package obvevex.ru.myjournal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import obvevex.ru.myjournal.R;

/**
 * The tablet journal's homework panel, which the user can fold away to give the pupil list more
 * room.
 */
public class HomeworkLayout extends LinearLayout {

    private boolean hidden;

    public HomeworkLayout(Context context) {
        super(context);
    }

    public HomeworkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeworkLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Folds or unfolds the panel: every child is hidden or shown, except the one holding the
     * hide button, so the panel can always be brought back.
     */
    public void toggleHide() {
        hidden = !hidden;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.findViewById(R.id.homework_hide_button) == null) {
                child.setVisibility(hidden ? View.GONE : View.VISIBLE);
            }
        }
    }
}
