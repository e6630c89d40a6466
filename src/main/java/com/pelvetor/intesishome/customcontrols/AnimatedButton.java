package com.pelvetor.intesishome.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button that shrinks slightly while pressed. Widgets use its alpha for their own state
 * (selected or not), so the press feedback uses the scale only.
 */
public class AnimatedButton extends ImageButton {
    private static final float PRESSED_SCALE = 0.9f;
    private static final long ANIMATION_MS = 100;

    public AnimatedButton(Context context) {
        super(context);
    }

    public AnimatedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        if (pressed != isPressed()) {
            float scale = pressed ? PRESSED_SCALE : 1f;
            animate().scaleX(scale).scaleY(scale).setDuration(ANIMATION_MS).start();
        }
        super.setPressed(pressed);
    }
}
