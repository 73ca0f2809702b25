/*
 * Stand-in for CardStackView 1.x (com.yuyakaido.android.cardstackview, not served): one card slot of
 * the stack, holding the adapter's card view under an overlay that the Home tab fades in while a
 * card is swiped.
 */
package com.yuyakaido.android.cardstackview.internal;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Only holds the two frames; the library's view also drags its card on touch and fades the
 * overlays itself.
 */
public class CardContainerView extends FrameLayout {

    private final FrameLayout contentContainer;
    private final FrameLayout overlayContainer;

    public CardContainerView(Context context) {
        super(context);
        contentContainer = new FrameLayout(context);
        overlayContainer = new FrameLayout(context);
        addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlayContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    public ViewGroup getOverlayContainer() {
        return overlayContainer;
    }
}
