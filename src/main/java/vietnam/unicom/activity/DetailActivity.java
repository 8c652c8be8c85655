/*
 * Shows the details of one store and lets the user act on it. The launching intent supplies the
 * store's idobject and idobjtype, plus an optional dataArray of "idobject,idobjtype" entries that
 * the left and right arrows page through. selectDataList loads the store record on a worker
 * thread, and its Handler calls setData on the UI thread. setData fills the views and wires the
 * buttons, then starts two follow-up loads: the weather (setWeatherMes) and the chain
 * setFavoriteCommentBtn → commentDataList, which sets the favourite, comment and attention button
 * states and the latest comment. The idobject, idobjtype, id and the store* fields are shared by
 * these steps, the listeners and the share code.
 */
package vietnam.unicom.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import vietnam.unicom.dialogs.UserInfoDialog;
import vietnam.unicom.util.KeyValueBean;
import vietnam.unicom.util.QQUtil;

/**
 * 展示商户明细界面
 */
public class DetailActivity extends CommonActivity {

	/**
	 * Set to this instance in onCreate and cleared in onDestroy, so it is non-null only while a
	 * detail screen exists.
	 */
	public static DetailActivity currentActivity;// 当前激活窗口
	
	/**
	 * Request code for the comment list opened after a comment is posted; when that list returns,
	 * onActivityResult reloads the store.
	 */
	private final static int REQ_LIST_CODE = 3210;
	/**
	 * Request code for DetailCommentActivity; a result code of 1 on it means a comment was
	 * submitted.
	 */
	private final static int REQ_CODE = 3200;
	/**
	 * Request code for a user-info screen.
	 */
	private final static int REQ_USERINFO_CODE = 4300;

	/**
	 * Browser-like User-Agent sent only with the weather request in setWeatherMes.
	 */
	private static String USER_AGENT = "Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.2.11) Gecko/20101031 Gentoo Firefox/3.6.11";
	
	/**
	 * Page number sent with the comment query. Nothing in this class changes it, so only the first
	 * page of comments is ever requested.
	 */
	private int pageno = 1;// 显示页面页数编号
	/**
	 * When true, the next favourite tap sends addFavourites; when false, it sends dropFavourites.
	 * commentDataList sets it from the server's favflag, and each successful add or drop flips it.
	 */
	private boolean favaddOrCancel = true;
	/**
	 * Same role as favaddOrCancel for the attention button: true means the next tap sends
	 * addAttention, false means dropAttention.
	 */
	private boolean attnaddOrCancel = true;

	/**
	 * Set by onActivityResult before it reloads the screen; setData resets it and hides the
	 * progress dialog a second time.
	 */
	private boolean fromresult = false;

	/**
	 * Holds the store record; setData reads only the first map. The worker thread in
	 * selectDataList writes it and the UI-thread Handler reads it.
	 */
	private List<Map<String, Object>> detailDataList = new ArrayList<Map<String, Object>>();
	/**
	 * Outer reference used by the Handlers: once onDestroy sets it to null, late replies are
	 * ignored.
	 */
	private CommonActivity context = this;
	/**
	 * Index of the current store in dataArray; it drives the arrow visibility and is moved by
	 * LRClickListener.
	 */
	private int id = 0;
	/**
	 * Each entry is "idobject,idobjtype". It becomes an empty array when the intent carries none,
	 * so both arrows show gray.
	 */
	private String[] dataArray = null;

	/**
	 * Device id from TelephonyManager, sent with the user-status query and the attention add and
	 * drop requests.
	 */
	private String deviceidef;
	private Button favoriteButton;
	private Button attentionButton;
	private Button commentButton;
	/**
	 * 为"Y"时按返回键回到收藏页面
	 */
	private String isfavorite;
	
	/**
	 * Id and type of the store now shown. The intent sets them, and paging with the arrows
	 * replaces them.
	 */
	private String idobject;
	private String idobjtype;
	
	/**
	 * Active arrows; each one is shown only while its gray twin is hidden.
	 */
	private ImageView leftView;
	private ImageView rightView;
	
	private ImageView leftGrayview;
	private ImageView rightGrayview;
	
	/**
	 * Values copied from the store record in setData and passed to the QQ share helper. storeimg
	 * holds the large-image path.
	 */
	private String storename;
	private String storeimg;
	private String stdescformobile;
	private String storeaddr;
	private String storetel;
	private String storedttime;
	
	/**
	 * Progress dialogs for the favourite and attention requests; a new one is created on each tap.
	 */
	protected ProgressDialog progress_fav;
	protected ProgressDialog progress_attn;
	
	@Override
	protected void onDestroy() {
		// All fields and the static currentActivity are cleared so that nothing keeps this screen
		// alive after it is destroyed. Worker-thread replies that arrive later find context null
		// and are dropped.
		progress_fav=null;
		progress_attn=null;
		favoriteButton=null;
		attentionButton=null;
		commentButton=null;
		deviceidef=null;
		detailDataList=null;
		commentDataList=null;
		context=null;
		isfavorite=null;
		leftView=null;
		rightView=null;
		leftGrayview=null;
		rightGrayview=null;
		dataArray=null;
		idobject=null;
		idobjtype=null;
		currentActivity=null;
		storename=null;
		storeimg=null;
		storeaddr=null;
		storetel=null;
		storedttime=null;
		stdescformobile=null;
		setContentView(R.layout.view_null);
		super.onDestroy();
	}

