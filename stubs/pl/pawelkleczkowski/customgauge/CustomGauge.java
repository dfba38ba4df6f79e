// Stands in for CustomGauge (pl.pawelkleczkowski.customgauge): a view that draws its value, a percent, as an arc over a grey track.
package pl.pawelkleczkowski.customgauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomGauge extends View {
    private static final float START_ANGLE = 135f;
    private static final float FULL_SWEEP = 270f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int value;

    public CustomGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        arcBounds.set(getPaddingLeft() + stroke, getPaddingTop() + stroke,
                getWidth() - getPaddingRight() - stroke, getHeight() - getPaddingBottom() - stroke);
        paint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        canvas.drawArc(arcBounds, START_ANGLE, FULL_SWEEP, false, paint);
        paint.setColor(Color.rgb(0x2E, 0x9D, 0x4F));
        // The range is fixed at 0 to 100 and XML attributes are ignored, whereas the library's
        // gauge reads its start value, end value and colors from attributes.
        canvas.drawArc(arcBounds, START_ANGLE, FULL_SWEEP * Math.max(0, Math.min(value, 100)) / 100f, false, paint);
    }
}
