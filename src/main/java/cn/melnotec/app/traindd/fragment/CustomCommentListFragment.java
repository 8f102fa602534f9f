/*
 * Shows a list of comments that starts empty and is filled only by the owner. The owner calls
 * updateData with the rows, or setNoData to pick the empty-list hint. Both must come after
 * onCreateView, since they use the adapter and the empty-view helper that setData creates.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.Comment;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.CommentListViewAdapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/******************************************************************
 * 描述：展示定制的评论列表
 ****/
public class CustomCommentListFragment extends BaseFragment {
    private static final String TAG = "CustomCommentListFragment";
    private List<Comment> comments;
    private CommentListViewAdapter commentAdapter;
    @ViewInject(R.id.lv_custom_detail_comment)
    private ListView lvComment;
    private ListViewEmptyUtils listViewEmptyUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        try {
            // 此Fragment的layout
            thisView = inflater.inflate(R.layout.fragment_custom_comment_list,
                    container, false);
            init();
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
        return thisView;
    }

    /**
     * 获取数据
     * 
     * @return void
     */
    @Override
    protected void setData() {
        try {
            // The empty-view helper and adapter are made here, so updateData and setNoData fail if
            // called before the view exists.
            listViewEmptyUtils = new ListViewEmptyUtils(context, lvComment);
            comments = new ArrayList<Comment>();
            commentAdapter = new CommentListViewAdapter(context, comments);
            lvComment.setAdapter(commentAdapter);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * addListeners
     * 
     * @return void
     */
    @Override
    protected void addListeners() {

    }

    /**
     * updateData
     * 
     * @return void
     */
    public void updateData(List<Comment> customLists) {
        // Rows are handed straight to the adapter; the fragment keeps no copy of them besides the
        // empty list it started with.
        commentAdapter.updateData(customLists);
    }

    /**
     * 数据为空时的提示
     * 
     * @param type
     *            (1):定制评论为空的提示语 (其他):没网时的提示
     * @return void
     */
    public void setNoData(int type) {
        // Type 1 shows the no-comment text with the no-data image; any other value shows only the
        // no-network image.
        if (type == 1) {
            listViewEmptyUtils.setEmptyTextAndImage("该定制没有评论，赶紧来评论吧",
                    R.drawable.no_data);
        } else {
            listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
        }

    }

}