	/**
	 * showPD runs before anything else so the loading dialog is up while the first record is
	 * fetched.
	 */
	public void onCreate(Bundle savedInstanceState) {
		showPD(this);
		currentActivity=this;
		super.onCreate(savedInstanceState);

		// Android requires requestWindowFeature before setContentView, or it throws; this order
		// must be kept.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.detail_page);

		deviceidef = getDeviceidef();
		titleButtonManage(this, true, false, "");

		initview();
	}
	/**
	 * Shows a one-line weather summary for the store's coordinates, given as text like
	 * "(31.25,121.5)". The view is hidden when no comma appears after the first character, or when
	 * the fetch or parse fails. Parsing happens on a worker thread, and the Handler, created here
	 * on the UI thread, updates the TextView.
	 */
	public void setWeatherMes(String stgooglecoordinate){
		final TextView weatherTv = (TextView)this.findViewById(R.id.weather);
		if(stgooglecoordinate!=null && stgooglecoordinate.indexOf(",")>0){
			// Parentheses are removed before splitting. For example, "(31.25,121.5)" becomes
			// "31.25,121.5", so lat = 31250000 and lng = 121500000 as integer microdegrees.
			stgooglecoordinate = stgooglecoordinate.replace("(", "");
			stgooglecoordinate = stgooglecoordinate.replace(")", "");

			final String[] latlngArr = stgooglecoordinate.split(",");
			final int lat = (int)(Double.parseDouble(latlngArr[0])*1e6);
			final int lng = (int)(Double.parseDouble(latlngArr[1])*1e6);
	
			// Runs on the thread that called setWeatherMes. An empty or null text hides the
			// weather row; any other text replaces its contents.
			Handler msgHandle = new Handler() {
				public void handleMessage(Message msg) {				
					String text = msg.getData().getString("text");
					if(text==null || text.length() ==0){
						weatherTv.setVisibility(View.GONE);
					}else{
						weatherTv.setText(text);
					}
		
					super.handleMessage(msg);
				}
			};
	
			Thread receiveData = new Thread() {
		
				public void run() {
					// 构造信息
					String strUrl = "http://"+getResources().getString(R.string.weatherHost)+"/ig/api?hl=ja&weather=,,,"+lat+","+lng;
		
					// 通过Http去取得数据信息
					DefaultHttpClient client = new DefaultHttpClient();
					// The query carries the coordinates in microdegrees after the three commas of
					// the weather parameter, and requests Japanese-language output through hl=ja.
					HttpUriRequest request = new HttpGet(strUrl);
					request.setHeader("User-Agent", USER_AGENT);
					// Asks for compressed output. The Content-Encoding check below wraps the
					// stream in GZIPInputStream only when the server actually used gzip.
					request.setHeader("Accept-Encoding", "gzip,deflate");
					InputStream inputStream = null;
					try {
						HttpResponse response = client.execute(request);
						inputStream = response.getEntity().getContent();
		
						// gunzip if needed
						Header contentEncoding = response
								.getFirstHeader("Content-Encoding");
						if (contentEncoding != null
								&& contentEncoding.getValue().toLowerCase()
										.indexOf("gzip") > -1) {
							inputStream = new GZIPInputStream(inputStream);
						}
		
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						try {
							// 禁止DOCTYPE，避免解析外部实体
							factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						} catch (ParserConfigurationException e) {
							// 解析器不支持该特性时忽略
						}
						DocumentBuilder builder = factory.newDocumentBuilder();
		
						Document document = builder.parse(new InputSource(
								inputStream));
		
						// Values are read by fixed position: for the first current_conditions
						// element, child 0 gives the condition and child 2 the temperature. For
						// the first forecast_conditions element, children 1, 2 and 4 give the low,
						// the high and the day's condition, each from its first attribute. Any
						// missing node throws, and the catch below handles it.
						NodeList currentNodes = document.getElementsByTagName("current_conditions");
		
						String condition = currentNodes.item(0).getChildNodes().item(0).getAttributes().item(0).getNodeValue();
						String tempC = currentNodes.item(0).getChildNodes().item(2).getAttributes().item(0).getNodeValue();
		
						NodeList forecastNodes = document.getElementsByTagName("forecast_conditions");
		
						String low = forecastNodes.item(0).getChildNodes().item(1).getAttributes().item(0).getNodeValue();
						String high = forecastNodes.item(0).getChildNodes().item(2).getAttributes().item(0).getNodeValue();
						String todaycondition = forecastNodes.item(0).getChildNodes().item(4).getAttributes().item(0).getNodeValue();
		
						// Builds a single display line from the today label, the forecast
						// condition, the low and high with the centigrade label, then the now
						// label with the current condition and temperature, joined by the
						// separator characters as written.
						String text = getResources().getString(R.string.todayWeather)+todaycondition+"/"+
						low+"\ufffd\ufffd"+high+getResources().getString(R.string.centigrade)+"\ufffd\ufffd"+getResources().getString(R.string.now)+condition+"/"+tempC+getResources().getString(R.string.centigrade);
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("text", text);
						msg.setData(b);
						msgHandle.sendMessage(msg);
					} catch (Exception e) {
						// Any failure (network, gzip, XML or a missing node) sends a null text, so
						// the Handler hides the weather row rather than showing partial data.
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("text", null);
						msg.setData(b);
						msgHandle.sendMessage(msg);
		
					} finally {
						// Closes whichever stream is current; when it is the GZIPInputStream,
						// closing it also closes the response stream it wraps.
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			receiveData.start();
		}else{
			weatherTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles two results. After a comment is posted (REQ_CODE with result 1), it optionally
	 * shares the comment to QQ, then opens the comment list inside MainActivity. When that list
	 * returns (REQ_LIST_CODE, any result code), it reloads the store data.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("ressss",resultCode+"");
		if(requestCode==REQ_CODE){
			if(resultCode==1){
				// Reads the text returned by DetailCommentActivity; it goes into the share only
				// when QQ sharing is ready and logged in.
				String comment= data.getExtras().getString("comment");
				if (mTencent != null && context.ready() && isQQLoggedin()) {
					QQUtil qqsharer = new QQUtil(context);
					qqsharer.setTitle(storename);
					qqsharer.setImages(storeimg);
					qqsharer.setUrl(context.getResources().getString(R.string.softwareDownloadUrl));
					qqsharer.setSummary(stdescformobile, storeaddr, storetel,storedttime);
					qqsharer.setComment(comment);				
					boolean succ = qqsharer.onClickAddShare();
					try {
						// Blocks for 500 ms after the share call before the success toast is
						// considered; this runs on the UI thread.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(succ){
						Toast.makeText(context.getApplicationContext(), R.string.toastShareSuccess, Toast.LENGTH_SHORT).show();
					}
				}
				
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("idobjtype", idobjtype);
				bundle.putString("idobject", idobject);
				bundle.putStringArray("dataArray", dataArray);
				bundle.putString("obj", "CommentListActivity");
				// Passes the current tab of MainActivity so the comment list opens on the same
				// tab.
				bundle.putInt("tagIndx", MainActivity.currentTab);
				intent.putExtras(bundle);
				intent.setClass(this, MainActivity.class);
				startActivityForResult(intent, REQ_LIST_CODE);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
 			
		}
		else if(requestCode==REQ_LIST_CODE){
			// fromresult tells setData to hide the progress dialog again once the reload finishes.
			showPD(this);
			fromresult=true;
			initview();
		}
	}

	/**
	 * 读取传入参数并加载商户数据
	 */
	private void initview() {

		// Re-reads the launching intent each time, so onRestart and onActivityResult return the
		// screen to the store it was opened with. id is updated only when the intent's pair
		// appears in dataArray, and the last matching entry wins. For example, with dataArray
		// {"7,1","9,2","4,1"}, idobject "9" and idobjtype "2", id becomes 1 and both colored
		// arrows show.
		Bundle bundle = this.getIntent().getExtras();
		dataArray = bundle.getStringArray("dataArray");
		idobject=bundle.getString("idobject");
		idobjtype=bundle.getString("idobjtype");
		if (dataArray != null ) {
			for (int i = 0; i < dataArray.length; i++) {
				if ((idobject + "," + idobjtype).equals(dataArray[i])) {
					id = i;
				}
			}
		}else{
			dataArray=new String[0];
		}
		// 前后翻页箭头
		leftView = (ImageView) findViewById(R.id.left);
		rightView = (ImageView) findViewById(R.id.right);
		leftGrayview = (ImageView) findViewById(R.id.leftGray);
		rightGrayview = (ImageView) findViewById(R.id.rightGray);
		// Exactly one of each arrow pair is visible: the left one is colored only when id > 0, and
		// the right one only when id < length - 1. With an empty dataArray, length - 1 is -1, so
		// both show gray.
		leftView.setVisibility(id > 0 ? View.VISIBLE : View.GONE);
		leftGrayview.setVisibility(id > 0 ? View.GONE : View.VISIBLE);
		rightView.setVisibility(id < dataArray.length - 1 ? View.VISIBLE : View.GONE);
		rightGrayview.setVisibility(id < dataArray.length - 1 ? View.GONE : View.VISIBLE);
		// New listeners are attached on every initview call; each replaces the previous one on the
		// same view.
		leftView.setOnClickListener(new LRClickListener("left"));
		rightView.setOnClickListener(new LRClickListener("right"));

		TextView t1 = (TextView) findViewById(R.id.t1);
		t1.setText(getResources().getString(R.string.title_business_detail));
		isfavorite = bundle.getString("isfavorite");

		selectDataList();
	   
	}
	
	private List<Map<String, Object>> commentDataList = new ArrayList<Map<String, Object>>();

	/**
	 * Loads the current store record and then calls setData. The worker first fills detailDataList
	 * from the local copy (getLocalDataList2), then asks the server, handing over msgHandle. The
	 * Handler uses the server reply only when the local lookup left the list null, so a local
	 * record takes precedence.
	 */
	private void selectDataList() {
		if(!progress.isShowing()){
			progress.show();
		}
		
		Handler msgHandle = new Handler() {
			public void handleMessage(Message msg) {
				if (context == null) return; // the screen is gone (onDestroy)
				// A non-null detailDataList here means the local copy was found; the server reply
				// in msg is then not read.
				if (detailDataList == null) {
					detailDataList = getMinaDataList(msg);
				}
				setData();
				progress.dismiss();
				super.handleMessage(msg);
			}
		};
		
		Thread receiveData = new Thread() {
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getParam("idobject", idobject));
				listparam.add(getParam("idobjtype", idobjtype));
				listparam.add(getIdSource());
				listparam.add(getIdlangid());
				listparam.add(getIdcity());

				detailDataList = getLocalDataList2("StoreDetail",
					"viewStoreDetail", listparam);
				
				conMinaServer("StoreDetail", "viewStoreDetail", listparam, msgHandle);
				

			}
		};

		receiveData.start();
		
		
	}

	/**
	 * Fills the detail views from the first record, or shows the no-network dialog when there is
	 * none. It starts setWeatherMes and setFavoriteCommentBtn and wires every link and button to
	 * values from that record. The share and feedback buttons are wired in both cases.
	 */
	public void setData() {

		hidePD();
		if (!isListEmpty(detailDataList) && detailDataList.size() > 0) {

			Map<String, Object> data = detailDataList.get(0);

			final ImageView detail_img = (ImageView) findViewById(R.id.img);
			final TextView detail_name = (TextView) findViewById(R.id.detail_name);
			RatingBar detail_rb = (RatingBar) findViewById(R.id.detail_rb);
			TextView detail_distance = (TextView) findViewById(R.id.detail_distance);
			TextView detail_xiangxun = (TextView) findViewById(R.id.detail_xiangxun);
			TextView detail_content = (TextView) findViewById(R.id.detail_content);
			TextView detail_address = (TextView) findViewById(R.id.detail_address);
			TextView detail_tel = (TextView) findViewById(R.id.detail_tel);
			TextView detail_shoptimes = (TextView) findViewById(R.id.detail_shoptimes);
			LinearLayout link_xiangxun = (LinearLayout) findViewById(R.id.link_xiangxun);
			LinearLayout link_content = (LinearLayout) findViewById(R.id.link_content);

			String detailImg = (String) data.get("strestimage");
			String baseurl = getResources().getString(R.string.imgUrl);

			// 分享时使用大图
			storeimg = filterNull(detailImg);
			// Switches the thumbnail path to the large image for sharing. For example,
			// "shop_si.jpg" becomes "shop_li.jpg"; the pattern contains no regex metacharacters,
			// so the replacement is literal.
			storeimg = storeimg.replaceAll("_si", "_li");
			Log.d("storeimgs", storeimg);
			// The image is loaded only when the path is non-empty and is not just the base image
			// URL.
			if (!isEmpty(detailImg) && !(baseurl.equals(detailImg.trim()))) {
				this.showImage((String) data.get("strestimage"), detail_img);
			}

			storename = (String) data.get("strestname");
			detail_name.setText((String) data.get("strestname"));
			// A missing or empty star value is read as "0". Any other text must parse as a float,
			// or the parse throws here.
			float smgeneralstar = Float.parseFloat("".equals(filterNull(data
					.get("smgeneralstar"))) ? "0" : (String) data.get("smgeneralstar"));
			detail_rb.setRating(smgeneralstar);
			String distance = getDistance((String) data.get("stgooglecoordinate"));
			detail_distance.setText(distance);
			
			setWeatherMes((String) data.get("stgooglecoordinate"));
			
			// The offer and description rows are shown only when their text is non-null and
			// non-empty; otherwise the whole row is hidden.
			if (data.get("stofferdesc") != null && !"".equals(data.get("stofferdesc"))) {
				detail_xiangxun.setText((String) data.get("stofferdesc"));
				link_xiangxun.setVisibility(View.VISIBLE);
			}else{
				link_xiangxun.setVisibility(View.GONE);
			}
			if (data.get("stdescformobile") != null && !"".equals(data.get("stdescformobile"))) {
				detail_content.setText((String) data.get("stdescformobile"));
				link_content.setVisibility(View.VISIBLE);
			}else{
				link_content.setVisibility(View.GONE);
			}

			stdescformobile = filterNull(data.get("stdescformobile"));
			
			detail_address.setText((String) data.get("staddress"));
			storeaddr = (String) data.get("staddress");
			detail_tel.setText((String) data.get("sttelephone"));
			storetel = (String) data.get("sttelephone");
			detail_shoptimes.setText((String) data.get("servicedate"));
			storedttime = (String) data.get("servicedate");

			// Starts the user-status query. The button states and the latest comment are filled in
			// later, asynchronously, and only after this method has assigned favoriteButton,
			// attentionButton and commentButton below.
			setFavoriteCommentBtn((String) data.get("idobjtype"),
					(String) data.get("idrestaurant"));

			detail_img.setOnClickListener(new DetailImgClickListener((String) data.get("idrestaurant"),(String) data.get("idobjtype")));

			favoriteButton = (Button) findViewById(R.id.favorite_btn);
	        favoriteButton.setOnClickListener(new FavoriteButtonClickListener((String) data.get("idobjtype"),(String) data.get("idrestaurant")));
			
	        attentionButton = (Button) findViewById(R.id.attention_btn);
	        attentionButton.setOnClickListener(new AttentionButtonClickListener((String) data.get("idobjtype"),(String) data.get("idrestaurant")));

	        commentButton = (Button) findViewById(R.id.comment_btn);
	        commentButton.setOnClickListener(new CommentButtonClickListener(String.valueOf(data.get("strestname")), (String) data.get("idobjtype"),(String) data.get("idrestaurant")));
	        
	     // taxi
	        Button texiButton = (Button) findViewById(R.id.texicard_btn);
	        // String.valueOf turns a missing field into the text "null", so these listeners always
	        // receive non-null strings.
	        texiButton.setOnClickListener(new TexiButtonClickListener(String.valueOf(data.get("strestnametaxi")),String.valueOf(data.get("staddresstaxi"))));

	        Button shareQQButton = (Button) findViewById(R.id.qqshare_btn);
            shareQQButton.setOnClickListener(new QQShareButtonClickListener());
        	
			LinearLayout concessionsLink = (LinearLayout) findViewById(R.id.link_xiangxun);
			concessionsLink.setOnClickListener(new ConcessionsLinkClickListener(String.valueOf(data.get("strestname")),String.valueOf(data.get("stofferdesc"))));
			
			LinearLayout contentLink = (LinearLayout) findViewById(R.id.link_content);
			contentLink.setOnClickListener(new ContentLinkClickListener(String.valueOf(data.get("strestname")),String.valueOf(data.get("stdescformobile"))));
			
			LinearLayout addressLink = (LinearLayout) findViewById(R.id.link_address);
			addressLink.setBackgroundDrawable(getResources().getDrawable(R.layout.style_commonitem_top));
			// The coordinate is passed through String.valueOf, so the replace calls in
			// AddressLinkClickListener's constructor never see null.
			addressLink.setOnClickListener(new AddressLinkClickListener(String.valueOf(data.get("staddress")),String.valueOf(data.get("stgooglecoordinate")),String.valueOf(data.get("strestname"))));
			
			LinearLayout commentLink = (LinearLayout) findViewById(R.id.link_comment);
			commentLink.setOnClickListener(new CommentLinkClickListener((String) data.get("idobjtype"),(String) data.get("idrestaurant")));
			
			LinearLayout telLink = (LinearLayout) findViewById(R.id.link_tel);
			telLink.setBackgroundDrawable(getResources().getDrawable(R.layout.style_commonitem_center));
			// The dialable number comes from the sttelformible field, not from the displayed
			// sttelephone.
			telLink.setOnClickListener(new TelLinkClickListener((String) data.get("sttelformible")));

			LinearLayout shoptimeLink = (LinearLayout) findViewById(R.id.link_shoptime);
			shoptimeLink.setBackgroundDrawable(getResources().getDrawable(R.layout.style_commonitem_bottom));

		} else {
			showIsNotNetworkDialog(this);
		}

		Button shareBtn = (Button) findViewById(R.id.share);
		shareBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			showMenu();
			}
		});

		Button feedBackBtn = (Button) findViewById(R.id.feedback);
		feedBackBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			// Feedback requires a logged-in user and a network. Without a login, the user gets a
			// login toast when online and the no-network dialog when offline.
			if(!isLoggedin()){
				if(isNetworkAvailable(DetailActivity.this)){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.login), Toast.LENGTH_SHORT).show();
				}else{
					showIsNotNetworkDialog(DetailActivity.this);
				}
			}else{
				
				if(isNetworkAvailable(DetailActivity.this)){
					Intent intent = new Intent();
					intent.setClass(DetailActivity.this, MoreFeedBackActivity.class);
					startActivity(intent);
				}else{
					showIsNotNetworkDialog(DetailActivity.this);
				}
			}
			}
		});
		
		// Only after a reload from onActivityResult: the flag is cleared so later loads skip this
		// extra hidePD.
		if(fromresult){
			fromresult=false;
			hidePD();
		}
		
	}
	
	/**
	 * 取得用户对该商户的收藏、评论、关注状态
	 * @param idobjtype
	 * @param idrestaurant
	 */
	private void setFavoriteCommentBtn(final String idobjtype,final String idrestaurant) {
		// Queries whether this user and device have favourited, commented on and followed the
		// store. The query sends the activity's current idobject, userId and deviceidef. Only a
		// non-empty reply triggers commentDataList with the three flags; otherwise the buttons and
		// the comment preview keep their previous state.
		Handler msgHandle = new Handler() {
			public void handleMessage(Message msg) {
			if (context == null) return; // the screen is gone (onDestroy)
			List<Map<String, Object>> fcDataList = getMinaDataList(msg);
			if (!isListEmpty(fcDataList) && fcDataList.size() > 0) {
				String favflag = (String) fcDataList.get(0).get("favflag");
				String comflg = (String) fcDataList.get(0).get("comflg");
				String attflag = (String) fcDataList.get(0).get("attflag");
				commentDataList(idobjtype, idrestaurant, favflag, comflg , attflag);
			}			
				super.handleMessage(msg);
			}
		};
		Thread receiveData = new Thread() {
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getParam("idobject", idobject));
				listparam.add(getParam("idobjtype", idobjtype));
				listparam.add(getIdSource());
				listparam.add(getIdlangid());
				listparam.add(getIdcity());
				listparam.add(getParam("iduser", userId));
				listparam.add(getParam("deviceidef", deviceidef));
				conMinaServer2("StoreDetail", "viewStoreUserDetail", listparam, msgHandle);
			}
		};

		receiveData.start();
	}

	/**
	 * 取得评论数据并设置各按钮状态
	 */
	private void commentDataList(final String idobjtype,String idobject,final String favflag,final String comflg, final String attflag) {
		// Fetches the first page of comments for the store and shows the newest one, with a count,
		// as the comment link's preview. It then sets the three buttons from the flags: "0" means
		// not yet done, so the button shows its add image. Any other value, including null, shows
		// the done or cancel image and sets the matching add-or-cancel field to false.
		Handler msgHandle = new Handler() {
			public void handleMessage(Message msg) {
				if (context == null) return; // the screen is gone (onDestroy)
				commentDataList = getMinaDataList(msg);
				
				TextView detail_comment_count = (TextView) findViewById(R.id.detail_comment_count);
				TextView detail_comment_person = (TextView) findViewById(R.id.detail_comment_person);
				TextView detail_comment_time = (TextView) findViewById(R.id.detail_comment_time);
				RatingBar detail_comment_rb = (RatingBar) findViewById(R.id.detail_comment_rb);
				TextView detail_comment_content = (TextView) findViewById(R.id.detail_comment_content);
				LinearLayout link_comment = (LinearLayout) findViewById(R.id.link_comment);
				
				if (commentDataList != null&&commentDataList.size() > 0) {
					final Map<String, Object> item = commentDataList.get(0);
					// The count is the size of the returned page, so it cannot exceed the pagesize
					// resource.
					detail_comment_count.setText(String.valueOf(commentDataList.size()));
					// The nickname is shown as "@name", underlined over its full length. Tapping
					// it opens UserInfoDialog for that comment's iduser.
					SpannableString spanString = new SpannableString("@"+item.get("usernicename"));
					spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
				
					detail_comment_person.setText(spanString);
					detail_comment_person.setOnClickListener(new OnClickListener() {
						
							@Override
							public void onClick(View v) {
								Map<String, Object> data = new HashMap<String, Object>();
								data.put("iduser", item.get("iduser"));
								new UserInfoDialog(context, data).show();
							}
							
						});
					detail_comment_time.setText((String) item.get("dtinsert"));
					// A missing star value is read as "0".
					detail_comment_rb.setRating(Float.parseFloat(item.get("idstars") == null ? "0" : (String) item.get("idstars")));

					detail_comment_content.setText((String) item.get("stcomment"));
					link_comment.setVisibility(View.VISIBLE);
				}else{
					link_comment.setVisibility(View.GONE);
				}
				
				if("0".equals(favflag)){
					favoriteButton.setBackgroundResource(R.drawable.collect_btn);
					favaddOrCancel = true;
				}else{
					favoriteButton.setBackgroundResource(R.drawable.collect_off);
					favaddOrCancel = false;
				}

				if("0".equals(comflg)){
					commentButton.setBackgroundResource(R.drawable.comment_add);
				}else{
					commentButton.setBackgroundResource(R.drawable.comment_alter);
				}
				
				if("0".equals(attflag)){
					attnaddOrCancel = true;
					attentionButton.setBackgroundResource(R.drawable.concern_btn);
				}else{
					attnaddOrCancel = false;
					attentionButton.setBackgroundResource(R.drawable.concern_off);
				}
				super.handleMessage(msg);
			}
		};
		Thread receiveData = new Thread() {
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getParam("idobjtype", idobjtype));
				listparam.add(getParam("idobject", idobject));
				listparam.add(getParam("pagesize", getResources().getString(R.string.pagesize)));
				listparam.add(getParam("pageno", String.valueOf(pageno)));
				listparam.add(getIdSource());
				listparam.add(getIdlangid());
				listparam.add(getIdcity());
				conMinaServer2("Comments", "viewComments", listparam, msgHandle);
			}
		};

		receiveData.start();
	}

	/**
	 * Each return to this screen re-reads the intent and reloads the store, the status and the
	 * comments.
	 */
	@Override
	protected void onRestart() {
		initview();
		super.onRestart();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	/**
	 * Returns the telephony device id; reading it requires the READ_PHONE_STATE permission.
	 */
	private String getDeviceidef(){

		TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
		return telephonyManager.getDeviceId();
	}

	/**
	 * On the first Back press (not an auto-repeat), it closes this screen. When the screen was
	 * opened from the favourites list (isfavorite "Y"), it first reopens MainActivity on the
	 * favourites page, tab index 3. Held-down repeats of Back are consumed without finishing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			if ("Y".equals(isfavorite)) {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("obj", "FavoriteActivity");
				bundle.putInt("tagIndx", 3);
				intent.putExtras(bundle);
				intent.setClass(DetailActivity.this, MainActivity.class);
				this.startActivity(intent, this);
				finish();

			}
			finish();
		}
		// Back is consumed here; every other key gets the system default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

	}
	
	/**
	 * Adds or removes the store from the user's favourites, as chosen by favaddOrCancel. This
	 * requires a login; otherwise it shows a login toast or the no-network dialog. The ids come
	 * from the record that setData bound, not from the activity's fields.
	 */
	private class FavoriteButtonClickListener implements Button.OnClickListener {
		private String idobjtype;
		private String idobject;
		
		FavoriteButtonClickListener(String idobjtype,String idobject) {
			this.idobjtype = idobjtype;
			this.idobject = idobject;
		}
		
		public void onClick(View v) {
			if(!isLoggedin()){
				if(isNetworkAvailable(DetailActivity.this)){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.login), Toast.LENGTH_SHORT).show();
				}else{
					showIsNotNetworkDialog(DetailActivity.this);
				}
			}else{
				// Looks the button up again so the Handlers update the current view even if
				// setData has not yet assigned the field.
				favoriteButton = (Button) findViewById(R.id.favorite_btn);
				
				progress_fav = new ProgressDialog(DetailActivity.this);
				if (favaddOrCancel) {
					progress_fav.setMessage(getResources().getString(R.string.loading_add_fav));
					progress_fav.show();

					Handler msgHandle = new Handler() {
						public void handleMessage(Message msg) {
							if (context == null) return; // the screen is gone (onDestroy)
							String dataStr = getMinaDataStr(msg, "addfavouritesflag");
							progress_fav.dismiss();
							// "1" means added: it flips to cancel mode and shows the off image.
							// "3" only shows its own toast. Any other reply changes nothing and
							// shows no message.
							if ("1".equals(dataStr)) {
								favaddOrCancel = false;
								Toast.makeText(DetailActivity.this, R.string.addFavourites_01,
										Toast.LENGTH_SHORT).show();
							
								favoriteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.collect_off));
							

							} else if ("3".equals(dataStr)) {
								Toast.makeText(DetailActivity.this, R.string.addFavourites_03,
										Toast.LENGTH_SHORT).show();
							} 
							super.handleMessage(msg);
						}
					};
					Thread receiveData = new Thread() {
						public void run() {
							List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
							listparam.add(getParam("idobjtype", idobjtype));
							listparam.add(getParam("idobject", idobject));
							listparam.add(getParam("iduser", userId));
							listparam.add(getIdSource());
							listparam.add(getIdlangid());  									
							listparam.add(getIdcity());
							conMinaServer2("Favourites", "addFavourites", listparam, msgHandle);
						}
					};
					receiveData.start();
				} else {
					progress_fav.setMessage(getResources().getString(R.string.loading_cancel_fav));
					progress_fav.show();

					Handler msgHandle = new Handler() {
						public void handleMessage(Message msg) {
							if (context == null) return; // the screen is gone (onDestroy)
							progress_fav.dismiss();
							String dataStr = getMinaDataStr(msg, "dropfavouritesflag");
							// Only "1" counts as removed and switches back to add mode; every
							// other reply shows the failure toast and keeps cancel mode.
							if ("1".equals(dataStr)) {
									favaddOrCancel = true;
									Toast.makeText(DetailActivity.this, R.string.dropFavourites_01,
										Toast.LENGTH_SHORT).show();
								
									favoriteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.collect_btn));
								
							} else {
								Toast.makeText(DetailActivity.this, R.string.dropFavourites_03,
										Toast.LENGTH_SHORT).show();
							}
							super.handleMessage(msg);
						}
					};
					Thread receiveData = new Thread() {
						public void run() {
							List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
							listparam.add(getParam("idobjtype", idobjtype));
							listparam.add(getParam("idobject", idobject));
							listparam.add(getParam("iduser", userId));
							listparam.add(getIdSource());
							listparam.add(getIdlangid());										
							listparam.add(getIdcity());
							conMinaServer2("Favourites", "dropFavourites", listparam, msgHandle);
						}
					};
					receiveData.start();
				}
			}
			
		}
		
	}
	
	/**
	 * Follows or unfollows the store, as chosen by attnaddOrCancel. Login is checked first, but
	 * the requests identify the user by deviceidef, not userId. After a failed request, the button
	 * and the flag are set back to their state from before the tap.
	 */
	private class AttentionButtonClickListener implements Button.OnClickListener {
		private String idobjtype;
		private String idobject;
		
		AttentionButtonClickListener(String idobjtype,String idobject) {
			this.idobjtype = idobjtype;
			this.idobject = idobject;
		}
		
		public void onClick(View v) {

			if(!isLoggedin()){
				if(isNetworkAvailable(DetailActivity.this)){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.login), Toast.LENGTH_SHORT).show();
				}else{
					showIsNotNetworkDialog(DetailActivity.this);
				}
			}else{
				progress_attn = new ProgressDialog(DetailActivity.this);
				if (attnaddOrCancel) {
					progress_attn.setMessage(getResources().getString(R.string.loading_add_attn));
					progress_attn.show();
					Handler msgHandle = new Handler() {
						public void handleMessage(Message msg) {
							if (context == null) return; // the screen is gone (onDestroy)
							String dataStr = getMinaDataStr(msg, "addflag");
							
							progress_attn.dismiss();
							if ("1".equals(dataStr)) {
								attnaddOrCancel = false;
								Toast.makeText(DetailActivity.this, R.string.addAttention_01,
										Toast.LENGTH_SHORT).show();
								
								attentionButton.setBackgroundResource(R.drawable.concern_off);
								
							} else {
								attnaddOrCancel = true;
								Toast.makeText(DetailActivity.this, R.string.addAttention_03,
										Toast.LENGTH_SHORT).show();
								
								attentionButton.setBackgroundResource(R.drawable.concern_btn);

							}
							super.handleMessage(msg);
						}
					};
					Thread receiveData = new Thread() {
						public void run() {
							List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
							listparam.add(getParam("idobjtype", idobjtype));
							listparam.add(getParam("idobject", idobject));
							listparam.add(getParam("deviceidef", deviceidef));
							listparam.add(getIdlangid());
							listparam.add(getIdcity());
							conMinaServer2("StoreManage", "addAttention", listparam, msgHandle);
						}
					};
					receiveData.start();
				} else {
					progress_attn.setMessage(getResources().getString(R.string.loading_cancel_attn));
					progress_attn.show();

					Handler msgHandle = new Handler() {
						public void handleMessage(Message msg) {
							if (context == null) return; // the screen is gone (onDestroy)
							progress_attn.dismiss();
							String dataStr = getMinaDataStr(msg, "dropflag");
							if ("1".equals(dataStr)) {
									attnaddOrCancel = true;
									Toast.makeText(DetailActivity.this, R.string.dropAttention_01,
										Toast.LENGTH_SHORT).show();
									
									attentionButton.setBackgroundResource(R.drawable.concern_btn);
									
							} else {
								attnaddOrCancel = false;
								Toast.makeText(DetailActivity.this, R.string.dropAttention_03,
										Toast.LENGTH_SHORT).show();
							}
							super.handleMessage(msg);
						}
					};
					Thread receiveData = new Thread() {
						public void run() {
							List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
							listparam.add(getParam("idobjtype", idobjtype));
							listparam.add(getParam("idobject", idobject));
							listparam.add(getParam("deviceidef", deviceidef));
							listparam.add(getIdlangid());
							listparam.add(getIdcity());
							conMinaServer2("StoreManage", "dropAttention", listparam, msgHandle);
						}
					};
					receiveData.start();
				}
			}
			
		}
		
	}
	
	/**
	 * Opens DetailCommentActivity for the store, with REQ_CODE so that a posted comment comes back
	 * through onActivityResult. A login is required first.
	 */
	private class CommentButtonClickListener implements Button.OnClickListener {
		private String name;
		private String idobjtype;
		private String idobject;
		CommentButtonClickListener(String name, String idobjtype,String idobject) {
			this.name = name;
			this.idobjtype = idobjtype;
			this.idobject = idobject;
		}
		
		public void onClick(View v) {
			if(!isLoggedin()){
				if(isNetworkAvailable(DetailActivity.this)){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.login), Toast.LENGTH_SHORT).show();
				}else{
					showIsNotNetworkDialog(DetailActivity.this);
				}
			}else{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("name", name);
				bundle.putString("idobjtype", idobjtype);
				bundle.putString("idobject", idobject);
				bundle.putStringArray("dataArray", dataArray);
				intent.putExtras(bundle);
				intent.setClass(DetailActivity.this, DetailCommentActivity.class);
				
				overridePendingTransition(R.anim.fade, R.anim.hold);
				startActivityForResult(intent, REQ_CODE);
			}
			
		}
		
	}

	/**
	 * Opens the store in the maps app by explicit package and class, searching on the coordinate
	 * text. If that app is missing, startActivity throws; the catch then opens AutoNaviActivity
	 * with the address, the store coordinates and the device's own myLat and myLng.
	 */
	private class AddressLinkClickListener implements Button.OnClickListener {
		private String address;
		private String stgooglecoordinate;
		private String strestname;
		AddressLinkClickListener(String address,String stgooglecoordinate, String strestname) {
			this.address = address;
			// Strips the parentheses so the coordinate reads "lat,lng", both in the map query and
			// in the fallback's latlng extra.
			this.stgooglecoordinate = stgooglecoordinate.replace("(","").replace(")","");
			this.strestname = strestname;
		}
		
		public void onClick(View v) {
			try {
				Intent i = new Intent("android.intent.action.VIEW",
						Uri.parse("http://maps.google.com/maps?hl=zh&mrt=loc&q=" + stgooglecoordinate));
				i.addFlags(0);
				i.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			    startActivity(i);
			} catch (Exception e) {
				// 没有谷歌地图时使用自带导航页面
				Intent i = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("addr", address);
				bundle.putString("latlng", stgooglecoordinate);
				bundle.putString("lat", String.valueOf(myLat));
				bundle.putString("lng", String.valueOf(myLng));
				bundle.putString("strestname", strestname);
				bundle.putStringArray("dataArray", dataArray);
				i.putExtras(bundle);
				i.setClass(DetailActivity.this, AutoNaviActivity.class);
				startActivity(i);
			}
		}
		
	}
	
	/**
	 * Opens DetailConcessionsActivity with the store name and offer text; dataArray is passed
	 * along so the paging list travels with the user.
	 */
	private class ConcessionsLinkClickListener implements Button.OnClickListener {
		private String name;
		private String concessions;
		ConcessionsLinkClickListener(String name, String concessions) {
			this.name = name;
			this.concessions = concessions;
		}
		
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("name", name);
			bundle.putString("concessions", concessions);
		    bundle.putStringArray("dataArray", dataArray);
		    intent.putExtras(bundle);
		    intent.setClass(DetailActivity.this, DetailConcessionsActivity.class);
		    startActivity(intent);
		    overridePendingTransition(R.anim.fade, R.anim.hold);
		}
		
	}
	
	/**
	 * Opens DetailContentActivity with the store name and full description text.
	 */
	private class ContentLinkClickListener implements Button.OnClickListener {
		private String name;
		private String content;
		ContentLinkClickListener(String name, String content) {
			this.name = name;
			this.content = content;
		}
		
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("name", name);
			bundle.putString("content", content);
		    bundle.putStringArray("dataArray", dataArray);
			intent.putExtras(bundle);
			intent.setClass(DetailActivity.this, DetailContentActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}
		
	}
	
	/**
	 * Opens the full comment list inside MainActivity on the current tab. Unlike the flow after
	 * posting a comment, it uses plain startActivity, so no reload follows when the list returns.
	 */
	private class CommentLinkClickListener implements Button.OnClickListener {
		private String idobjtype;
		private String idobject;
		
		CommentLinkClickListener(String idobjtype,String idobject) {
			this.idobjtype = idobjtype;
			this.idobject = idobject;
		}
		
		public void onClick(View v) {

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("idobjtype", idobjtype);
			bundle.putString("idobject", idobject);
		    bundle.putStringArray("dataArray", dataArray);
		    bundle.putString("obj", "CommentListActivity");
			bundle.putInt("tagIndx", MainActivity.currentTab);
			intent.putExtras(bundle);
		    intent.setClass(DetailActivity.this, MainActivity.class);
		    startActivity(intent);
		    overridePendingTransition(R.anim.fade, R.anim.hold);
		}
		
	}

	/**
	 * Shows the call dialog only for numbers of at least 3 characters; null or shorter values give
	 * the error toast.
	 */
	private class TelLinkClickListener implements Button.OnClickListener {
		
		private String tel;
		
		TelLinkClickListener(String tel) {
			this.tel = tel;
		}
		
		public void onClick(View v) {
			String numberStr = this.tel;
			if(numberStr!=null && numberStr.length()>=3){
				// idobjtype and idobject here are the activity's current fields, because this
				// class declares neither.
				showTelDialog(numberStr,idobjtype,idobject);
			}else{
				Toast.makeText(DetailActivity.this, getResources().getString(R.string.error_tel), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Moves one entry through dataArray, sets idobject and idobjtype from "idobject,idobjtype",
	 * and reloads. Only the arrows whose state can change on that step are updated.
	 */
	private class LRClickListener implements Button.OnClickListener {
		
		String direction="";
		public LRClickListener(String direction){
			this.direction=direction;
		}
		
		public void onClick(View v) {

			if(this.direction.equals("left")){
				if (id > 0) {
					
					id--;
					
					String[] idArray = dataArray[id].split(",");
					
					idobject = idArray[0];
					idobjtype = idArray[1];
					
					selectDataList();
					if(id==0){
						leftGrayview.setVisibility(View.VISIBLE);
						leftView.setVisibility(View.GONE);			
					}
					// Moving left from the last entry brings back the right arrow. For example,
					// with length 3, id goes from 2 to 1, which equals 3 - 2, so the right arrow
					// shows again.
					if(id==dataArray.length-2){
				        rightView.setVisibility(View.VISIBLE);
				        rightGrayview.setVisibility(View.GONE);
					}
				}

			}else{
				if (id < dataArray.length - 1) {
					
					id++;
					
					String[] idArray = dataArray[id].split(",");
					
					idobject = idArray[0];
					idobjtype= idArray[1];
					
					selectDataList();

					// Moving right from the first entry lands on id 1, so the left arrow becomes
					// active.
					if(id==1){
						leftGrayview.setVisibility(View.GONE);
						leftView.setVisibility(View.VISIBLE);	
					}
					if(id==dataArray.length-1){
				        rightView.setVisibility(View.GONE);
				        rightGrayview.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Opens MayfairTypeActivity for the tapped store image, passing its ids and the paging list.
	 */
	private class DetailImgClickListener implements Button.OnClickListener {

		private String idobject;
		private String idobjtype;

		DetailImgClickListener(String idobject, String idobjtype) {
			this.idobject = idobject;
			this.idobjtype = idobjtype;
		}

		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("idobject", idobject);
			bundle.putString("idobjtype", idobjtype);
			bundle.putStringArray("dataArray", dataArray);
			intent.putExtras(bundle);
			intent.setClass(DetailActivity.this, MayfairTypeActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}
	}

	/**
	 * Opens DetailTexiCardActivity with the store name and address fields from the record
	 * (strestnametaxi, staddresstaxi).
	 */
	private class TexiButtonClickListener implements Button.OnClickListener {

		private String name;
		private String address;

		TexiButtonClickListener(String name, String address) {
			this.name = name;
			this.address = address;
		}

		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("name", name);
			bundle.putString("address", address);
			bundle.putStringArray("dataArray", dataArray);
			intent.putExtras(bundle);
			intent.setClass(DetailActivity.this, DetailTexiCardActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);

		}

	}

	/**
	 * Shares the store to QQ when the client exists, is ready and is logged in. It uses the store*
	 * fields filled by setData, waits 500 ms on the UI thread, and toasts only on success.
	 * Otherwise it prompts for QQ login and opens the login flow.
	 */
	private class QQShareButtonClickListener implements Button.OnClickListener {
		
		private CommonActivity context = DetailActivity.this;
		
		public void onClick(View v) {

			if (mTencent != null && context.ready() && isQQLoggedin()) {
				QQUtil qqsharer = new QQUtil(context);
				qqsharer.setTitle(storename);
				qqsharer.setImages(storeimg);
				qqsharer.setUrl(context.getResources().getString(R.string.softwareDownloadUrl));
				qqsharer.setSummary(stdescformobile, storeaddr, storetel,storedttime);
				boolean succ = qqsharer.onClickAddShare();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(succ){
					Toast.makeText(context.getApplicationContext(), R.string.toastShareSuccess, Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(context, R.string.textQQLogin, Toast.LENGTH_SHORT).show();
				context.toLogin(context);
			}

		}
	}
}
