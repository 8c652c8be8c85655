/*
 * Map item that carries two string identifiers for the object it marks, alongside the point, title
 * and snippet kept by OverlayItem, with getters and setters for both.
 */
package vietnam.unicom.util.googlemap;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class StoreOverlayItem extends OverlayItem{

	private String idobject;
	private String idobjtype;
	
	public StoreOverlayItem(GeoPoint point, String title, String snippet,
			String idobject, String idobjtype) {
		super(point, title, snippet);
		this.idobject=idobject;
		this.idobjtype=idobjtype;
	}
	public String getIdobject() {
		return idobject;
	}
	public void setIdobject(String idobject) {
		this.idobject = idobject;
	}
	public String getIdobjtype() {
		return idobjtype;
	}
	public void setIdobjtype(String idobjtype) {
		this.idobjtype = idobjtype;
	}
	

}
