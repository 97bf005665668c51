/*
 * Shows browse-history entries as rows holding the goods image, the browse time, the store name,
 * the goods name and the origin. Images are loaded through BitmapUtils, which caches them in the
 * "goods" disk cache directory. A ViewHolder stored as each row's tag lets recycled rows skip the
 * view lookups.
 */
package com.dorrorio.swd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.R;
import com.dorrorio.swd.bean.BrowseHistory;

import java.util.List;

public class BrowseHistoryAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private BitmapUtils bitmapUtils;
    private List<BrowseHistory> browseHistories;

    public BrowseHistoryAdapter (Context context,List<BrowseHistory> browseHistories) {
        mInflater = LayoutInflater.from(context);
        this.browseHistories = browseHistories;
        // Images for this adapter are cached under the "goods" subdirectory resolved by
        // AppConfig.getDiskCacheDir.
        bitmapUtils = new BitmapUtils(context, AppConfig.getDiskCacheDir(context, "goods"));
    }

    @Override
    public int getCount() {
        // The list must not be null, because its size is read directly here.
        return browseHistories.size();
    }

    @Override
    public Object getItem(int position) {
        return browseHistories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows can be told apart only by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A holder is created once for each inflated row and saved as its tag; recycled rows reuse
        // the cached lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_browse_history, null);
            holder.createTime = (TextView) convertView.findViewById(R.id.create_time);
            holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
            holder.storeName = (TextView) convertView.findViewById(R.id.store_name);
            holder.origin = (TextView) convertView.findViewById(R.id.origin);
            holder.goodsImg = (ImageView) convertView.findViewById(R.id.goods_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BrowseHistory browseHistory = browseHistories.get(position);
        // For a null entry nothing is set, so a recycled row keeps the content of the entry it
        // last showed.
        if (browseHistory != null) {
            bitmapUtils.display(holder.goodsImg, browseHistory.getGenusurl());
            holder.createTime.setText(browseHistory.getBrowsetime());
            holder.storeName.setText(browseHistory.getStorename());
            holder.goodsName.setText(browseHistory.getGenusname());
            holder.origin.setText(browseHistory.getOrigin());
        }
        return convertView;
    }

    /**
     * Caches the child views of one row so that binding skips findViewById.
     */
    private class ViewHolder {
        ImageView goodsImg;
        TextView goodsName;
        TextView origin;
        TextView storeName;
        TextView createTime;
    }

}
