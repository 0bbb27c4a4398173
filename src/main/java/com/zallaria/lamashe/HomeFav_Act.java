/*
 * Loads and shows two lists of goods in one screen: the items a user liked, fetched a page at a
 * time by date, and the items the signed-in account shared, sorted by a chosen order. Each load
 * runs on a worker from the cached thread pool, which POSTs a method name and parameters to the
 * service when online and saves the raw JSON to a file on external storage, or reads that saved
 * file when offline. The worker parses the JSON and posts arg1 codes to one of two Handlers, which
 * change the footer, the title-bar progress and the adapters on the UI thread. _lastDate is the
 * paging cursor shared by the worker, the refresh listeners and the footer, and -1 means start
 * over.
 */
package com.zallaria.lamashe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.ui.MyListView;
import com.zallaria.adapter.FavCoList_Adapter;
import com.zallaria.adapter.SharedCoList_Adapter;
import com.zallaria.jsonbean.Fav2Day;
import com.zallaria.jsonbean.FavItem;
import com.zallaria.jsonbean.FavPage;
import com.zallaria.jsonbean.ShareItem;
import com.zallaria.jsonbean.SharePage;
import com.util.DialogUtil;
import com.util.FileUtils;
import com.util.HttpUtils;
import com.util.JsonUtil;
import com.util.PreferencesUtil;
import com.util.ToolBox;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomeFav_Act extends BaseTitleBarActivity {
	private FavCoList_Adapter _favListAdapter;
	private SharedCoList_Adapter _sharedListAdapter;
	private MyListView _p2rList = null;
	private MyListView _p2rList2 = null;
	
	private LinearLayout _footer_loading = null;
	private LinearLayout _list_footer = null;
	private TextView _footer_more = null;
	/**
	 * Sort code sent as "Orderby" for the shared list; listDialog maps menu choices 0, 1 and 2 to
	 * 1, 2 and 3, and the default 1 matches choice 0.
	 */
	private int _orderBy = 1;
	/**
	 * Paging cursor for the liked list. -1 asks for the first page and makes the new page replace
	 * _favList; after each good page it takes the daysAgo of the last day group returned.
	 */
	private int _lastDate = -1;
	private ExecutorService _exeService = Executors.newCachedThreadPool();
	/**
	 * Set on the worker thread for a first page and added to on the UI thread for later pages; the
	 * adapter made in _viewHandler case 0 wraps this same list.
	 */
	private List<FavItem> _favList = null;
	private List<ShareItem> _shareList = null;
	
	private Button iliked ; 
	private Button ishared ;
	
	/**
	 * Fetches one page of liked items from _lastDate onward; callers set _lastDate to -1 first to
	 * reload from the top, or leave it alone to get the next page.
	 */
	private void addListPage() {
		_exeService.execute(new Runnable(){
			@Override
			public void run() {
				Message msg = _viewHandler.obtainMessage();
				// Message codes for _viewHandler: 4 means loading started, 0 means first page
				// ready, 3 carries a further page for the UI thread to add, 1 means more pages
				// follow, 2 means last page, and -1 means no data.
				msg.arg1 = 4; // 未执行网络之前，加载UI
				msg.sendToTarget();
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("method", "gog.commodityLikedListGet"); //method
				params.put("lastDate", _lastDate + ""); //lastDate
				// The user id comes from the Intent that opened this screen, while the shared list
				// uses the account saved in preferences.
				params.put("gogID", getIntent().getStringExtra("gogID"));
				
				String json_str = null;
				// Offline loads show the last saved response; if nothing was ever saved, json_str
				// is whatever readSDFile returns and the parse step below decides the outcome.
				if (ToolBox.isConnectivity(HomeFav_Act.this, false)) {
					json_str = new HttpUtils().syncConnect("http://api.shopservice.example/service/service.asp", params, HttpUtils.HttpMethod.POST);
					if (json_str != null) {
						InputStream in = new ByteArrayInputStream(json_str.getBytes());
						FileUtils fu = new FileUtils();
						fu.write2SDFromIS(".lamaImg/", "like.lama", in);
					}
				} else {
					FileUtils fu = new FileUtils();
					json_str = fu.readSDFile(".lamaImg/like.lama");
				}
				
				
				JsonUtil ju = new JsonUtil();
				FavPage favPage = ju.Gson4FavList(json_str);
				
				// An unparsable response or one with no day groups ends in code -1, and the cursor
				// is not moved.
				if (favPage == null || favPage.getCommodityLists().size()<=0) {
					Message msg2 = _viewHandler.obtainMessage();
					msg2.arg1 = -1; // 加载更多无数 据，显示无
					msg2.sendToTarget();
				} else {
					// Only the return id "1000" is taken as success; any other id is handled like
					// no data.
					if (favPage.getReturnID().equals("1000")) {
						List<FavItem> temp = initPageData(favPage);
						
						// A fresh load (cursor -1) or a screen with no adapter yet drops the old
						// list, so the page replaces it instead of being added to it.
						if (_favListAdapter == null || _lastDate == -1) {
							_favList = null;
						}
						
						if (_favList == null) {
							_favList = temp;
							Message msg2 = _viewHandler.obtainMessage();
							msg2.arg1 = 0; // 首次显示数据之前，加载UI
							msg2.sendToTarget();
						} else {
							Message msg2 = _viewHandler.obtainMessage();
							msg2.arg1 = 3; // 加载更多的数据，交给UI线程加入列表
							msg2.obj = temp;
							msg2.sendToTarget();
						}
						
						// isHavePage picks the footer: code 1 keeps the "more" entry, code 2 hides
						// it and tells the user this is the last page.
						if (favPage.isHavePage()) {
							Message msg2 = _viewHandler.obtainMessage();
							msg2.arg1 = 1; // 加载更多含数 据，显示更多
							msg2.sendToTarget();
						} else {
							Message msg2 = _viewHandler.obtainMessage();
							msg2.arg1 = 2; // 加载更多末尾 页，显示已是最后一页
							msg2.sendToTarget();
						}
						
						// size is at least 1 here because the empty case was already caught above,
						// so get(size-1) is the last day group.
						int size = favPage.getCommodityLists().size();
						_lastDate = favPage.getCommodityLists().get(size-1).getDaysAgo();
					} else {
						Message msg2 = _viewHandler.obtainMessage();
						msg2.arg1 = -1; // 加载更多无数 据，显示无
						msg2.sendToTarget();
					}
				}
			}
		});
	}
	
	/**
	 * Loads the whole shared list in one request with the current _orderBy; each call replaces
	 * _shareList and builds a new adapter here, and _viewHandler2 case 0 attaches it.
	 */
	private void addListPage_2() {
		_exeService.execute(new Runnable(){
			@Override
			public void run() {
				Message msg = _viewHandler2.obtainMessage();
				msg.arg1 = 4; // 未执行网络之前，加载UI
				msg.sendToTarget();
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("method", "gog.commodityShareGet");
				params.put("Orderby", _orderBy + "");
				params.put("gogID", new PreferencesUtil(HomeFav_Act.this).getAccount());
				
				String json_str = null;
				if (ToolBox.isConnectivity(HomeFav_Act.this, false)) {
					json_str = new HttpUtils().syncConnect("http://api.shopservice.example/service/service.asp", params, HttpUtils.HttpMethod.POST);
					if (json_str != null) {
						InputStream in = new ByteArrayInputStream(json_str.getBytes());
						FileUtils fu = new FileUtils();
						fu.write2SDFromIS(".lamaImg/", "share.lama", in);
					}
				} else {
					FileUtils fu = new FileUtils();
					json_str = fu.readSDFile(".lamaImg/share.lama");
				}
				
				JsonUtil ju = new JsonUtil();
				SharePage sharePage = ju.Gson4SharedPage(json_str);
				
				// Only a null parse result counts as no data here; a success response with an
				// empty list still goes through code 0.
				if (sharePage == null) {
					Message msg3 = _viewHandler2.obtainMessage();
					msg3.arg1 = -1; // 无任何数据，刷新
					msg3.sendToTarget();
				} else {
					if (sharePage.getReturnID().equals("1000")) {
						_shareList = sharePage.getCommoditys();
							_sharedListAdapter = new SharedCoList_Adapter(HomeFav_Act.this, _shareList, _p2rList2);
							
						Message msg2 = _viewHandler2.obtainMessage();
						msg2.arg1 = 0; // 必须含有数据，刷新
						msg2.sendToTarget();
					} else {
						Message msg3 = _viewHandler2.obtainMessage();
						msg3.arg1 = -1; // 无任何数据，刷新
						msg3.sendToTarget();
					}
				}
			}
			
		});
	}
	
	/**
	 * Hides both footer entries and puts the refresh button back in place of the title-bar
	 * progress bar.
	 */
	private void dismissFooter() {
		super.setVisibility4RImageButton(View.VISIBLE);
		super.setVisibility4ProgressBar(View.GONE);
		_footer_more.setVisibility(View.GONE);
		_footer_loading.setVisibility(View.GONE);
	}
	
	/**
	 * The footer is inflated once and added only to the liked list; it must exist before onCreate
	 * sets the listener on _footer_more.
	 */
	private void initListFooter() {
		_list_footer = (LinearLayout) LayoutInflater.from(HomeFav_Act.this).inflate(R.layout.colist_footer, null);
		_footer_more = (TextView) _list_footer.findViewById(R.id.tv_more); //查看更多，仅仅显示时用
		_footer_loading = (LinearLayout) _list_footer.findViewById(R.id.loading); //加载更多，仅仅显示时用
		_p2rList.addFooterView(_list_footer);
	}
	
	// 每天的商品补足为3的倍数，空位用null填充
	private List<FavItem> initPageData(FavPage c_page) {
		List<FavItem> favItems = new ArrayList<FavItem>();
		for (Fav2Day days : c_page.getCommodityLists()) {
			List<FavItem> oneDay = days.getCommoditys();
			
			// Each day takes at least 3 slots, rounded up to a multiple of 3, with null filling
			// the gaps: a day of 4 items gives i=4, 4%3=1, so 4+2=6 slots (4 items, 2 nulls); an
			// empty day gives 3 nulls; a day of 3 gives 3 items.
			int i = oneDay.size()>3 ? oneDay.size() : 3;
			i = (i%3 > 0) ? (i + (3 - i%3)) : i;
			for (int j = 0; j<i; j++) {
				if (oneDay.size() > j) {
					FavItem c = oneDay.get(j);
					favItems.add(c);
				} else {
					favItems.add(null);
				}
			}
		}
		
		return favItems;
	}
	
	private void initTitleBar4Iliked() {
		super.setTitleInfo(R.string.titleBar_info_iliked);
		super.setLBtnBack(); //设置返回标准按钮
		
		super.setRBtnRefresh();
		// The refresh button asks a signed-out user to log in; otherwise it resets the cursor and
		// reloads the liked list from the first page.
		super.setRImageButtonListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				PreferencesUtil pu = new PreferencesUtil(HomeFav_Act.this);
					if (!pu.checkUser()) {
						DialogUtil.LoginGuide_Dialog(HomeFav_Act.this);
					} else {
						_lastDate = -1;
						HomeFav_Act.this.addListPage();
					}
			}
		});
	}
	
	private void initTitleBar4Ishared() {
		super.setTitleInfo(R.string.titleBar_info_ishared);
		super.setRBtnRefresh();
		// The refresh button reloads the shared list with the sort order last chosen, after the
		// same login check.
		super.setRImageButtonListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				PreferencesUtil pu = new PreferencesUtil(HomeFav_Act.this);
					if (!pu.checkUser()) {
						DialogUtil.LoginGuide_Dialog(HomeFav_Act.this);
					} else {
						addListPage_2();
					}
			}
		});
	}
	
	/**
	 * Shows the loading entry in the footer and swaps the refresh button for the title-bar
	 * progress bar while a request runs.
	 */
	private void showFooterLoadingBar() {
		super.setVisibility4RImageButton(View.GONE);
		super.setVisibility4ProgressBar(View.VISIBLE);
		_footer_more.setVisibility(View.GONE);
		_footer_loading.setVisibility(View.VISIBLE);
	}
	
	private void showFooterMoreBar() {
		super.setVisibility4RImageButton(View.VISIBLE);
		super.setVisibility4ProgressBar(View.GONE);
		_footer_loading.setVisibility(View.GONE);
		_footer_more.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Fetches only when nothing has been loaded yet (no adapter and cursor at -1), so moving
	 * between tabs keeps the list already shown.
	 */
	private void showLikedLayout() {
		iliked.setBackgroundResource(R.drawable.half_leftbutton_hl);
		ishared.setBackgroundResource(R.drawable.half_rightbutton);
		_p2rList2.setVisibility(View.GONE);
		_p2rList.setVisibility(View.VISIBLE);
		if (_favListAdapter == null && _lastDate == -1) {
			addListPage();
		}
	}
	
	private void showSharedLayout() {
		iliked.setBackgroundResource(R.drawable.half_leftbutton);
		ishared.setBackgroundResource(R.drawable.half_rightbutton_hl);
		_p2rList2.setVisibility(View.VISIBLE);
		_p2rList.setVisibility(View.GONE);
		// The shared list is fetched only the first time the tab opens; later reloads come from
		// refresh or listDialog.
		if (_sharedListAdapter == null) {
			addListPage_2();
		}
	}
	
	 /**
	  * The lists and tab buttons are looked up before the base class setup runs.
	  */
	 @Override
		protected void initView() {
			_p2rList = (MyListView) findViewById(R.id.fav_list);
			_p2rList2 = (MyListView) findViewById(R.id.shared_list);
			ishared = (Button)findViewById(R.id.ishared_button);
			iliked = (Button)findViewById(R.id.iliked_button);
			super.initView();
		}
	 
	 /**
	  * Shows a sort menu; the chosen entry sets _orderBy and reloads the shared list right away
	  * with that order.
	  */
	 public void listDialog(Context context){  
		    AlertDialog.Builder builder   = new AlertDialog.Builder(context);  
		    builder.setTitle("选择分类");
		    builder.setItems(new String[]{"截止时间","点击数","剩余点击"}, new DialogInterface.OnClickListener() {  
		      public void onClick(DialogInterface dialog, int which) {  
		        switch(which){  
		        case 0:  
		        	_orderBy = 1;
		          break;  
		        case 1: 
		        	 _orderBy = 2;
		          break;  
		        case 2:  
		        	 _orderBy = 3;
		          break;  
		         
		        }  
		        addListPage_2();
		      }});  
		    builder.create().show();  
		  } 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.home_fav_act);
		super.initBaseTileBarView();
		
		// Order matters: views first, then the footer that uses _p2rList, then the title bar, and
		// the listeners last because they use _footer_more and the lists.
		initView();
		initListFooter();
		initTitleBar4Iliked();
		
		iliked.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v) {
				 showLikedLayout();
				 initTitleBar4Iliked();
			 }
		});
		
		ishared.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v) {
				 showSharedLayout();
				 initTitleBar4Ishared();
			 }
		});
		
		_p2rList2.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				addListPage_2();
			}
		});
		
		_p2rList2.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				intent = new Intent(HomeFav_Act.this, CoDetail_Act.class);
				// The list position is shifted down by one before indexing _shareList, so position
				// 1 opens the first shared item.
				intent.putExtra("id", _shareList.get(position-1).getgCommodityID()+"");
				startActivity(intent);
			}
		});
		
		_p2rList.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh starts paging again from the top, and the new page replaces the
				// list.
				_lastDate = -1;
				HomeFav_Act.this.addListPage();
			}
		});
		
		// Loads the next page from the current cursor after a connectivity check.
		_footer_more.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (ToolBox.isConnectivity(HomeFav_Act.this, true)) {
					HomeFav_Act.this.addListPage();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		// The liked list is shown when a user is signed in or when the Intent carries a gogID;
		// otherwise the login guide dialog is opened with the tab host.
		PreferencesUtil pu = new PreferencesUtil(HomeFav_Act.this);
		
		if (pu.checkUser()) {
			showLikedLayout();
			initTitleBar4Iliked();
		} else if (!TextUtils.isEmpty(getIntent().getStringExtra("gogID"))) {
			showLikedLayout();
			initTitleBar4Iliked();
		} else {
			DialogUtil.LoginGuide_Dialog(HomeFav_Act.this, MainTabAct._tabHost);
		}
		
		super.onResume();
	}
	
	/**
	 * Created while the Activity is built, so it handles messages on the main thread; workers only
	 * post codes and data here and never touch views.
	 */
	private Handler _viewHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 0: //首次显示数据之前，加载UI
					_p2rList.onRefreshComplete();
					showFooterMoreBar();
					// The adapter is rebuilt around the new _favList each time a first page
					// arrives.
					_favListAdapter = new FavCoList_Adapter(HomeFav_Act.this, _favList, _p2rList);
					_p2rList.setAdapter(_favListAdapter);
					break;
				
				case 1: //加载更多含数 据，显示更多
					showFooterMoreBar();
					_favListAdapter.notifyDataSetChanged();
					break;
				
				case 2: //加载更多末尾 页，显示已是最后一页
					dismissFooter();
					_p2rList.onRefreshComplete();
					DialogUtil.mToast(HomeFav_Act.this, "已经是最后一页了！", Toast.LENGTH_SHORT);
					break;
				
				case 3: //加载更多的数据，加入列表
					// Later pages are added here on the UI thread before notifyDataSetChanged, so
					// the adapter and the list stay in step.
					_favList.addAll((List<FavItem>) msg.obj);
					_favListAdapter.notifyDataSetChanged();
					break;
				
				case 4: //未执行网络之前，加载UI
					showFooterLoadingBar();
					break;
					
				case -1: //加载更多无数 据，显示无
					// Reset and toast happen only for a signed-in user; otherwise the footer and
					// progress bar stay as they are.
					PreferencesUtil pu = new PreferencesUtil(HomeFav_Act.this);
					if (pu.checkUser()) {
						HomeFav_Act.this.setVisibility4RImageButton(View.VISIBLE);
						HomeFav_Act.this.setVisibility4ProgressBar(View.GONE);
						HomeFav_Act.this.dismissFooter();
						_p2rList.onRefreshComplete();
						DialogUtil.mToast(HomeFav_Act.this, "您暂无喜爱的商品！", Toast.LENGTH_SHORT);
					}
					break;
				}
				
				super.handleMessage(msg);
			}
		};
		
		/**
		 * Handles the shared list's codes: 4 starts the progress bar, 0 attaches the adapter built
		 * by the worker, and -1 ends the refresh and reports no data.
		 */
		private Handler _viewHandler2 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 0: //必须含有数据，刷新
					HomeFav_Act.this.setVisibility4RImageButton(View.VISIBLE);
					HomeFav_Act.this.setVisibility4ProgressBar(View.GONE);
					_p2rList2.onRefreshComplete();
					// The adapter built on the worker is attached here, on the UI thread.
					_p2rList2.setAdapter(_sharedListAdapter);
					break;
				case 1: //必须含有数据，刷新
					HomeFav_Act.this.setVisibility4RImageButton(View.VISIBLE);
					HomeFav_Act.this.setVisibility4ProgressBar(View.GONE);
					_sharedListAdapter.notifyDataSetChanged();
					break;
				case -1: //无任何数据，刷新
					// The pull-to-refresh state ends on no data whether or not a user is signed
					// in.
					_p2rList2.onRefreshComplete();
					PreferencesUtil pu = new PreferencesUtil(HomeFav_Act.this);
					if (pu.checkUser()) {
						HomeFav_Act.this.setVisibility4RImageButton(View.VISIBLE);
						HomeFav_Act.this.setVisibility4ProgressBar(View.GONE);
						DialogUtil.mToast(HomeFav_Act.this, "您暂无分享的商品！", Toast.LENGTH_SHORT);
					}
					break;
				case 4: //未执行网络之前，加载UI
					HomeFav_Act.this.setVisibility4RImageButton(View.GONE);
					HomeFav_Act.this.setVisibility4ProgressBar(View.VISIBLE);
					break;
				}
				
				super.handleMessage(msg);
			}
		};
}
