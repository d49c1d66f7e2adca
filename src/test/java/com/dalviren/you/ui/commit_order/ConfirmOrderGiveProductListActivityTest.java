/*
 * Checks that the gift-product screen takes its header count from the sumGiveProductAmount extra.
 * It also checks that the screen shows one row per parcelled gift, with the name, a ￥-prefixed
 * price and an X-prefixed quantity.
 */
package com.dalviren.you.ui.commit_order;

import static com.dalviren.you.ui.product.Shop.row;
import static com.dalviren.you.ui.product.Shop.rows;
import static com.dalviren.you.ui.product.Shop.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.model.ConfirmOrderGiveProduct;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

public class ConfirmOrderGiveProductListActivityTest extends AppTestCase {

    /** Nothing in the app starts it: the host does, with the extras it reads. */
    @Test
    public void showsTheGiftsAndTheirTotal() {
        ArrayList<ConfirmOrderGiveProduct> gifts = new ArrayList<>();
        // The first gift is left with no fields set; it exists only so the list has two rows to
        // count.
        gifts.add(new ConfirmOrderGiveProduct());
        gifts.add(new ConfirmOrderGiveProduct());
        gifts.get(1).setSkuName("云泉精酿啤酒");
        gifts.get(1).setNowPrice("8.50");
        gifts.get(1).setGiveNum("2");
        Intent intent = new Intent().putParcelableArrayListExtra("list", gifts).putExtra("sumGiveProductAmount", "3");
        ConfirmOrderGiveProductListActivity screen = Robolectric
                .buildActivity(ConfirmOrderGiveProductListActivity.class, intent).setup().get();
        // "共3件" comes from the extra "3", not from the two list entries or the quantity 2.
        assertEquals("共3件", text(screen.getWindow().getDecorView(), R.id.right_text));
        assertEquals(2, rows(screen.findViewById(R.id.listView)));
        // Row 1 is checked because only the second gift has its fields set.
        View gift = row(screen.findViewById(R.id.listView), 1);
        assertEquals(Arrays.asList("云泉精酿啤酒", "￥8.50", "X2"), Arrays.asList(text(gift, R.id.product_name),
                text(gift, R.id.product_money), text(gift, R.id.product_amount)));
    }
}
