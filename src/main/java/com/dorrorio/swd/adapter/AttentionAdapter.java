/*
 * Shows the user's followed goods as rows with an image, a store name and a goods name, and the
 * price view is hidden. Images are loaded through the BitmapUtils the caller supplies. A remove
 * tap opens a confirm dialog, then removeAttention posts the store number and goods id. On code 0
 * the entry is dropped from the caller's list and the list is redrawn. The progress dialog is held
 * in a field so that the request callback can dismiss it.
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

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.R;
import com.dorrorio.swd.bean.Attention;
import com.dorrorio.swd.dialog.MyDialog;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的关注商品适配器
 */
public class AttentionAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<Attention> attentions;
	private BitmapUtils utils;
	private ProgressDialog dialog;
	public AttentionAdapter(Context context, List<Attention> attentions, BitmapUtils utils) {
		super();
		inflater = LayoutInflater.from(context);
		this.context = context;
		// The list is kept by reference, so a successful removal also shrinks the caller's list.
		this.attentions = attentions;
		this.utils = utils;
	}

	@Override
	public int getCount() {
		return attentions.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the Attention entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// A new row is inflated only when there is no recycled view. Otherwise the ViewHolder
		// saved in its tag is reused.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_attention_goods, null);
			holder.goodsImg = (ImageView) convertView.findViewById(R.id.goods_img);
			holder.goodsMoney = (TextView) convertView.findViewById(R.id.goods_money); 
			holder.storeName = (TextView) convertView.findViewById(R.id.store_name);
			holder.goodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
			holder.removeAttention = (TextView) convertView.findViewById(R.id.remove_attention);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Attention attention = attentions.get(position);
		// A final copy of the position is needed because the remove listener captures it.
		final int itemPosition = position;
		if (attention != null) {
			utils.display(holder.goodsImg, attention.getGenusurl());
			// The price view is hidden on every row, including recycled ones, so this list never
			// shows a price.
			holder.goodsMoney.setVisibility(View.GONE);
			holder.storeName.setText(attention.getStorename());
			holder.goodsName.setText(attention.getGenusname());
			holder.removeAttention.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlert(itemPosition);
				}
			});
		}
		
		return convertView;
	}

	private class ViewHolder{
		ImageView goodsImg;//商品图片
		TextView goodsMoney;//商品价格
		TextView storeName;//店铺名称
		TextView goodsName;//商品名称
		TextView removeAttention;
	}
	
	/**
	 * 删除关注
	 */
	private void showAlert(final int position) {
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setMessage("确定取消收藏该商品？");
		// A null listener on cancel just closes the dialog and sends nothing.
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeAttention(position);
			}
		});
		builder.show();
	}
	/**
	 * 取消收藏请求
	 */
	private void removeAttention(final int position){
		// The dialog is indeterminate and is dismissed in every callback branch: success, error
		// code, parse error and network failure.
		dialog = ProgressDialog.show(context, "", context.getString(R.string.loading), true);
		RequestParams params = new RequestParams();
		params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(context));
		params.addQueryStringParameter("storeNo", attentions.get(position).getStoreNo());
		// genusId is appended to "" to turn it into text for the query parameter. The storeNo and
		// genusId pair identifies the entry to remove.
		params.addQueryStringParameter("genusId", attentions.get(position).getGenusId() + "");
		HttpUtils utils = new HttpUtils(AppConfig.TIME_OUT);
		utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/collection/addOrDeleteCollection.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject result = new JSONObject(responseInfo.result);
					int code = result.getInt("code");
					// Only code 0 removes the entry. Any other code or a parse error leaves the
					// list as it was and shows the failure toast.
					if(code == 0){
						// Removing before notifyDataSetChanged makes the redraw use the shorter
						// list and fresh positions for the remaining rows.
						attentions.remove(position);
						notifyDataSetChanged();
						if(dialog != null){
							dialog.dismiss();
						}
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					}else{
						if(dialog != null){
							dialog.dismiss();
						}
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(dialog != null){
						dialog.dismiss();
					}
					Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// The null check guards the dismiss in case the dialog field is not set.
				if(dialog != null){
					dialog.dismiss();
				}
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
