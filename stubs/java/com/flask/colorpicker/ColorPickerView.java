/* Stand-in for the flask colour picker's ColorPickerView (com.flask.colorpicker), which no registry serves: a grid of
   colour dots (one column per hue plus a grey column, rows from light to dark) picked by touch or the D-pad. The
   selected colour starts as the initial colour and becomes the dot the user picks. */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private static final int ROWS = 7;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int hues = 10;
    private int selectedColor = Color.WHITE;
    private int selectedRow;
    private int selectedColumn;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setDensity(int density) {
        hues = Math.max(2, density);
        setInitialColor(selectedColor);
        requestLayout();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        // The nearest dot is marked; the colour itself stays as given until the user picks.
        long best = Long.MAX_VALUE;
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < columns(); column++) {
                int dot = colorAt(row, column);
                long dr = Color.red(dot) - Color.red(color);
                long dg = Color.green(dot) - Color.green(color);
                long db = Color.blue(dot) - Color.blue(color);
                long distance = dr * dr + dg * dg + db * db;
                if (distance < best) {
                    best = distance;
                    selectedRow = row;
                    selectedColumn = column;
                }
            }
        }
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private int columns() {
        return hues + 1;
    }

    // Row 3 holds the pure hues; rows above are paler, rows below darker. The last column runs white to black.
    private int colorAt(int row, int column) {
        if (column == hues) {
            float value = 1f - (float) row / (ROWS - 1);
            return Color.HSVToColor(new float[]{0f, 0f, value});
        }
        float hue = 360f * column / hues;
        float saturation = row < 3 ? (row + 1) / 4f : 1f;
        float value = row > 3 ? 1f - (row - 3) / 4f : 1f;
        return Color.HSVToColor(new float[]{hue, saturation, value});
    }

    private void select(int row, int column) {
        selectedRow = row;
        selectedColumn = column;
        selectedColor = colorAt(row, column);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (40 * getResources().getDisplayMetrics().density) * columns();
        }
        setMeasuredDimension(width, resolveSize(width * ROWS / columns(), heightMeasureSpec));
    }

    /**
     * Draws a rectangular grid of dots, whereas the library draws a round colour wheel shaped by
     * the wheel type.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float cell = Math.min((float) getWidth() / columns(), (float) getHeight() / ROWS);
        float radius = cell * 0.4f;
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < columns(); column++) {
                float cx = (column + 0.5f) * cell;
                float cy = (row + 0.5f) * cell;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(colorAt(row, column));
                canvas.drawCircle(cx, cy, radius, paint);
                if (row == selectedRow && column == selectedColumn) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(cell * (isFocused() ? 0.12f : 0.06f));
                    paint.setColor(Color.BLACK);
                    canvas.drawCircle(cx, cy, cell * 0.46f, paint);
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(cx, cy, cell * 0.34f, paint);
                }
            }
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cell = Math.min((float) getWidth() / columns(), (float) getHeight() / ROWS);
        int column = (int) (event.getX() / cell);
        int row = (int) (event.getY() / cell);
        if (row >= 0 && row < ROWS && column >= 0 && column < columns()) {
            select(row, column);
        }
        return true;
    }

    // Arrows move the selection; at an edge the key is left to move the focus (down reaches the buttons).
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int row = selectedRow;
        int column = selectedColumn;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                column--;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                column++;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                row--;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                row++;
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        if (row < 0 || row >= ROWS || column < 0 || column >= columns()) {
            return false;
        }
        select(row, column);
        return true;
    }
}
