/*
 * Plots the favourites passed in the "geodata" extra on a map and pops up an info bubble. Each
 * string is split on "&&&&" into name, address, coordinate, object id and object type; the
 * coordinate becomes a GeoPoint in microdegrees and a StoreOverlayItem added to one
 * MyItemizedOverlay. The map is centred on that overlay at zoom level 13, and the bubble opens for
 * the last item built; its button opens DetailActivity for that item.
 */
package vietnam.unicom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

import vietnam.unicom.util.googlemap.MyItemizedOverlay;
import vietnam.unicom.util.googlemap.StoreOverlayItem;

public class FavouriteMapModeActivity extends MapActivity{

	private MapView mapView;
    /**
     * MapActivity requires this; false reports that no route is being drawn.
     */
    protected boolean isRouteDisplayed()
    {
        return false;
    }
	
    private View popView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.page_googlemap);

		popView = View.inflate(this, R.layout.view_map_overlay, null); 
		
		mapView = (MapView)findViewById(R.id.mapview);
		mapView.addView(popView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		popView.setVisibility(View.GONE);
		
		Drawable drawable = getResources().getDrawable(R.drawable.poi_1);
		// Shifts the marker 9 pixels left while keeping its size: a 20-pixel-wide icon is drawn
		// from -9 to 11.
		drawable.setBounds(-9, 0, drawable.getIntrinsicWidth() - 9, drawable.getIntrinsicHeight());
		
		MyItemizedOverlay itemizedOverlay = new MyItemizedOverlay(FavouriteMapModeActivity.this, drawable);
		
		Bundle bundle = getIntent().getExtras();
		titleManage(FavouriteMapModeActivity.this, true, false, getResources().getString(R.string.titleMapMode),"");
		
		String[] geodata = bundle.getStringArray("geodata");
		
		StoreOverlayItem overlayitem = null;
		GeoPoint point = null;
		for (int i = 0; i < geodata.length; i++) {
			String content = geodata[i];
			final String[] data = content.split("&&&&");
			
			String storename = data[0];
			String address = data[1];
			String latlng = data[2];
			String idobject = data[3];
			String idobjtype = data[4];
			// A coordinate such as "(10.5,106.25)" becomes "10.5,106.25" and then the point
			// (10500000, 106250000); anything that does not split into exactly two parts is placed
			// at 0,0.
			latlng = latlng.replace("(", "").replace(")", "");
			String[] aLatLng = latlng.split(",");
			if(aLatLng.length != 2) aLatLng = new String[]{"0", "0"};
			
			point = new GeoPoint((int) (Double.parseDouble(aLatLng[0])*1E6),
			(int) (Double.parseDouble(aLatLng[1])*1E6));

			overlayitem = new StoreOverlayItem(point,storename, address, idobject, idobjtype);

			itemizedOverlay.addOverlay(overlayitem);
		}

		mapView.getController().setCenter(itemizedOverlay.getCenterPoint());
		
		List<Overlay> mapOverlays = mapView.getOverlays();
		mapOverlays.add(itemizedOverlay);
		
		mapView.setTraffic(false);
		mapView.setStreetView(false);
		mapView.setSatellite(false);
		mapView.setBuiltInZoomControls(true);
		mapView.getController().setZoom(13);
		
		// Uses the item and point left over from the last loop pass; with no geodata both are null
		// and showPop does nothing.
		showPop(overlayitem, point);
	}
	
	public void showPop(OverlayItem item, GeoPoint position)
	{	
		final StoreOverlayItem newFocus = (StoreOverlayItem) item;
		
		if(newFocus != null) 
		{            
			MapView.LayoutParams lp = (MapView.LayoutParams) popView.getLayoutParams();
			float scale = getResources().getDisplayMetrics().density;
			// 200 density-independent pixels: at density 1.5 the bubble is 300 pixels wide,
			// anchored at the item's point.
			lp.width = (int) (200 * scale);// set the width of the pop view
			lp.point = position;
			
			TextView title = (TextView) popView.findViewById(R.id.map_bubbleTitle);
			title.setText(newFocus.getTitle());
			// button of the pop opens the detail page
			View btn = popView.findViewById(R.id.map_bubbleBtn);
			btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v)
				{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("idobject", newFocus.getIdobject());
					bundle.putString("idobjtype", newFocus.getIdobjtype());
					bundle.putStringArray("dataArray", new String[]{});
					intent.putExtras(bundle);
					intent.setClass(FavouriteMapModeActivity.this, DetailActivity.class);
					startActivity(intent);
				}
			});
			TextView desc = (TextView) popView.findViewById(R.id.map_bubbleText);
			// An empty or missing snippet hides the description line, so the bubble shows only the
			// title and button.
			if(newFocus.getSnippet() == null || newFocus.getSnippet().length() == 0) 
				desc.setVisibility(View.GONE);
			else 
			{
				desc.setVisibility(View.VISIBLE);
				desc.setText(newFocus.getSnippet());
			}                      
			mapView.updateViewLayout(popView, lp);                 
			popView.setVisibility(View.VISIBLE);            
		}               
	}
	
	/**
	 * Shows or hides the back and right-hand buttons and wires back to finish the given activity;
	 * the title always comes from R.string.titleMapMode, not from titleStr.
	 */
	protected void titleManage(final Context context, final boolean backshow,
			final boolean myshow, final String titleStr, final String myBtnStr) {
		// 顶部第一个按钮处理
		final Button backBtn = (Button) ((Activity) context)
				.findViewById(R.id.back_btn);
		// 顶部右侧按钮处理
		final TextView myBtn = (TextView) ((Activity) context)
				.findViewById(R.id.my_btn);
		// 顶部中间标题的处理
		final TextView titleTv = (TextView) ((Activity) context)
				.findViewById(R.id.t1);
		
		backBtn.setVisibility((backshow) ? View.VISIBLE : View.INVISIBLE);
		if (myshow) {
			myBtn.setVisibility(View.VISIBLE);
			myBtn.setText(myBtnStr);
		} else {
			myBtn.setVisibility(View.INVISIBLE);
		}
		titleTv.setText(R.string.titleMapMode);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				((Activity) context).finish();
			}
		});
	}
}
