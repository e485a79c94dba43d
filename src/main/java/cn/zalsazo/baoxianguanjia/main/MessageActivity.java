/*
 * Shows the message list screen and relays user actions to MessagePresenter, which supplies both
 * list adapters and handles searching and deleting. onCreate calls initView to find the views,
 * then initListener to wire clicks and the search box, then initData to bind the presenter's
 * adapters. Screen state lives in view visibility plus isBottmViewShow. Edit mode slides in a 48dp
 * bottom bar and switches the adapter to check mode. Search mode swaps the main layout for the
 * search layout and hides the header, and it cannot be entered while edit mode is on. Through the
 * MessageView methods, the activity can end edit mode, sync the select-all box, open messages and
 * toggle header controls.
 */
package cn.zalsazo.baoxianguanjia.main;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.main.presenter.MessagePresenter;
import cn.zalsazo.baoxianguanjia.main.view.MessageView;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.mvp.MvpActivity;
import cn.zalsazo.baoxianguanjia.utils.PageDeal;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.utils.WindowUtils;
import cn.zalsazo.baoxianguanjia.view.animation.Animations;
import cn.zalsazo.baoxianguanjia.view.utils.DialogUtils;
import cn.zalsazo.baoxianguanjia.view.utils.ProgressDialogUtil;

/**
 * 消息页面
 *
 */
public class MessageActivity extends MvpActivity<MessagePresenter> implements MessageView{

    private ListView mTotalMsgListview;
    /**
     * True while the bottom delete bar is shown and the adapter is in check mode; it also decides
     * which way startValueAnimator runs, so each caller reads it before flipping it.
     */
    private boolean isBottmViewShow = false;
    private LinearLayout bottomLayout;
    private CheckBox mSelectCB;

