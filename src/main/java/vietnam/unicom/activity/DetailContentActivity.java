/*
 * Shows a title and body text, both read from the "name" and "content" intent extras, with no
 * server call.
 */
package vietnam.unicom.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class DetailContentActivity extends CommonActivity {
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.detail_content_page);	
    
        // Runs before initview, so the title buttons are set up before the texts are filled.
        titleButtonManage(DetailContentActivity.this, true, false, "");
        
        initview();
    }
	
	public void initview(){
		Bundle bundle=this.getIntent().getExtras();	
		
		TextView t1=(TextView)findViewById(R.id.t1);
		//标题显示名称
		t1.setText(bundle.getString("name"));
		
		TextView content=(TextView)findViewById(R.id.content_page_id);
		content.setText(bundle.getString("content"));
	}
}
