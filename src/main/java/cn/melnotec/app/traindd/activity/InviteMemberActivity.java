/*
 * Shows a paged, searchable list of users who can be invited to a club, lets the user tick some or
 * all of them, and submits the chosen ids to the server. loadData sends both requests. Each one
 * carries its flag, which comes back as Message.what to handler, which then calls
 * inviteListResultHandle or inviteAnswerResultHandle. Each list row's isinvited string holds its
 * state: "2" for an existing member, "1" for ticked, "0" for unticked. The selected and saved id
 * lists mirror these states, and the select-all checkbox is derived from them. setData must run
 * before addListeners because the listeners use listView, which setData assigns.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.User;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.UserListAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 邀请成员（或会员）加入社群
 */
public class InviteMemberActivity extends BaseBackActivity {
    private static final String TAG = "InviteMemberActivity";

    @ViewInject(R.id.btn_left)
    private Button btnLeft; // 返回前一页
    @ViewInject(R.id.btn_right)
    private Button btnRight; // 确定
    @ViewInject(R.id.tv_title)
    private MarqueeView tvTitle; // 标题
    @ViewInject(R.id.btn_club_search)
    private Button btnClubSearch; // 搜索
    @ViewInject(R.id.et_club_search)
    private EditText etClubSearch; // 搜索内容
    @ViewInject(R.id.tv_club_choice)
    private TextView tvClubChoice; // 已选择
    @ViewInject(R.id.cb_club_checkbox)
    private CheckBox cbClub; // 全选
    @ViewInject(R.id.lv_invite_list)
    private PullToRefreshListView pullListView;
    /**
     * The inner ListView of pullListView. It is assigned in setData only when a club id was passed
     * in.
     */
    private ListView listView;

    /**
     * These flags pick the request in loadData and also come back as Message.what, so they must
     * differ from the 101, 102 and 104 codes that handler also reads.
     */
    private static final int FLAG_REQUEST_INVITE_LIST = 10; // 邀请人员列表
    private static final int FLAG_REQUEST_INVITE_MEMBER = 11; // 邀请成员

    private String clubId; // 社群Id
    /**
     * Also sent as objtype with the invitation. When it is 1, vipId goes along as privilegeid and
     * frompage is returned to the caller on success.
     */
    private int frompage;  // 来源页面，1为会员邀请
    private String vipId;  // vip会员Id
    /**
     * The logged-in user's id. addAllSeletected and removeAllSeletected do nothing while it is
     * empty.
     */
    private String userid;
    /**
     * Selected ids joined with commas, for example "a,b,c". It is built only by the confirm click,
     * just before the invite request.
     */
    private StringBuffer userids;
    private String searchKey; // 搜索内容

    private UserListAdapter adapter;
    private List<User> users;
    private ArrayList<User> clubsMembers;
    private ListViewEmptyUtils listViewEmptyUtils;
    private DialogLoad progressDialog;

    /**
     * True while the server total is larger than the number of rows loaded so far. Pulling up only
     * asks for the next page while this holds.
     */
    private boolean isMore = true;
    /**
     * Page being requested. It is reset to 1 for a fresh list and stepped back when a later page
     * fails, so the next pull asks for the same page again.
     */
    private int pageNo;
    /**
     * Set when an invitation is sent and cleared only when its answer arrives or when the
     * selection is empty. Confirm clicks in between are ignored.
     */
    private boolean operateLimitFlag = false; // 防止重复点击

    /**
     * Ids of rows marked "1". Cleared whenever page 1 is reloaded.
     */
    private List<String> selected = new ArrayList<String>(); // 已选
    /**
     * Ids of listed users who already belong to the club. Rebuilt over all loaded rows on every
     * list response.
     */
    private List<String> saved = new ArrayList<String>(); // 保存过的
    /**
     * While false, the select-all listener ignores changes, so code can set the checkbox without
     * selecting or clearing everyone.
     */
    private boolean ischeck = true;
    /**
     * Set to 1 by a search and back to 0 by pull-down or page advance. The loadData parameter of
     * the same name hides this field inside that method.
     */
    private int type = 0;
    /**
     * Set by a search so that the next pull-up reloads page 1 with the new key instead of moving
     * to the next page.
     */
    private boolean isUpdate = false;