    private LinearLayout mainLayout;
    private LinearLayout searchLayout;
    private EditText mSearchET;
    private TextView cancel;
    private TextView mRightTv ;
    private View mHeaderLayout;
    private LinearLayout mHeaderView;
    private ListView mSearchResultListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        enableSystemBarTint();
        initView();
        // initListener uses the views found by initView, so this order must hold.
        initListener();
        initData();
    }

    @Override
    protected MessagePresenter createPresenter() {
        // The view is attached before the presenter is returned, so the presenter is bound to this
        // activity before anything else uses it.
        MessagePresenter p = new MessagePresenter();
        p.attachView(this);
        return p;
    }

    private void initView() {
        mHeaderLayout = findViewById(R.id.header_layout);
        ((TextView)findViewById(R.id.header_title_tv)).setText("消息列表");
        mRightTv = ((TextView)findViewById(R.id.header_right_text));
        mRightTv.setText("编辑");
        mTotalMsgListview = (ListView) findViewById(R.id.message_list);
        // The tip view takes the list's place whenever the adapter has no items.
        mTotalMsgListview.setEmptyView(findViewById(R.id.message_tip));
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        mSelectCB = (CheckBox)findViewById(R.id.selectall);

        mTotalMsgListview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mainLayout = (LinearLayout) findViewById(R.id.messagelist_layout);
        searchLayout = (LinearLayout) findViewById(R.id.message_search_layout);
        mSearchET = (EditText) findViewById(R.id.message_search_edit);
        cancel = (TextView) findViewById(R.id.button_cancel);
        mHeaderView = (LinearLayout) findViewById(R.id.search_container1);
        mSearchResultListView = (ListView) findViewById(R.id.message_search_result_listview);
    }

    private void initListener() {
        cancel.setOnClickListener(this);
        mRightTv.setOnClickListener(this);

        mSelectCB.setOnClickListener(this);
        findViewById(R.id.delete_button).setOnClickListener(this);
        findViewById(R.id.header_back_ib).setOnClickListener(this);
        findViewById(R.id.header_btn_back).setOnClickListener(this);
        findViewById(R.id.search_container1).setOnClickListener(this);

        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit passes the full current text to the presenter, including the clear
                // done when leaving search.
                mvpPresenter.notifySearchChanged(s.toString());
            }
        });
    }

    private void initData() {
        mTotalMsgListview.setAdapter(mvpPresenter.getAdapter());
        mSearchResultListView.setAdapter(mvpPresenter.getSearchAdapter());
    }

    private void toggleSearchState(boolean isSearchState) {
        if(isSearchState) {
            mainLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            WindowUtils.showSoftInputMethod(context, mSearchET);
        } else {
            // Clearing the text fires the watcher, so the presenter gets an empty query before the
            // layouts swap back.
            mSearchET.setText("");
            mainLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            // The header was hidden when search was entered, so it is restored here.
            mHeaderLayout.setVisibility(View.VISIBLE);
            WindowUtils.hideInputMethod(context, mSearchET);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_container1:
                // Search can start only outside edit mode and while the header is showing; the
                // header is hidden first, then the search layout is shown.
                if(!isBottmViewShow) {
                    if(mHeaderLayout.getVisibility() == View.VISIBLE) {
                        mHeaderLayout.setVisibility(View.GONE);
                        toggleSearchState(true);
                    }
                }
                break;
            case R.id.selectall:
                // The checkbox has already toggled when the click arrives, so its new state is
                // applied to every row.
                mvpPresenter.getAdapter().changeCheckedAll(mSelectCB.isChecked());
                break;
            case R.id.delete_button:
                // The presenter's deleteMessage is called only from the listener handed to the
                // confirm dialog.
                DialogUtils.showConfirmDialog(context, "确定删除吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mvpPresenter.deleteMessage();
                    }
                });
                break;
            case R.id.button_cancel:
                toggleSearchState(false);
                break;
            case R.id.header_back_ib:
            case R.id.header_btn_back:
                // Back first leaves search mode; only a back press outside search closes the
                // activity.
                if(searchLayout.getVisibility() == View.VISIBLE) {
                    toggleSearchState(false);
                } else {
                    finish();
                }
                break;
            case R.id.header_right_text:
                if(!isBottmViewShow){
                    // The flag is still false here, so the bar grows to full height before the
                    // flag is set.
                    startValueAnimator(bottomLayout,isBottmViewShow);
                    isBottmViewShow = true;
                    mRightTv.setText("取消");
                    mvpPresenter.getAdapter().changeMode(true);
                }else{
                    mvpPresenter.getAdapter().changeMode(false);
                    // quitActionMode reads the flag while it is still true, so the bar shrinks;
                    // only then are the flag and the select-all box cleared.
                    quitActionMode();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void quitActionMode() {
        startValueAnimator(bottomLayout,isBottmViewShow);
        mRightTv.setText("编辑");
        isBottmViewShow = false;
        mSelectCB.setChecked(false);
    }

    @Override
    public void toggleCheckAllCB(boolean isCheckAll) {
        mSelectCB.setChecked(isCheckAll);
    }

    /**
     * 用ValueAnimator实现高度动画
     */
    private void startValueAnimator(final LinearLayout layout, final boolean isShowDetail){
        // Both directions animate the same range, and isShowDetail sets the direction. If dip2px
        // gives 96 pixels, an animated value of 30 yields a height of 30 when showing and 66 when
        // hiding.
        final int totalHeight = WindowUtils.dip2px(this, 48);
        ValueAnimator valueAnimator = Animations.startValueAnimation(0,totalHeight,150);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is read through its string form and parsed back to an int.
                int height = Utils.String2Int(animation.getAnimatedValue().toString());
                if (isShowDetail){
                    height = totalHeight - height;
                }
                // New LayoutParams are set on every frame so the bar's height follows the
                // animation.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
                layout.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.start();
    }

    @Override
    public String getSearchContent() {
        return mSearchET.getText().toString();
    }

    @Override
    public void gotoMessageByUrl(String url, String title) {
        // An empty or null title falls back to 消息详情, and the checkHijack flag is added to the page
        // bundle before it is started.
        CoreSwitchBean switchBean = DataManager.createWebCoreSwitchBean("SafeCenterPage",url, TextUtils.isEmpty(title)?"消息详情":title);
        switchBean.getBundle().putBoolean("checkHijack", true);
        startActivity(switchBean);
    }

    @Override
    public void gotoMessageByOp(int op) {
        new PageDeal(this, op, "MessagePage");
    }

    @Override
    public void messageEmpty(int empty) {
        // The value is treated as a count. Zero or less hides the edit button and the search bar;
        // 1 to 14 shows only the edit button; 15 or more shows both. For example, 10 shows edit
        // but no search bar.
        if(empty <= 0) {
            // INVISIBLE rather than GONE keeps the button's space in the header.
            mRightTv.setVisibility(View.INVISIBLE);
            mHeaderView.setVisibility(View.GONE);
        } else {
            mRightTv.setVisibility(View.VISIBLE);
            if(empty >= 15) {
                mHeaderView.setVisibility(View.VISIBLE);
            } else {
                mHeaderView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void toast(String content) {
        ToastUtils.show(context, content);
    }

    @Override
    public void showLoading(String content) {
        ProgressDialogUtil.show(context, content);
    }

    @Override
    public void back() {
        finish();
    }
}
