/*
 * Shows map markers kept in a list and passes taps on them to the hosting activity. Items enter
 * through addOverlay, which calls populate so the base class rebuilds its items from size and
 * createItem. A tap looks up the same list by index and hands the item and its point to the
 * activity's showPop. getCenterPoint returns the midpoint of the items' bounding box in
 * microdegrees.
 */
package vietnam.unicom.util.googlemap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

import vietnam.unicom.activity.FavouriteMapModeActivity;

public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> overlayItemList = new ArrayList<OverlayItem>();

	private FavouriteMapModeActivity activity;
	private GeoPoint center;

	public MyItemizedOverlay(Context context, Drawable drawable) {
		super(drawable);

		// The context must be a FavouriteMapModeActivity, or this cast throws ClassCastException.
		activity = (FavouriteMapModeActivity) context;

	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);

		// a text paint is prepared per item, but nothing is drawn with it
		for (int i = this.size() - 1; i >= 0; i--) {
			Paint p = new Paint();
			p.setColor(Color.RED);
			p.setTextSize(13);

		}

	}

	/**
	 * Returns the center of the bounding box of all items; computed once and cached.
	 */
	public GeoPoint getCenterPoint() {
		if (center == null) {
			// Extremes start at the edge of the valid microdegree range so real points replace
			// them; with no items they stay put and the center comes out as 0,0.
			int minX = 180000000;
			int minY = 90000000;
			int maxX = -180000000;
			int maxY = -90000000;

			for (OverlayItem item : overlayItemList) {
				GeoPoint point = item.getPoint();
				if (point.getLatitudeE6() > maxY)
					maxY = point.getLatitudeE6();
				if (point.getLatitudeE6() < minY)
					minY = point.getLatitudeE6();
				if (point.getLongitudeE6() > maxX)
					maxX = point.getLongitudeE6();
				if (point.getLongitudeE6() < minX)
					minX = point.getLongitudeE6();
			}

			// For example, longitudes 105000000 and 106000000 give a center of 105500000; GeoPoint
			// below takes latitude first.
			int centerX = (maxX + minX) / 2;
			int centerY = (maxY + minY) / 2;

			center = new GeoPoint(centerY, centerX);
		}
		return center;
	}

	@Override
	protected boolean onTap(int index) {

		OverlayItem item = overlayItemList.get(index);
		GeoPoint gp = item.getPoint();
		activity.showPop(item, gp);

		return super.onTap(index);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlayItemList.get(i);
	}

	@Override
	public int size() {
		return overlayItemList.size();
	}

	public void addOverlay(OverlayItem overlay) {
		overlayItemList.add(overlay);
		// populate must follow every add so the base class picks up the new item through size and
		// createItem.
		this.populate();
	}

}
