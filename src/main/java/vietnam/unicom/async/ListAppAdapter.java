/*
 * Builds one row per map in list from the layout resource, reading the keys txt, sort and img. A
 * row is inflated only when the list view has none to reuse. Its three child views are found once
 * and kept in the row's tag as a ViewHolder.
 */
package vietnam.unicom.async;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import vietnam.unicom.activity.R;

/**
 * Rows of the share list: each app's label (txt) and icon (img).
 */
public class ListAppAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	/**
	 * Layout id of a row; it must hold views with ids txt, sort and img, or getView fails on a
	 * null view.
	 */
	private int resource;

	public ListAppAdapter(Context context, List<Map<String, Object>> list, int resource) {
		this.inflater = LayoutInflater.from(context);
		// Kept as given, not copied, so the adapter reads the caller's list.
		this.list = list;
		this.resource = resource;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A reused row already carries its ViewHolder, so findViewById runs only for new rows.
		if (convertView == null) {
			convertView = inflater.inflate(resource, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.txt);
			holder.sort = (TextView) convertView.findViewById(R.id.sort);
			holder.icon = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every row sets all three views, so a reused row keeps nothing of its last item; a
		// missing key gives empty text or no icon.
		Map<String, Object> map = list.get(position);
		holder.text.setText((String) map.get("txt"));
		holder.sort.setText((String) map.get("sort"));
		holder.icon.setImageDrawable((Drawable) map.get("img"));
		return convertView;
	}
}
