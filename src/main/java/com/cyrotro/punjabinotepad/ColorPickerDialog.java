package com.cyrotro.punjabinotepad;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Dialog with a strip showing the initial color above a color field of the given size. Hue runs
 * from 0 to 360 along x; down the field the color goes from white to the full hue at the middle
 * row and on to black at the bottom row. A tap on the field reports the color under it and closes
 * the dialog.
 */
public class ColorPickerDialog extends Dialog {

    /**
     * Receives the picked color, always opaque.
     */
    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private final OnColorChangedListener mListener;
    private final int mInitialColor;
    private final int mWidth;
    private final int mHeight;

    /**
     * width and height are the field's size in pixels; values below 1 are raised to 1.
     */
    public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor,
                             int width, int height) {
        super(context);
        mListener = listener;
        mInitialColor = initialColor;
        mWidth = Math.max(1, width);
        mHeight = Math.max(1, height);
    }

    /**
     * Content is a vertical LinearLayout: child 0 is the initial-color strip (a quarter of the
     * field height), child 1 the color field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pick a colour");

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        View swatch = new View(getContext());
        swatch.setBackgroundColor(mInitialColor);
        layout.addView(swatch, new LinearLayout.LayoutParams(mWidth, Math.max(1, mHeight / 4)));

        layout.addView(new ColorFieldView(getContext()),
                new LinearLayout.LayoutParams(mWidth, mHeight));
        setContentView(layout);
    }

    /**
     * Color at pixel (x, y) of a field width x height, with x and y clamped into the field.
     * Hue is 360 * x / width. With mid = height / 2, rows 0..mid have saturation y / mid and value
     * 1 (white at the top, full hue at mid); rows below mid have saturation 1 and value
     * (height - 1 - y) / (height - 1 - mid), reaching black on the bottom row.
     */
    private static int colorAt(int x, int y, int width, int height) {
        x = Math.max(0, Math.min(x, width - 1));
        y = Math.max(0, Math.min(y, height - 1));
        int mid = height / 2;
        float saturation;
        float value;
        if (y <= mid) {
            saturation = mid == 0 ? 1f : (float) y / mid;
            value = 1f;
        } else {
            saturation = 1f;
            value = (float) (height - 1 - y) / (height - 1 - mid);
        }
        float hue = 360f * x / width;
        return Color.HSVToColor(new float[] {hue, saturation, value});
    }

    /**
     * The color field. Its bitmap is filled once, pixel by pixel with colorAt, so a tap returns
     * exactly the color drawn under it.
     */
    private class ColorFieldView extends View {
        private Bitmap mBitmap;

        ColorFieldView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(mWidth, mHeight);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mBitmap == null) {
                int[] pixels = new int[mWidth * mHeight];
                for (int y = 0; y < mHeight; y++) {
                    for (int x = 0; x < mWidth; x++) {
                        pixels[y * mWidth + x] = colorAt(x, y, mWidth, mHeight);
                    }
                }
                mBitmap = Bitmap.createBitmap(pixels, mWidth, mHeight, Bitmap.Config.ARGB_8888);
            }
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }

        /**
         * ACTION_UP picks the color at the touch point (clamped into the field), hands it to the
         * listener and dismisses the dialog.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int color = colorAt((int) event.getX(), (int) event.getY(), mWidth, mHeight);
                if (mListener != null) {
                    mListener.colorChanged(color);
                }
                dismiss();
            }
            return true;
        }
    }
}
