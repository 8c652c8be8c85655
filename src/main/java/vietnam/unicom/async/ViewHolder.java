/*
 * A plain holder for one row's two TextView references and one ImageView.
 */
package vietnam.unicom.async;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    TextView text;
    TextView sort;
    ImageView icon;
}
