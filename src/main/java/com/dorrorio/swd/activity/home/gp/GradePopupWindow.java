/*
 * Pops up a list of schools, grades or classes and reports the chosen one to a Handler. The
 * constructor builds a ListView as the popup's content, with the given width and wrapped height,
 * and attaches an adapter that reads items directly. Each row shows the name that matches the
 * item's runtime type. A click posts a Message whose what tells the type and whose obj is the
 * item, then closes the popup.
 */
package com.dorrorio.swd.activity.home.gp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.home.gp.bean.Grade;
import com.dorrorio.swd.activity.home.gp.bean.SClass;
import com.dorrorio.swd.activity.home.gp.bean.School;

import java.util.List;

public class GradePopupWindow<T> extends PopupWindow implements AdapterView.OnItemClickListener{
	private Context context;
	private ListView listView;
	/**
	 * Holds the list the caller passed in. Both the adapter and onItemClick read it by position.
	 */
	private List<T> items;
	private Handler handler;
	public GradePopupWindow(Context context, List<T> items,Handler handler, int width) {
		super(context);
		this.handler = handler;
		this.context = context;
		this.items = items;
		initListView();
		// 设置listview的内容
		setContentView(listView);
		// 设置宽高
		setWidth(width);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// 获取焦点
		setFocusable(true);

		// 置空白处可点击
		ColorDrawable dw = new ColorDrawable(Color.rgb(242, 242, 242));
		setBackgroundDrawable(dw);
		
		// 设置适配器和监听
		SelectAdapter adapter = new SelectAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	// 初始化listview
	private void initListView() {
		listView = new ListView(context);
		listView.setBackgroundResource(R.drawable.bg_order_line);
		listView.setVerticalScrollBarEnabled(false);// 隐藏滚动条
	}

	class SelectAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; onItemClick reads items by position instead of going through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Reuses a recycled row view when the list supplies one, inflating only for new rows.
			if(convertView == null){
				view = View.inflate(context, R.layout.item_class, null);
			}else{
				view = convertView;
			}
			TextView textView = (TextView) view.findViewById(R.id.type_name);
			// The type test is per item, so the cast of the whole list is only used to read this
			// one position.
			if(items.get(position) instanceof School){
				List<School> schools = (List<School>) items;
				textView.setText(schools.get(position).getSchoolName());
			}else if(items.get(position) instanceof Grade){
				List<Grade> grades = (List<Grade>) items;
				textView.setText(grades.get(position).getGradeName());
			}else if(items.get(position) instanceof SClass){
				List<SClass> classes = (List<SClass>) items;
				textView.setText(classes.get(position).getClassName());
			}
			return view;
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// what is set to 12 for School, 13 for Grade and 14 for SClass, and stays 0 for any other
		// type. The receiving Handler uses it to tell which field was chosen.
		Message msg = new Message();
		if(items.get(position) instanceof School){
			msg.what = 12;
		}else if(items.get(position) instanceof Grade){
			msg.what = 13;
		}else if(items.get(position) instanceof SClass){
			msg.what = 14;
		}
		msg.obj = items.get(position);
		handler.sendMessage(msg);
		// Closes right after sending, so each opening yields at most one selection.
		dismiss();
	}


}
