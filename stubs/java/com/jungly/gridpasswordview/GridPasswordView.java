// Stand-in for the GridPasswordView library (com.jungly:gridpasswordview, not served by any
// registry): a password box of six digits, drawn as a row of six cells with a dot in each cell
// typed, that the user types into.
package com.jungly.gridpasswordview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Here an EditText; the library's view is a LinearLayout holding its own input field.
 */
public class GridPasswordView extends EditText {
    /**
     * Fixed here; the library takes the length from a layout attribute, six by default.
     */
    private static final int CELLS = 6;
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(CELLS)});
        setTextColor(Color.TRANSPARENT);
        setCursorVisible(false);
        setBackgroundColor(Color.WHITE);
        gridPaint.setColor(Color.GRAY);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(2);
        dotPaint.setColor(Color.BLACK);
    }

    public void setPassword(String password) {
        setText(password);
    }

    public String getPassWord() {
        return getText().toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / (float) CELLS;
        float middle = getHeight() / 2f;
        canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, gridPaint);
        for (int i = 0; i < CELLS; i++) {
            if (i > 0) {
                canvas.drawLine(cell * i, 0, cell * i, getHeight(), gridPaint);
            }
            if (i < length()) {
                canvas.drawCircle(cell * i + cell / 2, middle, Math.min(cell, getHeight()) / 8, dotPaint);
            }
        }
    }
}
