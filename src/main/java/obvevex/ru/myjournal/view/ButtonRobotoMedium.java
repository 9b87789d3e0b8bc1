/*
 * Each of the three constructors, whether the button is made from code or inflated from a layout
 * with or without a default style, ends in init(), so the medium face is applied however the
 * button is created.
 */
package obvevex.ru.myjournal.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button drawn in Roboto Medium, the platform's "sans-serif-medium" family.
 */
public class ButtonRobotoMedium extends Button {

    public ButtonRobotoMedium(Context context) {
        super(context);
        init();
    }

    public ButtonRobotoMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonRobotoMedium(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs after the super constructor has applied the XML attributes and style, so this typeface
     * replaces any the layout set.
     */
    private void init() {
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
