package vietnam.unicom.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 
 * @ClassName: ResUtil
 * @Description: 取得资源文件
 *
 */
public class ResUtil {
	/**
	 * 
	 * @Title: getStr
	 * @Description: 取得string
	 * @param @param context
	 * @param @param id
	 * @param @return
	 * @return String
	 * @throws
	 */
	public static String getStr(Context context, int id) {
		// Reads a string resource; an unknown id fails in the resources lookup.
		return context.getResources().getString(id);
	}

	/**
	 * 
	 * @Title: getArray
	 * @Description: 取得array
	 * @param @param context
	 * @param @param id
	 * @param @return
	 * @return String[]
	 * @throws
	 */
	public static String[] getArray(Context context, int id) {
		// Returns the string array stored under the given resource id.
		return context.getResources().getStringArray(id);
	}

	/**
	 * 
	 * @Title: getView
	 * @Description: 取得view
	 * @param @param context
	 * @param @param viewId
	 * @param @return
	 * @return View
	 * @throws
	 */
	public static View getView(Context context, int viewId) {
		// Inflates with no parent, so the root's layout parameters are not applied until the view
		// is added to a parent.
		return LayoutInflater.from(context).inflate(viewId, null);
	}
}
