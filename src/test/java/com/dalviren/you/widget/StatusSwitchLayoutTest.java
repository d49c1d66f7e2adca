package com.dalviren.you.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalviren.you.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StatusSwitchLayoutTest extends AppTestCase {

    private int retries;

    @Test
    public void eachStateHidesTheContentAndTheFailureViewRetries() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        TextView content = new TextView(activity);
        final StatusSwitchLayout status = new StatusSwitchLayout(activity, null);
        root.addView(content);
        root.addView(status);
        activity.setContentView(root);
        status.setContentView(content);
        status.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retries++;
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
        assertFalse(status.isShown());

        status.showNoDataLayout();
        assertTrue(status.getNoDataBtn().isShown());
        assertFalse(status.getRequestLayout().isShown());
        assertFalse(content.isShown());
    }
}
