/*
 * Drug search screen. A keyword typed or picked from history, or a barcode returned by the
 * scanner, is sent to MedicalDrugsPresenter, which answers through onSuccessCallback or
 * onFailedCallback. On load-more, mPageNum, mDrugsKeyWord and the presenter's search type together
 * decide which request is repeated and whether its result replaces or extends the list. A history
 * panel backed by MedicalDrugsHistoryDBHelper appears when the edit box gains focus and is hidden
 * after a search, on a tap on the panel, or on back. Keyword searches are saved to history before
 * their request is sent; barcode searches are not.
 */
package cn.zalsazo.baoxianguanjia.tools;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.adapter.DrugsAdapter;
import cn.zalsazo.baoxianguanjia.adapter.MedicalDrugsHistoryAdapter;
import cn.zalsazo.baoxianguanjia.bean.DrugsInfoBean;
import cn.zalsazo.baoxianguanjia.database.MedicalDrugsHistoryDBHelper;
import cn.zalsazo.baoxianguanjia.mvp.MvpActivity;
import cn.zalsazo.baoxianguanjia.tools.presenter.MedicalDrugsPresenter;
import cn.zalsazo.baoxianguanjia.tools.view.MedicalDrugsView;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.utils.WindowUtils;
import cn.zalsazo.baoxianguanjia.view.utils.ClearableEditText;
import cn.zalsazo.baoxianguanjia.view.utils.XListView;
import cn.zalsazo.baoxianguanjia.zxing.camera.CaptureActivity;

import java.util.List;

/**
 * Activity - 工具 - 药品查询_查询主界面
 */
