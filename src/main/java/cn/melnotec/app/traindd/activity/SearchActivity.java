/*
 * Search screen. The user picks a category from a popup list, then types a keyword or taps a saved
 * one, and enterSearch opens the result screen for that category. The chosen category is held in
 * type, an index into the search_type string array; it starts from the launch bundle's "type" or
 * from 0. Saved keywords come from SearchKeyBiz. After each search the keyword is saved, the list
 * is reloaded into keyAdapter and the history panel is hidden; tapping the input field shows the
 * panel again when keywords exist.
 */
package cn.melnotec.app.traindd.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.bll.SearchKeyBiz;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.SearchKeyListViewAdapter;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 搜索
 *
 */
public class SearchActivity extends BaseBackActivity {

    private final static String TAG = "SearchActiviy";

    @ViewInject(R.id.iv_go_back)
    private ImageView ivGoback;

    @ViewInject(R.id.iv_search_search)
    private ImageView ivSearch;

    @ViewInject(R.id.et_search_content)
    private EditText etContent;

    @ViewInject(R.id.tv_search_select)
    private TextView tvSelect;

    /**
     * Built once in setData and shown below tvSelect.
     */
    private PopupWindow popSearchType;

    private ListView lvSearch;

    // 类型的选择，默认为0
    private int type;

    //搜索类型的名称
    private String[] stringArray;

    @ViewInject(R.id.lv_key_list)
    private ListView lvKey;

    @ViewInject(R.id.ll_search_key)
    private LinearLayout llSearchKey;

    @ViewInject(R.id.btn_key_clear)
    private Button btnClear;

    private SearchKeyListViewAdapter keyAdapter;

    private SearchKeyBiz searchbiz;

