package com.pelvetor.intesishome.customcontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * Image button that shrinks slightly while pressed. Widgets use its alpha for their own state
 * (selected or not), so the press feedback uses the scale only. Its art is a plain placeholder,
 * so it writes its content description on it as its word.
 */
public class AnimatedButton extends ImageButton {
    private static final float PRESSED_SCALE = 0.9f;
    private static final long ANIMATION_MS = 100;
    private final Paint mWordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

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
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word == null || word.length() == 0) {
            return;
        }
        mWordPaint.setColor(Color.WHITE);
        mWordPaint.setShadowLayer(2f, 0f, 0f, Color.BLACK);
        mWordPaint.setTextAlign(Paint.Align.CENTER);
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
        mWordPaint.setTextSize(size);
        float width = mWordPaint.measureText(word, 0, word.length());
        if (width > getWidth()) {
            mWordPaint.setTextSize(size * getWidth() / width);
        }
        float baseline = (getHeight() - mWordPaint.descent() - mWordPaint.ascent()) / 2f;
        canvas.drawText(word, 0, word.length(), getWidth() / 2f, baseline, mWordPaint);
    }

    /** The widgets set 0 or 1 as the button's own alpha (their state), not the image's. */
    @Override
    @SuppressWarnings("deprecation")
    public void setAlpha(int alpha) {
        setAlpha((float) alpha);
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
