/*
 * Binds MarketCompareClass rows to the shared comparison item layout for display only: name, spec,
 * price with a "￥" prefix, and a nested grid of the row's items. No click handling is attached, so
 * tapping a row does nothing here. setList swaps the backing list without notifying the view.
 */
package sh.price.myview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sh.price.dzwjt.R;

public class VegListByMarketAdapter extends BaseAdapter {
	private List<MarketCompareClass> mList;
	private Context mContext;

	public VegListByMarketAdapter(List<MarketCompareClass> mList,
			Context mContext) {
		super();
		this.mList = mList;
		this.mContext = mContext;
	}

	public List<MarketCompareClass> getList() {
		return mList;
	}

	public void setList(List<MarketCompareClass> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is never reached for a row.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mList == null ? null : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// View recycling: new rows are inflated with their child views cached in a ViewHolder on
		// the tag, and recycled rows take that holder back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.marketcompare_listviewitem, null,false);
			holder.nameView = convertView.findViewById(R.id.txt_name);
			holder.priceAvgView = convertView.findViewById(R.id.txt_priceavg);
			holder.spcView = convertView.findViewById(R.id.txt_spc);
			holder.gridView = convertView.findViewById(R.id.listview_item_gridview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MarketCompareClass bean = mList.get(position);
		if (mList != null) {
			if (holder.nameView != null) {
				holder.nameView.setText(bean.getProductName());
			}
			if (holder.spcView != null) {
				holder.spcView.setText(bean.getProductSpc());
			}

			if (holder.priceAvgView != null) {
				holder.priceAvgView.setText("￥" + bean.getPrice());//均价
			}

			// Each bind builds a new grid adapter over the bean's item list, replacing whatever a
			// recycled row's grid showed before.
			if (holder.gridView != null) {
				/**** 以下是gridview 适配器的数据操作 *****/
				ArrayList<HashMap<String, Object>> arrayListForEveryGridView = bean
						.getItems();
				MarketCompareGridViewAdapter gridViewAdapter = new MarketCompareGridViewAdapter(
						mContext, arrayListForEveryGridView);
				holder.gridView.setAdapter(gridViewAdapter);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		/**
		 * 名称
		 */
		TextView nameView;
		GridView gridView;
		TextView priceAvgView;
		TextView spcView;

	}
}
