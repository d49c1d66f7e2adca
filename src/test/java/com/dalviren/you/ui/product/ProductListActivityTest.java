/*
 * Drives the store product list with its self-run and other-dealer tabs, the product details, the
 * add-to-cart dialog, and the filters and searches. A @Before step logs in, empties the store's
 * plain cart and opens the list for store "1", so every test starts from the same lists and a cart
 * with no lines. Cart changes are checked twice: on the fake server's cart line and on the badge
 * of the screen that opened the dialog. The last test switches the default locale to one that
 * writes a decimal comma and puts the old locale back in a finally block.
 */
package com.dalviren.you.ui.product;

import static com.dalviren.you.ui.product.Shop.open;
import static com.dalviren.you.ui.product.Shop.row;
import static com.dalviren.you.ui.product.Shop.rows;
import static com.dalviren.you.ui.product.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.ui.cart.CartActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Locale;

public class ProductListActivityTest extends AppTestCase {

    /**
     * Built anew before every test by openTheStoresProducts, so no test sees another's screen
     * state.
     */
    private ProductListActivity mList;

    /** As the client list opens it for a store. */
    @Before
    public void openTheStoresProducts() {
        logIn(Shop.PHONE, Shop.PASSWORD);
        // The empty source selects the store's plain cart, apart from the channel carts other
        // tests use with source "3".
        Shop.emptyCart(server, "1", "");
        mList = Robolectric.buildActivity(ProductListActivity.class, new Intent().putExtra("store_id", "1")).setup().get();
    }

    @Test
    public void addsAProductWithAQuantityToTheStoresCartAndTheBadgeFollows() {
        ListView self = Shop.tab(mList, SelfProductFragment.class);
        // Row 1 is the product whose server cart line is looked up below under sku "102".
        View beer = row(self, 1);
        assertEquals("云泉精酿啤酒 330ml×24", text(beer, R.id.product_name));
        assertEquals("满减", text(beer, R.id.tag));

        beer.findViewById(R.id.iv_add_cart).performClick();
        AddProductToCartDialogActivity dialog = open(mList, AddProductToCartDialogActivity.class);
        View add = dialog.findViewById(R.id.add_reduce_view).findViewById(R.id.tv_add);
        add.performClick();
        // Two taps on top of the initial quantity of one give three, the count expected on the
        // server and on the badge.
        add.performClick();
        assertEquals("已加入购物车", toastAfter(() -> click(dialog.getWindow().getDecorView(), R.id.confirm_tv)));

        // Confirming closes the dialog as well as adding the line.
        assertTrue(dialog.isFinishing());
        assertEquals(3, Shop.cartLine(server, "1", "", "102").productNum);
        idleUntil(() -> "3".equals(text(mList.getWindow().getDecorView(), R.id.tv_cart_num)));
        assertEquals("3", text(mList.getWindow().getDecorView(), R.id.tv_cart_num));
        assertTrue(mList.findViewById(R.id.tv_cart_num).isShown());
    }

    @Test
    public void theDetailsShowThePromotionAndTheIntroAndAddToTheCart() throws Exception {
        row(Shop.tab(mList, SelfProductFragment.class), 0).performClick();
        ProductDetailsActivity details = open(mList, ProductDetailsActivity.class);
        View root = details.getWindow().getDecorView();
        idleUntil(() -> "云泉陈酿 500ml".equals(text(root, R.id.tv_product_name)));
        assertEquals("城东酒水经销部", text(root, R.id.tv_dealer_name));
        assertEquals("500ml×6瓶/箱", text(root, R.id.tv_norms));
        // self-run: no commission
        assertFalse(root.findViewById(R.id.tv_commission).isShown());
        // The intro is taken as the first fragment of the details screen's fragment manager, so
        // the test depends on that order.
        ProductWebViewFragment intro = (ProductWebViewFragment) details.getSupportFragmentManager().getFragments().get(0);
        WebView web = intro.getView().findViewById(R.id.webView);
        assertEquals("file:///android_asset/product_detail_webview.html", shadowOf(web).getLastLoadedUrl());
        Object product = shadowOf(web).getJavascriptInterface("product");
        // The body is read through the object the fragment registered as the JavaScript interface
        // "product"; getDeclaredMethod plus setAccessible let the call through even when the
        // method or its class is not public.
        Method body = product.getClass().getDeclaredMethod("getBody");
        body.setAccessible(true);
        assertEquals("<p>云泉陈酿 500ml，精选原料酿造。</p>", body.invoke(product));

        // the 详情 tab folds the header away onto the intro
        TabLayout head = details.findViewById(R.id.head_tab);
        ((View) head.getTabAt(1).view).performClick();
        // Idling the main looper for a second lets the tab's scroll finish; a negative top then
        // means the app bar has moved up off the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(details.findViewById(R.id.layout_app_bar).getTop() < 0);

        click(root, R.id.layout_promotion);
        PromotionInfoActivity promotion = open(details, PromotionInfoActivity.class);
        assertEquals("买赠", text(promotion.getWindow().getDecorView(), R.id.promotion_type));
        assertEquals("云泉陈酿满6瓶赠", text(promotion.getWindow().getDecorView(), R.id.promotion_name));

        click(root, R.id.tv_add_cart);
        AddProductToCartDialogActivity dialog = open(details, AddProductToCartDialogActivity.class);
        toastAfter(() -> click(dialog.getWindow().getDecorView(), R.id.confirm_tv));
        // No taps on add, so the dialog's starting quantity of one goes into the cart, under sku
        // "101".
        assertEquals(1, Shop.cartLine(server, "1", "", "101").productNum);
        idleUntil(() -> "1".equals(text(root, R.id.tv_cart_num)));
        assertEquals("1", text(root, R.id.tv_cart_num));
        click(root, R.id.layout_skip_cart);
        // The cart opened from the details keeps the store id "1" it was opened for.
        assertEquals("1", Shop.started(details, CartActivity.class).getStringExtra("store_id"));
    }

