/*
 * Binds a list of delivery addresses to rows that show the contact, phone and address, plus a
 * default-address checkbox and edit and delete actions. Checkbox and edit taps go to the caller's
 * OnItemClickListenerHelper with a flag. Deletion is handled here: a confirm dialog, then a POST,
 * then, on code 0, the entry is removed from the list the caller passed in and the adapter is
 * notified. Rows are recycled through a ViewHolder kept in each view's tag.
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
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.userinfo.AddressListActivity;
import com.dorrorio.swd.bean.Address;
import com.dorrorio.swd.dialog.MyDialog;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;

import java.util.List;

import org.json.JSONObject;

public class AddressAdapter extends BaseAdapter{

	private static final String TAG = "AddressAdapter";
	private LayoutInflater mInfalter;
	private List<Address> mAddresses;//地址数据
	private OnItemClickListenerHelper mHelper;
	private Context context;
	private ProgressDialog dialog;
	private String imei;


	public AddressAdapter() {
		super();
	}

	public AddressAdapter(Context context, List<Address> addresses,
			OnItemClickListenerHelper helper, String imei) {
		mInfalter = LayoutInflater.from(context);
		this.context = context;
		// The list is kept by reference, so a removal after a successful delete also changes the
		// caller's list.
		this.mAddresses = addresses;
		this.mHelper = helper;
		this.imei = imei;
	}

	@Override
	public int getCount() {
		return mAddresses.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the Address at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		// A new row is inflated only when there is no view to recycle. Recycled rows reuse the
		// holder stored in their tag, which skips the findViewById lookups.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = mInfalter.inflate(R.layout.item_address, null);
			viewHolder.username = (TextView) convertView
					.findViewById(R.id.username);
			viewHolder.phone = (TextView) convertView.findViewById(R.id.phone_number);
			viewHolder.address = (TextView) convertView
					.findViewById(R.id.address);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.default_address);
			viewHolder.editing = (TextView) convertView.findViewById(R.id.editing_address);
			viewHolder.delete = (TextView) convertView.findViewById(R.id.delete_address);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final Address address = mAddresses.get(position);
		// A final copy of the position is needed because the click listeners below capture it.
		final int mPosition = position;
		if (address != null) {
			viewHolder.username.setText(address.getPerson());
			viewHolder.phone.setText(address.getPhone());
			// Removes every caret from the stored address, so "A^B^C" is shown as "ABC".
			viewHolder.address.setText(address.getConsigneeAddress().replaceAll("\\^", ""));
			// A value of 1 marks the default address. Its checkbox is checked, relabelled and made
			// unclickable, and is handed to AddressListActivity.setDefault.
			if (address.getDefaultAddress()==1) {//默认地址，不可点击
				viewHolder.checkBox.setChecked(true);
				viewHolder.checkBox.setText(R.string.default_address);
				viewHolder.checkBox.setClickable(false);
				AddressListActivity.setDefault(viewHolder.checkBox);
			}else {
				viewHolder.checkBox.setChecked(false);
				viewHolder.checkBox.setText(R.string.set_default);
			}
			viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Flag 0 tells the helper that the default checkbox was tapped.
					mHelper.onClick(v, 0, mPosition);
				}
			});
			viewHolder.editing.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Flag 1 tells the helper that the edit action was tapped.
					mHelper.onClick(v, 1, mPosition);
				}
			});
			viewHolder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Disables the delete view until the dialog is answered, so repeated taps
					// cannot open more dialogs. Cancel and confirm both enable it again.
					v.setClickable(false);
					showDeleteAddressDialog(mPosition, v);
				}

				
			});
		}
		
		return convertView;
	}
	
	/**
	 * 删除收货地址提示
	 */
	private void showDeleteAddressDialog(final int position, final View v) {
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setMessage("确定删除收货地址？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteAddress(position, v);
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

	/**
	 * 删除收货地址请求
	 */
	private void deleteAddress(final int position, final View v){
		dialog = ProgressDialog.show(context, "", context.getString(R.string.loading), true);
		// Enables the delete view again as soon as the request starts; the progress dialog shown
		// above covers the wait.
		v.setClickable(true);
		RequestParams params = new RequestParams();
		params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(context));
		// The address id goes in the query string even though the method is POST.
		params.addQueryStringParameter("consigneeAddressId", mAddresses.get(position).getId());
		HttpUtils httpUtils = new HttpUtils(AppConfig.TIME_OUT);
		httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/ConsigneeAddress/deleteConsigneeAddress.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// The progress dialog is dismissed before parsing, so it closes on every
					// result, including a parse error.
					dialog.dismiss();
					JSONObject result = new JSONObject(responseInfo.result);
					int code = result.getInt("code");
					if (code == 0) {
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
						// Removing by the position captured at bind time and then notifying
						// rebinds every row, so each row's listeners get current positions again.
						mAddresses.remove(position);
						notifyDataSetChanged();
					}else {
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private static class ViewHolder{
		TextView username;//收货人
		TextView phone;//收货人手机号
		TextView address;//收货地址
		CheckBox checkBox;
		TextView editing;
		TextView delete;
	}
	
	public interface OnItemClickListenerHelper{
		/**
		 * flag is 0 for the default checkbox and 1 for the edit action.
		 */
		void onClick(View view, int flag, int position);
	}
}