    /**
     * Latest server replies, stored by handler and read by the matching result method.
     */
    private Map<String, Object> inviteMemberResult;
    private Map<String, Object> inviteListResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_invitemember_list);
            init();
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        try {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setBackgroundResource(0);
            btnRight.setText(R.string.btn_confirm);

            userid = biz.getUserid();

            progressDialog = new DialogLoad(context);
            // Every value arrives inside the "initValues" bundle. Keys that are absent leave their
            // fields at their defaults, so frompage stays 0.
            Bundle bundle = getIntent().getBundleExtra("initValues");
            if (bundle != null) {
                if (bundle.containsKey("clubId")) {
                    clubId = bundle.getString("clubId");// 社群Id
                }

                if (bundle.containsKey("clubsMembers")) {
                    clubsMembers = (ArrayList<User>) bundle.getSerializable("clubsMembers");
                }

                if (bundle.containsKey("frompage")) {
                    frompage = bundle.getInt("frompage");
                }

                if (bundle.containsKey("vipId")) {
                    vipId = bundle.getString("vipId");
                }

                // The list is built and page 1 requested only when a club id is present. Without
                // one, nothing is loaded.
                if (!StringUtils.isEmpty(clubId)) {
                    if (frompage == 1) {
                        tvTitle.setText(R.string.invite_vip_member_title);// 标题
                    } else {
                        tvTitle.setText(R.string.invite_member_title);// 标题
                    }
                    // 初始化列表
                    listView = pullListView.getRefreshableView();
                    listViewEmptyUtils = new ListViewEmptyUtils(context, pullListView);
                    users = new ArrayList<User>();
                    adapter = new UserListAdapter(context, users, true);
                    listView.setAdapter(adapter);
                    pullListView.setRefreshing(false);

                    pageNo = 1;
                    loadData(FLAG_REQUEST_INVITE_LIST);
                }
            }

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            // 返回
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // 确定
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first click runs until the flag is cleared. An empty selection
                    // clears it at once and shows a message.
                    if (!operateLimitFlag) {
                        operateLimitFlag = true;
                        if (!selected.isEmpty()) {
                            // Joins the selected ids, adding a comma before every id except the
                            // first. For ["a","b"] this gives "a,b".
                            userids = new StringBuffer();
                            for (int i = 0; i < selected.size(); i++) {
                                String userid = selected.get(i);

                                if (userids.length() > 0) {
                                    userids.append(",");
                                }
                                userids.append(userid);
                            }
                            loadData(FLAG_REQUEST_INVITE_MEMBER);
                        } else {
                            Tools.showInfo(context, "选择不能为空");
                            operateLimitFlag = false;
                        }
                    }
                }
            });
            // 回车搜索
            etClubSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                    // The listener returns true for every action, so the editor's default handling
                    // is always consumed, even for keys other than search.
                    if (arg1 == EditorInfo.IME_ACTION_SEARCH) {//判断是否是“搜索”键
                        isUpdate = true;// 上拉时重新加载第一页
                        searchKey = etClubSearch.getText().toString();
                        pullListView.setRefreshing(false);// 触发刷新
                        hiddenKeyBoard();
                        type = 1;
                    }
                    return true;
                }
            });
            // 选择一个人员
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The clicked position is used directly as an index into users.
                    User user = users.get(arg2);
                    // Rows marked "2" belong to existing members. Clicking a saved one returns
                    // before anything changes. Other rows toggle between "1" (added to selected)
                    // and "0" (removed from it).
                    if ("2".equals(user.getIsinvited())) {
                        // 已加入的不能取消
                        if (containSaved(user.getUserid())) {
                            return;
                        }
                    } else if ("1".equals(user.getIsinvited())) {
                        user.setIsinvited("0");
                        removeSeletected(user.getUserid());
                    } else {
                        user.setIsinvited("1");
                        addSeletected(user.getUserid());
                    }
                    adapter.updateData(users);
                    // 已选择
                    tvClubChoice.setText("已选择" + selected.size() + "位");
                    // The checkbox is set with the listener muted, so this only updates the
                    // display. With 20 rows, 5 saved and 15 selected, 15 + 5 = 20 and the box is
                    // ticked.
                    ischeck = (false);
                    if (selected.size() + saved.size() == users.size()) {
                        cbClub.setChecked(true);
                    } else {
                        cbClub.setChecked(false);
                    }
                    ischeck = (true);
                }
            });
            // 全部选择
            cbClub.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reacts only to user taps. Programmatic changes are made while ischeck is
                    // false.
                    if (ischeck) {
                        if (isChecked) {
                            //添加全部已选中人员
                            addAllSeletected();
                            adapter.updateData(users);
                        } else {
                            // 清空选中人员
                            removeAllSeletected();
                            adapter.updateData(users);
                        }
                        //显示已选中人数
                        tvClubChoice.setText("已选择" + selected.size() + "位");
                    }
                }
            });
            // 搜索
            btnClubSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isUpdate = true;// 上拉时重新加载第一页
                    searchKey = etClubSearch.getText().toString();
                    pullListView.setRefreshing(false);// 触发刷新
                    hiddenKeyBoard();
                    type = 1;
                }
            });
            // 刷新监听
            pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                // 下拉刷新
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    try {
                        LogUtil.i(TAG, "上拉刷新");
                        // Pull-down always restarts at page 1 and cancels any pending search
                        // reload.
                        pageNo = 1;
                        loadData(FLAG_REQUEST_INVITE_LIST);
                        type = 0;
                        isUpdate = false;
                    } catch (Exception e) {
                        ExceptionUtil.handle(e);
                    }
                }

                // 上拉加载更多
                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    try {
                        LogUtil.i(TAG, "下拉更多");
                        // After a search, the pull-up reloads page 1 with the new key.
                        if (isUpdate) {
                            pageNo = 1;
                            loadData(FLAG_REQUEST_INVITE_LIST);
                            isUpdate = false;
                        } else {
                            if (isMore) {
                                // Advances one page. inviteListResultHandle steps pageNo back if
                                // this page fails.
                                pageNo = pageNo + 1;
                                loadData(FLAG_REQUEST_INVITE_LIST);
                                type = 0;
                            } else {
                                Tools.showInfo(context, R.string.no_more);
                                // Code 104 only stops the refresh indicator, since no request is
                                // sent when there are no more rows.
                                handler.sendEmptyMessage(104);
                            }
                        }
                    } catch (Exception e) {
                        ExceptionUtil.handle(e);
                    }
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * @methodsName: loadData
     * @description: 加载邀请人员或提交邀请
     * @param: @param type
     * @return: void
     * @throws
     */
    private void loadData(int type) {
        // A new HttpUtils is made per call. The response is posted to handler with the same flag,
        // so results are processed on the thread that created handler.
        try {
            HttpUtils http = new HttpUtils();
            switch (type) {
                case FLAG_REQUEST_INVITE_LIST:
                    // Cached responses expire after 1000 ms, so a repeat request within a second
                    // may reuse the previous reply.
                    http.configCurrentHttpCacheExpiry(1000);
                    RequestParams params = RequestUtils.getRequestParams();
                    params.addQueryStringParameter("ucode", biz.getUcode());
                    params.addQueryStringParameter("objid", clubId);// 社群Id
                    // The nickname filter is added only for a non-empty key, so an empty search
                    // lists everyone.
                    if (!StringUtils.isEmpty(searchKey)) {
                        params.addQueryStringParameter("nickname", searchKey); //搜索内容
                    }
                    params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
                    params.addQueryStringParameter("pageRows", "20");
                    http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "clubs/findInviterMemberList.do", params, new MyHttpRequestCallBack(handler, FLAG_REQUEST_INVITE_LIST));
                    break;
                case FLAG_REQUEST_INVITE_MEMBER:
                    http.configCurrentHttpCacheExpiry(1000);
                    RequestParams inviteMembers = RequestUtils.getRequestParams();
                    inviteMembers.addQueryStringParameter("ucode", biz.getUcode());
                    inviteMembers.addQueryStringParameter("objid", clubId);
                    // frompage is sent as the object type, and the VIP id is added only when it is
                    // 1.
                    inviteMembers.addQueryStringParameter("objtype", String.valueOf(frompage));
                    if (frompage == 1) {
                        inviteMembers.addQueryStringParameter("privilegeid", vipId);
                    }
                    // userids is built by the confirm click, which must run before this branch.
                    inviteMembers.addQueryStringParameter("userids", userids.toString());
                    inviteMembers.addQueryStringParameter("fromapp", "1");
                    http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "clubs/addInviterecord.do", inviteMembers, new MyHttpRequestCallBack(handler, FLAG_REQUEST_INVITE_MEMBER));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @SuppressWarnings("unchecked")
    private Handler handler = new Handler() {
        // A no-argument Handler binds to the looper of the thread that created it. Here that is
        // the activity's thread, so the view updates below run there.
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // 101 and 102 show and hide the loading dialog. 104 ends the pull-to-refresh
                    // animation.
                    case 101:
                        progressDialog.show();
                        break;
                    case 102:
                        progressDialog.dismiss();
                        break;
                    case 104:
                        pullListView.onRefreshComplete();
                        break;
                    // 邀请人员列表
                    case FLAG_REQUEST_INVITE_LIST:
                        inviteListResult = (Map<String, Object>) msg.obj;
                        if (inviteListResult != null) {
                            LogUtil.i(TAG, inviteListResult.toString());
                        }
                        inviteListResultHandle();
                        break;
                    // 邀请某人加入
                    case FLAG_REQUEST_INVITE_MEMBER:
                        inviteMemberResult = (Map<String, Object>) msg.obj;
                        if (inviteMemberResult != null) {
                            LogUtil.i(TAG, inviteMemberResult.toString());
                        }
                        inviteAnswerResultHandle();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }
    };

    /**
     * @methodsName: inviteListResultHandle
     * @description: 处理邀请人员列表
     * @param:
     * @return: void
     * @throws
     */
    @SuppressWarnings("unchecked")
    private void inviteListResultHandle() {
        try {
            // The refresh indicator is stopped first, whatever the outcome.
            pullListView.onRefreshComplete();
            if (inviteListResult != null && !"".equals(inviteListResult)) {
                Object code = inviteListResult.get("code");// 返回结果
                if ("1".equals(code)) {
                    // 成功
                    Map<String, Object> data = (Map<String, Object>) inviteListResult.get("data");
                    // A page-1 reply replaces the list and drops any selection. Later pages append
                    // to it.
                    if (pageNo == 1) {
                        users.clear();
                        selected.clear();
                        tvClubChoice.setText("已选择" + selected.size() + "" + "位");
                        cbClub.setChecked(false);
                    }
                    // Existing members are recounted over the whole accumulated list, not just the
                    // new page.
                    saved.clear();
                    int total = StringUtils.toInt(data.get("Total"));
                    if (total == 0) {
                        listViewEmptyUtils.setEmptyTextAndImage(R.string.club_detail_invite_nodata, R.drawable.no_data);
                    }
                    // Each row's objid becomes the user id. The ucode is kept for matching against
                    // club members.
                    List<Map<String, Object>> lists = (List<Map<String, Object>>) data.get("Rows");
                    for (int i = 0; i < lists.size(); i++) {
                        Map<String, Object> ulistItem = lists.get(i);
                        User item = new User();
                        item.setUserid(StringUtils.toString(ulistItem.get("objid")));
                        item.setUserIcon(StringUtils.toString(ulistItem.get("icon")));
                        item.setNickname(StringUtils.toString(ulistItem.get("nickname")));
                        item.setIsStop(StringUtils.toString(ulistItem.get("status")));
                        item.setUcode(StringUtils.toString(ulistItem.get("ucode")));
                        users.add(item);
                    }
                    // A user whose ucode matches a club member's ucode is marked "2" and recorded
                    // in saved. size counts these matches.
                    int size = 0;
                    for (int i = 0; i < users.size(); i++) {
                        for (int j = 0; j < clubsMembers.size(); j++) {
                            if (users.get(i).getUcode().equals(clubsMembers.get(j).getUcode())) {
                                saved.add(users.get(i).getUserid());
                                users.get(i).setIsinvited("2");
                                ++size;
                            }
                        }
                    }
                    adapter.updateData(users);
                    // The checkbox is recomputed with the listener muted: ticked when selected
                    // plus saved covers every row, and unticked when the total is 0.
                    ischeck = (false);
                    if (selected.size() + saved.size() == users.size()) {
                        cbClub.setChecked(true);
                    } else {
                        cbClub.setChecked(false);
                    }
                    if (total == 0) {
                        cbClub.setChecked(false);
                    }
                    // When every loaded row is already a member, nothing can be selected, so the
                    // checkbox is cleared and disabled.
                    if (size == users.size()) {
                        cbClub.setChecked(false);
                        cbClub.setEnabled(false);
                    } else {
                        cbClub.setEnabled(true);
                    }
                    ischeck = (true);
                    // With a total of 45 and 20 rows per page, page 2 leaves 40 rows (more to
                    // come) and page 3 leaves 45 (no more).
                    if (users.size() < total) {
                        isMore = true;
                    } else {
                        isMore = false;
                    }
                } else if (pageNo > 1) {
                    pageNo--;
                }
            } else {
                if (pageNo > 1) {
                    pageNo--;
                }
                listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * @methodsName: inviteAnswerResultHandle
     * @description: 邀请某人加入回应
     * @param:
     * @return: void
     * @throws
     */
    private void inviteAnswerResultHandle() {
        try {
            // The confirm button is re-enabled and the dialog is hidden before the reply is
            // checked, so this happens whatever the result.
            operateLimitFlag = false;
            handler.sendEmptyMessage(102);
            if (inviteMemberResult != null && !"".equals(inviteMemberResult)) {
                Object code = inviteMemberResult.get("code");// 返回结果
                if ("1".equals(code)) {
                    Tools.showInfo(context, "邀请成功");
                    Bundle paras = new Bundle();
                    // The caller receives frompage only for VIP invitations. Otherwise the
                    // returned bundle is empty.
                    if (frompage == 1) {
                        paras.putInt("frompage", frompage);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("initValues", paras);
                    // RESULT_OK is returned only on success. A failure keeps the screen open with
                    // the selection intact.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Tools.showInfo(context, "邀请失败");
                }
            } else {
                Tools.showInfo(this, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * @methodsName: containSaved
     * @description: 判斷是否已加入
     * @param:@param userId
     * @param:@return
     * @return: boolean
     * @throws
     */
    private boolean containSaved(String userId) {
        // A linear search through saved. An empty id is never found.
        if (!StringUtils.isEmpty(userId)) {
            for (int i = 0; i < this.saved.size(); i++) {
                if (userId.equals(this.saved.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @methodsName: removeSeletected
     * @description: 移除一个已选人员
     * @param:@param userId
     * @return: void
     * @throws
     */
    private void removeSeletected(String userId) {
        // Removes only the first matching id and stops.
        if (!StringUtils.isEmpty(userId)) {
            for (int i = 0; i < this.selected.size(); i++) {
                if (userId.equals(this.selected.get(i))) {
                    this.selected.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * @methodsName: addSeletected
     * @description: 添加
     * @param:@param userId
     * @return: void
     * @throws
     */
    private void addSeletected(String userId) {
        // Empty ids are skipped. Duplicates are not filtered here: item clicks add only rows not
        // already marked "1", and select-all clears the list first.
        if (!StringUtils.isEmpty(userId)) {
            this.selected.add(userId);
        }
    }

    /**
     * @methodsName: addAllSeletected
     * @description: 选中全部未加入的人员
     * @param:
     * @return: void
     * @throws
     */
    private void addAllSeletected() {
        // Clears first, then marks and adds every row that is not an existing member. With 20 rows
        // and 5 members, selected ends with 15 ids.
        if (!StringUtils.isEmpty(userid)) {
            removeAllSeletected();
            for (int i = 0; i < this.users.size(); i++) {
                User user = this.users.get(i);
                if (!"2".equals(user.getIsinvited())) {
                    user.setIsinvited("1");
                    addSeletected(user.getUserid());
                }
            }
        }
    }

    /**
     * @methodsName: removeAllSeletected
     * @description: 清空已选中的人员
     * @param:
     * @return: void
     * @throws
     */
    private void removeAllSeletected() {
        // Unmarks rows marked "1" that are not saved members, then empties selected. This also
        // drops any ids that no longer match a listed row.
        if (!StringUtils.isEmpty(userid)) {
            for (int i = 0; i < this.users.size(); i++) {
                User user = this.users.get(i);
                if ("1".equals(user.getIsinvited()) && !containSaved(user.getUserid())) {
                    user.setIsinvited("0");
                    removeSeletected(user.getUserid());
                }
            }
            this.selected.clear();
        }
    }

}
