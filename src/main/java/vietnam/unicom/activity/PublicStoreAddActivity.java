/*
 * Runs the form for adding a public store: name, description and address fields, a category
 * spinner, and a picture taken from the gallery or the camera. Choosing a picture uploads it at
 * once on a worker thread, and the value the server returns is kept in uploadimgURL. Submit needs
 * that value. On submit, the fields are checked in a fixed order. A worker thread then geocodes
 * the address, builds the parameter list and sends an "addStore" request through conMinaServer2. A
 * Handler on the UI thread reads "addstoreflag" from the reply and, on success, sets result 1 and
 * finishes.
 */
package vietnam.unicom.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vietnam.unicom.util.GeocoderUtil;
import vietnam.unicom.util.HttpImageUpload;
import vietnam.unicom.util.KeyValueBean;

/**
 * 添加商店，体系、分类
 *
 */
public class PublicStoreAddActivity extends CommonActivity {
	private static final String TAG = "PublicStoreAddActivity";
	
	/**
	 * Request code for the gallery picker; it is also reused when the camera gives back no photo,
	 * so both paths end in the same branch of onActivityResult.
	 */
	private static final int selectCode = 100; // 页面返回码
	/**
	 * Request code for camera capture; the photo goes to the file in imageUri rather than coming
	 * back in the result Intent.
	 */
	private static final int cameraCode = 101; 

	/**
	 * Category labels from storeTypeArr; the spinner shows them and its position indexes them.
	 */
	private String[] cateArr = null;
	/**
	 * Zero-based spinner position; it is sent as cateIndex+1, so the first entry goes out as "1".
	 */
	private int cateIndex = 0; // 记录分类的索引
	/**
	 * Local path of the picture chosen last; set just before uploadPicture reads it.
	 */
	private String picPath = ""; // 图片的绝对路径
	private EditText storename = null; // 商店名字
	private EditText storedesc = null; // 商店描述
	private EditText storeaddr = null; // 商店地址
	
	private Button fupload = null; // 文件图片上传
	private Button cupload = null; // 拍照图片上传
	private Button submit = null; // 提交
	
	/**
	 * Set before the camera starts and read back in onActivityResult; stays null if no capture was
	 * started.
	 */
	private Uri imageUri = null;
	
	private String requestURL = "";
	
	/**
	 * Empty until an upload replies, then the reply object, which is null after a failed upload;
	 * submit is refused while isEmpty reports it empty.
	 */
	private String uploadimgURL = "";
	
	// 字符长度限制
	private int text_max_name = 50;
	/**
	 * Limits are compared with String.length(), so they count UTF-16 chars.
	 */
	private int text_max_desc = 400;
	private int text_max_addr = 200;
	
	/**
	 * Shown while addStore runs and dismissed in its reply handler whatever the flag.
	 */
	protected ProgressDialog progress_cmmt;
	
