/*
 * Draws a battery icon on a canvas: a filled body, an outline frame set out around it and a small
 * cap above it, all in the background colour, then a fill rising from the bottom of the body in
 * proportion to the level. onSizeChanged stores the view size, and onDraw scales every shape from
 * it, so nothing is drawn until a size is known. setProgress clamps the level and redraws, and
 * setEnable switches the fill between the level colours and the background colour. The address is
 * only stored here, so callers can match gauges to devices.
 */
package android.ear.ble.com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelbebex.zvox.tools.R;

public class BatteryView extends View {
    /**
     * Created on the first draw and reused for every shape; each shape sets its own colour, style
     * and stroke width before drawing.
     */
    private Paint m_paint = null;
    /**
     * Set from onSizeChanged; stays 0 until the view is first laid out.
     */
    private int m_width = 0;
    private int m_height = 0;
    /** 线的宽度 */
    private int m_lineWidth = 20;
    /** 线的间距 */
    private int m_space = 25;

    private float m_progress = 0f;
    /**
     * When false the fill is drawn in the background colour, so the gauge looks empty whatever the
     * level.
     */
    private boolean m_enable = true;
    /** 背景颜色 */
    private int m_bkgColor = Color.rgb(225, 225, 225);
    /** 进度条颜色 */
    private int m_progressColor = Color.rgb(255, 33, 30);
    /** 进度条颜色 */
    private int m_secondProgressColor = Color.rgb(171, 207, 34);
    /** 是第二个电池 */
    private boolean m_isSecond = false;
    /** 地址 */
    private String m_address = "";
    /** 低电量值定义 */
    private float m_lowValue = 0.15f;

    /**
     * Every constructor replaces the initial second colour with the circle_progress_color
     * resource, so the rgb default above never reaches a drawing.
     */
    public BatteryView(Context context) {
        super(context);
        m_secondProgressColor = context.getResources().getColor(R.color.circle_progress_color);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_secondProgressColor = context.getResources().getColor(R.color.circle_progress_color);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_secondProgressColor = context.getResources().getColor(R.color.circle_progress_color);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        m_secondProgressColor = context.getResources().getColor(R.color.circle_progress_color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 背景
        super.onDraw(canvas);
        // Draws nothing before onSizeChanged has supplied a size.
        if (m_width == 0 && m_height == 0)
            return;

        if (m_paint == null)
            m_paint = new Paint();

        // The body is a quarter of the view wide and half of it tall, centred: for a 400x200 view
        // it is 100x100, spanning x 150..250 and y 50..150.
        int width = m_width / 4;
        int height = m_height / 2;
        m_paint.setColor(m_bkgColor);
        m_paint.setStrokeWidth(10);
        m_paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(m_width / 2 - width / 2, m_height / 2 - height / 2, m_width / 2 + width / 2, m_height / 2 + height / 2, m_paint);

        m_paint.setColor(m_bkgColor);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeWidth(m_lineWidth);
        // Stroked outline pushed out by m_space on every side; in the example it runs x 125..275,
        // y 25..175, with a stroke m_lineWidth thick.
        canvas.drawRect(m_width / 2 - width / 2 - m_space, m_height / 2 - height / 2 - m_space, m_width / 2 + width / 2 + m_space, m_height / 2 + height / 2
                + m_space, m_paint);

        // The cap is a fifth of the view height wide, centred above the frame: for a 200-high view
        // with the default sizes it spans x 180..220 and y -15..15, so its bottom meets the outer
        // edge of the frame stroke.
        int headHeight = m_height / 5;
        m_paint.setColor(m_bkgColor);
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setStrokeWidth(m_lineWidth);
        canvas.drawRect(m_width / 2 - headHeight / 2, m_height / 2 - height / 2 - m_space - m_lineWidth - m_lineWidth, m_width / 2 + headHeight / 2, m_height / 2
                - height / 2 - m_space - m_lineWidth + m_lineWidth / 2, m_paint);

        // 前景
        if (m_enable) {
            if (m_isSecond) {
                // A level at or below m_lowValue uses m_progressColor and anything above it uses
                // the second colour, so 0.15 itself counts as low.
                if (m_progress <= m_lowValue) {
                    m_paint.setColor(m_progressColor);
                } else {
                    m_paint.setColor(m_secondProgressColor);
                }
                m_paint.setStrokeWidth(10);
                m_paint.setStyle(Paint.Style.FILL);
                // The fill's top moves down by the empty share of the body: at progress 0.4 in the
                // 100-high example it starts at 50 + (int)(100 * 0.6) = 110 and fills y 110..150,
                // the bottom 40%.
                canvas.drawRect(m_width / 2 - width / 2, m_height / 2 - height / 2 + (int) (height * (1f - m_progress)), m_width / 2 + width / 2,
                        m_height / 2 + height / 2, m_paint);
            } else {
                if (m_progress <= m_lowValue) {
                    m_paint.setColor(m_progressColor);
                } else {
                    m_paint.setColor(m_secondProgressColor);
                }
                m_paint.setStrokeWidth(10);
                m_paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(m_width / 2 - width / 2, m_height / 2 - height / 2 + (int) (height * (1f - m_progress)), m_width / 2 + width / 2,
                        m_height / 2 + height / 2, m_paint);
            }
        } else {
            // A disabled gauge paints its fill in the background colour, so it blends into the
            // body.
            if (m_isSecond) {
                if (m_progress <= m_lowValue) {
                    m_paint.setColor(m_bkgColor);
                } else {
                    m_paint.setColor(m_bkgColor);
                }
                m_paint.setStrokeWidth(10);
                m_paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(m_width / 2 - width / 2, m_height / 2 - height / 2 + (int) (height * (1f - m_progress)), m_width / 2 + width / 2,
                        m_height / 2 + height / 2, m_paint);
            } else {
                if (m_progress <= m_lowValue) {
                    m_paint.setColor(m_bkgColor);
                } else {
                    m_paint.setColor(m_bkgColor);
                }
                m_paint.setStrokeWidth(10);
                m_paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(m_width / 2 - width / 2, m_height / 2 - height / 2 + (int) (height * (1f - m_progress)), m_width / 2 + width / 2,
                        m_height / 2 + height / 2, m_paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        m_width = w;
        m_height = h;
    }

    public float getProgress() {
        return m_progress;
    }

    /**
     * Clamps to 0..1, so 1.3 becomes 1 and -0.2 becomes 0, then invalidates so the new level is
     * drawn.
     */
    public void setProgress(float progress) {
        if (progress >= 1f) {
            this.m_progress = 1f;
        } else if (progress <= 0f) {
            this.m_progress = 0f;
        } else {
            this.m_progress = progress;
        }
        invalidate();
    }

    public boolean isSecond() {
        return m_isSecond;
    }

    /**
     * Does not invalidate; the new value is only read at the next draw.
     */
    public void setIsSecond(boolean isSecond) {
        this.m_isSecond = isSecond;
    }

    public String getAddress() {
        return m_address;
    }

    /**
     * Stored only and never drawn; callers use it to tell which device a gauge belongs to.
     */
    public void setAddress(String address) {
        this.m_address = address;
    }

    /**
     * Invalidates so the fill switches between the level colours and the background colour at
     * once.
     */
    public void setEnable(boolean enable) {
        m_enable = enable;
        invalidate();
    }

    public boolean isEnable() {
        return m_enable;
    }
}
