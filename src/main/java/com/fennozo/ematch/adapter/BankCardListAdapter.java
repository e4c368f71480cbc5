/*
 * Fills a list with the user's cards, one row per UserCard, showing bank name, card type name and
 * the number from getHideCardNo. A row is labelled as in use when its select status is "Y" or its
 * ucid matches SystemConfig.currentUserCard. setEditStatus turns the selection icon on for every
 * card except the "Y" one, but the flag is only read in getView, so the list must be redrawn to
 * see it.
 */
package com.fennozo.ematch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennozo.ematch.MR;
import com.fennozo.ematch.model.UserCard;
import com.fennozo.ematch.util.SystemConfig;

import java.util.List;

public class BankCardListAdapter extends BaseAdapter {
	private List<UserCard> userCards;
	private Context context;
	private boolean editCardStatus = false;

	public BankCardListAdapter(Context context,List<UserCard> userCards) {
		this.userCards = userCards;
		this.context=context;
	}

	@Override
	public int getCount() {
		return userCards == null ? 0 : userCards.size();
	}

	@Override
	public Object getItem(int position) {
		return userCards.get(position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setEditStatus(boolean editCardStatus) {
		this.editCardStatus=editCardStatus;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled: the layout is inflated and its views looked up by name once, then
		// recovered from the tag on later calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(MR.getIdByLayoutName(context, "whb_bank_card_list_item"), null);
			holder = new ViewHolder();
			holder.tvBankName = (TextView) MR.getViewByIdName(context, convertView, "tvBankName");
			holder.tvBankIsUse = (TextView)MR.getViewByIdName(context, convertView, "tvBankIsUse");
			holder.tvCardType = (TextView)MR.getViewByIdName(context, convertView, "tvCardType");
			holder.tvCardNo = (TextView)MR.getViewByIdName(context, convertView, "tvCardNo");
			holder.cb_select = (ImageView) MR.getViewByIdName(context, convertView, "cb_select");
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserCard userCard = userCards.get(position);
		
		// 显示银行名称
		holder.tvBankName.setText(userCard.getBankname());
		// 显示卡类型
		holder.tvCardType.setText(userCard.getCardTypeName());
		// 显示卡号
		holder.tvCardNo.setText(userCard.getHideCardNo());
		
		// 显示是否当前使用
		if ("Y".equals(userCard.getSelectStatus()) || (SystemConfig.currentUserCard!=null && userCard.getUcid().equals(SystemConfig.currentUserCard.getUcid()))) {
			// The hidden branch must set GONE explicitly, because a recycled row may still show
			// the label from the card it held before.
			holder.tvBankIsUse.setVisibility(View.VISIBLE);
			holder.tvBankIsUse.setText(MR.getStringByName(context,"whb_curr_using"));
		} else {
			holder.tvBankIsUse.setVisibility(View.GONE);
		}
		// 点击编辑事件
		holder.cb_select.setId(position);
		// The icon's view id was just set to the row position. In edit mode the "Y" card hides its
		// icon and all others show it; outside edit mode every icon is hidden.
		if (editCardStatus) {
			if ("Y".equals(userCard.getSelectStatus())) {
				holder.cb_select.setVisibility(View.GONE);
			} else {
				holder.cb_select.setVisibility(View.VISIBLE);
			}
		}else{
			holder.cb_select.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView tvBankName, tvBankIsUse, tvCardType, tvCardNo;
		private ImageView cb_select;
	}
}
