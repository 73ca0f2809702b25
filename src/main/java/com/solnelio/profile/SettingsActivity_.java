/*
 * Binds the settings screen for SettingsActivity and routes its controls to the parent's handlers.
 * onCreate registers this activity with its own notifier and sets activity_settings. Each
 * setContentView overload fires the notifier, which calls onViewChanged. That method looks up the
 * gender choices, the age and distance seekbars with their labels, the location field, two
 * switches and the save, current-location and logout views. It attaches click listeners and calls
 * setupViews last.
 */
package com.solnelio.profile;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.solnelio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsActivity_
    extends SettingsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Private to this activity and notified from all three setContentView overloads.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews views) {
        // The twelve assigned fields belong to the superclass. Any id missing from the layout
        // leaves its field null.
        titleText = ((TextView) views.internalFindViewById(R.id.tvTitle));
        saveButton = ((TextView) views.internalFindViewById(R.id.tvNext));
        maleButton = ((TextView) views.internalFindViewById(R.id.tvMale));
        femaleButton = ((TextView) views.internalFindViewById(R.id.tvFemale));
        othersButton = ((TextView) views.internalFindViewById(R.id.tvBoth));
        ageRangeText = ((TextView) views.internalFindViewById(R.id.tvAgeRange));
        distanceText = ((TextView) views.internalFindViewById(R.id.tvDistRange));
        ageSeekbar = ((CrystalRangeSeekbar) views.internalFindViewById(R.id.sbAge));
        distanceSeekbar = ((CrystalSeekbar) views.internalFindViewById(R.id.sbDist));
        locationEdit = ((EditText) views.internalFindViewById(R.id.etLocation));
        notificationSwitch = ((Switch) views.internalFindViewById(R.id.swNewMessages));
        newMatchSwitch = ((Switch) views.internalFindViewById(R.id.swNewMatches));
        // The current-location and logout views are kept as locals because only their click
        // handlers are needed.
        View currentLocationView = views.internalFindViewById(R.id.tvCurrentLocation);
        View logoutView = views.internalFindViewById(R.id.tvLogout);
        // Each of the three gender views calls its own select method, so the choice depends only
        // on which view was tapped.
        if (maleButton!= null) {
            maleButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsActivity_.this.selectMale();
                }

            }
            );
        }
        if (femaleButton!= null) {
            femaleButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsActivity_.this.selectFemale();
                }

            }
            );
        }
        if (othersButton!= null) {
            othersButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsActivity_.this.selectOthers();
                }

            }
            );
        }
        // Save is wired to the view with id tvNext, the same id other screens bind as their next
        // or edit control.
        if (saveButton!= null) {
            saveButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsActivity_.this.onSaveClicked();
                }

            }
            );
        }
        // Taps on the location field go to openPlacePicker; typing into it is not intercepted
        // here.
        if (locationEdit!= null) {
            locationEdit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsActivity_.this.openPlacePicker();
                }

            }
            );
        }
        // The current-location row calls requestLocation, separately from the picker above.
        if (currentLocationView!= null) {
            currentLocationView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsActivity_.this.requestLocation();
                }

            }
            );
        }
        if (logoutView!= null) {
            logoutView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsActivity_.this.onLogoutClicked();
                }

            }
            );
        }
        // setupViews runs after every field and listener is set, so it sees all views that were
        // found. It reruns when the content is replaced.
        setupViews();
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast. A type mismatch surfaces as ClassCastException at the caller's cast,
        // such as the CrystalRangeSeekbar lookup.
        return ((T) findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Make viewNotifier current so this activity registers with it, then restore the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the earlier notifier leaves the shared static slot as it was, while this
        // activity stays registered with viewNotifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call delivers the first onViewChanged; until then every view field is null.
        setContentView(R.layout.activity_settings);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView guarantees the new layout's views can be found.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

}
