/*
 * Checks that the other-order details screen, started without extras, shows its product list at
 * once: three product rows between a header and a footer.
 */
package com.dalviren.you.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OtherOrderDetailsActivityTest extends AppTestCase {

    @Test
    public void itOpensOnItsThreeProductRows() {
        OtherOrderDetailsActivity screen = Robolectric.buildActivity(OtherOrderDetailsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        assertTrue(list.isShown());
        // a header, the three rows and a footer
        assertEquals(5, list.getAdapter().getCount());
        // Position 1 is the first product row, just after the header, so the view built there must
        // hold a product name.
        assertTrue(list.getAdapter().getView(1, null, list).findViewById(R.id.product_name) != null);
    }
}
