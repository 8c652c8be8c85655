/*
 * Map layer of points drawn with one shared marker; the context is kept only to inflate each
 * point's popup.
 */
package vietnam.unicom.sydedex;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.sydedex.mapapi.PoiItem;
import com.sydedex.mapapi.PoiOverlay;

import java.util.List;

import vietnam.unicom.activity.R;
import vietnam.unicom.util.ResUtil;

/**
 * 地图上的商户标注; 弹出窗口显示名称和地址
 */
public class MyPoiOverlay extends PoiOverlay {
	/**
	 * Used only to inflate the popup layout.
	 */
	private Context context;

	public MyPoiOverlay(Context context, Drawable marker, List<PoiItem> items) {
		super(marker, items);
		this.context = context;
	}

	/**
	 * The popup of a point: its title (the store's name) over its snippet (the address).
	 */
	@Override
	protected View getPopupView(PoiItem item) {
		// A new view is inflated on each call, so no two popups share views.
		View view = ResUtil.getView(context, R.layout.poi_popup);
		TextView name = (TextView) view.findViewById(R.id.poi_name);
		TextView address = (TextView) view.findViewById(R.id.poi_address);
		name.setText(item.getTitle());
		address.setText(item.getSnippet());
		return view;
	}
}
