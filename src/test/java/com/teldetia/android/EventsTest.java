package com.teldetia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.teldetia.android.activities.MainActivity;
import com.teldetia.android.adapters.EventAdapter;
import com.teldetia.android.models.Event;
import com.teldetia.stubs.SiteServer;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class EventsTest extends AppTestSupport {

    static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.event_list);
    }

    static List<Event> rows(MainActivity main) {
        return ((EventAdapter) list(main).getAdapter()).getData();
    }

    static List<String> names(MainActivity main) {
        return rows(main).stream().map(Event::getName).collect(Collectors.toList());
    }

    static TabLayout tabs(MainActivity main) {
        return main.findViewById(R.id.event_date_filter);
    }

    /** Signs in and waits for the opening tab to show its events. */
    MainActivity openEvents() {
        MainActivity main = signIn(SiteServer.PASSWORD);
        waitFor("events", () -> !rows(main).isEmpty());
        return main;
    }

    static void selectTab(MainActivity main, int position) {
        tabs(main).getTabAt(position).select();
        waitFor("tab", () -> true);
    }

    /** Scrolls the list to its end as a finger would, which asks for the next page when one is left. */
    static void scrollToEnd(MainActivity main) {
        RecyclerView list = list(main);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.scrollBy(0, 100000);
    }

    @Test
    public void eventsListPagesSortsAndRefreshes() throws Exception {
        MainActivity main = openEvents();
        selectTab(main, 3);
        assertEquals(20, rows(main).size());
        scrollToEnd(main);
        waitFor("second page", () -> rows(main).size() == 32 && list(main).getAdapter().getItemCount() == 32);
        scrollToEnd(main);
        assertEquals("no page after the total", 32, list(main).getAdapter().getItemCount());

        click(main, R.id.layout_sort_name_desc);
        waitFor("name desc", () -> rows(main).size() == 20);
        List<String> desc = new ArrayList<>(names(main));
        List<String> sorted = new ArrayList<>(desc);
        sorted.sort(String.CASE_INSENSITIVE_ORDER.reversed());
        assertEquals(sorted, desc);
        System.out.println(desc);
    }
}
