package obvevex.ru.myjournal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports its scroll offset, so the journal header and rows can keep
 * each other in step.
 */
public class HorizScrollView extends HorizontalScrollView {

    private OnScrollChangedListener onScrollChangedListener;

    public HorizScrollView(Context context) {
        super(context);
    }

    public HorizScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called only when the offset really changes, so views that scroll each other to the same
     * offset do not loop.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(l, t);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int offsetLeft, int offsetTop);
    }
}