	// Activity 创建时的入口函数
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 隐藏输入法
		setContentView(R.layout.public_store_add_page);
		// Paired with progress.dismiss() at the end of onCreate.
		showPD(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// 初始化categroy
		Resources res = getResources();
		// Must be loaded before putSpinner builds its adapter from it.
		cateArr = res.getStringArray(R.array.storeTypeArr);
		
		// The buttons must be found before setupButtons attaches listeners to them.
		fupload = (Button)findViewById(R.id.psuploadimg);
		cupload = (Button)findViewById(R.id.psuploadcameraimg);
		submit = (Button)findViewById(R.id.pssubmit);
		
		// 图片上传服务器端路径
		requestURL = getResources().getString(R.string.imgUploadPath);
		
		// 初始化edittext的内容
		storename = (EditText)findViewById(R.id.public_store_add_name);
		storedesc = (EditText)findViewById(R.id.public_store_add_desc);
		storeaddr = (EditText)findViewById(R.id.public_store_add_addr);
		storename.clearFocus();
		storedesc.clearFocus();
		storeaddr.clearFocus();
		// 隐藏输入法
		InputMethodManager imm = (InputMethodManager)getSystemService(
			INPUT_METHOD_SERVICE);
		// Hide keyboard
		imm.hideSoftInputFromWindow(storename.getWindowToken(), 0);
		imm = (InputMethodManager)getSystemService(
			INPUT_METHOD_SERVICE);
		// Hide keyboard
		imm.hideSoftInputFromWindow(storedesc.getWindowToken(), 0);
		imm = (InputMethodManager)getSystemService(
			INPUT_METHOD_SERVICE);
		// Hide keyboard
		imm.hideSoftInputFromWindow(storeaddr.getWindowToken(), 0);
		
		// Both calls depend on the views and cateArr set above.
		setupButtons();
		putSpinner();
		
		// 设置标题Title
		((TextView)findViewById(R.id.t1)).setText(R.string.titleMyAddStore);
		
		// 添加商店按钮
		submit = (Button)findViewById(R.id.pssubmit);
		submit.setOnClickListener(new AddClickListener());
		
		titleButtonManage(this, true, false, "");
		progress.dismiss();
	}
	public void setDataList(){
		
	}
	/*
	 * 设置按钮监听器
	 */
	public void setupButtons() {
		fupload.setOnClickListener(new FileImgUploadHandler());
		cupload.setOnClickListener(new CameraImgUploadHandler());
	}
	
	/*
	 * 初始化putSpinner
	 */
	private void putSpinner() {
		
		Spinner spr_category = (Spinner) findViewById(R.id.publicstore_category);
		ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this,
				R.layout.view_myspinner, cateArr);
		
