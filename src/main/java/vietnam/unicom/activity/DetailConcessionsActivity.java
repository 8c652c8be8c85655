/*
 * Shows a title and concession text, both taken straight from the "name" and "concessions" intent
 * extras, with no server call.
 */
package vietnam.unicom.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class DetailConcessionsActivity extends CommonActivity {
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.detail_concessions_page);	
 
        initview();
    }
	
	public void initview(){
		Bundle bundle=this.getIntent().getExtras();	
		
		TextView t1=(TextView)findViewById(R.id.t1);
		//标题显示名称
		t1.setText(bundle.getString("name"));
		
		// Called after the title text is set; it configures the title bar buttons for this screen.
		titleButtonManage(DetailConcessionsActivity.this, true, false, "");
		
		TextView concessions=(TextView)findViewById(R.id.concessions_page_id);
		concessions.setText(bundle.getString("concessions"));
	}
}
