/*
 * Runs a three-page intro in a ViewPager, with TabLayout indicators, and advances through it with
 * goNext. On the last page, goNext either closes the screen or marks the user as not new and opens
 * login. No field is assigned here, so pager and tabLayout must be set before init or goNext runs.
 */
package com.solnelio.Home;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.solnelio.auth.LoginActivity_;
import com.solnelio.common.BaseActivity;
import com.solnelio.utils.PreferencesHelper;

public class IntroActivity extends BaseActivity {

    ViewPager pager;

    TabLayout tabLayout;

    TextView nextButton;


    /**
     * Chooses the last-page action: true only finishes, false records the flag and starts login.
     */
    boolean returningUser;


    private void setupViewPager() {
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(this);
        pager.setAdapter(pagerAdapter);

        // The true flag makes the tabs rebuild whenever the pager's adapter changes.
        tabLayout.setupWithViewPager(pager, true);
        // All three callbacks are empty, so page changes trigger no extra work.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    void init() {

        setupViewPager();


    }

    /**
     * Moves to the next intro page; on the last page either closes the intro
     * or marks the user as no longer new and opens the login screen.
     */
    public void goNext() {

        // Index 2 is the last of the three intro pages the adapter provides.
        if (pager.getCurrentItem() == 2) {
            if (returningUser) {
                finish();
            } else {
                // The "new_user" preference is written as false before login opens.
                PreferencesHelper.putValue(this, "new_user", false);
                startActivity(new Intent(this, LoginActivity_.class));
            }
        } else
            pager.setCurrentItem(pager.getCurrentItem() + 1);



    }


}
