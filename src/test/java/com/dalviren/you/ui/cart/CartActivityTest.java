/*
 * Drives the cart screen against the test server. The setup empties store 1's cart and adds two
 * lines, skus 102 and 201. It opens the store's product list and reaches the cart from it, so each
 * test starts with the same two rows. The product list stays open beside the cart so a test can
 * read its cart count after the cart changes.
 */
package com.dalviren.you.ui.cart;

import static com.dalviren.you.ui.product.Shop.open;
import static com.dalviren.you.ui.product.Shop.row;
import static com.dalviren.you.ui.product.Shop.rows;
import static com.dalviren.you.ui.product.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.model.Cart;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.commit_order.ConfirmOrderActivity;
import com.dalviren.you.ui.product.OtherProductFragment;
import com.dalviren.you.ui.product.ProductListActivity;
import com.dalviren.you.ui.product.SelfProductFragment;
import com.dalviren.you.ui.product.Shop;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class CartActivityTest extends AppTestCase {

    /**
     * Kept open so its cart count can be checked after the cart removes a line.
     */
    private ProductListActivity mProducts;
    private CartActivity mCart;
    private ListView mLines;

    /** Two products in the store's cart, then the cart opened from the store's product list. */
    @Before
    public void openTheCartFromTheProductList() {
        logIn(Shop.PHONE, Shop.PASSWORD);
        // Emptied first so the cart holds exactly the two lines added next, whatever earlier tests
        // left on the server.
        Shop.emptyCart(server, "1", "");
        // Quantity 2 here is what the plus tap in the test raises to 3.
        Shop.addToCart("1", "1", "102", 2, null);
        Shop.addToCart("1", "2", "201", 1, null);
        mProducts = Robolectric.buildActivity(ProductListActivity.class, new Intent().putExtra("store_id", "1")).setup().get();
        // Both tabs' lists bring the cart count; they must be in before the cart changes it.
        Shop.tab(mProducts, SelfProductFragment.class);
        Shop.tab(mProducts, OtherProductFragment.class);
        click(mProducts.getWindow().getDecorView(), R.id.layout_skip_cart);
        mCart = open(mProducts, CartActivity.class);
        mLines = mCart.findViewById(R.id.listView);
        // The rows arrive from the server asynchronously. Waiting for both fixes row indexes 0 and
        // 1 for the tests.
        idleUntil(() -> rows(mLines) == 2);
    }

    @Test
    public void changesAQuantityDeletesALineAndSettlesTheChosenOnes() {
        View beer = row(mLines, 0);
        assertEquals("云泉精酿啤酒 330ml×24", text(beer, R.id.product_name));
        assertEquals("城东酒水经销部", text(beer, R.id.dealer_name));
        beer.findViewById(R.id.add_reduce_view).findViewById(R.id.tv_add).performClick();
        Data.CartLine beerLine = Shop.cartLine(server, "1", "", "102");
        // The plus tap goes to the server, and the row shows 3 only once the change has come back.
        // Only then is the server's line checked.
        idleUntil(() -> "3".equals(text(row(mLines, 0), R.id.tv_num)));
        assertEquals(3, beerLine.productNum);

        // Tapping the second row selects it, so the title-bar action and the confirm dialog remove
        // that line alone.
        row(mLines, 1).performClick();
        click(mCart.getWindow().getDecorView(), R.id.right_text);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        idleUntil(() -> rows(mLines) == 1);
        assertNull(Shop.cartLine(server, "1", "", "201"));
        // The count was 3 + 1 = 4 before. With the 201 line gone, only the beer's 3 remain.
        idleUntil(() -> "3".equals(text(mProducts.getWindow().getDecorView(), R.id.tv_cart_num)));
        assertEquals("3", text(mProducts.getWindow().getDecorView(), R.id.tv_cart_num));

        // Selecting the beer row makes the total cover its 3 units alone. Settling then passes
        // just that line, with its shoppingId and dealer, to the order screen.
        row(mLines, 0).performClick();
        assertEquals("￥288.00", text(mCart.getWindow().getDecorView(), R.id.tv_total_money));
        click(mCart.getWindow().getDecorView(), R.id.tv_settle);
        Intent confirm = Shop.started(mCart, ConfirmOrderActivity.class);
        assertEquals("1", confirm.getStringExtra("storeId"));
        assertNull(confirm.getStringExtra("page_type"));
        List<Cart.CartProduct> chosen = confirm.getParcelableArrayListExtra("products");
        assertEquals(1, chosen.size());
        assertEquals(beerLine.shoppingId, chosen.get(0).getShoppingId());
        assertEquals("1", chosen.get(0).getDealerId());
    }

    @Test
    public void settlingWithNothingChosenIsRefused() {
        // Drops any start left from the setup, so the null check below sees only what the settle
        // tap starts.
        shadowOf(mCart).clearNextStartedActivities();
        assertEquals("请选择商品", toastAfter(() -> click(mCart.getWindow().getDecorView(), R.id.tv_settle)));
        assertNull(shadowOf(mCart).getNextStartedActivity());
    }
}
