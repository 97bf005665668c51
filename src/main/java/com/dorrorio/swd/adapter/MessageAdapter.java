/*
 * Fills rows from item_message with each announcement's title, content and creation time. getView
 * inflates a row only when the list has no recycled one to give. It keeps the row's three
 * TextViews in a ViewHolder set as the row's tag, so later binds skip the lookups. getCount and
 * getItem read the caller's list directly, and the row id is simply the position.
 */
package com.dorrorio.swd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrorio.swd.R;
import com.dorrorio.swd.bean.MessageInfo;

import java.util.List;

/**
 * 公告信息适配器
 */
public class MessageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MessageInfo> messageInfos;

	public MessageAdapter(Context context, List<MessageInfo> messageInfos) {
		inflater = LayoutInflater.from(context);
		this.messageInfos = messageInfos;
	}

	@Override
	public int getCount() {
		return messageInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return messageInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// No recycled row, so inflate one and cache its three text views in a new holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_message, null);
			holder.title = (TextView) convertView.findViewById(R.id.message_title);
			holder.content = (TextView) convertView.findViewById(R.id.message_content);
			holder.time = (TextView) convertView.findViewById(R.id.message_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageInfo messageInfo = messageInfos.get(position);
		// A null entry leaves the row's previous texts in place.
		if (messageInfo != null) {
			holder.title.setText(messageInfo.getTitle());
			holder.content.setText(messageInfo.getContent());
			// The time is shown as the string stored in MessageInfo, with no date formatting here.
			holder.time.setText(messageInfo.getCreatetime());
		}
		return convertView;
	}

	private class ViewHolder {
		TextView title;//标题
		TextView content;//内容
		TextView time;//发布时间
	}
}
