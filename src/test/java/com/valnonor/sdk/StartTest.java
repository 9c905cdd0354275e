/*
 * Checks that opening the home page hides the floating ball, and that back, or close tapped twice,
 * removes the page and shows the ball again after the main looper is advanced 600 ms.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import org.junit.Test;

public class StartTest extends SignedInGameTest {
    @Test
    public void ballOpensHomePageAndBackBringsItBack() {
        View home = openHomePage();
        assertNull(ball());
        assertEquals("玩家星河旅人", text(home, "main_user"));
        tap(home, "back");
        wait(600);
        assertNull(homePage());
        assertNotNull(ball());
    }

    @Test
    public void closeTappedTwiceClosesOnce() {
        View home = openHomePage();
        tap(home, "close");
        // The second tap lands on a page that is already closing; the end state must match a
        // single close.
        tap(home, "close");
        wait(600);
        assertNull(homePage());
        assertNotNull(ball());
    }
}
