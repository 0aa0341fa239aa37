// Stand-in for the ViewFlow library's page indicator (not served by any reachable registry): one
// circle a page, the current one filled.
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {

    /**
     * Radius and colours are fixed here, while the library's indicator takes them from XML
     * attributes.
     */
    private static final float RADIUS = 8f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int position;
    private int count;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setPosition(int position, int count) {
        this.position = position;
        this.count = count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float start = (getWidth() - (count * 4 - 1) * RADIUS) / 2 + RADIUS;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == position ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(i == position ? Color.parseColor("#662e91") : Color.GRAY);
            canvas.drawCircle(start + i * 4 * RADIUS, getHeight() / 2f, RADIUS, paint);
        }
    }
}
