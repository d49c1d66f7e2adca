/*
 * Drives StatusSwitchLayout through its states inside a real screen layout. A fresh layout shows
 * the loading view, and each show call brings up one view while the others, and the list
 * registered as content, are hidden. isShown also checks ancestors, so each assertion tests what
 * is visible on screen.
 */
package com.dalviren.you.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StatusSwitchLayoutTest extends AppTestCase {

    /**
     * Raised only by the failure view's click listener, so a value of 1 after one click proves the
     * click reached it.
     */
    private int retries;

    @Test
    public void eachStateHidesTheContentAndTheFailureViewRetries() {
        // the screens' layouts put the content inside the status layout
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_search);
        final StatusSwitchLayout status = activity.findViewById(R.id.status_layout);
        View content = activity.findViewById(R.id.listView);
        status.setContentView(content);
        status.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retries++;
                // The later asserts that loading shows and failure hides rest on this call, so a
                // retry handler has to switch states itself.
                status.showRequestLayout();
            }
        });

        // a new screen is loading
        assertTrue(status.getRequestLayout().isShown());
        assertFalse(content.isShown());

        status.showFailureLayout();
        assertTrue(status.getFailureLayout().isShown());
        assertFalse(status.getRequestLayout().isShown());
        assertFalse(content.isShown());
        status.getFailureLayout().performClick();
        assertEquals(1, retries);
        assertTrue(status.getRequestLayout().isShown());
        assertFalse(status.getFailureLayout().isShown());

        status.showContentLayout();
        assertTrue(content.isShown());
        assertFalse(status.getRequestLayout().isShown());
        assertFalse(status.getFailureLayout().isShown());

        status.showNoDataLayout();
        assertTrue(status.getNoDataBtn().isShown());
        assertFalse(status.getRequestLayout().isShown());
        assertFalse(content.isShown());
    }
}