public class MedicalDrugsActivity extends MvpActivity<MedicalDrugsPresenter>
        implements MedicalDrugsView {

    // 控件区域开始
    private DrugsAdapter mSearchResultAdapter;
    private XListView mSearchResultListView;
    private ClearableEditText mClearableEditText;
    private LinearLayout mSearchHistoryLayout;// 搜索历史layout
    private ListView mSearchHistoryListView;
    private MedicalDrugsHistoryAdapter mHistoryAdapter;
    private MedicalDrugsHistoryDBHelper mDbHelper;
    private ImageView imgTips;
    // 控件区域结束

    // 点击搜索的时候，要搜索的关键字
    private String mDrugsKeyWord;
    /**
     * 1 means the next result replaces the list. Any other value appends to it. Each new keyword
     * or barcode search sets it back to 1, each load-more moves it on.
     */
    private int mPageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run first, because initListener and initData both use the views it looks
        // up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medical_drugs);
        initViews();
        initListener();
        initData();
        enableSystemBarTint();
    }

    @Override
    protected MedicalDrugsPresenter createPresenter() {
        MedicalDrugsPresenter presenter = new MedicalDrugsPresenter();
        presenter.attachView(this);
        return presenter;
    }

    /**
     * 根据id初始化部件
     */
    public void initViews() {
        setLeft(true, true, "药品查询");
        setRight(R.drawable.icon_saoma, this);
        mSearchResultListView = (XListView) findViewById(R.id.drugs_list);
        mSearchHistoryListView = (ListView) findViewById(R.id.drugs_search_history_lv);
        mClearableEditText = (ClearableEditText) findViewById(R.id.et_select_drugs);
        mSearchHistoryLayout = (LinearLayout) findViewById(R.id.drugs_search_history_layout);
        imgTips = (ImageView) findViewById(R.id.drugs_tip);
    }

    /**
     * 初始化监听器
     */
    public void initListener() {
        findViewById(R.id.drugs_search_iv).setOnClickListener(this);// 搜索
        mSearchHistoryLayout.setOnClickListener(this);// 搜索历史
        mClearableEditText.setOnClickListener(this);// 编辑框(设置这个控件的监听器是为了点击时显示历史搜索记录)
        mClearableEditText
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int id,
                                                  KeyEvent keyEvent) {
                        // Only the keyboard's search action is consumed; other actions return
                        // false so the default editor handling still runs.
                        switch (id) {
                            case EditorInfo.IME_ACTION_SEARCH:
                                doSearchAction();
                                return true;
                            default:
                                break;
                        }
                        return false;
                    }
                });
        mClearableEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showSearchHistory();
                } else {
                    hideSearchHistory();
                }
            }
        });
        mSearchResultListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }
            @Override
            public void onLoadMore() {
                // The page number is raised before the request, so the reply is treated as a
                // further page and appended. The presenter's search type chooses between repeating
                // the keyword search and the barcode search.
                mPageNum++;
                if (mvpPresenter.getSearchType() == MedicalDrugsPresenter.FIND_TYPE_VALUE) {
                    mvpPresenter.findDrugs(mDrugsKeyWord);
                } else if (mvpPresenter.getSearchType() == MedicalDrugsPresenter.FIND_TYPE_BAR_CODE) {
                    mvpPresenter.findDrugsByBarCode(mDrugsKeyWord);
                }
            }
        });
        mSearchHistoryListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Entries are keyword strings. The text is put into the box before
                        // searching so the box shows what was searched.
                        String keyword = (String) parent.getItemAtPosition(position);
                        if (keyword != null) {
                            mClearableEditText.setText(keyword);
                            doSearchAction(keyword);
                        }
                    }
                });
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // 设置搜索结果
        mSearchResultAdapter = new DrugsAdapter(this);
        mSearchResultListView.setAdapter(mSearchResultAdapter);
        // Until the first successful search, pull-to-refresh and load-more stay off and the result
        // list is hidden, which leaves the tips image in view.
        mSearchResultListView.setPullLoadEnable(false);
        mSearchResultListView.setPullRefreshEnable(false);
        mSearchResultListView.getFooterView().hide();
        imgTips.setImageResource(R.drawable.medical_drugs_tips);
        mSearchResultListView.setVisibility(View.GONE);

        // 添加搜索历史标题
        TextView textView = createTextview();
        textView.setText("搜索历史");
        // The title is inserted at index 0, above the history list; the clear button is appended
        // below it.
        mSearchHistoryLayout.addView(textView, 0);
        // 添加清空搜索历史按钮
        textView = createTextview();
        textView.setText("清空搜索历史");
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mDbHelper is assigned further down in initData, but this runs only on a later
                // click, when it is already set.
                mDbHelper.clearRecord();
                mHistoryAdapter.refreshData();
                mSearchHistoryLayout.setVisibility(View.GONE);
            }
        });
        mSearchHistoryLayout.addView(textView);
        // 设置搜索历史记录
        mDbHelper = new MedicalDrugsHistoryDBHelper(this);
        mHistoryAdapter = new MedicalDrugsHistoryAdapter(this, new MedicalDrugsHistoryAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int size) {
                // size is the number of entries left after a delete, so removing the last entry
                // hides the panel.
                if (size <= 0) {
                    mSearchHistoryLayout.setVisibility(View.GONE);
                } else {
                    mSearchHistoryLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        mHistoryAdapter.setOnRefreshCompletedListener(new MedicalDrugsHistoryAdapter.OnRefreshCompletedListener() {
            @Override
            public void onRefreshCompleted(int historySize) {
                // 历史记录超过5项则给定固定高度
                int height;
                // More than five entries caps the list at 200dp and lets it scroll: six entries
                // get 200dp, while five wrap their content.
                if (historySize > 5) {
                    height = WindowUtils.dip2px(MedicalDrugsActivity.this.getApplicationContext(), 200);
                } else {
                    height = LinearLayout.LayoutParams.WRAP_CONTENT;
                }
                mSearchHistoryListView.getLayoutParams().height = height;
            }
        });
        mSearchHistoryListView.setAdapter(mHistoryAdapter);
    }

    public void showSearchHistory() {
        // History is reloaded from the database each time and the panel stays hidden when there is
        // none, so an empty panel never shows.
        int size = mHistoryAdapter.refreshData();
        if (size <= 0) {
            mSearchHistoryLayout.setVisibility(View.GONE);
        } else if (mSearchHistoryLayout.getVisibility() != View.VISIBLE) {
            mSearchHistoryLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideSearchHistory() {
        // Moving focus to the result list takes it from the edit box, so the next tap on the box
        // gains focus again and re-opens history.
        mSearchResultListView.requestFocus();
        mSearchHistoryLayout.setVisibility(View.GONE);
    }

    public void disableLoadMore() {
        mSearchResultListView.setPullLoadEnable(false);
        mSearchResultListView.getFooterView().hide();
    }

    public void enableLoadMore() {
        mSearchResultListView.setPullLoadEnable(true);
        mSearchResultListView.getFooterView().show();
    }

    private TextView createTextview() {
        // 创建搜索历史中的文字项
        TextView textView = new TextView(this);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        textView.setPadding(20, 20, 20, 20);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(15);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_img:
                Intent intent = new Intent(context, CaptureActivity.class);
                // onActivityResult does not check this code; it relies on RESULT_OK and a "result"
                // extra.
                startActivityForResult(intent, 100);
                break;
            case R.id.et_select_drugs:
                // When the box already has focus the focus listener will not fire, so a tap while
                // the panel is hidden shows history here.
                if (mSearchHistoryLayout.getVisibility() == View.GONE) {
                    mClearableEditText.requestFocus();
                    showSearchHistory();
                }
                break;
            case R.id.drugs_search_iv:
                doSearchAction();
                break;
            case R.id.drugs_search_history_layout:
                WindowUtils.hideInputMethod(this, mClearableEditText);
                hideSearchHistory();
                break;
            default:
                break;
        }
    }

    /**
     * 点击搜索按钮后事件
     */
    private void doSearchAction() {
        String keyword = mClearableEditText.getText().toString();
        doSearchAction(keyword);
    }

    /**
     * 点击搜索按钮后事件处理
     */
    private void doSearchAction(String keyword) {
        // Empty input only shows a toast; no history entry is saved and no request is sent.
        if (Utils.isEmpty(keyword)) {
            ToastUtils.show(this, "请输入要查询的内容");
        } else {
            hideSearchHistory();
            // The page number is reset both here and in the presenter, so the reply replaces the
            // list and later load-mores start from the first page.
            mPageNum = 1;
            mvpPresenter.resetPage();
            WindowUtils.hideInputMethod(context, mClearableEditText);
            mDrugsKeyWord = keyword;
            // Saved before the request, so a search that fails or finds nothing still appears in
            // history.
            mDbHelper.insertRecord(keyword);
            mvpPresenter.findDrugs(keyword);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //扫描条形码返回结果回调
        if (data != null && resultCode == RESULT_OK) {
            if (data.hasExtra("result")) {
                String result = data.getStringExtra("result");
                if (!TextUtils.isEmpty(result)) {
                    // A barcode search resets paging like a keyword search. Keeping the code in
                    // mDrugsKeyWord lets load-more resend it when the presenter's type is barcode.
                    mPageNum = 1;
                    mvpPresenter.resetPage();
                    mDrugsKeyWord = result;
                    mvpPresenter.findDrugsByBarCode(result);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mSearchHistoryLayout.getVisibility() == View.VISIBLE) {
            hideSearchHistory();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSuccessCallback(List<DrugsInfoBean.DrugsInfo> data) {
        // Load-more is turned off for any empty reply. On the first page the list is also cleared
        // and hidden, with the not-found image shown; on a later page only a toast appears.
        if (data == null || data.isEmpty()) {
            disableLoadMore();
            if (mPageNum == 1) {
                imgTips.setImageResource(R.drawable.medical_drugs_not_exist);
                mSearchResultListView.setVisibility(View.GONE);
                mSearchResultAdapter.clearData();
                ToastUtils.show(context, "未找到相关药品");
            } else {
                ToastUtils.show(context, "暂无更多数据");
            }
            return;
        }
        // The first page replaces the adapter's data and scrolls to the top; later pages are
        // appended.
        if (mPageNum == 1) {
            mSearchResultAdapter.setData(data);
            mSearchResultListView.setSelection(0);
        } else {
            mSearchResultAdapter.addData(data);
        }
        // A reply of fewer than five items is taken as the last page: three items turn load-more
        // off, while five or more keep it on.
        if (data.size() < 5) {
            disableLoadMore();
        } else {
            enableLoadMore();
        }
        mSearchResultListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailedCallback() {
        // A failure hides the result list and shows the failure image whatever page was being
        // loaded.
        disableLoadMore();
        imgTips.setImageResource(R.drawable.medical_drugs_failed);
        mSearchResultListView.setVisibility(View.GONE);
        ToastUtils.show(context, "查询失败");
    }
}
