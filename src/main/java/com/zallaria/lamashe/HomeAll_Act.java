/*
 * Shows a paged commodity list with a rotating topic banner as the list header. onCreate builds
 * the title bar, list, header and footer, then starts the list and topic loads on a cached thread
 * pool. Each worker fetches by HTTP POST when connected, or reads a file cached on the SD card
 * when offline, and posts a message whose arg1 picks a branch in _viewHandler, which updates the
 * views on the main thread. Workers and the handler share _pageNum, _coListBean, _topicBean and
 * _coListInfos. If the first list page arrives before the topics, the header is removed and then
 * added back when the topics arrive.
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
import com.zallaria.adapter.AllCoList_Adapter;
import com.zallaria.jsonbean.CommodityList;
import com.zallaria.jsonbean.Position;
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

public class HomeAll_Act extends BaseTitleBarActivity {

    private LinearLayout _footer_loading = null;
    private LinearLayout _list_footer = null;
    private TextView _footer_more = null;
    private PreferencesUtil _pUtil = null;
    /**
     * One-based page number sent as pageNum; refresh resets it to 1, "load more" raises it, and a
     * failed later page lowers it again.
     */
    private int _pageNum = 1;
    private ExecutorService _exeService = Executors.newCachedThreadPool();
    private MyListView _p2rList;
    private CommodityList _coListBean;
    /**
     * Public and static, so the adapter outlives this activity instance; it is rebuilt on every
     * first-page result.
     */
    public static AllCoList_Adapter _coListAdapter;
    private List<Position> _coListInfos = null;
    private TopicBean _topicBean;

    /**
     * Starts false, so the update and notice checks run only after the first successful first-page
     * result.
     */
    private boolean isFirst;

    /**
     * Runs on the main thread and branches on msg.arg1: 0 is a fresh first page, 1 appends a page,
     * 2 is the last page, 3 shows loading, -1 is failure, 10 and 11 show dialogs, and 100 means
     * the topics are ready.
     */
    private Handler _viewHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.arg1) {
                case 0:
                    _coListInfos = (List<Position>) msg.obj;
                    // A new adapter replaces the old list, so a refresh drops every earlier page
                    // rather than merging into it.
                    _coListAdapter = new AllCoList_Adapter(HomeAll_Act.this, _coListInfos, _p2rList);
                    _p2rList.onRefreshComplete();
                    showFooterMoreBar();
                    _p2rList.setAdapter(_coListAdapter);
                    // The header stays only when topics have already loaded with returnID "1000";
                    // otherwise it is taken off, and case 100 restores it later.
                    if (_topicBean == null) {
                        _p2rList.removeHeaderView(listHeader);
                    }

                    if (_topicBean != null && !_topicBean.getReturnID().equals("1000")) {
                        _p2rList.removeHeaderView(listHeader);
                    }
                    if (!isFirst) {
                        isFirst = true;
                        initUpdate();
                        initNotice();
                    }
                    break;
                case 1:
                    showFooterMoreBar();
                    // Appends to the list the current adapter holds, so the extra page shows after
                    // notifyDataSetChanged without a new adapter.
                    _coListInfos.addAll((List<Position>) msg.obj);
                    _coListAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    _p2rList.onRefreshComplete();
                    dismissFooter();
                    DialogUtil.mToast(HomeAll_Act.this, "已经是最后一页了！", Toast.LENGTH_LONG);
                    break;
                case 3:
                    showFooterLoadingBar();
                    break;
                case -1:
                    _p2rList.onRefreshComplete();
                    if (_pageNum > 1) {// 下一页没有取到: 恢复"更多",下次重新请求这一页
                        _pageNum--;
                        showFooterMoreBar();
                    }
                    // 显示刷新按钮，隐藏进度条
                    setVisibility4RImageButton(View.VISIBLE);
                    setVisibility4ProgressBar(View.GONE);
                    DialogUtil.mToast(HomeAll_Act.this, "抱歉，获取数据失败！", Toast.LENGTH_LONG);
                    break;
                case 10:
                    DialogUtil.notice_Dialog(HomeAll_Act.this, (String) msg.obj);
                    break;
                case 11:
                    DialogUtil.upDate_Dialog(HomeAll_Act.this, _coListBean.getUpdateDescription(), _coListBean.getSoftUrl());
                    break;
                case 100:
                    // Building the gallery needs listHeader to be attached, so the header is
                    // restored before init_Gallery_Data fills it.
                    if (_p2rList.getHeaderViewsCount() < 2) _p2rList.addHeaderView(listHeader);// 列表先于广告返回时头部已被移除
                    init_Gallery_Data();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private RadioGroup _radioGroup = null;
    private LinearLayout listHeader = null;
    private Gallery header_adv_gallery = null;
    private AdvGalleryAdapter galleryAdapter = null;
    private Timer4Gallery _timer4gallery = null;

    private void addHeader4ListView(ListView _list) {
        _list.addHeaderView(listHeader);
    }


    /**
     * Loads page _pageNum on a worker thread and reports back through _viewHandler. It sends arg1
     * 3 first, so the loading footer shows before the request blocks.
     */
    private void addListPage() {
        // 获取数据，请求UI更新
        _exeService.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = _viewHandler.obtainMessage();
                msg.arg1 = 3;
                msg.sendToTarget();

                Map<String, String> params = new HashMap<String, String>();
                params.put("method", "gog.commodityListGet");
                params.put("softOS", "android");
                params.put("pageNum", "" + _pageNum);
                // gogID is sent only when a user account is stored in preferences.
                if (new PreferencesUtil(HomeAll_Act.this).checkUser()) {
                    params.put("gogID", new PreferencesUtil(HomeAll_Act.this).getAccount());
                }

                String returnData = null;

                if (ToolBox.isConnectivity(HomeAll_Act.this, false)) {
                    returnData = new HttpUtils().syncConnect("http://api.shop.example/service/service.asp", params,
                            HttpUtils.HttpMethod.POST);

                    // Only a non-null page 1 is cached. The offline read below ignores _pageNum,
                    // so offline it always yields that cached first page.
                    if (_pageNum == 1 && returnData != null) {
                        ByteArrayInputStream bis = new ByteArrayInputStream(returnData.getBytes());
                        // 写入SD
                        FileUtils fu = new FileUtils();
                        fu.write2SDFromIS(".lamaImg/", "all.lama", bis);
                    }
                } else {
                    FileUtils fu = new FileUtils();
                    returnData = fu.readSDFile(".lamaImg/all.lama");

                    if (returnData != null) {
                        Message msg2 = _viewHandler.obtainMessage();
                        msg2.arg1 = 50;
                        msg2.sendToTarget();
                    }
                }

                // returnData may be null here, after a failed request or with no cached file;
                // every case that leaves no bean with "1000" or "1001" falls to the -1 branch.
                _coListBean = new JsonUtil().Gson4CoList(returnData);

                if (_coListBean != null && _coListBean.getReturnID().equals("1000")) {
                    // 新的一页交给UI线程放进列表
                    if (_coListAdapter != null && _pageNum != 1) {
                        msg = _viewHandler.obtainMessage();
                        msg.arg1 = 1;
                        msg.obj = _coListBean.getCommoditys();
                        msg.sendToTarget();
                    } else {
                        msg = _viewHandler.obtainMessage();
                        msg.arg1 = 0;
                        msg.obj = _coListBean.getCommoditys();
                        msg.sendToTarget();
                    }
                } else if (_coListBean != null && _coListBean.getReturnID().equals("1001")) {
                    // returnID "1001" goes to case 2, which removes the footer and shows the
                    // last-page toast.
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
     * Fetches the banner topics on a worker thread. The topics are sent on as message 100 only
     * when returnID is "1000" and at least one topic exists; any other result leaves the header to
     * be removed by case 0.
     */
    private void addTopic() {
        // 获取数据，请求UI更新
        _exeService.execute(new Runnable() {
            @Override
            public void run() {

                String returnData = null;
                // 没网的时候从外部读取
                if (ToolBox.isConnectivity(HomeAll_Act.this, false)) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("method", "gog.commodityTopicGet");
                    params.put("softOS", "android");
                    params.put("gCommodityTopicURI", "all");

                    returnData = new HttpUtils().syncConnect("http://api.shop.example/service/service.asp", params,
                            HttpUtils.HttpMethod.POST);

                    // _topicBean is assigned here on the worker thread and read by case 0, so that
                    // case's header check depends on which request finishes first.
                    _topicBean = new JsonUtil().Gson4TopicBean(returnData);

                    if (_topicBean != null && _topicBean.getReturnID().equals("1000")
                            && _topicBean.getgCommodityTopics().size() > 0) {

                        // Only a response with at least one topic is written to topic1.lama, so
                        // the offline read never gets an empty topic list from this writer.
                        ByteArrayInputStream bis = new ByteArrayInputStream(returnData.getBytes());
                        // 写入SD
                        FileUtils fu = new FileUtils();
                        fu.write2SDFromIS(".lamaImg/", "topic1.lama", bis);
                    }
                } else {
                    FileUtils fu = new FileUtils();
                    returnData = fu.readSDFile(".lamaImg/topic1.lama");

                    if (returnData != null) {
                        _topicBean = new JsonUtil().Gson4TopicBean(returnData);
                    }
                }

                if (_topicBean != null && _topicBean.getReturnID().equals("1000")
                        && _topicBean.getgCommodityTopics().size() > 0) {
                    Message msg = _viewHandler.obtainMessage();
                    msg.arg1 = 100;
                    msg.sendToTarget();
                }

            }
        });
    }

    /**
     * Used on the last page: both footer rows are hidden, and the title bar shows the refresh
     * button instead of the spinner.
     */
    private void dismissFooter() {
        super.setVisibility4RImageButton(View.VISIBLE);
        super.setVisibility4ProgressBar(View.GONE);
        _footer_more.setVisibility(View.GONE);
        _footer_loading.setVisibility(View.GONE);
    }

    private void initList() {
        _p2rList = (MyListView) findViewById(R.id.all_list);
        _p2rList.setHeaderDividersEnabled(false);
        // listHeader must already be inflated; onCreate does that before calling initList.
        addHeader4ListView(_p2rList);

        // Starts loading page 1 at once; the result comes back later on the handler, after
        // onCreate has run initListFooter.
        addListPage();
    }

    /**
     * Needs _p2rList, so it runs after initList. The footer holds the "more" text and the loading
     * row, which the show and dismiss methods toggle.
     */
    private void initListFooter() {
        _list_footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.colist_footer, null);
        _footer_more = (TextView) _list_footer.findViewById(R.id.tv_more);
        _footer_loading = (LinearLayout) _list_footer.findViewById(R.id.loading);
        _p2rList.addFooterView(_list_footer);
    }

    /**
     * Shows the notice only when its ID is newer than the stored one. For example, stored 3 and
     * notice 5 shows the dialog once and stores 5, so the next load with ID 5 shows nothing.
     */
    private void initNotice() {
        if (_coListBean != null && _pUtil.getDialogNotice_id() < _coListBean.getNoticeID()) {
            Message msg = _viewHandler.obtainMessage();
            msg.arg1 = 10;
            msg.obj = _coListBean.getNoticeInfo();
            msg.sendToTarget();

            _pUtil.setDialogNotice_id(_coListBean.getNoticeID());
        }
    }

    private void initTitleBar() {
        super.setTitleInfo(R.string.titleBar_info_all);
        super.setRBtnRefresh();

        // 点击刷新
        super.setRImageButtonListener(new View.OnClickListener() {

            // A title-bar refresh goes back to page 1, so case 0 replaces the whole list.
            public void onClick(View v) {
                _pageNum = 1;
                addListPage();
            }
        });
    }

    /**
     * Compares versions as floats. With server "1.2", installed "1.1" and a stored 1.1, the dialog
     * is posted and 1.2 is stored, so each new version is offered once.
     */
    private void initUpdate() {
        if (_coListBean.getSoftVersion() != null) {
            float update_version = Float.parseFloat(_coListBean.getSoftVersion());
            float current_version = Float.parseFloat(ToolBox.getVersion(HomeAll_Act.this));

            if (_coListBean != null && _pUtil.getUpdateVersion() < update_version && current_version < update_version) {
                Message msg = _viewHandler.obtainMessage();
                msg.arg1 = 11;
                msg.sendToTarget();

                _pUtil.setUpdateVersion(update_version);
            }
        }
    }

    private void init_Gallery_Data() {
        if (_topicBean != null && _topicBean.getReturnID().equals("1000")) {

            header_adv_gallery = (Gallery) listHeader.findViewById(R.id.news_advs_gallery);
            _radioGroup = (RadioGroup) listHeader.findViewById(R.id.news_advs_gallery_radioGroup);

            galleryAdapter = new AdvGalleryAdapter(HomeAll_Act.this, _topicBean.getgCommodityTopics(),
                    header_adv_gallery);
            // 图片点击监听
            header_adv_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Gallery positions run past the topic count, so they are mapped back with
                    // modulo. With 3 topics, position 7 gives topic 1.
                    Topic topic = _topicBean.getgCommodityTopics().get(
                            position % _topicBean.getgCommodityTopics().size());

                    // Type 1 opens the link in an external viewer, type 2 opens Topic_Act with the
                    // link as its id, and type 3 opens CoDetail_Act only when connected; any other
                    // type does nothing.
                    if (topic.getgCommodityTopicType() == 1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(topic.getgCommodityTopicLink()));
                        startActivity(intent);
                    } else if (topic.getgCommodityTopicType() == 2) {
                        Intent intent = new Intent(HomeAll_Act.this, Topic_Act.class);

                        intent.putExtra("title", topic.getgCommodityTopicTitle());
                        intent.putExtra("id", topic.getgCommodityTopicLink());

                        startActivity(intent);
                    } else if (topic.getgCommodityTopicType() == 3) {

                        if (ToolBox.isConnectivity(HomeAll_Act.this, true)) {
                            Intent intent = new Intent(HomeAll_Act.this, CoDetail_Act.class);

                            intent.putExtra("id", topic.getgCommodityTopicLink());

                            startActivity(intent);
                        }
                    }
                }
            });
            // 选中图片时同步底部标记
            header_adv_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Each radio button's ID equals its topic index (set in the loop below), so
                    // checking position modulo size marks the shown topic.
                    _radioGroup.check(position % _topicBean.getgCommodityTopics().size());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // 添加底部标记
            for (int i = 0; i < _topicBean.getgCommodityTopics().size(); i++) {
                RadioButton radio = new RadioButton(this);
                radio.setId(i);
                radio.setButtonDrawable(R.drawable.adv_gallery_mark_selector);
                // The marks only show position; clicks on them are turned off, so the gallery
                // alone drives selection.
                radio.setClickable(false);
                _radioGroup.addView(radio);
            }

            // 将所有的图片显示到Gallery上
            header_adv_gallery.setAdapter(galleryAdapter);
            // Starting far from index 0 lets the user scroll both ways before reaching an end; the
            // modulo mapping above still finds the right topic.
            header_adv_gallery.setSelection(Integer.MAX_VALUE / 2);
            galleryAdapter.notifyDataSetChanged();

            // 判断数量是否为1 是的话不启动滑动
            if (_topicBean.getgCommodityTopics().size() > 1) {
                // 设置定时执行的task
                _timer4gallery = new Timer4Gallery(HomeAll_Act.this, header_adv_gallery, galleryAdapter);
                // The first swipe comes after 5000 ms, then one every 5 seconds, until onDestroy
                // cancels the timer.
                _timer4gallery.timer.schedule(_timer4gallery.task, 5000, 5 * 1000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (_timer4gallery != null) {// 离开页面时停止轮播
            _timer4gallery.timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Used while a request runs: the spinner replaces the refresh button, and the loading row
     * replaces "more".
     */
    private void showFooterLoadingBar() {
        super.setVisibility4RImageButton(View.GONE);
        super.setVisibility4ProgressBar(View.VISIBLE);
        _footer_more.setVisibility(View.GONE);
        _footer_loading.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the idle state after a page loads: the refresh button and the "more" row are
     * visible again.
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

        // The layout must be set before initBaseTileBarView and findViewById can find their views.
        setContentView(R.layout.home_all_act);
        super.initBaseTileBarView();

        // _pUtil is set before any load starts, because case 0 calls initUpdate and initNotice,
        // which read it.
        _pUtil = new PreferencesUtil(HomeAll_Act.this);
        listHeader = (LinearLayout) LayoutInflater.from(HomeAll_Act.this).inflate(R.layout.adv_gallery, null);

        // 初始化标题框
        initTitleBar();
        // 列表初始化
        initList();
        // 列表底部初始化
        initListFooter();

        // Runs alongside the page 1 load started in initList; case 100 handles either order of
        // arrival.
        addTopic();

        // 下拉刷新
        _p2rList.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh resets to page 1 like the title-bar button, and case 0
                // rebuilds the adapter.
                _pageNum = 1;
                addListPage();
            }

        });

        // 加载更多
        _footer_more.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passing true to isConnectivity here, unlike the false in the workers, gates
                // paging on a live connection, so _pageNum rises only when online.
                if (ToolBox.isConnectivity(HomeAll_Act.this, true)) {
                    // 使底部更新按钮不可见
                    Message msg = _viewHandler.obtainMessage();
                    msg.arg1 = 3;
                    msg.sendToTarget();

                    // Raised before the request. If that page fails, case -1 lowers it so the next
                    // tap asks for the same page.
                    _pageNum++;
                    addListPage();
                }
            }
        });

    }
}
