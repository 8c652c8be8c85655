/*
 * Composes a forum post in one of three modes chosen by the "posttype" extra: "add" makes a new
 * post, "edit" saves an existing one, and any other value sends a reply. onCreate copies the
 * extras into fields, cuts the title to 25 characters and picks the button listener and titles for
 * the mode. Each listener runs checkInput, shows a progress dialog and sends a SiteBbs request
 * (addPost, storePost or addReplayPost) from a worker thread. A Handler then reads one flag from
 * the reply, shows a toast and finishes the activity, which hands control back to the caller.
 */
package vietnam.unicom.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vietnam.unicom.util.KeyValueBean;

@SuppressLint("HandlerLeak")
public class BBSPostEditActivity extends CommonActivity implements OnRatingBarChangeListener {
	/**
	 * Decides the title text and the click listener. Any value other than "add" or "edit" is
	 * handled as a reply.
	 */
	private String posttype = "add";
	private String posttitle = "";
	private String postid = "";
	private String postcontent = "";
	private String postparentid = "";
	private EditText contentEdit;
	private EditText titleEdit;
	private Button postButton;
	/**
	 * Holds this activity so the inner listeners and handlers can call its helpers and finish it.
	 */
	private CommonActivity context;
	private RatingBar mIndicatorRatingBar;
	protected ProgressDialog progress_cmmt;
	/**  Called  when  the  activity  is  first  created.  */
	@Override
	public  void  onCreate(Bundle  savedInstanceState)  {
		showPD(this);		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle b = this.getIntent().getExtras();
		setContentView(R.layout.bbs_post_edit_page);
		posttype = (String) b.get("posttype");
		posttitle = (String) b.get("posttitle");
		// Cut to the same 25-character limit that checkInput enforces, so a prefilled reply title
		// can pass validation.
		posttitle = getFirstNSubStr(posttitle, 25);
		postid = (String) b.get("postid");
		postcontent = (String) b.get("postcontent");
		postparentid = (String) b.get("postparentid");
		postButton = (Button) findViewById(R.id.post_edit_btn);
		postButton.setOnClickListener(getListener());

		TextView t1 = (TextView) findViewById(R.id.t1);
		String title;
		// A null or unknown posttype falls through to the reply title, which matches the reply
		// listener that getListener picks.
		if ("edit".equals(posttype)) {
			title = getResources().getString(R.string.titleEditPost);
		} else if ("add".equals(posttype)) {
			title = getResources().getString(R.string.titleAddPost);
		} else {
			title = getResources().getString(R.string.titleReplyPost);
		}
		t1.setText(title);
		postButton.setText(title);
		context = this;

		initview();
	}