    /**
     * Local copy of the saved keywords, reloaded after every add, delete or clear so that the
     * visibility checks match the store.
     */
    private List<String> keys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.activity_search);
            init();// 第一步必须调用
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        try {
            // Reset to 0 before reading the bundle. The bundle value is used as an array index
            // just below, so a value outside search_type throws, and the rest of this setup is
            // skipped via ExceptionUtil.handle.
            type = 0;
            stringArray = getResources().getStringArray(R.array.search_type);

            Bundle bundle = this.getIntent().getBundleExtra("initValues");
            if (bundle != null && bundle.containsKey("type")) {
                type = bundle.getInt("type");
            }

            tvSelect.setText(stringArray[type]);

            View popupView = LayoutInflater.from(context).inflate(R.layout.popuwindow_selete_search, null);
            // 设置布局的参数,生成一个PopupWindow的对象
            popSearchType = new PopupWindow(popupView, DensityUtil.dip2px(context, 70), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Being focusable with a non-null background lets the popup close on an outside touch
            // or the back key.
            popSearchType.setFocusable(true);
            popSearchType.setBackgroundDrawable(new BitmapDrawable());
            popSearchType.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            lvSearch = (ListView) popupView.findViewById(R.id.lv_select_sort);

            // The rows come from the same stringArray, so a tapped row's position equals the type
            // index.
            ArrayAdapter<String> selectAdapter = new ArrayAdapter<String>(context,
                    R.layout.search_select_list_item, R.id.tv_search_select_item, stringArray);

            lvSearch.setAdapter(selectAdapter);


            searchbiz = new SearchKeyBiz(context);

            keys = searchbiz.getAllKeys();

            keyAdapter = new SearchKeyListViewAdapter(context, keys);

            lvKey.setAdapter(keyAdapter);

            // The history panel is shown only when saved keywords exist; otherwise it keeps its
            // layout visibility.
            if (keys != null && !keys.isEmpty()) {
                llSearchKey.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            ivGoback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            ivSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String key = etContent.getText().toString();
                    if (StringUtils.isEmpty(key)) {
                        Tools.showInfo(context, "请输入要搜索的内容");
                    } else {
                        enterSearch(key);
                    }
                }
            });

            tvSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupWindow(popSearchType);
                }
            });

            lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row position becomes the type; for example, tapping the third row sets
                    // type to 2, which opens club results.
                    type = position;
                    tvSelect.setText(stringArray[type]);
                    closePopupWindow(popSearchType);
                }
            });

            etContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-shows the history panel that enterSearch or the clear button hid, but
                    // only if keywords remain.
                    if (llSearchKey.getVisibility() != View.VISIBLE && keys != null && !keys.isEmpty()) {
                        llSearchKey.setVisibility(View.VISIBLE);
                    }
                }
            });

            btnClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the whole store, then reloads; the panel is hidden when nothing is
                    // left.
                    searchbiz.deleteKeys();
                    keys = searchbiz.getAllKeys();
                    keyAdapter.update(keys);
                    if (keys == null || keys.isEmpty()) {
                        llSearchKey.setVisibility(View.GONE);
                    }
                }
            });

            lvKey.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A history row is searched directly, using whatever type is currently
                    // selected.
                    String key = keyAdapter.getItem(position);
                    enterSearch(key);
                }
            });

            etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's search action behaves like the search icon, including the
                    // empty-input hint.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String key = etContent.getText().toString();
                        if (StringUtils.isEmpty(key)) {
                            Tools.showInfo(context, "请输入要搜索的内容");
                        } else {
                            enterSearch(key);
                        }
                        return true;
                    }
                    return true;
                }
            });

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 按所选类型进入搜索结果页，并保存搜索记录
     */
    private void enterSearch(String key) {
        // Puts the keyword into the input box, which matters when it came from the history list.
        showKey(key);
        hiddenKeyBoard();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", key);
        // Maps type to a result screen: 0 SearchNewExperienceCampResultActivity, 2 club, 3
        // experience, 4 question, 5 SearchCusomResultActivity, 6 FansListActivity with frompage 1,
        // 7 answers, 8 answers with frompage 2, and any other value such as 1
        // SearchMixListResultActivity.
        if (type == 2) {
            this.enterPage(SearchClubResultActivity.class, bundle);
        }else if (type == 3) {
            this.enterPage(SearchExperienceResultActivity.class, bundle);
        } else if (type == 4) {
            this.enterPage(SearchIkQuestionResultActivity.class, bundle);
        }else if (type == 5) {
            this.enterPage(SearchCusomResultActivity.class, bundle);
        } else if (type == 6) {  //用户列表
            bundle.putInt("frompage", 1);
            this.enterPage(FansListActivity.class, bundle);
        } else if (type == 7) {
            this.enterPage(searchAnwsersResultListActivity.class, bundle);
        } else if (type == 8) {
            bundle.putInt("frompage", 2);
            this.enterPage(searchAnwsersResultListActivity.class, bundle);
        } else if (type == 0) {
            this.enterPage(SearchNewExperienceCampResultActivity.class, bundle);
        } else {
            this.enterPage(SearchMixListResultActivity.class, bundle);
        }
        // The keyword is saved after the result screen is launched; the list is then reloaded so
        // the adapter matches the store.
        searchbiz.addKey(key);
        keys = searchbiz.getAllKeys();
        keyAdapter.update(keys);
        llSearchKey.setVisibility(View.GONE);
    }

    private void showPopupWindow(PopupWindow popupWindow) {
        try {
            // Showing only when not already visible avoids a second display.
            if (popupWindow != null && !popupWindow.isShowing()) {
                popupWindow.showAsDropDown(tvSelect);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private void closePopupWindow(PopupWindow popupWindow) {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 在输入框中显示关键字
     */
    public void showKey(String key) {
        try {
            etContent.getText().clear();
            etContent.setText(key);
            // Places the cursor at the end; for example, key "abc" sets the selection to 3.
            etContent.setSelection(key.length());
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 删除一条搜索记录
     */
    public void deleteKey(String key) {
        try {
            // Removes one keyword, reloads the list and hides the panel if no keywords remain.
            searchbiz.deleteByKey(key);
            keys = searchbiz.getAllKeys();
            keyAdapter.update(keys);
            if (keys == null || keys.isEmpty()) {
                llSearchKey.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }
}
