/*
 * Shows one commodity's detail page and the actions on it. initData fetches the detail on a pooled
 * background thread, and _viewHandler then gets arg1 codes on the main thread: 0 while loading, 1
 * when loaded, -1 on failure, and 2 to close the share popup. Those codes switch clickability,
 * fill the views, load the photo and show the rebate panel. The like, buy and share handlers all
 * read the shared _detailInfos, and liking also patches the static list of whichever screen opened
 * this page. Share actions first fetch a share URL on the executor, then hand off to weibo or
 * email sharing.
 */
package com.zallaria.lamashe;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.ui.CustomeURLSpan;
import com.zallaria.adapter.AllCoList_Adapter;
import com.zallaria.adapter.HotCoList_Adapter;
import com.zallaria.adapter.SwitchList_Adapter;
import com.zallaria.adapter.Topic_Adapter;
import com.zallaria.constants.Constants;
import com.zallaria.jsonbean.CommodityDetail;
import com.zallaria.jsonbean.ShareURL;
import com.util.AsyncImageLoader;
import com.util.AsyncImageLoader.ImageCallback;
import com.util.AsyncLikeUpdate;
import com.util.AsyncLikeUpdate.LikeCallback;
import com.util.DialogUtil;
import com.util.HttpUtils;
import com.util.HttpUtils.HttpMethod;
import com.util.JsonUtil;
import com.util.PreferencesUtil;
import com.util.ToolBox;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CoDetail_Act extends BaseTitleBarActivity{
	/**
	 * Written by the background task in initData and read by the click handlers and _viewHandler.
	 * It stays null until a response parses, which is why most handlers test it before acting.
	 */
	private CommodityDetail _detailInfos;
	private TextView title;
	private TextView price_label;
	private TextView area;
	private LinearLayout label_layout;
	private Button label_button;
	private TextView _likeButton;
	private TextView _buyButton;
	private TextView _shareButton;
	private ImageView fanli_img;
	private LinearLayout fanli_layout;
	private TextView pcURL;
	private ImageView photo;
	private Button quickShare2weibo;
	private TextView fanliTips;
	private TextView fanli_needNum;
	/**
	 * Set from the commodity title when case 1 runs; passed to Share2Weibo_Act as "titleInfo".
	 */
	private String titleInfo;
	/**
	 * Local file path for the big photo: Constants.SD_ROOT plus ".lamaImg/" plus the name
	 * AsyncImageLoader derives from the URL. It is computed in loadPhoto before the download
	 * completes and set again in the image callback.
	 */
	private String photoPath;
	private TextView fanli_time;
	
	private AsyncLikeUpdate _asyncLikeUpdate = new AsyncLikeUpdate();
	/**
	 * Every network call in this activity (detail fetch, share URL fetch) runs on this pool, so
	 * the main thread never waits on a response.
	 */
	private ExecutorService _exeService = Executors.newCachedThreadPool();
	private PreferencesUtil pUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.co_detail_act);
		
		// Order matters: the content view must exist before initView looks up views, and initData
		// is last because its loading message touches those views.
		super.initBaseTileBarView();
		pUtil = new PreferencesUtil(this);
		initView();
		initTitleBar();
		initData();
		// Each index defaults to -1, meaning no list position. likeIt updates the cached item of
		// the first list whose index is not -1.
		index2all=getIntent().getIntExtra("index2all", -1);
		index2category=getIntent().getIntExtra("index2category", -1);
		index2hot=getIntent().getIntExtra("index2hot", -1);
		index2topic=getIntent().getIntExtra("index2topic", -1);
		
		_likeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail may still be loading or may have failed to parse; without it there is
				// no ID or like state to send.
				if(_detailInfos!=null){
				// Liking needs a logged-in user; otherwise the login guide dialog is shown
				// instead.
				if(pUtil.checkUser()){
					likeIt(_detailInfos.isgCommodityIsLiked(), _detailInfos.getgCommodityID(), (TextView) v, CoDetail_Act.this);
				}else{
					DialogUtil.LoginGuide_Dialog(CoDetail_Act.this);
				}					
				}
			}
		});
		
		_buyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_detailInfos!=null){
				// Buying opens BuyNow_Act with the commodity URL and ID. label_layout and
				// label_button launch the same screen but check connectivity first.
				Intent buyNow = new Intent(CoDetail_Act.this, BuyNow_Act.class);
				buyNow.putExtra("url", _detailInfos.getgCommodityURL());
				buyNow.putExtra("id", _detailInfos.getgCommodityID());
				startActivity(buyNow);
				}
			}						
		});
		
		_shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pUtil.checkUser()){						
					// The share popup opens only after a detail whose returnID equals "1000" has
					// loaded.
					if(_detailInfos!=null&&_detailInfos.getReturnID().equals("1000")){
						pop2Share(v);
					}
				}else{
					DialogUtil.LoginGuide_Dialog(CoDetail_Act.this);
				}
			}
		});
		
		quickShare2weibo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(pUtil.checkUser()){
					// Quick weibo sharing needs both a login and a bound Sina account, and each
					// failed check shows its own guide dialog.
					if(pUtil.checkSinaBind()){
						// getShareURL blocks until the server answers, so it runs on the pool.
						// When the request fails the intent carries a null shareURL.
						_exeService.execute(new Runnable() {
							public void run() {
								String shareURL = getShareURL();
								
								Intent intent2Share = new Intent(CoDetail_Act.this,Share2Weibo_Act.class);
								intent2Share.putExtra("photoPath", photoPath);
								intent2Share.putExtra("titleInfo", titleInfo);
								intent2Share.putExtra("shareURL",shareURL);
								startActivity(intent2Share);
							}
						});
					}else{
						DialogUtil.BindSina_Dialog(CoDetail_Act.this);
					}
				}else{
					DialogUtil.LoginGuide_Dialog(CoDetail_Act.this);
				}			
			}
		});
		
		
		label_layout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// With no connectivity this shows the error_server_null toast instead of opening
				// the buy page.
				if(ToolBox.isConnectivity(CoDetail_Act.this, true)){
				if(_detailInfos!=null){
				Intent buyNow = new Intent(CoDetail_Act.this, BuyNow_Act.class);
				buyNow.putExtra("url", _detailInfos.getgCommodityURL());
				buyNow.putExtra("id", _detailInfos.getgCommodityID());
				startActivity(buyNow);
				}
				}else{
					ToolBox.showToast(CoDetail_Act.this, getApplicationContext().getString(R.string.error_server_null));
				}
				
			}
		});
		
		label_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ToolBox.isConnectivity(CoDetail_Act.this, true)){
				if(_detailInfos!=null){
				Intent buyNow = new Intent(CoDetail_Act.this, BuyNow_Act.class);
				buyNow.putExtra("url", _detailInfos.getgCommodityURL());
				buyNow.putExtra("id", _detailInfos.getgCommodityID());
				startActivity(buyNow);
				}
				}else{
					ToolBox.showToast(CoDetail_Act.this, getApplicationContext().getString(R.string.error_server_null));
				}
			}
		});
		
		photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes whatever photo currently shows, which is the default_img placeholder
				// until the download finishes.
				showPhotoDialog(photo.getDrawable());				
			}
		});

	}
	
	/**
	 * Synchronous POST with method gog.commodityShareUrlGet, the commodity "id" extra and the
	 * account. It returns the share URL only when the parsed returnID equals "1000", and null
	 * otherwise or when the result does not parse. It is called only from executor tasks because
	 * it blocks on the network.
	 */
	private String getShareURL(){
		Map<String, String> param = new HashMap<String, String>();
		param.put("method", "gog.commodityShareUrlGet");
		param.put("gCommodityID",getIntent().getStringExtra("id") );
		param.put("gogID", pUtil.getAccount());
		HttpUtils httpUtils = new HttpUtils();
		String result = httpUtils.syncConnect("https://api.shop.example/api/data.asp", param,HttpMethod.POST);
		JsonUtil jsonUtil = new JsonUtil();
		ShareURL _share = jsonUtil.Gson4ShareURL(result);
		if(_share != null && _share.getReturnID().equals("1000")){
			return _share.getgCommodityShareURL();
		}else{
			return null;
		}
	}
	
	@Override
	protected void initView() {
		label_layout = (LinearLayout) findViewById(R.id.label_layout);
		label_button = (Button) findViewById(R.id.label_button);
		
		title = (TextView) findViewById(R.id.co_detail_title);
		price_label = (TextView) findViewById(R.id.price_label);
		area = (TextView) findViewById(R.id.co_detail_area);
		
		fanli_img = (ImageView) findViewById(R.id.Fanli_img);
		fanli_layout = (LinearLayout) findViewById(R.id.fanli_layout);
		
		photo = (ImageView) findViewById(R.id.co_detail_img);

		_likeButton = (TextView) findViewById(R.id.bottombar_like);
		_buyButton = (TextView) findViewById(R.id.bottombar_buynow);
		_shareButton = (TextView) findViewById(R.id.bottombar_share);
		pcURL = (TextView) findViewById(R.id.pc_url);
		quickShare2weibo = (Button) findViewById(R.id.quick_share2weibo);
		fanliTips = (TextView) findViewById(R.id.fanli_tips);
		fanli_needNum = (TextView) findViewById(R.id.fanli_needNum);
		fanli_time = (TextView) findViewById(R.id.fanli_time);
		super.initView();
	}
	
	/**
	 * Also run by the title bar refresh button. It first posts arg1 0 so actions are disabled
	 * while loading, then posts 1 or -1. _detailInfos is assigned before either result message is
	 * sent, so the handler sees the new value.
	 */
	private void initData(){
		_exeService.execute(new Runnable() {
			public void run() {
				Message message = _viewHandler.obtainMessage();
				message.arg1=0;
				message.sendToTarget();
				Map<String, String> param = new HashMap<String, String>();
				param.put("method", "gog.commodityDetailGet");
				// The commodity ID comes from the launching intent's "id" extra; the account is
				// added so the reply can carry this user's like state.
				param.put("gCommodityID",getIntent().getStringExtra("id") );
				param.put("gogID", pUtil.getAccount());

				HttpUtils httpUtils = new HttpUtils();
				String result = httpUtils.syncConnect("https://api.shop.example/api/data.asp",
						param,HttpMethod.POST);
				JsonUtil jsonUtil = new JsonUtil();
				_detailInfos = jsonUtil.Gson4CoDetail(result);
				if (_detailInfos != null
						&& _detailInfos.getReturnID().equals(
								"1000")) {
					Message message2 = _viewHandler.obtainMessage();
					message2.arg1=1;
					message2.sendToTarget();
				}else{
					Message message2 = _viewHandler.obtainMessage();
					message2.arg1=-1;
					message2.sendToTarget();
				}
			}
		});
	}
	
	/**
	 * Used on both success and failure, so the refresh button comes back and the user can retry.
	 */
	private void loadedNow() {
		_shareButton.setClickable(true);
		label_button.setClickable(true);
		label_layout.setClickable(true);
		_buyButton.setClickable(true);
		_likeButton.setClickable(true);
		setVisibility4RImageButton(View.VISIBLE);
		setVisibility4ProgressBar(View.GONE);
	}

	/**
	 * Mirror of loadedNow: it blocks every action and swaps the refresh button for the progress
	 * bar until a result message arrives.
	 */
	private void loadingNow() {
		_shareButton.setClickable(false);
		label_button.setClickable(false);
		label_layout.setClickable(false);
		_buyButton.setClickable(false);
		_likeButton.setClickable(false);
		setVisibility4RImageButton(View.GONE);
		setVisibility4ProgressBar(View.VISIBLE);
	}

	/**
	 * Created as a field, so it binds to the looper of the thread that builds the activity (the
	 * main thread). UI work posted from pool threads therefore runs on the main thread.
	 */
	private Handler _viewHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			// Failure or unparseable reply: actions are re-enabled and a long toast reports that
			// no data was received.
			case -1:
				loadedNow();
				DialogUtil.mToast(CoDetail_Act.this, "抱歉，未获得相关数据！",
						Toast.LENGTH_LONG);
				break;
			case 0:
				loadingNow();
				break;
			// Order of the success path: enable actions, show the rebate panel if the item has
			// one, fill the text fields, load the photo, then set the like icon.
			case 1:
				loadedNow();	
				initFanliView();
				titleInfo = _detailInfos.getgCommodityTitle();
				title.setText(_detailInfos.getgCommodityTitle());
				// Price text is the yen sign followed by the server's price value as returned.
				price_label.setText("￥" + _detailInfos.getgCommodityPrice());
				area.setText(_detailInfos.getgCommodityArea());	
				pcURL.setText("PC用户请访问:"+_detailInfos.getgCommodityBuyLink());
				loadPhoto();
				_shareButton.setClickable(true);
				_buyButton.setClickable(true);
				_likeButton.setClickable(true);
				// Only the icon reflects the liked state; the count passed here is not drawn by
				// setLikeData.
				setLikeData(_detailInfos.getgCommodityLikeNum(),
						_detailInfos.isgCommodityIsLiked());

				break;
			// Posted by the share tasks after they start sharing, so the popup closes on the main
			// thread.
			case 2:
				dialogPop.dismiss();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Acts only when getgCommodityIsFanli() returns 1. For any other value the rebate views keep
	 * the visibility the layout gives them. The texts show the rebate end date and the number of
	 * friends the item needs shared to.
	 */
	private void initFanliView() {
		if(_detailInfos.getgCommodityIsFanli()==1){
			fanli_img.setVisibility(View.VISIBLE);
			fanliTips.setVisibility(View.VISIBLE);
			quickShare2weibo.setVisibility(View.VISIBLE);
			fanli_layout.setVisibility(View.VISIBLE);
			photo.setBackgroundResource(R.drawable.img_bg_fen);			
			fanli_time.setVisibility(View.VISIBLE);
			fanli_time.setText("返利活动截止还有"+_detailInfos.getgCommodityFanliEndDate());
			fanli_needNum.setText("备注：在当前商品活动截止日期前，购买并使用“分享”功能分享此商品信息给"+_detailInfos.getgCommodityFanliNeedNum()
					+"名好友，您将有机会获得购买该商品的费用的全额返利，实现0元购物");
			SpannableString spans = new SpannableString(getResources().getString(R.string.fanli_statement));
			// Characters at offsets 5 through 13 of fanli_statement (end offset 14 is exclusive)
			// become a CustomeURLSpan. LinkMovementMethod is what makes taps on that span reach
			// it.
			spans.setSpan(new CustomeURLSpan("http://doc.shop.example/docs/fanli.html"), 5, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			fanliTips.setText(spans);
			fanliTips.setMovementMethod(LinkMovementMethod.getInstance());
			
			
		}
	}

	int index2all=-1;
	int index2category=-1;
	int index2hot=-1;
	int index2topic=-1;
	/**
	 * isLike is the current state: a liked item sends command 0 and an unliked item sends command
	 * 1. For example, a liked item with count 12 ends at count 11, unliked, after a successful
	 * callback. The cached list item drops by one from its own count.
	 */
	private void likeIt(boolean isLike, int goodsId, final TextView v,
			final Context context) {
		// The local PreferencesUtil shadows the field; the login is checked again because likeIt
		// takes any Context.
		PreferencesUtil pUtil = new PreferencesUtil(context);
		if (!pUtil.checkUser()) {
			DialogUtil.LoginGuide_Dialog(context);
		} else {
			if (ToolBox.isConnectivity(context, true)) {
				int getUrlCommand = 0;
				// Disabled until the callback fires so repeated taps cannot send overlapping
				// requests. Both callbacks re-enable it on success and on failure.
				v.setClickable(false);
				if (isLike) {// 如果已喜欢，点击显示未喜欢状态
					getUrlCommand = 0;
					_asyncLikeUpdate.likeUpdate(context, goodsId,
							getUrlCommand, new LikeCallback() {

								@Override
								public void likeUpdate(boolean isSuccess,
										int isCommand) {
									if (isSuccess) {
										v.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.bottom_unlike_selector,
												0, 0, 0);
										_detailInfos.setgCommodityIsLiked(!isLike);
										int num = _detailInfos
												.getgCommodityLikeNum();
										_detailInfos.setgCommodityLikeNum(num - 1);
										// Only the first matching branch runs. The category and
										// topic items keep their count under getData() but their
										// liked flag on the item itself. The category branch
										// refreshes no adapter.
										if(index2all!=-1&&AllCoList_Adapter.list_items!=null){
										int num2all=AllCoList_Adapter.list_items.get(index2all).getgCommodityLikeNum();
										AllCoList_Adapter.list_items.get(index2all).setgCommodityLikeNum(num2all-1);
										AllCoList_Adapter.list_items.get(index2all).setgCommodityIsLiked(false);
										if(HomeAll_Act._coListAdapter!=null){
											HomeAll_Act._coListAdapter.notifyDataSetChanged();
										}
										}else if(index2category!=-1&&SwitchList_Adapter.list_items!=null){
										int num2category=SwitchList_Adapter.list_items.get(index2category).getData().getgCommodityLikeNum();
										SwitchList_Adapter.list_items.get(index2category).getData().setgCommodityLikeNum(num2category-1);
										SwitchList_Adapter.list_items.get(index2category).setgCommodityIsLiked(false);
										}else if(index2hot!=-1&&HotCoList_Adapter.list_items!=null){
										int num2hot=HotCoList_Adapter.list_items.get(index2hot).getgCommodityLikeNum();
										HotCoList_Adapter.list_items.get(index2hot).setgCommodityLikeNum(num2hot-1);
										HotCoList_Adapter.list_items.get(index2hot).setgCommodityIsLiked(false);
										if(HomeHot_Act._hotListAdapter!=null){
											HomeHot_Act._hotListAdapter.notifyDataSetChanged();
										}
										}else if(index2topic!=-1&&Topic_Adapter.list_items!=null){
										int num2topic=Topic_Adapter.list_items.get(index2topic).getData().getgCommodityLikeNum();
										Topic_Adapter.list_items.get(index2topic).getData().setgCommodityLikeNum(num2topic-1);
										Topic_Adapter.list_items.get(index2topic).setgCommodityIsLiked(false);
										if(Topic_Act._coListAdapter!=null){
											Topic_Act._coListAdapter.notifyDataSetChanged();
										}
										}
										
									} else {	
										// On failure the icon, flag and count are left unchanged
										// and only the toast_error toast is shown.
										DialogUtil.mToast(
												context,
												context.getResources()
														.getString(
																R.string.toast_error),
												Toast.LENGTH_SHORT);
									}
									v.setClickable(true);
								}
							});

				} else {// 如果未喜欢，点击显示已喜欢状态
					getUrlCommand = 1;

					_asyncLikeUpdate.likeUpdate(context, goodsId,
							getUrlCommand, new LikeCallback() {

								@Override
								public void likeUpdate(boolean isSuccess,
										int isCommand) {
									if (isSuccess) {
										
										v.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.bottom_like_selector,
												0, 0, 0);
										// isLike is false here, so the stored flag becomes true,
										// and the count rises by one in _detailInfos and in the
										// matched list item.
										_detailInfos.setgCommodityIsLiked(!isLike);
										int num = _detailInfos
												.getgCommodityLikeNum();
										_detailInfos.setgCommodityLikeNum(num + 1);
										if(index2all!=-1&&AllCoList_Adapter.list_items!=null){
										int num2all=AllCoList_Adapter.list_items.get(index2all).getgCommodityLikeNum();
										AllCoList_Adapter.list_items.get(index2all).setgCommodityLikeNum(num2all+1);
										AllCoList_Adapter.list_items.get(index2all).setgCommodityIsLiked(true);
										if(HomeAll_Act._coListAdapter!=null){
											HomeAll_Act._coListAdapter.notifyDataSetChanged();
										}
										}else if(index2category!=-1&&SwitchList_Adapter.list_items!=null){
										int num2category=SwitchList_Adapter.list_items.get(index2category).getData().getgCommodityLikeNum();
										SwitchList_Adapter.list_items.get(index2category).getData().setgCommodityLikeNum(num2category+1);
										SwitchList_Adapter.list_items.get(index2category).setgCommodityIsLiked(true);
										}else if(index2hot!=-1&&HotCoList_Adapter.list_items!=null){
										int num2hot=HotCoList_Adapter.list_items.get(index2hot).getgCommodityLikeNum();
										HotCoList_Adapter.list_items.get(index2hot).setgCommodityLikeNum(num2hot+1);
										HotCoList_Adapter.list_items.get(index2hot).setgCommodityIsLiked(true);
										if(HomeHot_Act._hotListAdapter!=null){
											HomeHot_Act._hotListAdapter.notifyDataSetChanged();
										}
										}else if(index2topic!=-1&&Topic_Adapter.list_items!=null){
										int num2topic=Topic_Adapter.list_items.get(index2topic).getData().getgCommodityLikeNum();
										Topic_Adapter.list_items.get(index2topic).getData().setgCommodityLikeNum(num2topic+1);
										Topic_Adapter.list_items.get(index2topic).setgCommodityIsLiked(true);
										if(Topic_Act._coListAdapter!=null){
											Topic_Act._coListAdapter.notifyDataSetChanged();
										}
										}
										
										
									} else {										
										DialogUtil.mToast(
												context,
												context.getResources()
														.getString(
																R.string.toast_error),
												Toast.LENGTH_SHORT);
									}
									v.setClickable(true);
								}
							});
				}
			}

		}
	}

	private void loadPhoto() {
			AsyncImageLoader imgLoader = new AsyncImageLoader();
			// Computed from the URL before the download starts, so a share can read a path while
			// the image is still loading.
			photoPath=Constants.SD_ROOT+".lamaImg/"+AsyncImageLoader.getNameByUrl(""+_detailInfos.getgCommodityBigPhoto());
			// loadDrawable returns a drawable right away when it has one, or null and calls the
			// callback later. The callback sets the image only if both photo and the loaded
			// drawable are non-null.
			Drawable drawable = imgLoader.loadDrawable(CoDetail_Act.this,""+_detailInfos.getgCommodityBigPhoto(), new ImageCallback() {
						@Override
						public void imageLoaded(Drawable drawable,
								String imgUrl) {
							if (photo != null && drawable != null) {
								String path = Constants.SD_ROOT+".lamaImg/";
								String name = AsyncImageLoader.getNameByUrl(imgUrl);
								photoPath=path+name;
								photo.setImageDrawable(drawable);

							}
						}
					});			
			// While the download is pending the placeholder default_img is shown.
			if (drawable != null)
				photo.setImageDrawable(drawable);
			else
				photo.setImageResource(R.drawable.default_img);		
			
			LayoutParams params = photo.getLayoutParams();
			// The height comes from the server's photo height, passed to dip2px, so the view keeps
			// that proportion before the image arrives.
			params.height=ToolBox.dip2px(CoDetail_Act.this, _detailInfos.getgCommodityBigPhotoHeight());
			photo.setLayoutParams(params);			
			// 10 dp of padding on every side, with FIT_CENTER scaling the image to fit the padded
			// box without changing its aspect ratio.
			int padding = ToolBox.dip2px(this, 10);
			photo.setPadding(padding,padding,padding,padding);
			photo.setScaleType(ScaleType.FIT_CENTER);
		

	}
	
	
	private void initTitleBar() {
		super.setTitleInfo(R.string.titleBar_info_datail);
		super.setRBtnRefresh();
		// Refresh reruns initData, which goes through the same loading, then loaded or failed,
		// messages as the first load.
		super.setRImageButtonListener(new OnClickListener() {
			public void onClick(View v) {
				initData();
			}
		});
		super.setLBtnBack();
	}

	/**
	 * Picks bottom_like_selector or bottom_unlike_selector as the left drawable, matching the
	 * selectors likeIt sets after a successful request.
	 */
	private void setLikeData(int num, boolean isLiked) {
		Log.i(TAG, "isLike:" + isLiked);
		
			if (isLiked)
				_likeButton.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.bottom_like_selector, 0, 0, 0);
			else
				_likeButton.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.bottom_unlike_selector, 0, 0, 0);
		
	}
	/**
	 * Holds the most recent share popup so that handler case 2 and the cancel button can dismiss
	 * it. pop2Share replaces it each time it runs.
	 */
	PopupWindow dialogPop;
	/**
	 * Shows a focusable 300 by 180 dp share popup 5 pixels below the tapped view, with weibo,
	 * email and cancel buttons.
	 */
	public void pop2Share(View v) {
		LayoutInflater inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		
		View layout = inflater.inflate(R.layout.pop_view2share, null);
		dialogPop = new PopupWindow(layout, ToolBox.dip2px(this, 300), ToolBox.dip2px(this, 180), true);
        dialogPop.setFocusable(true);
        // A non-null background drawable lets the PopupWindow close on touches outside it.
        dialogPop.setBackgroundDrawable(new BitmapDrawable());
        dialogPop.setAnimationStyle(R.style.pop_anim_share);
        dialogPop.showAsDropDown(v, 0, 5);

		Button shareToSina = (Button) layout.findViewById(R.id.share2weibo_button);
		
		// The weibo option is hidden when no Sina account is bound, but the click handler checks
		// the binding again.
		if(!pUtil.checkSinaBind()){
			shareToSina.setVisibility(View.GONE);
		}
		
		Button shareByEmail = (Button) layout.findViewById(R.id.share2mail_button);		
		shareToSina.setClickable(true);
		shareByEmail.setClickable(true);
		
		
		shareToSina.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {	
				if(ToolBox.isConnectivity(CoDetail_Act.this, true)){
					if(pUtil.checkSinaBind()){
						// Disabled so repeated taps cannot start more share tasks; the popup is
						// closed afterwards by message 2.
						shareToSina.setClickable(false);
					_exeService.execute(new Runnable() {
						public void run() {	
							String shareURL = getShareURL();
							
							Intent intent2Share = new Intent(CoDetail_Act.this,Share2Weibo_Act.class);
							intent2Share.putExtra("photoPath", photoPath);
							intent2Share.putExtra("titleInfo", titleInfo);
							intent2Share.putExtra("shareURL",shareURL);
							startActivity(intent2Share);
							Message message = _viewHandler.obtainMessage();
							message.arg1=2;
							message.sendToTarget();	
						}
					});	
					}else{
						DialogUtil.BindSina_Dialog(CoDetail_Act.this);
					}				
				}else{
					ToolBox.showToast(CoDetail_Act.this, getApplicationContext().getString(R.string.error_server_null));
				}
			}
		});
		
		
		
		shareByEmail.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {	
				
				if(ToolBox.isConnectivity(CoDetail_Act.this, true)){
					// Uses the share URL the same way as weibo: the email body is the text1
					// resource, the title, the text2 resource, the share URL, and
					// share2email_text3 formatted with the app name twice. photoPath is attached
					// as a file and the recipient is empty.
					shareByEmail.setClickable(false);
					_exeService.execute(new Runnable() {						
						@Override
						public void run() {								
							String shareURL = getShareURL();
							final String postfix=String.format(getResources().getString(R.string.share2email_text3), getResources().getString(R.string.app_name),getResources().getString(R.string.app_name) );
							ToolBox.share2Email(CoDetail_Act.this, "",						
									ToolBox.formatReplace(getApplicationContext(), R.string.share2email_subject),
									ToolBox.formatReplace(getApplicationContext(), R.string.share2email_text1)+_detailInfos.getgCommodityTitle()+
									getResources().getString(R.string.share2email_text2)+shareURL+postfix, 
									
									new File(photoPath));							
							Message message = _viewHandler.obtainMessage();
							message.arg1=2;
							message.sendToTarget();	
						}
					});	
									
				}else{
					ToolBox.showToast(CoDetail_Act.this, getApplicationContext().getString(R.string.error_server_null));
				}
			
			}
		});
		

		// Cancel only dismisses the popup; share tasks already submitted to the pool keep running.
		Button cancel = (Button) layout.findViewById(R.id.shareCancel_button);
		cancel.setOnClickListener(new OnClickListener(){			
				@Override
				public void onClick(View v) {    					
					dialogPop.dismiss();		    	  
				}
		});	    
	}
	
	
	/**
	 * Opens a full-screen popup holding the given drawable, centered on the root view of
	 * detail_root. A tap anywhere on its layout closes it. The local dialogPop shadows the field,
	 * so the share popup reference is untouched.
	 */
	public void showPhotoDialog(Drawable drawable) {
		LayoutInflater inflater = ((LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE));
		View layout = inflater.inflate(R.layout.pop_photo_view, null);
		final PopupWindow dialogPop = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);	
		ImageView photo = (ImageView) layout.findViewById(R.id.pop_photo);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogPop.dismiss();
			}
		});

		photo.setImageDrawable(drawable);
		dialogPop.setBackgroundDrawable(new BitmapDrawable());
		dialogPop.setAnimationStyle(R.style.pop_anim_photo);
		dialogPop.showAtLocation(this.findViewById(R.id.detail_root)
				.getRootView(), Gravity.CENTER, 0, 0);
	}

	public void getTaoUrl() {
	}
	
}
