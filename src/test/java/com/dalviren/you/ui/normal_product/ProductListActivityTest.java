/*
 * Tests the product catalogue opened as the workbench's product module: its self and other tabs,
 * filtering by category, search, the details screen and paging. Each test gets the list activity
 * from the @Before method, which checks that the module started ProductListActivity with source
 * "1". Products a test adds are collected in mAdded and removed from server.data after the test,
 * so other tests see the catalogue unchanged.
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
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.product.ProductDetailsActivity;
import com.dalviren.you.ui.product.Shop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ProductListActivityTest extends AppTestCase {

    private final List<Data.Product> mAdded = new ArrayList<>();
    private ProductListActivity mList;

    /** As the workbench's "商品" module opens it. */
    @Before
    public void openTheCatalogueFromTheWorkbench() {
        Intent intent = Shop.startModule("商品");
        assertEquals(ProductListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("source"));
        mList = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
    }

    @After
    public void dropTheProductsAdded() {
        // Without this, the nine added products would stay in the shared catalogue and change the
        // row counts that other tests expect.
        server.data.products.removeAll(mAdded);
    }

    @Test
    public void bothTabsFilterSearchAndOpenDetailsWithoutACart() {
        ListView self = Shop.tab(mList, SelfProductFragment.class);
        assertEquals(3, rows(self));
        // Opened from the workbench, the rows show no add-to-cart button.
        assertFalse(row(self, 0).findViewById(R.id.iv_add_cart).getVisibility() == View.VISIBLE);

        View root = mList.getWindow().getDecorView();
        click(root, R.id.rb_provider_other);
        ListView other = Shop.tab(mList, OtherProductFragment.class);
        assertEquals(3, rows(other));
        // the category 饮料
        ((ViewGroup) mList.findViewById(R.id.filter_classify).findViewById(R.id.layout_items)).getChildAt(2).performClick();
        // The chosen category applies only on confirming, and the other tab then reloads down to
        // one row.
        click(root, R.id.layout_confirm);
        idleUntil(() -> rows(other) == 1);
        assertEquals("东江柠檬茶 310ml×24", text(row(other, 0), R.id.product_name));

        click(root, R.id.rb_provider_self);
        click(root, R.id.layout_search);
        // The search screen opened from the self tab lists only matching self products.
        SearchSelfProductActivity search = open(mList, SearchSelfProductActivity.class);
        ListView found = Shop.search(search, "山泉");
        idleUntil(() -> rows(found) > 0);
        assertEquals(1, rows(found));
        row(found, 0).performClick();
        ProductDetailsActivity details = open(search, ProductDetailsActivity.class);
        idleUntil(() -> "云泉山泉水 550ml×24".equals(text(details.getWindow().getDecorView(), R.id.tv_product_name)));
        // Details opened this way hide the handling bar, since there is no cart here.
        assertFalse(details.findViewById(R.id.layout_handle).isShown());
    }

    @Test
    public void theCataloguePagesByTenAndLoadsTheNextPageAtTheFoot() {
        // Adds nine self products of dealer 1 with source "1"; with the three already there, the
        // self tab then has 12.
        for (int i = 1; i <= 9; i++) {
            Data.Product product = new Data.Product();
            product.skuId = "90" + i;
            product.dealerProductId = "990" + i;
            product.dealerId = "1";
            product.skuName = "云泉试饮装 " + i;
            product.skuImage = "product/90" + i + ".png";
            product.productPrice = "10.00";
            product.sellUnitName = "瓶";
            product.brandId = "1";
            product.categoryId = "3";
            product.commission = "0.00";
            product.sources.add("1");
            mAdded.add(product);
        }
        server.data.products.addAll(mAdded);
        ListView self = Shop.tab(mList, SelfProductFragment.class);
        // reloads the first page, now with the added products
        click(mList.getWindow().getDecorView(), R.id.layout_reset);
        // The first page stops at 10 rows even though 12 products match.
        idleUntil(() -> rows(self) == 10);
        // the pinned product first
        assertEquals("云泉陈酿 500ml", text(row(self, 0), R.id.product_name));
        // Tapping the footer loads the second page with the last 2 products, for 12 rows in all,
        // with the last added product at the end.
        self.findViewById(R.id.tv_xlistview_footer).performClick();
        idleUntil(() -> rows(self) > 10);
        assertEquals(12, rows(self));
        assertEquals("云泉试饮装 9", text(row(self, 11), R.id.product_name));
    }
}
