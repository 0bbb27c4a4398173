/*
 * Shows a paged list of scan results fetched by POST from the URL in the launching Intent, with a
 * topic gallery as the list header. Pool threads do the network and parsing work and post numbered
 * messages to _viewHandler, which changes the views on the UI thread. _pageNum, _coListInfos, the
 * static adapter and _topicBean are shared between these workers and the handler. onCreate must
 * inflate listHeader before initList adds it, and the first page and the topic request run in
 * parallel, so either may finish first.
 */
package com.zallaria.lamashe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.ui.MyListView;
import com.zallaria.adapter.AdvGalleryAdapter;
import com.zallaria.adapter.ZxinResultList_Adapter;
import com.zallaria.jsonbean.CommodityList;
import com.zallaria.jsonbean.JsonTemplate;
import com.zallaria.jsonbean.Position2Switch;
import com.zallaria.jsonbean.SwitchData;
import com.zallaria.jsonbean.Topic;
import com.zallaria.jsonbean.TopicBean;
import com.util.DialogUtil;
import com.util.FileUtils;
import com.util.HttpUtils;
import com.util.JsonUtil;
import com.util.PreferencesUtil;
import com.util.Timer4Gallery;
import com.util.ToolBox;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Activity_ZingResult extends BaseTitleBarActivity {

	private LinearLayout _footer_loading = null;
	private LinearLayout _list_footer = null;
	private TextView _footer_more = null;
	/**
	 * Static, so the adapter outlives a single instance of this activity; addListPage rebuilds it
	 * whenever page 1 is loaded.
	 */
	public static ZxinResultList_Adapter _coListAdapter = null;
	private PreferencesUtil _pUtil = null;
	/**
	 * Page requested next. Pull-to-refresh and the title bar refresh button reset it to 1, the
	 * footer raises it, and a failed request (case -1) lowers it again.
	 */
	private int _pageNum = 1;
	private ExecutorService _exeService = Executors.newCachedThreadPool();
	private List<Position2Switch> _coListInfos = null;
	/**
	 * Dispatches on msg.arg1: 0 first page ready, 1 more rows to append, 2 empty page (end of
	 * list), 3 loading, 100 topics ready, -1 request or parse failure.
	 */
	private Handler _viewHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 0:
				setTitleInfo(title);
				_p2rList.onRefreshComplete();
				dismissFooter();
				_p2rList.setAdapter(_coListAdapter);
				// The header stays only if topic data with return ID "1000" has already arrived
				// when this message runs. addTopic runs in parallel, so either order can happen;
				// topics that arrive later add the header back in case 100.
				if (_topicBean == null)
					_p2rList.removeHeaderView(listHeader);
				if (_topicBean != null) {
					if(!_topicBean.getReturnID().equals("1000"))
						_p2rList.removeHeaderView(listHeader);
				}
				if (!isFirst) {
					isFirst = true;
				}
				break;
			case 1:
				showFooterMoreBar();
				// Appends to _coListInfos, the list the current adapter was built with, then
				// refreshes the adapter. Doing this on the UI thread keeps the rows from changing
				// while the ListView draws them.
				_coListInfos.addAll((List<Position2Switch>) msg.obj);
				_coListAdapter.notifyDataSetChanged();
				break;
			case 2:
				_p2rList.onRefreshComplete();
				dismissFooter();
				DialogUtil.mToast(Activity_ZingResult.this, "已经是最后一页了！", Toast.LENGTH_LONG);
				break;
			case 3:
				showFooterLoadingBar();
				break;
			// Case 10 expects a String in msg.obj as the notice dialog text.
			case 10:
				DialogUtil.notice_Dialog(Activity_ZingResult.this, (String) msg.obj);
				break;
			case 11:
				DialogUtil.upDate_Dialog(Activity_ZingResult.this, _coListBean.getUpdateDescription(), _coListBean.getSoftUrl());
				break;
			case 100:
				if(_p2rList.getHeaderViewsCount()<2) _p2rList.addHeaderView(listHeader);// 列表先于广告返回时头部已被移除
				// addTopic runs once from onCreate and posts 100 at most once, so the gallery, its
				// radio buttons and its timer are set up only once.
				init_Gallery_Data();
				break;
			case -1:
				_pageNum--; // 失败的页，下次再加载
				_p2rList.onRefreshComplete();
				showFooterMoreBar();
				DialogUtil.mToast(Activity_ZingResult.this,"抱歉，获取数据失败！", Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	private boolean isFirst;
	private RadioGroup _radioGroup = null;
	private LinearLayout listHeader = null;
	private Gallery header_adv_gallery = null;
	private AdvGalleryAdapter galleryAdapter = null;
	private Timer4Gallery galleryTimer = null;
	private String title;
	private CommodityList _coListBean;
	private MyListView _p2rList;
	private TopicBean _topicBean;

	private void addHeader4ListView(ListView listView) {
		listView.addHeaderView(listHeader);
	}

	/**
	 * Requests page _pageNum on a pool thread, sending the stored account as gogID. Code 10 with
	 * at least one commodity is page data, code 10 with none ends the list (arg1 2), and anything
	 * else, including a null template, is a failure (-1).
	 */
	private void addListPage() {
		_exeService.execute(new Runnable() {

			@Override
			public void run() {
				Message msg = _viewHandler.obtainMessage();
				msg.arg1 = 3;
				msg.sendToTarget();
				Map<String, String> params = new HashMap<String, String>();
				params.put("gogID", new PreferencesUtil(Activity_ZingResult.this)
						.getAccount());
				params.put("pageNumber", _pageNum + "");
				String result = null;
				// Offline, result stays null and is still handed to the parser; only the template
				// it returns decides which message is sent.
				if (ToolBox.isConnectivity(Activity_ZingResult.this, false)) {
					result = new HttpUtils().syncConnect(getIntent()
							.getStringExtra("url"), params,
							HttpUtils.HttpMethod.POST);
				}
				JsonUtil j = new JsonUtil();
				JsonTemplate<SwitchData> template = j
						.Gson4ScanResult(result);

				if (template != null
						&& template.getCode() == 10
						&& template.getDataList() != null
						&& template.getDataList().getCommodities().size() > 0) {
					// A new adapter is built for page 1 or when none exists yet, and later pages
					// reuse it. For example, a refresh sets _pageNum to 1, so the old rows are
					// dropped instead of being appended to.
					if (_coListAdapter == null || _pageNum == 1) {
						title = template.getDataList().Title;
						_coListInfos = template.getDataList()
								.getCommodities();
						_coListAdapter = new ZxinResultList_Adapter(
								Activity_ZingResult.this, _coListInfos, _p2rList);
						msg = _viewHandler.obtainMessage();
						msg.arg1 = 0;
						msg.sendToTarget();
					} else {
						// The handler adds the rows and calls notifyDataSetChanged on the UI thread.
						msg = _viewHandler.obtainMessage();
						msg.arg1 = 1;
						msg.obj = template.getDataList().getCommodities();
						msg.sendToTarget();
					}

				} else if (template != null && template.getCode() == 10) {
					msg = _viewHandler.obtainMessage();
					msg.arg1 = 2;
					msg.sendToTarget();
				} else {
					msg = _viewHandler.obtainMessage();
					msg.arg1 = -1;
					msg.sendToTarget();
				}

			}
		});
	}
	
	/**
	 * Loads the header topics on a pool thread. Online, it posts the request and caches the raw
	 * JSON in ".lamaImg/topic1.lama" only when the return ID is "1000" with at least one topic.
	 * Offline, it parses that cached file instead. In both cases message 100 is sent only for a
	 * bean that passes the same check.
	 */
	private void addTopic() {
		_exeService.execute(new Runnable() {
			@Override
			public void run() {
				if (ToolBox.isConnectivity(Activity_ZingResult.this, false)) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("method", "gog.commodityTopicGet");
					params.put("softOS", "android");
					params.put("gCommodityTopicURI", "all");
					String result = new HttpUtils().syncConnect(
							"http://api.mall.example/api/api.asp", params,
							HttpUtils.HttpMethod.POST);
					JsonUtil j = new JsonUtil();
					_topicBean = j.Gson4TopicBean(result);
					if (_topicBean != null&& _topicBean.getReturnID()
							.equals("1000")
							&& _topicBean.getgCommodityTopics().size() > 0) {
						ByteArrayInputStream bais = new ByteArrayInputStream(
								result.getBytes());
						FileUtils f = new FileUtils();
						f.write2SDFromIS(".lamaImg/", "topic1.lama", bais);
					}
				} else {
					FileUtils f = new FileUtils();
					String result = f.readSDFile(".lamaImg/topic1.lama");
					if (result != null) {
						JsonUtil j = new JsonUtil();
						_topicBean = j.Gson4TopicBean(result);
					}
				}
				if (_topicBean != null&&_topicBean.getReturnID().equals("1000")
						&& _topicBean.getgCommodityTopics().size() > 0) {
					Message msg = _viewHandler.obtainMessage();
					msg.arg1 = 100;
					msg.sendToTarget();
				}
			}
		});
	}

	/**
	 * Shows the refresh button, hides the progress bar, and hides both footer states.
	 */
	private void dismissFooter() {
		super.setVisibility4RImageButton(View.VISIBLE);
		super.setVisibility4ProgressBar(View.GONE);
		_footer_more.setVisibility(View.GONE);
		_footer_loading.setVisibility(View.GONE);
	}

	/**
	 * The header is added here, before case 0 sets the adapter, and the first page request starts
	 * at once.
	 */
	private void initList() {
		_p2rList = (MyListView) findViewById(R.id.all_list);
		_p2rList.setHeaderDividersEnabled(false);
		addHeader4ListView(_p2rList);
		addListPage();
	}

	/**
	 * Runs after initList has started the request. Handler messages are handled on the UI thread
	 * only after onCreate returns, so _footer_more and _footer_loading are set before case 0 or
	 * case 3 uses them.
	 */
	private void initListFooter() {
		_list_footer = (LinearLayout) LayoutInflater.from(Activity_ZingResult.this).inflate(
				R.layout.colist_footer, null);
		_footer_more = (TextView) _list_footer.findViewById(R.id.tv_more);
		_footer_loading = (LinearLayout) _list_footer
				.findViewById(R.id.loading);
		_p2rList.addFooterView(_list_footer);
	}

	/**
	 * This title stays until case 0 replaces it with the Title from the first page.
	 */
	private void initTitleBar() {
		super.setTitleInfo(R.string.titleBar_info_all);
		super.setLBtnBack();
		super.setRBtnRefresh();
		super.setRImageButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_pageNum = 1;
				addListPage();
			}
		});
	}

	/**
	 * When the bean is missing or its return ID is not "1000", nothing is set up and the header
	 * stays as inflated.
	 */
	private void init_Gallery_Data() {
		if(_topicBean == null||!_topicBean.getReturnID().equals("1000")) {
			//没有广告图片或没有网络，则不显示广告栏
		} else {
			header_adv_gallery = (Gallery) listHeader
					.findViewById(R.id.news_advs_gallery);
			_radioGroup = (RadioGroup) listHeader
					.findViewById(R.id.news_advs_gallery_radioGroup);
			galleryAdapter = new AdvGalleryAdapter(Activity_ZingResult.this,
					_topicBean.getgCommodityTopics(), header_adv_gallery);
			header_adv_gallery
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The gallery starts at Integer.MAX_VALUE / 2, so positions are far
							// larger than the topic count and the modulo maps them back: with 3
							// topics, position 1073741823 gives index 0. Type 1 opens the link
							// with ACTION_VIEW, 2 opens Topic_Act, 3 opens CoDetail_Act only when
							// connected, and any other type does nothing.
							Topic t = _topicBean.getgCommodityTopics().get(position%_topicBean.getgCommodityTopics().size());
							if(t.getgCommodityTopicType() == 1) {
								Intent viewIntent  = new  
										Intent(Intent.ACTION_VIEW,Uri.parse(t.getgCommodityTopicLink()));
										startActivity(viewIntent);     
							} else if(t.getgCommodityTopicType()==2){
								Intent i = new Intent(Activity_ZingResult.this,Topic_Act.class);
								i.putExtra("title", t.getgCommodityTopicTitle());
								i.putExtra("id", t.getgCommodityTopicLink());
								startActivity(i);
							} else if(t.getgCommodityTopicType()==3){
								if(ToolBox.isConnectivity(Activity_ZingResult.this, true)) {
									Intent i = new Intent(Activity_ZingResult.this,CoDetail_Act.class);
									i.putExtra("id", t.getgCommodityTopicLink());
									startActivity(i);
								}
							}
						}
					});
			header_adv_gallery
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// The loop below gives the radio buttons ids 0 to size-1, so the same
							// modulo checks the dot of the selected topic.
							_radioGroup.check(position % _topicBean.getgCommodityTopics().size());
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
			for (int i = 0; i < _topicBean.getgCommodityTopics().size(); i++) {
				RadioButton radioButton = new RadioButton(this);
				radioButton.setId(i);
				radioButton.setButtonDrawable(R.drawable.adv_gallery_mark_selector);
				radioButton.setClickable(false);
				_radioGroup.addView(radioButton);
			}
			header_adv_gallery.setAdapter(galleryAdapter);
			// 从中间位置开始，以便可以双向循环滑动
			header_adv_gallery.setSelection(Integer.MAX_VALUE / 2);
			galleryAdapter.notifyDataSetChanged();
			// The auto-scroll timer starts only with two or more topics. It first fires after 5000
			// ms and then every 5000 ms, and onDestroy cancels it.
			if (_topicBean.getgCommodityTopics().size() > 1) {
				galleryTimer = new Timer4Gallery(this, header_adv_gallery,
						galleryAdapter);
				galleryTimer.timer.schedule(galleryTimer.task, 5000, 5000);
			}
		}
	}

	/**
	 * Hides the refresh button while a request runs, so no new request starts from the title bar
	 * until case 0, 1, 2 or -1 shows the button again.
	 */
	private void showFooterLoadingBar() {
		super.setVisibility4RImageButton(View.GONE);
		super.setVisibility4ProgressBar(View.VISIBLE);
		_footer_more.setVisibility(View.GONE);
		_footer_loading.setVisibility(View.VISIBLE);
	}

	/**
	 * Used after a page is appended or a request fails, so the footer lets the user ask for the
	 * next page or retry the same one.
	 */
	private void showFooterMoreBar() {
		super.setVisibility4RImageButton(View.VISIBLE);
		super.setVisibility4ProgressBar(View.GONE);
		_footer_loading.setVisibility(View.GONE);
		_footer_more.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_all_act);
		super.initBaseTileBarView();
		_pUtil = new PreferencesUtil(this);
		
		listHeader = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.adv_gallery, null);
		initTitleBar();
		initList();
		initListFooter();
		addTopic();
		_p2rList.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				_pageNum = 1;
				addListPage();
			}
		});

		_footer_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ToolBox.isConnectivity(Activity_ZingResult.this, true)) {
					Message msg = _viewHandler.obtainMessage();
					msg.arg1 = 3;
					msg.sendToTarget();
					// _pageNum is raised before the worker reads it. addListPage sends message 3
					// again.
					_pageNum++;
					addListPage();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		// galleryTimer exists only when more than one topic was shown.
		if (galleryTimer != null) {
			galleryTimer.timer.cancel();
		}
		super.onDestroy();
	}
}
