/*
 * Shows a read-only list of gift products passed in through the launching Intent under the key
 * "list", with no network request of its own. initView reads that list once into a field, wires
 * the ListView into the StatusSwitchLayout, switches straight to the content state and writes the
 * item count into the toolbar menu text. The inner adapter reads the same field for its row count
 * and row data, so the list has to be assigned before the adapter is attached.
 */
package com.dalviren.you.ui.product;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.model.BorrowGoodsGiveProduct;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.util.List;

/**
 * 已选赠品列表
 */
public class BorrowGoodsSelectedGiveProductActivity extends BaseActivity {
	private StatusSwitchLayout vStatusSwitchLayout;
	private ListView vListView;
	/**
	 * Assigned once in initView from the Intent extras and shared with ProductAdapter; getCount
	 * calls size() on it, so it must be non-null by the time the adapter is set.
	 */
	private List<BorrowGoodsGiveProduct> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_borrow_goods_selected_give_product_list);
		initToolBar(R.string.has_selected_give_product,R.string.product_num, R.color.white);
		initView();
		setListener();
	}

	@Override
	protected void initView() {
		list = getIntent().getParcelableArrayListExtra("list");
		vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
		vListView = (ListView) findViewById(R.id.listView);
		// The content layout is shown at once because the data is already local and there is no
		// loading or failure state to pass through.
		vStatusSwitchLayout.setContentView(vListView);
		vStatusSwitchLayout.showContentLayout();
		vListView.setAdapter(new ProductAdapter());
		// For a list of three gifts the menu text reads "共3件".
		vMenuText.setText("共" + list.size() + "件");
	}

	@Override
	protected void setListener() {

	}

	/**
	 * Binds each gift to a recycled row view, reading straight from the activity's list field
	 * rather than keeping its own copy.
	 */
	private class ProductAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BorrowGoodsGiveProduct product = list.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_borrow_goods_selected_give_product, parent, false);
				holder.vProductImage = (ImageView) convertView.findViewById(R.id.product_image);
				holder.vProductName = (TextView) convertView.findViewById(R.id.product_name);
				holder.vProductPrice = (TextView) convertView.findViewById(R.id.price);
				holder.vOldPrice = (TextView) convertView.findViewById(R.id.old_price);
				holder.vProductNum = (TextView) convertView.findViewById(R.id.product_num);
				// setFlags replaces every paint flag, so anti-aliasing is added back alongside the
				// strike-through; this runs only when a row is first inflated, and recycled rows
				// keep the flags.
				holder.vOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A price with no "." after the leading "￥" is styled whole, since getNowPrice is used
			// unformatted here.
			String price = "￥" + product.getNowPrice();
			// For "￥12.5" the dot is at index 3, so the spans cover [0,1) for the symbol, [1,3)
			// for "12" and [3,6) for ".5".
			int dot = price.indexOf(".") < 0 ? price.length() : price.indexOf(".");
			SpannableString ss = new SpannableString(price);
			ss.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), 0, 1, Spannable
					.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style2), 1, dot,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), dot,
					price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.vProductPrice.setText(ss, TextView.BufferType.SPANNABLE);

			holder.vOldPrice.setText(product.getOldPrice());
			holder.vProductName.setText(product.getSkuName());
			// The gift count is shown with an "X" prefix, e.g. 2 becomes "X2".
			holder.vProductNum.setText("X" + product.getGiveNum());

			//设置图片
			Glide.with(mContext)
					.load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage())
					.centerCrop()
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.placeholder(R.mipmap.image_product_default)
					.error(R.mipmap.image_product_default)
					.into(holder.vProductImage);
			return convertView;
		}

		/**
		 * Caches the row's child views in the row's tag so getView looks them up only once per
		 * inflated row.
		 */
		class ViewHolder {
			ImageView vProductImage;
			TextView vProductName;
			TextView vOldPrice;
			TextView vProductPrice;
			TextView vProductNum;
		}
	}
}
