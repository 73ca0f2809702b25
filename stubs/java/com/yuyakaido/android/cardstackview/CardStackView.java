/*
 * Stand-in for CardStackView 1.x (com.yuyakaido.android.cardstackview, not served): the swipeable
 * card stack of the Home tab. Shows the adapter's cards stacked from the top index on; the top card
 * is swiped by touch or by swipe(..), and the listener hears of dragging, swipes (with direction),
 * clicks, reverse and a card moved back. setAdapter starts again from the first card, and so does a
 * change of the adapter's count, unless setPaginationReserved() was called before that change: then
 * the stack goes on after the swiped cards.
 */
package com.yuyakaido.android.cardstackview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.yuyakaido.android.cardstackview.internal.CardContainerView;

import java.util.ArrayList;
import java.util.List;

public class CardStackView extends FrameLayout {

    public interface CardEventListener {
        void onCardDragging(float percentX, float percentY);

        void onCardSwiped(SwipeDirection direction);

        void onCardReversed();

        void onCardMovedToOrigin();

        void onCardClicked(int index);
    }

    private static final int VISIBLE_COUNT = 3;
    // share of the width (or of the height, upward) a card is dragged before it is swiped away
    private static final float SWIPE_THRESHOLD = 0.3f;

    // index 0 is the top card, added last so it is drawn above the others
    private final List<CardContainerView> containers = new ArrayList<>();
    private final int touchSlop;
    private ArrayAdapter<?> adapter;
    private CardEventListener listener;
    private int topIndex;
    private boolean paginationReserved;
    private int lastCount;
    private boolean swiping;
    private boolean dragging;
    private float downX;
    private float downY;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (paginationReserved) {
                paginationReserved = false;
            } else if (lastCount != adapter.getCount()) {
                topIndex = 0;
            }
            lastCount = adapter.getCount();
            topIndex = Math.min(topIndex, adapter.getCount());
            bindCards();
        }
    };

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        for (int i = 0; i < VISIBLE_COUNT; i++) {
            containers.add(new CardContainerView(context));
        }
        for (int i = VISIBLE_COUNT - 1; i >= 0; i--) {
            addView(containers.get(i), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        containers.get(0).setOnTouchListener(this::onTopCardTouch);
        bindCards();
    }

    public void setCardEventListener(CardEventListener listener) {
        this.listener = listener;
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(dataObserver);
        lastCount = adapter.getCount();
        topIndex = 0;
        bindCards();
    }

    public void setPaginationReserved() {
        paginationReserved = true;
    }

    public int getTopIndex() {
        return topIndex;
    }

    public CardContainerView getTopView() {
        return containers.get(0);
    }

    public void swipe(final SwipeDirection direction, AnimatorSet cardAnimatorSet, AnimatorSet overlayAnimatorSet) {
        if (swiping || adapter == null || topIndex >= adapter.getCount()) {
            return;
        }
        swiping = true;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(cardAnimatorSet, overlayAnimatorSet);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onSwiped(direction);
            }
        });
        set.start();
    }

    public void reverse() {
        if (topIndex == 0) {
            return;
        }
        // This rebinds at once with no animation, while the library's reverse animates the
        // previous card back in.
        topIndex--;
        bindCards();
        if (listener != null) {
            listener.onCardReversed();
        }
    }

    private void onSwiped(SwipeDirection direction) {
        swiping = false;
        topIndex++;
        bindCards();
        if (listener != null) {
            listener.onCardSwiped(direction);
        }
    }

    // Puts card topIndex + i into slot i; slot i sits a little lower and smaller than slot i - 1.
    private void bindCards() {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < containers.size(); i++) {
            CardContainerView container = containers.get(i);
            container.animate().cancel();
            container.getContentContainer().removeAllViews();
            int position = topIndex + i;
            if (adapter != null && position < adapter.getCount()) {
                container.getContentContainer().addView(adapter.getView(position, null, container.getContentContainer()));
                container.setVisibility(VISIBLE);
            } else {
                container.setVisibility(GONE);
            }
            container.setTranslationX(0f);
            container.setTranslationY(i * 8 * density);
            container.setRotation(0f);
            container.setScaleX(1f - i * 0.03f);
            container.setScaleY(1f - i * 0.03f);
            container.setAlpha(1f);
            container.getOverlayContainer().setAlpha(0f);
        }
    }

    private boolean onTopCardTouch(View card, MotionEvent event) {
        if (swiping) {
            return true;
        }
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(dx, dy) < touchSlop) {
                    return true;
                }
                dragging = true;
                card.setTranslationX(dx);
                card.setTranslationY(dy);
                card.setRotation(20f * dx / getWidth());
                if (listener != null) {
                    listener.onCardDragging(percent(dx, getWidth()), percent(dy, getHeight()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    if (listener != null) {
                        listener.onCardClicked(topIndex);
                    }
                    return true;
                }
                SwipeDirection direction = directionOf(percent(dx, getWidth()), percent(dy, getHeight()));
                if (direction != null) {
                    swipeOut(card, direction);
                } else {
                    moveToOrigin(card);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    moveToOrigin(card);
                }
                return true;
        }
        return false;
    }

    private static float percent(float distance, int size) {
        return Math.max(-1f, Math.min(1f, distance / size));
    }

    /**
     * Bottom is never returned, so a downward drag always moves back, while the library's default
     * accepts all four directions.
     */
    private static SwipeDirection directionOf(float percentX, float percentY) {
        if (Math.abs(percentX) >= Math.abs(percentY)) {
            if (percentX > SWIPE_THRESHOLD) {
                return SwipeDirection.Right;
            }
            if (percentX < -SWIPE_THRESHOLD) {
                return SwipeDirection.Left;
            }
        } else if (percentY < -SWIPE_THRESHOLD) {
            return SwipeDirection.Top;
        }
        return null;
    }

    private void swipeOut(View card, final SwipeDirection direction) {
        swiping = true;
        float x = direction == SwipeDirection.Right ? 2 * getWidth() : direction == SwipeDirection.Left ? -2 * getWidth() : card.getTranslationX();
        float y = direction == SwipeDirection.Top ? -2 * getHeight() : card.getTranslationY();
        card.animate().translationX(x).translationY(y).setDuration(300).withEndAction(() -> onSwiped(direction));
    }

    private void moveToOrigin(View card) {
        card.animate().translationX(0f).translationY(0f).rotation(0f).setDuration(200).withEndAction(() -> {
            if (listener != null) {
                listener.onCardMovedToOrigin();
            }
        });
    }
}