	private void initview() {
		titleEdit = (EditText) findViewById(R.id.post_edit_title);
		titleEdit.setText(posttitle);
		contentEdit = (EditText) findViewById(R.id.post_edit_content);
		contentEdit.setText(postcontent);
		progress.dismiss();
		titleButtonManage(BBSPostEditActivity.this, true, true, R.string.titleButtonCloseEditor, new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});	
	}

	/**
	 * The listener is chosen once in onCreate, so posttype must already be set from the extras
	 * when this is called.
	 */
	public OnClickListener getListener() {
		return "add".equals(posttype)? new AddClickListener() : "edit".equals(posttype) ? new EditClickListener() : new ReplyClickListener();
	}

	/**
	 * Checks in a fixed order and shows only the first failure. An empty title wins over an empty
	 * body. A 30-character title fails the 25-character limit, and a body over 200 characters
	 * fails the length check.
	 */
	private boolean checkInput() {
		boolean result = false;
		String title = titleEdit.getText().toString();
		String contents = contentEdit.getText().toString();
		if (isEmpty(title)) {
			Toast.makeText(this, R.string.toastPostTitleIsEmpty, Toast.LENGTH_SHORT).show();
		} else if (isEmpty(contents)) {
			Toast.makeText(this, R.string.toastPostContentIsEmpty, Toast.LENGTH_SHORT).show();
		} else if (title.length() > 25) {
			Toast.makeText(this, R.string.toastPostTitleTooLong, Toast.LENGTH_SHORT).show();
		} else if (contents.length() > 200) {
			Toast.makeText(this, R.string.toastPostTooLong, Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Sends a new post with the source, language and city ids and the current userId. The title
	 * and content pass through filterString first.
	 */
	private class AddClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (checkInput()) {
				progress_cmmt = new ProgressDialog(BBSPostEditActivity.this); 
				progress_cmmt.setMessage(getResources().getString(R.string.toastAddingPost));
				progress_cmmt.show();				

				Handler msgHandle = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// A reply of "1" means the post was added and "2" means it was already
						// added. Any other value, including none, shows the failure toast.
						String dataStr = context.getSingleValueFromResponse(msg, "addpostflag");
						progress_cmmt.dismiss();
						if ("1".equals(dataStr)) {
							Toast.makeText(BBSPostEditActivity.this, R.string.toastAddingPostSuccess, Toast.LENGTH_SHORT).show();							
						} else if ("2".equals(dataStr)) {
							Toast.makeText(BBSPostEditActivity.this, R.string.toastPostAlreadyAdded, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(BBSPostEditActivity.this, R.string.toastAddingPostFailure, Toast.LENGTH_SHORT).show();
						}
						super.handleMessage(msg);
						// Every outcome closes the editor, so the caller reloads whether or not
						// the save worked.
						context.finish();
					}
				};
				new Thread() {
					public void run() {
						List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
						listparam.add(getIdSource());
				    	listparam.add(getIdlangid());
				    	listparam.add(getIdcity());
						listparam.add(getParam("posttitle", context.filterString(titleEdit.getText().toString())));
						listparam.add(getParam("postcontent", context.filterString(contentEdit.getText().toString())));
						listparam.add(getParam("postuserid", userId));
						conMinaServer2("SiteBbs", "addPost", listparam, msgHandle); 
				}}.start();
			}
		}
	}

	/**
	 * Saves changes to the post named by postid.
	 */
	private class EditClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (checkInput()) {
				progress_cmmt = new ProgressDialog(BBSPostEditActivity.this); 
				progress_cmmt.setMessage(getResources().getString(R.string.toastStoreingPost));
				progress_cmmt.show();			
				
				Handler msgHandle = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						String dataStr = context.getSingleValueFromResponse(msg, "storePostFlag");
						progress_cmmt.dismiss();
						if ("1".equals(dataStr)) {
							Toast.makeText(BBSPostEditActivity.this, R.string.toastStoreingPostSuccess, Toast.LENGTH_SHORT).show();							
						} else {
							Toast.makeText(BBSPostEditActivity.this, R.string.toastStoreingPostFailure, Toast.LENGTH_SHORT).show();
						}
						super.handleMessage(msg);
						context.finish();
					}
				};
				// This request sends only the title, content and postid, without the source,
				// language and city ids that the other two requests add.
				new Thread() {
					public void run() {
						List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
						listparam.add(getParam("posttitle",context.filterString(titleEdit.getText().toString())));
						listparam.add(getParam("postcontent", context.filterString(contentEdit.getText().toString())));
						listparam.add(getParam("postid", postid));
						conMinaServer2("SiteBbs", "storePost", listparam, msgHandle); 
				}}.start();
			}
		}
	}
	
	/**
	 * Replies under postparentid as the current userId.
	 */
	private class ReplyClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (checkInput()) {
				progress_cmmt = new ProgressDialog(BBSPostEditActivity.this); 
				progress_cmmt.setMessage(getResources().getString(R.string.toastReplyingPost));
				progress_cmmt.show();	
				
				Handler msgHandle = new Handler() {
					@Override
					public void handleMessage(Message msg) {					
						String dataStr = context.getSingleValueFromResponse(msg, "addreplaypostflag");
						progress_cmmt.dismiss();
						if ("1".equals(dataStr)) {
							Toast.makeText(BBSPostEditActivity.this, R.string.toastReplyingPostSuccess, Toast.LENGTH_SHORT).show();							
						} else if ("3".equals(dataStr)) {
							Toast.makeText(BBSPostEditActivity.this, R.string.toastPostAlreadyReplied, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(BBSPostEditActivity.this, R.string.toastReplyingPostFailure, Toast.LENGTH_SHORT).show();
						}
						super.handleMessage(msg);
						context.finish();
					}
				};
	    		
				new Thread() {
					public void run() {
						List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
						listparam.add(getIdSource());
				    	listparam.add(getIdlangid());
				    	listparam.add(getIdcity());
						listparam.add(getParam("posttitle", context.filterString(titleEdit.getText().toString())));
						listparam.add(getParam("postcontent", context.filterString(contentEdit.getText().toString())));
						listparam.add(getParam("postparentid",  postparentid));
						listparam.add(getParam("postuserid", userId));
						conMinaServer2("SiteBbs", "addReplayPost", listparam, msgHandle); 
				}}.start();
			}
		}
	}

	/**
	 * Copies the star count, rating and step size from the changed bar to mIndicatorRatingBar, and
	 * sets each only when it differs.
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		int numStars = ratingBar.getNumStars();
		if (mIndicatorRatingBar.getNumStars() != numStars) {
			mIndicatorRatingBar.setNumStars(numStars);
		}
		if (mIndicatorRatingBar.getRating() != rating) {
			mIndicatorRatingBar.setRating(rating);
		}
		float ratingBarStepSize = ratingBar.getStepSize();
		if (mIndicatorRatingBar.getStepSize() != ratingBarStepSize) {
			mIndicatorRatingBar.setStepSize(ratingBarStepSize);
		}
	}
}