    @Test
    public void theFiltersAndTheSearchOfEachTabNarrowItsList() {
        ListView self = Shop.tab(mList, SelfProductFragment.class);
        // The self-run tab shows three products before any filter.
        assertEquals(3, rows(self));
        View root = mList.getWindow().getDecorView();
        click(root, R.id.right_text);
        // the category 啤酒, once the filter's categories have come
        ViewGroup categories = mList.findViewById(R.id.filter_classify).findViewById(R.id.layout_items);
        // Waiting for more than one child guarantees index 1 exists; index 0 is skipped.
        idleUntil(() -> categories.getChildCount() > 1);
        categories.getChildAt(1).performClick();
        click(root, R.id.layout_confirm);
        idleUntil(() -> rows(self) == 1);
        assertEquals("云泉精酿啤酒 330ml×24", text(row(self, 0), R.id.product_name));
        // Reset clears the category first, so the share toggle alone narrows the list to two rows.
        click(root, R.id.layout_reset);
        click(root, R.id.tb_is_share);
        click(root, R.id.layout_confirm);
        idleUntil(() -> rows(self) == 2);
        assertEquals("云泉山泉水 550ml×24", text(row(self, 1), R.id.product_name));

        click(root, R.id.rb_provider_other);
        ListView other = Shop.tab(mList, OtherProductFragment.class);
        // The other-dealer tab shows three rows, and its first row carries a dealer name and a
        // commission per case that the self-run rows lack.
        assertEquals(3, rows(other));
        View pinned = row(other, 0);
        assertEquals("东江纯生 500ml×12", text(pinned, R.id.product_name));
        assertEquals("城西副食批发", text(pinned, R.id.dealer_name));
        assertEquals("佣金￥1.50/箱", text(pinned, R.id.commission));

        click(root, R.id.layout_search);
        SearchOtherProductActivity search = open(mList, SearchOtherProductActivity.class);
        ListView found = Shop.search(search, "老窖");
        idleUntil(() -> rows(found) > 0);
        assertEquals(1, rows(found));
        assertEquals("东江老窖 500ml", text(row(found, 0), R.id.product_name));

        click(root, R.id.rb_provider_self);
        click(root, R.id.layout_search);
        SearchSelfProductActivity searchSelf = open(mList, SearchSelfProductActivity.class);
        ListView none = Shop.search(searchSelf, "东江");
        // A search with no match hides the list, so the wait is on visibility, and the row count
        // is then confirmed to be zero.
        idleUntil(() -> none.getVisibility() != View.VISIBLE);
        assertEquals(0, rows(none));
    }

    @Test
    public void aCommaLocaleStillShowsThePricesOfBothTabsAndTheDetailsWithAPoint() {
        Locale saved = Locale.getDefault();
        // Germany's default format writes a decimal comma, so these checks fail if any of the
        // three price displays follow the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            View pinned = row(Shop.tab(mList, SelfProductFragment.class), 0);
            assertEquals("￥128.00", text(pinned, R.id.price));
            click(mList.getWindow().getDecorView(), R.id.rb_provider_other);
            assertEquals("￥60.00", text(row(Shop.tab(mList, OtherProductFragment.class), 0), R.id.price));

            pinned.performClick();
            ProductDetailsActivity details = open(mList, ProductDetailsActivity.class);
            View root = details.getWindow().getDecorView();
            idleUntil(() -> "云泉陈酿 500ml".equals(text(root, R.id.tv_product_name)));
            assertEquals("￥128.00", text(root, R.id.tv_product_price));
        } finally {
            // Put back even when an assertion fails, so later tests format numbers as before.
            Locale.setDefault(saved);
        }
    }
}
