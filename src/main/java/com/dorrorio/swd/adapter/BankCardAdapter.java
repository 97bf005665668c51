/*
 * Binds a list of BankCard objects to rows that show the bank name, a bank icon and the card's
 * last four digits, each with an unbind control. Tapping that control disables it and opens a
 * confirm dialog. Confirming posts the card id, together with the default signed parameters, to
 * the delete endpoint. A reply whose JSON "code" is 0 removes the card from the backing list and
 * redraws the rows. The shared ProgressDialog field holds the spinner of the most recent delete
 * request so that its callbacks can dismiss it.
 */
package com.dorrorio.swd.adapter;

import com.dorrorio.swd.AppConfig;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.R;
import com.dorrorio.swd.bean.BankCard;
import com.dorrorio.swd.dialog.MyDialog;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;

import java.util.List;

import org.json.JSONObject;

public class BankCardAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<BankCard> mBankCards;
	private static final String DELETE_URL = "Dorrorio/bankcard/deleteBankCard.do";
	private Context context;
	private ProgressDialog dialog;
	public BankCardAdapter(Context context,List<BankCard> bankCards) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mBankCards = bankCards;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked to read from it.
		return mBankCards != null ? mBankCards.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// There is no view holder here, so the child views are looked up again on every bind.
			convertView = mInflater.inflate(R.layout.item_bank_card, null);
		}

		TextView bankNameTV = (TextView) convertView
				.findViewById(R.id.bank_name);
		TextView tailNumberTV = (TextView) convertView
				.findViewById(R.id.tail_number);
		TextView releaseBoundTV = (TextView) convertView
				.findViewById(R.id.release_bound);
		ImageView view = (ImageView) convertView.findViewById(R.id.bank_icon);
		BankCard bankCard = mBankCards.get(position);
		if (bankCard != null) {
			// The position is captured in a final copy so the dialog and the delete act on the row
			// this view was bound to when the listener was set.
			final int cardIndex = position;
			bankNameTV.setText(bankCard.getBankName());
			// Substrings of the bank name are tested in this order and the first match picks the
			// icon; a name that matches none of them gets default_img.
			if (bankCard.getBankName().indexOf("工商")!=-1) {
				view.setImageResource(R.mipmap.icbc);
			} else if (bankCard.getBankName().indexOf("交通")!=-1) {
				view.setImageResource(R.mipmap.bcm);
			} else if (bankCard.getBankName().indexOf("建设")!=-1) {
				view.setImageResource(R.mipmap.ccb);
			} else if (bankCard.getBankName().indexOf("农业")!=-1) {
				view.setImageResource(R.mipmap.abc);
			} else if (bankCard.getBankName().indexOf("中国银行")!=-1) {
				view.setImageResource(R.mipmap.boc);
			} else {
				view.setImageResource(R.mipmap.default_img);
			}
			String tailNumber = bankCard.getNumber();
			// Only the last four characters are kept; for example, "6222021234567890" becomes
			// "7890".
			tailNumber = tailNumber.substring(tailNumber.length() - 4);
			tailNumberTV.setText("尾号" + tailNumber);

			releaseBoundTV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disabling the control stops repeated taps from stacking dialogs; it is
					// enabled again on cancel or when the delete request starts.
					v.setClickable(false);
					showDeleteBackCardDialog(cardIndex,v);
				}
			});
		}
		return convertView;
	}
	/**
	 * Asks for confirmation before deleting. Confirm hands the captured row position and view to
	 * deleteBankCard, and cancel only re-enables the view.
	 */
	private void showDeleteBackCardDialog(final int position, final View v){
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setMessage("确定删除银行卡吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteBankCard(position, v);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				v.setClickable(true);
			}
		});
		builder.show();
	}
	private void deleteBankCard(final int position,final View v) {
		// Each request replaces the dialog field, so the callbacks below dismiss whichever spinner
		// was shown last.
		dialog = ProgressDialog.show(context, "", context.getString(R.string.loading), true);
		// The control is enabled again as soon as the request starts, whatever its outcome.
		v.setClickable(true);
		RequestParams params = new RequestParams();
		// The default signed parameters are built first, and the card id is appended to them as a
		// query parameter.
		params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(context));
		params.addQueryStringParameter("bankCardId", mBankCards.get(position).getId());
		HttpUtils utils = new HttpUtils(AppConfig.TIME_OUT);
		utils.send(HttpRequest.HttpMethod.POST,AppConfig.SERVICE_HOST + DELETE_URL , params , new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// The spinner is dismissed before the code is checked, so both the success
					// branch and the rejection branch close it.
					dialog.dismiss();
					if (json.getInt("code") == 0) {
						// The captured position is removed and the adapter is notified, so
						// getCount and getView see the shorter list.
						mBankCards.remove(position);
						notifyDataSetChanged();
					} else {
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e){
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(context, "解析异常", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// Transport failures and timeouts only close the spinner and show a toast; the
				// list is left unchanged.
				dialog.dismiss();
				Toast.makeText(context, R.string.network_exception, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
