package com.teldetia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.teldetia.android.R;
import com.teldetia.android.fragments.AttendeeDetailsFragment;
import com.teldetia.android.fragments.listeners.AttendeeDetailsListener;
import com.teldetia.android.models.CheckedIn;
import com.teldetia.android.models.Registration;
import com.teldetia.android.models.holders.RegistrationDetailsHolder;
import com.teldetia.android.utils.OnCheckInListener;
import com.teldetia.android.utils.empty.listeners.OnCheckInEmptyListener;

import java.util.ArrayList;

/**
 * The details of one registration and of the others in its transaction. Its result is always OK
 * and carries the registrations whose check-in changed, so the screen that opened it keeps its
 * own state in step and stays open.
 */
public class AttendeeDetailsActivity extends BaseActivity implements AttendeeDetailsListener {

    private final ArrayList<Registration> mChangedRegistrations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendee_details);

        RegistrationDetailsHolder holder = getIntent().getParcelableExtra(EXTRAS_REGISTRATION_HOLDER);
        Toolbar toolbar = findViewById(R.id.attendee_details_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(holder.getSelectedRegistration().getName());
        }

        if (getFragmentManager().findFragmentByTag(ATTENDEE_DETAILS_TAG) == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.attendee_details_container, AttendeeDetailsFragment.newInstance(holder), ATTENDEE_DETAILS_TAG)
                    .commit();
        }
        setChangedResult();
    }

    private void setChangedResult() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(EXTRAS_REGISTRATION_LIST_ALL, mChangedRegistrations);
        setResult(RESULT_OK, intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The fragment shows the new status, and the registration joins the result, replacing an
     * earlier change of the same one.
     */
    @Override
    public void onCheckedStatusChanged(Registration registration, CheckedIn checkedIn) {
        findFragmentListener(ATTENDEE_DETAILS_TAG, OnCheckInListener.class, new OnCheckInEmptyListener())
                .onCheckedStatusChanged(registration, checkedIn);
        mChangedRegistrations.remove(registration);
        mChangedRegistrations.add(registration);
        setChangedResult();
    }

    @Override
    public void onItemSelected(Registration registration) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(registration.getName());
        }
    }
}
