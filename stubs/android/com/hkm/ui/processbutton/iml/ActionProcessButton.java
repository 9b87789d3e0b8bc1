package com.hkm.ui.processbutton.iml;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the com.hkm fork of the process button, which is not served. It hands on to the
 * served com.dd.processbutton ActionProcessButton and adds the fork's click listeners, one for
 * each state of the button: normal, in progress and error.
 */
public class ActionProcessButton extends com.dd.processbutton.iml.ActionProcessButton
        implements View.OnClickListener {
    private View.OnClickListener onClickNormalState;
    private View.OnClickListener onProcessState;
    private View.OnClickListener onErrorClickState;

    public ActionProcessButton(Context context) {
        super(context);
    }

    public ActionProcessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionProcessButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ActionProcessButton setOnClickNormalState(View.OnClickListener listener) {
        onClickNormalState = listener;
        return this;
    }

    public ActionProcessButton setOnProcessState(View.OnClickListener listener) {
        onProcessState = listener;
        return this;
    }

    public ActionProcessButton setOnErrorClickState(View.OnClickListener listener) {
        onErrorClickState = listener;
        return this;
    }

    public void build() {
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        View.OnClickListener listener;
        if (getProgress() < getMinProgress()) {
            listener = onErrorClickState;
        } else if (getProgress() > getMinProgress() && getProgress() < getMaxProgress()) {
            listener = onProcessState;
        } else {
            listener = onClickNormalState;
        }
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
