/*
 * Vertical letter index drawn on a Button. setItems supplies the labels, and onDraw lays them out
 * in a grid of 35 equal rows with the labels centred vertically. dispatchTouchEvent maps the
 * finger position back to a label using the row height that onDraw last computed. The touched
 * label is reported through OnTouchAssortListener and drawn enlarged and bold on the next draw via
 * selectedIndex. The highlight is cleared when the finger lifts or leaves the labels.
 */
package com.cybezo.contacts.assort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.cybezo.utils.ConstValues;
import com.cybezo.zsyp.R;

/**
 * AssortView是通讯录字母筛选的控件
 *
 */
public class AssortView extends Button {
    /**
     * Labels to draw and report; while this is null or empty, the view draws nothing extra and
     * touches fall through to Button.
     */
    private String[] items = null; // a-z的字符，也可以是其他的

    private OnTouchAssortListener onTouchAssortListener;

    private Paint paint = new Paint();
    /**
     * -1 means no label is highlighted.
     */
    private int selectedIndex = -1; // 被选中的索引值
    /**
     * Height in pixels of one of the 35 rows; it is only assigned in onDraw, so touch mapping uses
     * the size from the last draw.
     */
    private int itemHeight;


    public AssortView(Context context) {
        super(context);
    }

    public AssortView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AssortView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (items == null || items.length == 0) {
            return super.dispatchTouchEvent(event);
        }
        // 根据触摸位置计算字母索引，字母在35行高度的区域内垂直居中
        float y = event.getY();
        // The expression reduces to floor(y / itemHeight) minus the number of empty rows above the
        // labels. Example: 27 labels and itemHeight 20 leave (35 - 27) / 2 = 4 empty rows, so y =
        // 100 gives row 5 and index 1.
        int index = (int) (y / (itemHeight * items.length) * items.length) - (35 - items.length) / 2;
        if (index >= 0 && index < items.length) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    selectedIndex = index;
                    if (onTouchAssortListener != null) {
                        String selectedItem = items[selectedIndex];
                        onTouchAssortListener.onTouchAssort(selectedItem);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (onTouchAssortListener != null) {
                        onTouchAssortListener.onTouchAssortUp();
                    }
                    selectedIndex = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 手指滑到新的索引时才通知监听器
                    if (selectedIndex != index) {
                        selectedIndex = index;
                        if (onTouchAssortListener != null) {
                            String selectedItem = items[selectedIndex];
                            onTouchAssortListener.onTouchAssort(selectedItem);
                        }
                    }
                    break;
            }
        } else {
            // Any touch outside the labels, whatever its action, clears the highlight and reports
            // onTouchAssortUp.
            selectedIndex = -1;
            if (onTouchAssortListener != null) {
                onTouchAssortListener.onTouchAssortUp();
            }
        }
        invalidate();
        // Once labels exist, touches are consumed here on every path, so Button's own touch
        // handling does not receive them.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 如果items为null或者长度为0，return
        if (items == null || items.length == 0) {
            return;
        }
        int width = getWidth();
        itemHeight = getHeight() / 35;
        // Offset of the first label, matching the empty-row count used in dispatchTouchEvent; for
        // example, 20 * (35 - 27) / 2 = 80 pixels.
        int top = itemHeight * (35 - items.length) / 2;
        for (int i = 0, count = items.length; i < count; i++) {
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setColor(ConstValues.NORMAL_TEXT_COLOR);
            if (i == selectedIndex) {
                paint.setColor(ConstValues.NORMAL_TEXT_COLOR);
                paint.setFakeBoldText(true);
                paint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.text_size_large));
            } else {
                paint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.text_size_little));
            }
            float xPos = width / 2 - paint.measureText(items[i]) / 2;
            // The baseline sits at the bottom of row i, so label i occupies the band from top +
            // itemHeight * i down to the next row.
            float yPos = top + itemHeight * i + itemHeight;
            canvas.drawText(items[i], xPos, yPos, paint);
            // Resetting clears the bold flag and large size set for the selected label so they do
            // not carry over to the next one.
            paint.reset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnTouchAssortListener(OnTouchAssortListener onTouchAssortListener) {
        this.onTouchAssortListener = onTouchAssortListener;
    }

    public void setItems(String[] items) {
        this.items = items;
        invalidate();
    }

    /**
     * Told which letter of the AssortView is touched, and when the touch ends or leaves the letters.
     */
    public interface OnTouchAssortListener {
        void onTouchAssort(String item);

        void onTouchAssortUp();
    }
}
