/*
 * Loads the stored Weibo account's friends on a worker thread, sorts them by the key from
 * ToolBox.getSortKey and shows them in an indexable list. Tapping a row returns an "@name "
 * mention to the calling screen. initData runs on _exeService at start and on each refresh tap,
 * and it posts arg1 codes to _viewHandler (0 loading, 1 loaded, -1 failed). The UI thread attaches
 * the adapter only after the worker has filled friends2SortList.
 */
package com.zallaria.lamashe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.custom.ui.IndexView;
import com.custom.ui.IndexableListView;
import com.zallaria.adapter.FriendsListAdapter;
import com.zallaria.adapter.UserSort;
import com.util.DialogUtil;
import com.util.PreferencesUtil;
import com.util.ToolBox;
import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboAPI;
import com.weibo.net.object.WeiboUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WeiboFriends_Act extends BaseTitleBarActivity {
    ExecutorService _exeService = Executors.newCachedThreadPool();
    PreferencesUtil pUtil = null;
    IndexView _indexView = null;

    public IndexableListView _freindsList = null;
    List<WeiboUser> friendsList = null;
    ArrayList<UserSort> friends2SortList = null;

    /**
     * Built on the main thread, so the list adapter and the title-bar widgets are only changed on
     * the UI thread, whatever thread sent the message.
     */
    Handler _viewHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 0:
                    loadingNow();
                    break;
                case 1:
                    loadedNow();
                    _freindsList.setAdapter(new FriendsListAdapter(
                            WeiboFriends_Act.this, _freindsList,
                            friends2SortList));
                    break;
                case -1:
                    DialogUtil.mToast(WeiboFriends_Act.this, "好友加载失败！",
                            Toast.LENGTH_SHORT);
                    loadedNow();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Wraps each user with its sort key and drops users whose key is null. For example, three
     * friends with one null key give two rows.
     */
    private ArrayList<UserSort> initData(List<WeiboUser> list) {
        ArrayList<UserSort> custorSort = new ArrayList<UserSort>();
        for (int i = 0; i < list.size(); i++) {
            UserSort SortModel = new UserSort();
            SortModel.weiboUser = list.get(i);
            SortModel.target = ToolBox.getSortKey(list.get(i).getName());
            if (SortModel.target != null) {
                custorSort.add(SortModel);
            }
        }
        return custorSort;
    }

    /**
     * Must run on a worker because loadFriendsList makes a network call. Code 0 goes out first so
     * the progress bar shows during the load. A null or empty friend list ends with -1.
     */
    private void initData() {
        Message msg = _viewHandler.obtainMessage();
        msg.arg1 = 0;
        msg.sendToTarget();

        if (loadFriendsList()) {
            if (friendsList != null) {
                friends2SortList = initData(friendsList);
                // Rows are ordered by comparing their target keys, and the adapter receives this
                // sorted list.
                Collections.sort(friends2SortList, new Comparator<UserSort>() {

                    @Override
                    public int compare(UserSort lhs, UserSort rhs) {
                        return lhs.target.compareTo(rhs.target);
                    }
                });

                _indexView = new IndexView(WeiboFriends_Act.this,
                        friends2SortList);
                Message msg1 = _viewHandler.obtainMessage();
                msg1.arg1 = 1;
                msg1.sendToTarget();
            } else {
                Message msg1 = _viewHandler.obtainMessage();
                msg1.arg1 = -1;
                msg1.sendToTarget();
            }
        } else {
            Message msg1 = _viewHandler.obtainMessage();
            msg1.arg1 = -1;
            msg1.sendToTarget();
        }
    }

    private void initTitleBar() {
        super.setTitleInfo(R.string.titleBar_info_share2weibo);
        super.setLBtnBack();
        super.setRBtnRefresh();
        super.setRImageButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _exeService.execute(new Runnable() {

                    @Override
                    public void run() {
                        initData();
                    }
                });
            }

        });
    }

    /**
     * Builds an AccessToken from the stored token and APP_SECRET and installs it on the shared
     * Weibo instance before asking for the stored Weibo name's friends. Only a non-empty list
     * returns true, so an account with no friends shows the failure toast.
     */
    private boolean loadFriendsList() {
        PreferencesUtil pUtil = new PreferencesUtil(WeiboFriends_Act.this);
        AccessToken accessToken = new AccessToken(pUtil.getAccessToken(),
                Weibo.APP_SECRET);
        Weibo.getInstance().setAccessToken(accessToken);
        friendsList = WeiboAPI.getFriendList(WeiboFriends_Act.this,
                pUtil.getWeiboName());

        ToolBox.Log("weibo friends", "size:" + (friendsList == null ? 0 : friendsList.size()));
        if (friendsList != null && friendsList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The refresh button and the progress bar swap visibility, so the button is hidden while a
     * load runs.
     */
    private void loadedNow() {
        setVisibility4RImageButton(View.VISIBLE);
        setVisibility4ProgressBar(View.GONE);
    }

    private void loadingNow() {
        setVisibility4RImageButton(View.GONE);
        setVisibility4ProgressBar(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weibo_friends_act);

        super.initBaseTileBarView();
        initTitleBar();

        pUtil = new PreferencesUtil(this);
        _freindsList = (IndexableListView) this.findViewById(R.id.friends_list);
        _freindsList.setFastScrollEnabled(true);

        _exeService.execute(new Runnable() {

            @Override
            public void run() {
                initData();
            }
        });

        // Items are cast to UserSort, so the adapter must hold UserSort rows. For a user named
        // "abc" the extra "at" is "@abc ", returned with result code 1000.
        _freindsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent resultData = new Intent(WeiboFriends_Act.this,
                        Share2Weibo_Act.class);
                resultData.putExtra("at",
                        "@" + ((UserSort) parent.getItemAtPosition(position)).weiboUser.getName() + " ");
                setResult(1000, resultData);
                finish();
            }
        });
    }

}
