package com.drabetro.reporter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the current one filled.
 */
public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int current;
    private int dotWidth;
    private int dotHeight;
    private int spacing;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param count   number of pages
     * @param width   dot width in pixels
     * @param height  dot height in pixels
     * @param spacing gap between dots in pixels
     */
    public void setup(int count, int width, int height, int spacing) {
        this.count = count;
        this.dotWidth = width;
        this.dotHeight = height;
        this.spacing = spacing;
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int page) {
        current = page;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = count * dotWidth + Math.max(0, count - 1) * spacing;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(dotHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(dotWidth, dotHeight) / 4f;
        float left = (getWidth() - (count * dotWidth + Math.max(0, count - 1) * spacing)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(left + i * (dotWidth + spacing) + dotWidth / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
