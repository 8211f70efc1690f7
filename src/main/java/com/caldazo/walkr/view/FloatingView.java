/*
 * Hosts one content view in its own overlay window and moves that window under the finger. The
 * position lives in the window's LayoutParams. setPosition writes it at any time but pushes it to
 * the WindowManager only while attached, and attach uses whatever position was set before. Touch
 * handling is split in two. onInterceptTouchEvent records the down point and the window position
 * and decides when a gesture becomes a drag. onTouchEvent then moves the window by the finger's
 * raw offset and reports each new x and y.
 */
package com.caldazo.walkr.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A view floating over other apps, in the WindowManager (needs the overlay permission). It shows
 * one content view and can be dragged; a drag moves it along its move direction and reports the
 * new position to the move listener.
 */
public class FloatingView extends FrameLayout {

    public enum MoveDirection {
        // horizontal moves only, along the top of the screen
        DIRECTION_TOP
    }

    public interface MoveListener {
        void onMove(int x, int y);
    }

    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private MoveListener moveListener;
    // null: moves freely
    private MoveDirection moveDirection;
    private boolean attached = false;

    /**
     * The distance in pixels a finger may travel before a gesture counts as a drag.
     */
    private int touchSlop;
    private boolean dragging = false;
    /**
     * Screen coordinates of the down event. Raw values are used because the view moves with the
     * finger, which would shift view-relative coordinates.
     */
    private float downX;
    private float downY;
    /**
     * The window position at the down event; the drag offset is added to these.
     */
    private int startX;
    private int startY;

    public FloatingView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int type;
        // From Android O, apps must use TYPE_APPLICATION_OVERLAY for windows over other apps;
        // older releases take TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_NOT_FOCUSABLE leaves key input and the keyboard with the app underneath.
        // FLAG_LAYOUT_IN_SCREEN positions the window against the whole screen, including the
        // status bar area.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        // x and y count from the top left corner of the screen
        params.gravity = Gravity.TOP | Gravity.START;
        // Also stores the same params object as the view's own layout params, so both always share
        // x, y and size.
        setLayoutParams(params);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContentView(View view) {
        // Removes any earlier content first, so the window holds one child at a time.
        removeAllViews();
        addView(view);
    }

    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public void setMoveDirection(MoveDirection moveDirection) {
        this.moveDirection = moveDirection;
    }

    // the window's own layout params, there before attach
    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        return params;
    }

    public void setPosition(int x, int y) {
        params.x = x;
        params.y = y;
        // Before attach only the params change; attach then places the window at that position.
        if (attached) {
            windowManager.updateViewLayout(this, params);
        }
    }

    public void attach() {
        // The flag limits addView and removeView to one call each, since the WindowManager rejects
        // adding a view twice or removing one it does not hold.
        if (!attached) {
            windowManager.addView(this, params);
            attached = true;
        }
    }

    public void detach() {
        if (attached) {
            windowManager.removeView(this);
            attached = false;
        }
    }

    /**
     * Taps go to the content; once the finger has moved past the touch slop the gesture becomes
     * a drag of the whole window.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                // Every new gesture starts out as a possible tap.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getRawX() - downX);
                // When moves are limited to the top, vertical motion does not count toward the
                // slop, so a mostly vertical swipe stays with the content.
                float dy = moveDirection == MoveDirection.DIRECTION_TOP ? 0 : Math.abs(event.getRawY() - downY);
                if (dx > touchSlop || dy > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Once this returns true, the framework sends a cancel to the content and the rest of the
        // gesture to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // For example, with a down at raw x 100 and the window at x 20, a move to raw x
                // 160 gives x 80. The window keeps its offset from the finger.
                int x = startX + (int) (event.getRawX() - downX);
                int y = startY + (int) (event.getRawY() - downY);
                if (moveDirection == MoveDirection.DIRECTION_TOP) {
                    // Pins the window to the top edge.
                    y = 0;
                }
                setPosition(x, y);
                if (moveListener != null) {
                    // Reported after the window has moved, with y already pinned.
                    moveListener.onMove(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Always consumes the event, so this view keeps receiving the gesture it has taken over.
        return true;
    }
}
