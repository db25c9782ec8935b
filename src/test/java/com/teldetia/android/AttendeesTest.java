package com.teldetia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.teldetia.android.activities.AttendeeActivity;
import com.teldetia.android.activities.EventDetailsActivity;
import com.teldetia.android.activities.MainActivity;
import com.teldetia.android.adapters.AttendeeAdapter;
import com.teldetia.android.adapters.EventAdapter;
import com.teldetia.android.models.Event;
import com.teldetia.android.models.Registration;
import com.teldetia.stubs.SiteServer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AttendeesTest extends AppTestSupport {

    static List<Registration> rows(AttendeeActivity list) {
        return ((AttendeeAdapter) recycler(list).getAdapter()).getData();
    }

    static RecyclerView recycler(AttendeeActivity list) {
        return list.findViewById(R.id.attendee_list);
    }

    static List<String> names(AttendeeActivity list) {
        List<String> names = new ArrayList<>();
        for (Registration r : rows(list)) {
            names.add(r.getName());
        }
        return names;
    }

    static void waitRows(AttendeeActivity list, int count) {
        waitFor(count + " rows", () -> rows(list).size() == count);
    }

    static View row(AttendeeActivity list, int position) {
        RecyclerView recycler = recycler(list);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1800);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listFromEventDetails() {
        MainActivity main = signIn(SiteServer.PASSWORD);
        RecyclerView events = main.findViewById(R.id.event_list);
        waitFor("events", () -> events.getAdapter() != null && events.getAdapter().getItemCount() > 0);
        List<Event> data = ((EventAdapter) events.getAdapter()).getData();
        System.out.println("events " + data.size());
        int index = -1;
        for (int i = 0; i < data.size(); i++) if (data.get(i).getId() == 1) index = i;
        events.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        events.layout(0, 0, 1080, 1800);
        events.findViewHolderForAdapterPosition(index).itemView.performClick();
        EventDetailsActivity details = next(main, EventDetailsActivity.class);
        click(details, R.id.event_attendee);
        AttendeeActivity list = next(details, AttendeeActivity.class);
        System.out.println("title " + list.getSupportActionBar().getTitle() + " / " + list.getSupportActionBar().getSubtitle());
        waitRows(list, 30);
        System.out.println(names(list));
        RecyclerView recycler = recycler(list);
        row(list, 0);
        recycler.scrollToPosition(29);
        row(list, 0);
        shadowOf(Looper.getMainLooper()).idle();
        waitRows(list, 43);
        System.out.println(names(list));
    }
}
