/*
 * Builds the More menu, where five rows each open MainActivity with an obj extra naming the screen
 * to host and tagIndx 4, and some rows also pass a title from morePageList. Every row except tips
 * first checks isLoggedin() and shows a login toast when that fails. The back key exits the whole
 * app through exitApp rather than closing only this screen.
 */
package vietnam.unicom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MoreActivity extends CommonActivity  {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
			
		super.onCreate(savedInstanceState);
		// Must come before setContentView in loadLayout, since Android rejects window features
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadLayout();
	}

	public void loadLayout() {
		setContentView(R.layout.more_page);  
        
        TextView t = (TextView) findViewById(R.id.t1);
        t.setText(R.string.titleMore);
        
        // The title button's listener is empty, so clicking it does nothing on this screen.
        this.titleButtonManage(this,false,false,R.string.titleButtonMapMode,new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        	
        	}
    	});
        
        // The row with id account opens FavoriteActivity, not an account screen.
        LinearLayout favourite=(LinearLayout)findViewById(R.id.account); 
        favourite.setOnClickListener(new View.OnClickListener(){  
        	
            public void onClick(View v) {  
            	if (!isLoggedin()) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.login),
				      			   Toast.LENGTH_SHORT).show();
					} else {
	            	Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("obj", "FavoriteActivity");
					bundle.putInt("tagIndx", 4);
					intent.putExtras(bundle);
					intent.setClass(MoreActivity.this, MainActivity.class);
					intent.putExtras(bundle);
					// This startActivity overload returns a boolean, and the fade transition plays
					// only when it returns true.
					if(startActivity(intent,MoreActivity.this)){
					   	overridePendingTransition(R.anim.fade,R.anim.hold);
					}
            	}
            }
        });
        
        LinearLayout feedback=(LinearLayout)findViewById(R.id.feedback); 
        feedback.setOnClickListener(new View.OnClickListener(){  
        	
            public void onClick(View v) {  
            	if (!isLoggedin()) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.login),
				      			   Toast.LENGTH_SHORT).show();
					} else {
	            	Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("obj", "MoreFeedBackActivity");
					bundle.putInt("tagIndx", 4);
	                intent.putExtras(bundle);
					intent.setClass(MoreActivity.this, MainActivity.class);
					// Here the returned boolean is ignored, so the transition is applied even when
					// that call returns false.
					startActivity(intent,MoreActivity.this);
					overridePendingTransition(R.anim.fade,R.anim.hold);
            	}
            }
        });
        
        LinearLayout tips=(LinearLayout)findViewById(R.id.tips); 
        tips.setOnClickListener(new View.OnClickListener(){  
        	
            public void onClick(View v) {  
            	Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Tips needs no login; index 2 of morePageList supplies its title, and no custom
				// transition is set for it.
				bundle.putString("title", getResources().getStringArray(R.array.morePageList)[2]);
				bundle.putString("obj", "TipsActivity");
				bundle.putInt("tagIndx", 4);
                intent.putExtras(bundle);
				intent.setClass(MoreActivity.this, MainActivity.class);
				startActivity(intent);
            }
        });
        
        LinearLayout userinformations=(LinearLayout)findViewById(R.id.userinformations); 
        userinformations.setOnClickListener(new View.OnClickListener(){  
        	
            public void onClick(View v) {  
            	if (!isLoggedin()) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.login),
			      			   Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Indexes 3 and 4 of morePageList title the user-information and message
					// screens, so that array needs at least five entries.
					bundle.putString("title", getResources().getStringArray(R.array.morePageList)[3]);
					bundle.putString("obj", "UserInforActivity");
					bundle.putInt("tagIndx", 4);
					intent.putExtras(bundle);
					intent.setClass(MoreActivity.this, MainActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.fade,R.anim.hold);
				}
            }
        });
        
        LinearLayout message=(LinearLayout)findViewById(R.id.messages); 
        message.setOnClickListener(new View.OnClickListener(){  
        	
            public void onClick(View v) {  
            	if (!isLoggedin()) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.login),
			      			   Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("title", getResources().getStringArray(R.array.morePageList)[4]);
					// Reaches MessageListActivity through MainActivity, in the same way as the
					// other rows.
					bundle.putString("obj", "MessageListActivity");
					bundle.putInt("tagIndx", 4);
					intent.putExtras(bundle);
					intent.setClass(MoreActivity.this, MainActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.fade,R.anim.hold);
				}
            }
        });
	}

	/**
	 * Consumes only a back press with repeat count zero and exits the app. Held-key repeats and
	 * every other key return false without calling super, so this screen leaves them unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
  
            
        boolean ret = false;   
    
        switch(keyCode) {   
        case KeyEvent.KEYCODE_BACK:   
            if(event.getRepeatCount() == 0) {
            	exitApp();
            	ret = true;  
            }
            break;   
		}

		return ret;
	}
}
