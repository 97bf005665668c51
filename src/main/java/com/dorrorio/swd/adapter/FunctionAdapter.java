/*
 * Binds two parallel arrays, display names and icon drawable ids, to RecyclerView items, and
 * passes item clicks to one registered listener along with the item's position. The item count
 * comes from the icon array, so the name array needs at least as many entries. The same item
 * layout carries a "hot" badge, which is shown for one fixed position.
 */
package com.dorrorio.swd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorio.swd.R;

public class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.ViewHolder> {

    private LayoutInflater mInflater;

    private String[] nameStr;

    private int[] iconRes;

    private OnItemClickListener listener;

    public FunctionAdapter(Context context, String[] name, int[] icon) {
        this.mInflater = LayoutInflater.from(context);
        this.nameStr = name;
        this.iconRes = icon;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the item's root layout parameters are not resolved
        // against the RecyclerView.
        return new ViewHolder(mInflater.inflate(R.layout.item_function, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.icon.setImageResource(iconRes[position]);
        holder.name.setText(nameStr[position]);

        // Only position 5, the sixth item, shows the hot badge. Every other position hides it
        // explicitly, so a recycled holder does not keep a badge from before.
        if (position == 5) {
            holder.hot.setVisibility(View.VISIBLE);
        } else {
            holder.hot.setVisibility(View.GONE);
        }

        // A new click listener is attached on every bind and captures that bind's position.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return iconRes.length;
    }

    /**
     * Looks up the badge, icon and name views once per inflated item so that binding does not
     * search the view tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon, hot;
        TextView name;
        View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            icon = (ImageView) view.findViewById(R.id.function_icon);
            hot = (ImageView) view.findViewById(R.id.hot);
            name = (TextView) view.findViewById(R.id.function_name);
        }
    }

    /**
     * Keeps only the first listener it receives. Later calls are ignored while a listener is
     * already set.
     */
    public void addOnItemClickListener(OnItemClickListener listener) {
        if (this.listener == null) {
            this.listener = listener;
        }
    }

    //item点击事件接口
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
