package com.velbetra.ilos.tools;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a card be swiped sideways: it follows the finger, and a swipe over half the card's width
 * dismisses it through the callback, while a shorter one puts it back.
 */
public final class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    public interface Callback {
        boolean canDismiss(int position);

        void onDismiss(RecyclerView view, int[] positions);
    }

    private final RecyclerView recyclerView;
    private final Callback callback;
    private final int touchSlop;
    private View downView;
    private float downX;
    private float downY;
    private boolean swiping;

    public RecyclerItemTouchListener(RecyclerView recyclerView, Callback callback) {
        this.recyclerView = recyclerView;
        this.callback = callback;
        touchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downView = view.findChildViewUnder(event.getX(), event.getY());
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - downX;
                // Only a mostly sideways move past the touch slop starts a swipe; others scroll.
                if (downView != null && !swiping && Math.abs(deltaX) > touchSlop
                        && Math.abs(deltaX) > Math.abs(event.getY() - downY)
                        && callback.canDismiss(view.getChildAdapterPosition(downView))) {
                    swiping = true;
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downView = null;
                break;
            default:
                break;
        }
        return swiping;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent event) {
        if (downView == null) {
            return;
        }
        float deltaX = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                downView.setTranslationX(deltaX);
                break;
            case MotionEvent.ACTION_UP:
                int position = recyclerView.getChildAdapterPosition(downView);
                downView.setTranslationX(0);
                if (Math.abs(deltaX) > downView.getWidth() / 2 && position != RecyclerView.NO_POSITION) {
                    callback.onDismiss(recyclerView, new int[]{position});
                }
                downView = null;
                swiping = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                downView.setTranslationX(0);
                downView = null;
                swiping = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
