/*
 * Binds the activity's messages list to a ListView, inflating a client layout for type 0 and a
 * server layout for other types, and caching each row's child views in a ViewHolder tag. The list
 * is held by reference, so the activity's changes appear after notifyDataSetChanged.
 */
package com.ss.camera.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import beautycam.image.photo.editor.R;

import java.util.List;

public final class FeedBackMessageAdapter extends BaseAdapter {

	private List<FeedBackMessage> items;

	private Context context;

	private LayoutInflater inflater;

	public FeedBackMessageAdapter(Context context, List<FeedBackMessage> items) {
		super();
		this.context = context;
		this.items = items;

		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		if (items != null) {
			return items.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	/**
	 * 数据加载
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row is reused only when its holder type matches the item's type; otherwise a
		// new row is inflated, because the two layouts differ.
		if (convertView != null && ((ViewHolder) convertView.getTag()).type == items.get(position).type) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			if (items.get(position).type == 0) {
				// 根据type加载不同的item
				viewHolder.type = items.get(position).type;
				convertView = inflater.inflate(R.layout.feedback_item_message_client, null);

			} else {
				// 根据type加载不同的item
				viewHolder.type = items.get(position).type;
				convertView = inflater.inflate(R.layout.feedback_item_message_server, null);
			}

			viewHolder.messageText = (TextView) convertView.findViewById(R.id.tv_item_message);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_item_time);
			viewHolder.background = (LinearLayout) convertView.findViewById(R.id.feedback_message_bg);

			convertView.setTag(viewHolder);
		}

		viewHolder.messageText.setText(items.get(position).content);
		viewHolder.timeText.setText(items.get(position).time);

		// Only type 1 rows are coloured by read state, with unread rows getting the new-message
		// colour and background; a reused server row is restyled here each time.
		if (items.get(position).type == 1) {
			if (!items.get(position).read) {
				viewHolder.messageText.setTextColor(context.getResources().getColor(R.color.feedback_server_new_message));
				viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.feedback_server_new_message));
				viewHolder.background.setBackground(context.getResources().getDrawable(R.drawable.feedback_new_message_bg));
			} else {
				viewHolder.messageText.setTextColor(context.getResources().getColor(R.color.feedback_server_message));
				viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.feedback_server_message));
				viewHolder.background.setBackground(context.getResources().getDrawable(R.drawable.feedback_message_bg));
			}
		}

		return convertView;
	}

	/**
	 * Stored as the row's tag; type lets getView tell which layout a recycled row already has.
	 */
	public final class ViewHolder {
		public int type; // client or server

		public TextView messageText;

		public TextView timeText;

		public LinearLayout background;
	}

}
