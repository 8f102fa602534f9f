/*
 * Lets the user pick a course category and then one of its sub-categories, from two lists fed by
 * CategoryDao. initData puts an "all categories" entry with an empty id ahead of the stored
 * categories. refreshSubCategories rebuilds the second list for the entry at selectedIndex. When
 * no categories are stored locally, DownloadService is started to fetch them. The handler, the
 * broadcast receiver and the click listeners are each given this activity and work on these shared
 * fields.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ListView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.dao.CategoryDao;
import cn.melnotec.app.traindd.DownloadService;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.CategoryAdapter;
import cn.melnotec.app.traindd.model.CourseLabel;
import cn.melnotec.app.utils.LogUtils;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

public class SelectSortActivity extends BaseActivity {
    private Button backButton;
    List<CourseLabel> categories;
    List<CourseLabel> subCategories;
    ListView categoryListView;
    ListView subCategoryListView;
    CategoryAdapter categoryAdapter;
    CategoryAdapter subCategoryAdapter;
    CategoryDao categoryDao;
    /**
     * Index into categories of the chosen parent; 0 is the added "all categories" entry.
     */
    int selectedIndex = 0;
    Handler handler = new CategoryHandler2(this);
    private CategoryReceiver2 categoryReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_sort);
        initViews();
        initData();
        initListeners();
        
        // Listens for "cn.melnotec.traindd.category" for the whole life of the activity, paired with
        // unregisterReceiver in onDestroy.
        categoryReceiver = new CategoryReceiver2(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.melnotec.traindd.category");
        SelectSortActivity.this.registerReceiver(categoryReceiver, filter);
    }
    @Override
    protected final void initViews() {
        try {
            backButton = (Button) findViewById(R.id.back_button);
            categoryListView = (ListView) this
                    .findViewById(R.id.select_sort_category_listview);
            subCategoryListView = (ListView) this
                    .findViewById(R.id.select_sort_sub_category_listview);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
    @Override
    protected final void initData() {
        try {
            categoryDao = new CategoryDao(context);
            categories = new ArrayList<CourseLabel>();
            CourseLabel label = new CourseLabel();
            label.setId("");
            label.setName("全部分类");
            categories.add(label);
            List<CourseLabel> categoryList = categoryDao.getCategories();
            // Adapters are created only in this branch, and refreshSubCategories uses
            // subCategoryAdapter, so it needs stored categories to exist first.
            if (categoryList != null && categoryList.size() > 0) {
                categories.addAll(categoryList);
                categoryAdapter = new CategoryAdapter(context, categories, 1);
                categoryListView.setAdapter(categoryAdapter);
                // Selection starts on the "all categories" entry at index 0.
                selectedIndex = 0;
                categoryAdapter.setSelected(selectedIndex);
                categoryAdapter.setData(categories);
                subCategories = new ArrayList<CourseLabel>();
                subCategoryAdapter = new CategoryAdapter(context,
                        subCategories, 2);
                subCategoryListView.setAdapter(subCategoryAdapter);
                refreshSubCategories();

            } else {
                // With nothing stored locally, the download service is asked for categories and is
                // passed the version recorded by StatusRecordBiz; neither list gets an adapter in
                // this branch.
                Intent intent = new Intent(context, DownloadService.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("category", true);
                bundle.putInt("categoryVersion", new StatusRecordBiz(context).getCategoryVersion());
                intent.putExtra("initValues", bundle);
                startService(intent);
                // Message 101 goes to the handler right after the service is asked to start.
                handler.sendEmptyMessage(101);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
    @Override
    protected final void initListeners() {
        try {
            backButton.setOnClickListener(new CategoryBackClickListener(this));
            categoryListView
                    .setOnItemClickListener(new CategoryItemClickListener3(this));
            subCategoryListView
                    .setOnItemClickListener(new SubCategoryItemClickListener(
                            this));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
    final void refreshSubCategories() {
        // The list is cleared in place rather than replaced, so the same object stays the one
        // given to subCategoryAdapter.
        if (subCategories != null && subCategories.size() > 0) {
            subCategories.clear();
        }
        // A selection of -1 removes any highlighted sub-category before the new items are shown.
        subCategoryAdapter.setSelected(-1);
        subCategoryAdapter.notifyDataSetInvalidated();
        CourseLabel label = new CourseLabel();
        label.setId("");
        // The first sub-entry has an empty id and a name made of the prefix "全部" followed by the
        // selected parent's name.
        label.setName("全部" + categories.get(selectedIndex).getName());
        subCategories.add(label);
        List<CourseLabel> subCategoryList = categoryDao
                .getSubCategories(categories.get(selectedIndex).getId());
        subCategories.addAll(subCategoryList);
        subCategoryAdapter.setData(subCategories);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.dynamic_fade_in, R.anim.dynamic_fade_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "更多分类页");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "更多分类页");
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(categoryReceiver);
    }
}
