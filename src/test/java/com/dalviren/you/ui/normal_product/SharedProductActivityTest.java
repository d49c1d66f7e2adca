package com.dalviren.you.ui.normal_product;

import static com.dalviren.you.ui.product.Shop.open;
import static com.dalviren.you.ui.product.Shop.row;
import static com.dalviren.you.ui.product.Shop.rows;
import static com.dalviren.you.ui.product.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.ui.cart.CartActivity;
import com.dalviren.you.ui.product.AddProductToCartDialogActivity;
import com.dalviren.you.ui.product.Shop;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SharedProductActivityTest extends AppTestCase {

    @Test
    public void theWorkbenchShowsTheChannelsSharedProductsAndSearchesThem() {
        // The shared catalogue module starts with source "3".
        Intent intent = Shop.startModule("速惠商品");
        assertEquals("3", intent.getStringExtra("source"));
        SharedProductActivity shared = Robolectric.buildActivity(SharedProductActivity.class, intent).setup().get();
        ListView list = shared.findViewById(R.id.listView);
        idleUntil(() -> rows(list) > 0);
        assertEquals(2, rows(list));
        assertEquals("东江纯生 500ml×12", text(row(list, 0), R.id.product_name));
        // Opened from the workbench, there is no cart to jump to.
        assertFalse(shared.findViewById(R.id.layout_skip_cart).isShown());

        click(shared.getWindow().getDecorView(), R.id.layout_search);
        SearchOtherProductActivity search = open(shared, SearchOtherProductActivity.class);
        ListView found = Shop.search(search, "老窖");
        idleUntil(() -> rows(found) > 0);
        assertEquals(1, rows(found));
        // Search results from here also offer no add-to-cart button.
        assertFalse(row(found, 0).findViewById(R.id.iv_add_cart).getVisibility() == View.VISIBLE);
    }

    /** As the my-client list opens it to place an order for a store. */
    @Test
    public void placingAnOrderAddsToTheStoresCartOfTheChannel() {
        logIn(Shop.PHONE, Shop.PASSWORD);
        // The cart is kept per store and channel. It is emptied first, so the quantity checked
        // below is only what this test adds.
        Shop.emptyCart(server, "1", "3");
        // store_id must match the cart emptied above.
        Intent intent = new Intent().putExtra("source", "3").putExtra("is_place_order", "11").putExtra("store_id", "1");
        SharedProductActivity shared = Robolectric.buildActivity(SharedProductActivity.class, intent).setup().get();
        ListView list = shared.findViewById(R.id.listView);
        idleUntil(() -> rows(list) > 0);
        View liquor = row(list, 1);
        assertEquals("东江老窖 500ml", text(liquor, R.id.product_name));

        // Row 1, the liquor, must offer add-to-cart when placing an order.
        liquor.findViewById(R.id.iv_add_cart).performClick();
        AddProductToCartDialogActivity dialog = open(shared, AddProductToCartDialogActivity.class);
        dialog.findViewById(R.id.add_reduce_view).findViewById(R.id.tv_add).performClick();
        // Confirming ends in a toast. The cart line is checked only after it shows.
        toastAfter(() -> click(dialog.getWindow().getDecorView(), R.id.confirm_tv));
        // The cart was empty, so 2 is the dialog's quantity after one tap of add.
        assertEquals(2, Shop.cartLine(server, "1", "3", "201").productNum);
        // The badge shows the units in the cart (2), not the number of lines (1).
        assertEquals("2", text(shared.getWindow().getDecorView(), R.id.tv_cart_num));

        click(shared.getWindow().getDecorView(), R.id.layout_skip_cart);
        CartActivity cart = open(shared, CartActivity.class);
        ListView lines = cart.findViewById(R.id.listView);
        idleUntil(() -> rows(lines) > 0);
        assertEquals(1, rows(lines));
        assertEquals("东江老窖 500ml", text(row(lines, 0), R.id.product_name));
    }
}
