/*
 * Drives the shared-product screen through Robolectric in three scenarios. Opened from the
 * workbench module, it lists the channel's products and hands searching to a separate screen.
 * Opened with a store and the place-order extras, adding a product fills that store's cart for the
 * channel, and the cart shortcut leads to that cart. The last scenario pages in place-order mode
 * while seeded products of a dealer the salesman left are in the channel. Results are read back
 * from the fake server's data, and the last test restores every list it changes in a finally block
 * so later tests see the seed unchanged.
 */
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
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.cart.CartActivity;
import com.dalviren.you.ui.product.AddProductToCartDialogActivity;
import com.dalviren.you.ui.product.Shop;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SharedProductActivityTest extends AppTestCase {

    @Test
    public void theWorkbenchShowsTheChannelsSharedProductsAndSearchesThem() {
        Intent intent = Shop.startModule("速惠商品");
        // The workbench intent carries source "3", the same value the later tests put in by hand,
        // so all three tests address the same channel.
        assertEquals("3", intent.getStringExtra("source"));
        SharedProductActivity shared = Robolectric.buildActivity(SharedProductActivity.class, intent).setup().get();
        ListView list = shared.findViewById(R.id.listView);
        // Rows only appear after the screen's request returns, so the count is read once the list
        // is non-empty; reading right after setup could see zero.
        idleUntil(() -> rows(list) > 0);
        assertEquals(2, rows(list));
        assertEquals("东江纯生 500ml×12", text(row(list, 0), R.id.product_name));
        // Without the place-order extras the cart shortcut stays hidden; the second test, opened
        // with them, clicks it.
        assertFalse(shared.findViewById(R.id.layout_skip_cart).isShown());

        click(shared.getWindow().getDecorView(), R.id.layout_search);
        SearchOtherProductActivity search = open(shared, SearchOtherProductActivity.class);
        ListView found = Shop.search(search, "老窖");
        idleUntil(() -> rows(found) > 0);
        assertEquals(1, rows(found));
        // The workbench entry is browse-only: even in its search results the add-to-cart icon is
        // not visible.
        assertFalse(row(found, 0).findViewById(R.id.iv_add_cart).getVisibility() == View.VISIBLE);
    }

    /** As the my-client list opens it to place an order for a store. */
    @Test
    public void placingAnOrderAddsToTheStoresCartOfTheChannel() {
        logIn(Shop.PHONE, Shop.PASSWORD);
        // Emptying the cart of store "1" under source "3" first makes the quantity checked below
        // exact, not added onto a line left by an earlier test.
        Shop.emptyCart(server, "1", "3");
        Intent intent = new Intent().putExtra("source", "3").putExtra("is_place_order", "11").putExtra("store_id", "1");
        SharedProductActivity shared = Robolectric.buildActivity(SharedProductActivity.class, intent).setup().get();
        ListView list = shared.findViewById(R.id.listView);
        idleUntil(() -> rows(list) > 0);
        // Row 1, not row 0, is the product with sku "201" that the server check below looks up.
        View liquor = row(list, 1);
        assertEquals("东江老窖 500ml", text(liquor, R.id.product_name));

        liquor.findViewById(R.id.iv_add_cart).performClick();
        AddProductToCartDialogActivity dialog = open(shared, AddProductToCartDialogActivity.class);
        // The dialog starts at a quantity of one, so a single tap on add gives two, which both the
        // server line and the badge must show.
        dialog.findViewById(R.id.add_reduce_view).findViewById(R.id.tv_add).performClick();
        toastAfter(() -> click(dialog.getWindow().getDecorView(), R.id.confirm_tv));
        // The server cart is keyed by store, source and sku, so this proves the line went to the
        // channel's cart and not to the store's plain one.
        assertEquals(2, Shop.cartLine(server, "1", "3", "201").productNum);
        assertEquals("2", text(shared.getWindow().getDecorView(), R.id.tv_cart_num));

        click(shared.getWindow().getDecorView(), R.id.layout_skip_cart);
        CartActivity cart = open(shared, CartActivity.class);
        ListView lines = cart.findViewById(R.id.listView);
        idleUntil(() -> rows(lines) > 0);
        // A single cart row shows the cart screen reads the same store-and-channel cart that was
        // emptied at the start.
        assertEquals(1, rows(lines));
        assertEquals("东江老窖 500ml", text(row(lines, 0), R.id.product_name));
    }

    /** In place-order mode the next page comes from the store's own list, as the first did. */
    @Test
    public void placingAnOrderLoadsMoreOfTheProductsTheStoreCanOrderOnly() {
        logIn(Shop.PHONE, Shop.PASSWORD);
        List<Data.Product> added = new ArrayList<>();
        // Twelve products in source "3": the first nine belong to dealer "2", the last three to
        // dealer "1", so the channel holds more than one page.
        for (int i = 1; i <= 12; i++) {
            Data.Product product = new Data.Product();
            product.skuId = "93" + i;
            product.dealerProductId = "993" + i;
            product.dealerId = i <= 9 ? "2" : "1";
            product.skuName = "速惠试饮装 " + i;
            product.skuImage = "product/93" + i + ".png";
            product.productPrice = "10.00";
            product.sellUnitName = "瓶";
            product.commission = "0.00";
            product.sources.add("3");
            added.add(product);
        }
        server.data.products.addAll(added);
        // the salesman no longer works for dealer 1: its products are in the channel, not for his stores
        List<String> dealerIds = server.data.salesman("1").dealerIds;
        // The copy is taken before removing dealer "1", because dealerIds is the server's own list
        // and the finally block must put back exactly these entries.
        List<String> kept = new ArrayList<>(dealerIds);
        dealerIds.remove("1");
        try {
            Intent intent = new Intent().putExtra("source", "3").putExtra("is_place_order", "11").putExtra("store_id", "1");
            SharedProductActivity shared = Robolectric.buildActivity(SharedProductActivity.class, intent).setup().get();
            ListView list = shared.findViewById(R.id.listView);
            // The first page holds exactly ten rows; tapping the footer asks for the next page.
            idleUntil(() -> rows(list) == 10);
            list.findViewById(R.id.tv_xlistview_footer).performClick();
            idleUntil(() -> rows(list) > 10);
            List<String> dealers = new ArrayList<>();
            for (int i = 0; i < rows(list); i++) {
                dealers.add(text(row(list, i), R.id.dealer_name));
            }
            // All eleven rows name one dealer, so the second page came from the store's own
            // orderable list and the dealer "1" products never showed up.
            assertEquals(Collections.nCopies(11, "城西副食批发"), dealers);
        } finally {
            // Refilled in place with clear and addAll, since the salesman record keeps this same
            // list object.
            dealerIds.clear();
            dealerIds.addAll(kept);
            server.data.products.removeAll(added);
        }
    }
}
