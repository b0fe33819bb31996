package com.renlerel.dp.videostatus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An icon button that shows its word, its content description, under the icon, in the icon's tint
 * (dark grey when it has none). Being one view, the word hides, shows and taps with the icon.
 */
public class LabelledIcon extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelledIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
        // The tint is read once here, so a tint set later leaves the word in its old colour.
        paint.setColor(getImageTintList() != null ? getImageTintList().getDefaultColor() : 0xFF212121);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn after the icon, so the word lies on top of it.
        super.onDraw(canvas);
        // The baseline at height minus descent puts the lowest glyph edge on the view's bottom
        // edge.
        if (getContentDescription() != null) {
            canvas.drawText(getContentDescription().toString(), getWidth() / 2f,
                    getHeight() - paint.descent(), paint);
        }
    }
}
