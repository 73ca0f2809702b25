/*
 * Robolectric tests of the main screen's second page, where users are listed in a grid that the
 * tests expect to fill ten rows at a time, with matches who are online in a separate row, plus a
 * name search and like and super-like buttons on each row. setUp starts the test server, registers
 * one male user and thirteen female users, and logs the male user in. openTab then builds
 * MainActivity_, switches the ViewPager to page 1 and waits for the first ten rows. Only openTab
 * sets screen, main and grid, so each test calls it before using them.
 */
package com.solnelio.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quickblox.core.server.QBServer;
import com.quickblox.users.model.QBUser;
import com.solnelio.MainActivity_;
import com.solnelio.R;
import com.solnelio.TestSupport;
import com.solnelio.api.ApiFactory;
import com.solnelio.auth.LoginActivity_;
import com.solnelio.models.auth.AuthenticationModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;


@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {

    /**
     * Thirteen users make one full first page of ten plus three more, so scrolling to the bottom
     * is expected to grow the grid from 10 to 13 rows.
     */
    private final AuthenticationModel[] girls = new AuthenticationModel[13];
    private AuthenticationModel me;
    private ActivityController<MainActivity_> screen;
    private MainActivity_ main;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // A fresh suffix from nanoTime gives every test its own emails, so accounts made by one
        // test never clash with another's.
        String run = "." + System.nanoTime() + "@search.example.com";
        me = TestSupport.newUser("Kwame", "kwame" + run, "male", 5.60, -0.18);
        for (int i = 0; i < girls.length; i++) {
            // Only girls[7] gets a name containing Abena ("Abena7"), while the rest are "Girl0" to
            // "Girl12"; the search for "abena" relies on this to expect exactly one row.
            girls[i] = TestSupport.newUser((i == 7 ? "Abena" : "Girl") + i, "girl" + i + run, "female", 5.61, -0.18);
        }
        TestSupport.logIn(me);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private void openTab() {
        screen = Robolectric.buildActivity(MainActivity_.class).setup();
        main = screen.get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        grid = main.findViewById(R.id.rvFilterUsers);
        // The adapter may not be attached yet when the page is first shown, hence the null check
        // before counting rows.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 10);
    }

    private String openedUserId() {
        // Robolectric's getNextStartedActivity takes the oldest recorded launch off its queue, so
        // each call checks the next launch; with none it gives null and the line below throws.
        Intent next = shadowOf(main).getNextStartedActivity();
        return next.getStringExtra("user_id");
    }

    @Test
    public void searchTabPagesSearchesByNameAndOpensUsers() throws Exception {
        // a match of mine who is online in chat shows in the online row
        TestSupport.like(me, girls[0], 1);
        TestSupport.like(girls[0], me, 1);
        QBUser chat = new QBUser(girls[0].getEmail(), "QUICKBLOX_USER_PASSWORD");
        // The chat session of girls[0] is subscribed to me's QuickBlox id; with the like in both
        // directions above, this is what should put her, and only her, in the online row.
        QBServer.subscribe(QBServer.chatLogin(chat), Integer.valueOf(me.getQuickbloxId()), true);
        openTab();
        RecyclerView online = main.findViewById(R.id.rvUsers);
        TestSupport.waitFor(() -> online.getVisibility() == View.VISIBLE && online.getChildCount() == 1);
        online.getChildAt(0).performClick();
        assertEquals(girls[0].getId(), openedUserId());

        // 5000 pixels is far past ten rows, so this reaches the end and asks for the next page.
        grid.scrollBy(0, 5000);
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 13);
        // back on the tab after paging: the first page once
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(3, false);
        pager.setCurrentItem(1, false);
        // The grid is looked up again after leaving for page 3 and coming back, rather than
        // reusing the old reference.
        RecyclerView again = main.findViewById(R.id.rvFilterUsers);
        TestSupport.waitFor(() -> again.getAdapter().getItemCount() == 10);
        Thread.sleep(300);
        // The pause and this always-true wait give a late second load time to land, so a first
        // page loaded twice would show as 20 rows in the assert.
        TestSupport.waitFor(() -> true);
        assertEquals(10, again.getAdapter().getItemCount());

        EditText name = main.findViewById(R.id.edtSearch);
        name.setText("abena");
        main.findViewById(R.id.tvSearch).performClick();
        // The lowercase query has to match "Abena7", so the search is expected to ignore case.
        TestSupport.waitFor(() -> again.getAdapter().getItemCount() == 1);
        again.getChildAt(0).performClick();
        assertEquals(girls[7].getId(), openedUserId());
        // after that short result, a cleared search pages to the end again
        name.setText("");
        main.findViewById(R.id.tvSearch).performClick();
        TestSupport.waitFor(() -> again.getAdapter().getItemCount() == 10);
        again.scrollBy(0, 5000);
        TestSupport.waitFor(() -> again.getAdapter().getItemCount() == 13);

        name.setText("Nobody");
        // The keyboard's search action is a second way to start a search, besides the tvSearch
        // click.
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> main.findViewById(R.id.flNoUserFound).getVisibility() == View.VISIBLE);
        // No match must empty the grid as well as show the no-user frame.
        assertEquals(0, again.getAdapter().getItemCount());

        // turned while a search is asked for: the old screen's answer is dropped
        name.setText("abena");
        main.findViewById(R.id.tvSearch).performClick();
        screen.recreate();
        // Nothing is asserted: the test fails only if the answer that lands during this wait
        // throws after the screen was recreated.
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void likeAndSuperLikeMarkTheirRowsUntilTheDailyQuotaRunsOut() throws Exception {
        // Nine likes are spent before the tab opens; with the like on row 0 below, the test
        // expects the like on row 3 to bring up the likes dialog, and the second super like the
        // super likes dialog.
        for (int i = 4; i < 13; i++) {
            TestSupport.like(me, girls[i], 1);
        }
        HashMap<String, Object> hideAge = new HashMap<>();
        hideAge.put("not_show_age", true);
        // This runs before openTab, so the first page already carries the hidden-age flag of
        // girls[2].
        ApiFactory.getSwypeApi().updateProfile(girls[2].getAccessToken(), hideAge).execute();
        openTab();
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgLike).performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgSLike).performClick();
        TextView superLiked = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvLiked);
        TestSupport.waitFor(() -> superLiked.getText().toString().equals("Super like"));
        TestSupport.waitFor(() -> grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvLiked).isShown());
        // the super-liked row recycled for the liked user shows a plain like
        grid.getAdapter().bindViewHolder(grid.findViewHolderForAdapterPosition(1), 0);
        assertEquals(main.getString(R.string.liked), superLiked.getText().toString());

        grid.scrollToPosition(3);
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so this
        // waits until the scroll has placed row 2.
        TestSupport.waitFor(() -> grid.findViewHolderForAdapterPosition(2) != null);
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgSLike).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cpSuperlikes) != null);
        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.imgLike).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cpLikes) != null);
        // a row with an age recycled for the user who hides hers shows none
        RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(3);
        // Position 2 is taken to be girls[2]; her age must come out as an empty string, not stay
        // from row 3's user.
        grid.getAdapter().bindViewHolder(row, 2);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.tvAge)).getText().toString());
    }

    @Test
    public void likeWithAnExpiredSessionLogsOut() throws Exception {
        openTab();
        // Restarting the server drops the session openTab logged in with, so the like below meets
        // an expired session.
        TestSupport.stopServer();
        TestSupport.startServer();
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgLike).performClick();
        TestSupport.waitFor(() -> main.isFinishing());
        // On that answer the screen must finish and start LoginActivity_.
        assertEquals(LoginActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
