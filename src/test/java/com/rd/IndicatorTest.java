/*
 * Checks the indicator's measurement and the worm animation values without drawing anything. dots
 * builds three dots with fixed radius, padding, spacing and the paddings 1, 2, 3, 4. The expected
 * sizes follow from those numbers: a content size of 70 along the orientation and 15 across it.
 * Horizontal paddings add 1+3=4 to the width and vertical paddings add 2+4=6 to the height.
 * Vertical and horizontal layouts swap the same two lengths.
 */
package com.rd;

import static org.junit.Assert.assertEquals;

import android.util.Pair;
import android.view.View.MeasureSpec;

import com.rd.animation.AnimationType;
import com.rd.animation.WormAnimation;
import com.rd.animation.controller.AnimationConfig;
import com.rd.animation.data.value.Values;
import com.rd.draw.data.Attributes;
import com.rd.draw.data.Orientation;
import com.rd.measure.Measurer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndicatorTest {

    private static Attributes dots(Orientation orientation, AnimationType type) {
        Attributes attributes = new Attributes();
        attributes.setCount(3);
        attributes.setRadius(6);
        attributes.setPadding(3);
        attributes.setSpacing(8);
        attributes.setPaddings(1, 2, 3, 4);
        attributes.setOrientation(orientation);
        attributes.setAnimationType(type);
        return attributes;
    }

    @Test
    public void measuresBothOrientationsAndDrop() {
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        Attributes vertical = dots(Orientation.VERTICAL, AnimationType.WORM);
        assertEquals(Pair.create(15 + 4, 70 + 6), new Measurer().measure(vertical, free, free));
        // measure also stores the computed height on the attributes.
        assertEquals(76, vertical.getHeight());
        Attributes horizontal = dots(Orientation.HORIZONTAL, AnimationType.WORM);
        assertEquals(Pair.create(70 + 4, 15 + 6), new Measurer().measure(horizontal, free, free));
        Attributes drop = dots(Orientation.HORIZONTAL, AnimationType.DROP);
        int atMost = MeasureSpec.makeMeasureSpec(50, MeasureSpec.AT_MOST);
        int exactly = MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY);
        // AT_MOST 50 caps the width below the 74 it would need, and EXACTLY 200 fixes the height.
        assertEquals(Pair.create(50, 200), new Measurer().measure(drop, atMost, exactly));
        // Unconstrained, the drop animation doubles the breadth: 36 is 2×15 plus the 6 of vertical
        // padding.
        assertEquals(Pair.create(74, 36), new Measurer().measure(drop, free, free));
    }

    @Test
    public void wormMovesItsEdgesInTwoHalves() {
        List<Values> updates = new ArrayList<>();
        // The listener adds every computed Values to updates, so the last entry reflects the
        // latest progress.
        WormAnimation worm = new WormAnimation(new AnimationConfig.Options(updates::add));
        worm.duration(400);
        // Start 10, end 50, radius 5, not reversed. At full progress the worm covers only the end
        // dot, giving edges of 50−5=45 and 50+5=55.
        worm.setUp(10, 50, 5, false).progress(1f);
        Values values = updates.get(updates.size() - 1);
        assertEquals(45, values.getStart());
        assertEquals(55, values.getEnd());
        updates.clear();
        // reversed, the first half drives the end edge: half the time moves it from 15 to 55
        worm.setUp(10, 50, 5, true).progress(0.5f);
        assertEquals(55, updates.get(0).getEnd());
        assertEquals(5, values.getStart());
    }
}
