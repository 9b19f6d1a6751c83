package zenrora.facechnagerinvideo.Demotextsticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import zenrora.facechnagerinvideo.R;

/**
 * A sticker frame over the editing picture: its content inside a border, a delete control at the top
 * left and a resize handle at the bottom right. Dragging the sticker moves it; a tap without a drag
 * reaches its OnClickListener.
 */
public class DemoStickerView extends FrameLayout {

    /** Told first of every touch on a sticker, before it moves or is clicked. */
    public interface OnTouchSticker {
        void onTouchedSticker();
    }

    protected final View contentView;
    private final View border;
    private final ImageView deleteControl;
    private final ImageView resizeHandle;
    private final OnTouchSticker onTouchSticker;
    private final int touchSlop;
    private final int minSize;
    private float lastX, lastY;
    private boolean dragged;

    public DemoStickerView(Context context, OnTouchSticker onTouchSticker, View contentView) {
        super(context);
        this.onTouchSticker = onTouchSticker;
        this.contentView = contentView;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        deleteControl = new ImageView(context);
        deleteControl.setImageResource(R.drawable.sticker_delete);
        resizeHandle = new ImageView(context);
        resizeHandle.setImageResource(R.drawable.sticker_resize);
        // The content and its border sit half a control in from each edge, so the controls straddle
        // the border's corners.
        int inset = deleteControl.getDrawable().getIntrinsicHeight() / 2;
        minSize = deleteControl.getDrawable().getIntrinsicWidth() * 2;
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(2, Color.WHITE);
        border = new View(context);
        border.setBackground(frame);
        addView(contentView, insetParams(inset));
        addView(border, insetParams(inset));
        addView(deleteControl, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        addView(resizeHandle, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        deleteControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(DemoStickerView.this);
            }
        });
        resizeHandle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // The sticker grows or shrinks with the handle, no smaller than its controls
                    // need and no larger than the picture it stands on.
                    View parent = (View) getParent();
                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.width = Math.max(minSize,
                            Math.min(parent.getWidth(), params.width + Math.round(event.getRawX() - lastX)));
                    params.height = Math.max(minSize,
                            Math.min(parent.getHeight(), params.height + Math.round(event.getRawY() - lastY)));
                    setLayoutParams(params);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            }
        });
    }

    private static LayoutParams insetParams(int inset) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(inset, inset, inset, inset);
        return params;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new sticker starts at half the picture's size, in its middle.
        if (getWidth() == 0) {
            View parent = (View) getParent();
            setLayoutParams(new LayoutParams(parent.getWidth() / 2, parent.getHeight() / 2));
            setX(parent.getWidth() / 4f);
            setY(parent.getHeight() / 4f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchSticker.onTouchedSticker();
                dragged = false;
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastX;
                float dy = event.getRawY() - lastY;
                if (dragged || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    dragged = true;
                    setX(getX() + dx);
                    setY(getY() + dy);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    performClick();
                }
                break;
        }
        return true;
    }

    public void setControlItemsHidden(boolean hidden) {
        int visibility = hidden ? View.GONE : View.VISIBLE;
        border.setVisibility(visibility);
        deleteControl.setVisibility(visibility);
        resizeHandle.setVisibility(visibility);
    }
}