		// The closed spinner uses view_myspinner; the open list uses the platform dropdown row.
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spr_category.setAdapter(categoryAdapter);
		spr_category.setOnItemSelectedListener(new CategorySpinnerSelectedListener());
	}

	private class CategorySpinnerSelectedListener implements OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Written on the UI thread and read later by the submit worker thread when it builds
			// idobjtype.
			cateIndex = position;
			Log.d("cateindex", "" + cateIndex);

		}

		/**
		 * Nothing changes, so the last chosen index stays in use.
		 */
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
	
	/*
	 * 点击监听器
	 */
	private class FileImgUploadHandler implements OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent();
			
			// Any image provider may answer; its content Uri comes back under selectCode.
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, selectCode);
		}
	}
	
	/*
	 * 拍照上传监听
	 */	
	private class CameraImgUploadHandler implements OnClickListener {

		public void onClick(View v) {
			// The photo file lives on external storage, so capture starts only when it is mounted.
			String status=Environment.getExternalStorageState();
			if(status.equals(Environment.MEDIA_MOUNTED)){
				// The camera writes the photo to temp.jpg, the EXTRA_OUTPUT Uri.
				File file=new File(Environment.getExternalStorageDirectory(),"temp.jpg");
				imageUri = Uri.fromFile(file);
				Intent getImageByCamera= new Intent("android.media.action.IMAGE_CAPTURE");
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
		        startActivityForResult(getImageByCamera,cameraCode);
			}else{
				// No capture is started, so imageUri keeps its earlier value.
				Toast.makeText(PublicStoreAddActivity.this, R.string.needSDCard, Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	/**
	 * 处理页面返回值
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择图片返回
		if (selectCode == requestCode) {
			// A cancelled pick gives null data and nothing happens; resultCode is not checked on
			// this path.
			if (data != null && data.getData() != null) {
				Uri uri = data.getData();
				Log.i(TAG, "uri = " + uri);	

				try {
					String[] projection = { MediaStore.Images.Media.DATA };

					// Asks the provider for the DATA column to turn the content Uri into a file
					// path.
					Cursor cursor = managedQuery(uri, projection, null, null, null);
					if (cursor != null) {
						this.getContentResolver();
						int colunm_index = cursor.getColumnIndexOrThrow(Images.Media.DATA);

						// Only the first row is read.
						cursor.moveToFirst();

						String path = cursor.getString(colunm_index);
						// Only paths ending in "jpg" or "png" (in any case) are accepted and
						// uploaded; a provider may give no path at all.
						if (path != null && (path.toLowerCase().endsWith("jpg") || path.toLowerCase().endsWith("png"))) {
							// E.g. "/sdcard/a.PNG" lowercases to end in "png" and is stored and
							// uploaded.
							picPath = path;
							uploadPicture();
						} else {
							Toast.makeText(this, R.string.imgUploadBadFormat, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, R.string.imgUploadBadFormat,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Covers a missing DATA column (getColumnIndexOrThrow) or an empty cursor,
					// where getString fails.
					Toast.makeText(this, R.string.imgUploadFailure,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		// 拍照返回
		else if (cameraCode == requestCode) {
			// The camera wrote the photo to imageUri (EXTRA_OUTPUT), a file Uri, and may give
			// back no data.
			if (resultCode == RESULT_OK && imageUri != null) {
				Uri uri = imageUri;
				Log.i(TAG, "uri = " + uri);
				// getPath on the file Uri gives the plain path of temp.jpg.
				picPath = uri.getPath();
				uploadPicture();
			} else {// camera upload unsupported, fall back to picking a file
				// A cancelled or failed capture also lands here and opens the gallery picker,
				// whose result returns under selectCode.
				Toast.makeText(this, R.string.toastStoreAddCameraUploadNotSupported,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, selectCode);
			}

		}
		
		return;
	}	
	
	/**
	 * Uploads picPath on a worker thread; the reply keeps the server's path and tells the result
	 */
	private void uploadPicture() {
		final File file = new File(picPath);
		// Built on the calling UI thread, so handleMessage runs there and may show a toast.
		Handler msgHandle = new Handler() {
			public void handleMessage(Message msg) {
				// Each reply overwrites the earlier value, so a failed second upload clears a good
				// first one.
				uploadimgURL = (String) msg.obj;
				Toast.makeText(PublicStoreAddActivity.this, uploadimgURL != null ? R.string.imgUploadSuccess
						: R.string.imgUploadFailure, Toast.LENGTH_SHORT).show();
			}
		};
		new Thread() {
			public void run() {
				// msg.obj carries uploadFile's return value, null or not.
				msgHandle.sendMessage(msgHandle.obtainMessage(0, HttpImageUpload.uploadFile(file, requestURL)));
			}
		}.start();
	}
	
	/*
	 * 添加按钮监听
	 */
	private class AddClickListener implements OnClickListener {
		/**
		 * Used to reach the CommonActivity helpers from the inner class.
		 */
		private CommonActivity context = PublicStoreAddActivity.this;

		public void onClick(View v) {
			String sn = storename.getText().toString();
			String sd = storedesc.getText().toString();
			String sa = storeaddr.getText().toString();
			// 商店的名字不能为空
			if (context.isEmpty(sn)) {
				// Checks stop at the first failure: name, then description, then address, then
				// image.
				Toast.makeText(PublicStoreAddActivity.this, R.string.toastStoreNameIsEmpty, Toast.LENGTH_SHORT).show();
			} 
			// 商店的名字字符长度超过最大范围
			else if (!("".equals(storename.getText().toString()))
					&& (storename.getText().toString().length() > text_max_name)) {
				// E.g. a 51-char name is rejected and a 50-char name passes.
				Toast.makeText(PublicStoreAddActivity.this, R.string.toastStoreNameIsTooLong, Toast.LENGTH_SHORT).show();
			}
			// 商店的描述不能为空
			else if (context.isEmpty(sd)) {
				Toast.makeText(PublicStoreAddActivity.this, R.string.toastStoreDescIsEmpty, Toast.LENGTH_SHORT).show();
			}
			// 商店的描述字符的长度超过最大范围
			else if (!"".equals(sd) && sd.length() > text_max_desc) {
				Toast.makeText(PublicStoreAddActivity.this, R.string.toastStoreDescIsTooLong, Toast.LENGTH_SHORT).show();
			}
			// 商店的地址不能为空
			else if (context.isEmpty(sa)) {
				Toast.makeText(PublicStoreAddActivity.this, R.string.toastStoreAddrIsEmpty, Toast.LENGTH_SHORT).show();
			} 
			// 商店的地址字符的长度超过最大范围
			else if (!"".equals(sa) && sa.length() > text_max_addr) {
				Toast.makeText(PublicStoreAddActivity.this, R.string.toastStoreAddrIsTooLong, Toast.LENGTH_SHORT).show();
			} 
			// 没有上传图片
			else if (context.isEmpty(uploadimgURL)) {
				// Blocks submit until an upload has returned a non-empty value.
				Toast.makeText(PublicStoreAddActivity.this, R.string.toastStoreNoImage, Toast.LENGTH_SHORT).show();
			} 
			else {
				progress_cmmt = new ProgressDialog(PublicStoreAddActivity.this);
				progress_cmmt.setMessage(getResources().getString(R.string.toastStoreAddingData));
				progress_cmmt.show();
				Handler msgHandle = new Handler() {
					public void handleMessage(Message msg) {
						progress_cmmt.dismiss();
						// "0" means the store exists and "2" means failure; any other value, null
						// included, falls through to success.
						String addstoreflag = context.getSingleValueFromResponse(msg, "addstoreflag");
						if ("0".equals(addstoreflag)) {
							Toast.makeText(PublicStoreAddActivity.this,
									R.string.toastStoreResultExists, Toast.LENGTH_SHORT).show();
						} else if ("2".equals(addstoreflag)) {
							Toast.makeText(PublicStoreAddActivity.this,
									R.string.toastStoreResultFailure, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(PublicStoreAddActivity.this,
									R.string.toastStoreResultSuccess,
									Toast.LENGTH_SHORT).show();
							super.handleMessage(msg);
							// Result 1 goes to the caller; the list screen reloads on its request
							// code whatever the result.
							context.setResult(1);
							context.finish();
						}
					}
				};
				new Thread() {
					@TargetApi(Build.VERSION_CODES.GINGERBREAD)
					public void run() {
						// Runs off the UI thread; it reads the EditTexts, cateIndex and
						// uploadimgURL as they are at that moment.
						List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
						
						// 体系名称
						String idcorp = "40";
						
						// 分类
						String idobjtype = String.valueOf(cateIndex+1);
						
						// 国家
						String idcountry = getResources().getString(R.string.idcountry);
						
						// 商店名称
						String stname = storename.getText().toString();
						
						// 商店地址
						String stnationaladdress = storeaddr.getText().toString();
						
						// 商店介绍
						String stdescformobile = storedesc.getText().toString();
						
						// 商店图像
						String stimage = uploadimgURL;
						
						// 用户ID
						String id = userId;
						
                        // 取得商店的坐标
                        String filteredaddress = filterNull(stnationaladdress).replaceAll("\n", " ");
                        // Newlines become spaces before geocoding; whatever toString() gives is
                        // sent as stgooglecoordinate.
                        String stgooglecoordinate = GeocoderUtil.getLocationInfo(filteredaddress).toString();
                        
                        
                        // "40" is the same corp id the list screen queries with.
                        listparam.add(getParam("idcorp", idcorp));
                        // E.g. the third spinner entry (index 2) is sent as "3".
                        listparam.add(getParam("idobjtype", idobjtype));
                        listparam.add(getIdlangid());
                        listparam.add(getParam("idcountry", idcountry));
                        listparam.add(getIdcity());
                        // Name, address and description go through filterString; coordinate, image
                        // and user id are sent unchanged.
                        listparam.add(getParam("stname", filterString(stname)));
                        listparam.add(getParam("stnationaladdress", filterString(stnationaladdress)));
                        listparam.add(getParam("stgooglecoordinate", stgooglecoordinate));
                        listparam.add(getParam("stdescformobile", filterString(stdescformobile)));
                        listparam.add(getParam("stimage", stimage));
                        listparam.add(getParam("id", id));
                        listparam.add(getIdSource());
						// 设置添加的参数列表

						conMinaServer2("PublicStore", "addStore", listparam, msgHandle);
					}
				}.start();
			}
		}
	}

}
