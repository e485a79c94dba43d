/*
 * Lists insurance companies in alphabetical order, with the hot companies placed first under an
 * "@" section, plus a letter side bar for jumping through the list and a search mode that filters
 * by short name. The FLAG_TYPE extra, stored in mType, decides what tapping a company does: return
 * its name as the activity result, open its detail screen, open its claim or website page, or open
 * the network query screen. initData reads the "companies" startup object, sorts the hot and
 * normal lists separately with PinyinComparator, and feeds the main adapter the hot companies
 * followed by the normal ones. The search adapter works on the normal list only. enterSearchState
 * and quitSearchState swap the visible layouts and show or hide the keyboard.
 */
package cn.zalsazo.baoxianguanjia.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.bean.CompanyBean;
import cn.zalsazo.baoxianguanjia.bean.InsuranceCompany;
import cn.zalsazo.baoxianguanjia.cache.DiskBitmapCacheUtil;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.data.StartUpDataManager;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.sortlistview.CompanyAdapter;
import cn.zalsazo.baoxianguanjia.sortlistview.PinyinComparator;
import cn.zalsazo.baoxianguanjia.sortlistview.SideBar;
import cn.zalsazo.baoxianguanjia.view.utils.DialogUtils;
import cn.zalsazo.baoxianguanjia.view.utils.PhoneDialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CompanyListActivity extends BaseActivity {

	/**
	 * These values are passed under FLAG_TYPE and select the tap action; when the extra is absent,
	 * FLAG_TYPE_NORMAL is used.
	 */
	public static final int FLAG_TYPE_NETWORK = 0x1000;/** 网点查询 */
	public static final int FLAG_TYPE_NORMAL = 0x10001;/** 保险公司列表 */
	public static final int FLAG_TYPE_CLAIM = 0x10002;/** 理赔查询*/
	public static final int FLAG_TYPE_CHOICE_COMPANY = 0x10003;/** 作为界面选择保险公司 */

	/**
	 * Intent extra keys: FLAG_TYPE for the tap mode and FLAG_TITLE for the header text, which is
	 * replaced by a default when empty.
	 */
	public static final String FLAG_TYPE = "type";
	public static final String FLAG_TITLE = "title";


	private SideBar sideBar;
	private TextView dialog;
	private CompanyAdapter mSortAdapter;
	private ListView sortListView;
	private int mType;

	/**
	 * After initData this list holds the hot companies followed by every normal company, and it
	 * backs mSortAdapter.
	 */
	private List<CompanyBean> mHotCompanyList;
	private List<CompanyBean> mNormalCompanyList;
	/**
	 * Reused buffer for search matches; it is cleared before each non-empty query.
	 */
	private List<CompanyBean> mSearchResultList = new ArrayList<>(1);

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private LinearLayout mCompanyListLayout;
	private LinearLayout mSearchLayout;
	private LinearLayout mSearchTitle;
	private EditText mClearableEditText;
	private InputMethodManager manager;
	private ListView mSearchResultListView;
	private CompanyAdapter mSearchResultAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		disableActionBar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_list_layout);

		enableSystemBarTint();

		initViews();
		initListener();
		initData();
	}

	private void initViews() {
		/** 初始化选择控件 */
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		mCompanyListLayout = (LinearLayout) findViewById(R.id.company_list_layout);
		mSearchLayout = (LinearLayout) findViewById(R.id.company_search_layout);
		mSearchTitle = (LinearLayout) findViewById(R.id.company_search_title);
		mSearchResultListView = (ListView) findViewById(R.id.company_search_result_listview);
		mClearableEditText = (EditText) findViewById(R.id.company_search_edit);

		sortListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mSearchResultListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	private void initListener() {
		mSearchTitle.setOnClickListener(this);
		findViewById(R.id.company_search_button_cancel).setOnClickListener(this);
		findViewById(R.id.header_back_ib).setOnClickListener(this);
		/** 设置右侧触摸监听 */
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mSortAdapter
						.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items are read through the parent so that the adapter bound to this list is
				// used; a type that matches no case does nothing on tap.
				CompanyBean item = (CompanyBean) parent.getItemAtPosition(position);
				switch (mType) {
					case FLAG_TYPE_CHOICE_COMPANY:
						Intent intent1 = new Intent();
						intent1.putExtra("companyName", item.shortname);
						setResult(Activity.RESULT_OK, intent1);
						finish();
						break;
					case FLAG_TYPE_NORMAL:
						Intent intent = new Intent(CompanyListActivity.this, CompanyDetailActivity.class);
						intent.putExtra("company", item);
						startActivity(intent);
						break;
					case FLAG_TYPE_CLAIM:
						if (TextUtils.isEmpty(item.claim)) {
							jump2Website(item.shortname, item.website);
						} else {
							jump2Website("理赔查询", item.claim);
						}
						break;
					case FLAG_TYPE_NETWORK:
						Intent intent2 = new Intent(CompanyListActivity.this, InsuranceNetworkQueryActivity.class);
						intent2.putExtra("placeName", item.shortname);
						startActivity(intent2);
						break;
				}
			}
		});

		// Search results use the same per-type dispatch as the main list.
		mSearchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CompanyBean item = (CompanyBean) parent.getItemAtPosition(position);
				switch (mType) {
					case FLAG_TYPE_CHOICE_COMPANY:
						Intent data = new Intent();
						data.putExtra("companyName", item.shortname);
						setResult(Activity.RESULT_OK, data);
						finish();
						break;
					case FLAG_TYPE_NORMAL:
						Intent intent = new Intent(CompanyListActivity.this, CompanyDetailActivity.class);
						intent.putExtra("company", item);
						startActivity(intent);
						break;
					case FLAG_TYPE_CLAIM:
						if (TextUtils.isEmpty(item.claim)) {
							jump2Website(item.shortname, item.website);
						} else {
							jump2Website("理赔查询", item.claim);
						}
						break;
					case FLAG_TYPE_NETWORK:
						Intent intent2 = new Intent(CompanyListActivity.this, InsuranceNetworkQueryActivity.class);
						intent2.putExtra("placeName", item.shortname);
						startActivity(intent2);
						break;
				}
			}
		});

		mClearableEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Every edit reruns the search, including the setText("") in hideInputMethod,
				// which restores the full normal list.
				String text = arg0.toString();
				searchCompany(text);
			}
		});
	}

	private void jump2Website(String title, String url) {
		CoreSwitchBean switchBean = DataManager.createWebCoreSwitchBean("InsuranceWebHomePage", url, title);
		startActivity(switchBean);
	}

	@Override
	protected String H5Activity() {
		// Gives the page name for this screen: the tool page for FLAG_TYPE_NORMAL and the network
		// query page for every other type.
		return mType == FLAG_TYPE_NORMAL ? "InsuranceToolPage" : "InsuranceNetworkQueryPage";
	}

	private void initData() {
		Intent i = getIntent();
		String title = i.getStringExtra(FLAG_TITLE);
		mType = i.getIntExtra(FLAG_TYPE, FLAG_TYPE_NORMAL);

		TextView viewById = (TextView) findViewById(R.id.header_title_tv);
		viewById.setText(TextUtils.isEmpty(title) ? "保险服务" : title);

		// Expects the startup data to hold an InsuranceCompany under "companies"; both its hot
		// list and its companies list are used below.
		InsuranceCompany bean = (InsuranceCompany) StartUpDataManager.getInstance().getObject("companies");

		mHotCompanyList = DataManager.getHotCompancyInfo(bean.hotlist);
		mNormalCompanyList = bean.companies;

		// 根据a-z进行排序源数据
		pinyinComparator = new PinyinComparator();
		// Sorts the shared companies list in place. Each part is sorted on its own before merging,
		// so hot [C, A] and normal [B, D] give [A@, C@, B, D].
		Collections.sort(mNormalCompanyList, pinyinComparator);
		Collections.sort(mHotCompanyList, pinyinComparator);

		for (CompanyBean item : mHotCompanyList) {
			// Marks hot companies with the "@" order so they form their own leading group, apart
			// from the letter sections.
			item.order = "@";
		}

		mHotCompanyList.addAll(mNormalCompanyList);

		mSortAdapter = new CompanyAdapter(this, mHotCompanyList, mType);
		sortListView.setAdapter(mSortAdapter);

		// The search adapter starts on the normal list, so hot companies are searched only through
		// their normal entries.
		mSearchResultAdapter = new CompanyAdapter(context, mNormalCompanyList, mType);
		mSearchResultListView.setAdapter(mSearchResultAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_back_ib:
				finish();
				break;
			case R.id.company_search_title:
				enterSearchState();
				break;
			case R.id.company_search_button_cancel:
				quitSearchState();
				break;
		}
	}

	/**
	 *
	 * 搜索功能
	 *
	 * @param searchText
	 */
	private void searchCompany(String searchText) {
		// An empty query restores the whole normal list. Otherwise the query is a case-sensitive
		// substring match on shortname, so "Life" matches "China Life" but not "life".
		if (TextUtils.isEmpty(searchText)) {
			mSearchResultAdapter.setData(mNormalCompanyList);
		} else {
			mSearchResultList.clear();
			for (CompanyBean company : mNormalCompanyList) {
				String name = company.shortname;
				if (name.contains(searchText)) {
					mSearchResultList.add(company);
				}
			}
			// The adapter is handed the same buffer object each time, refilled with the new
			// matches.
			mSearchResultAdapter.setData(mSearchResultList);
		}
	}

	/**
	 *
	 * 进入搜索状态
	 */
	private void enterSearchState() {
		// Hides the header and the company list, shows the search layout and opens the keyboard on
		// the search field.
		LinearLayout layout = (LinearLayout) findViewById(R.id.header_layout);
		layout.setVisibility(View.GONE);
		mCompanyListLayout.setVisibility(View.GONE);
		mSearchLayout.setVisibility(View.VISIBLE);
		showInputMethod();
	}

	/**
	 *
	 * 退出搜索状态
	 */
	private void quitSearchState() {
		hideInputMethod();
		LinearLayout layout = (LinearLayout) findViewById(R.id.header_layout);
		layout.setVisibility(View.VISIBLE);
		mCompanyListLayout.setVisibility(View.VISIBLE);
		mSearchLayout.setVisibility(View.GONE);
		// Shows the base activity's action bar again if it exists and is hidden.
		if (null != mActionBar && !mActionBar.isShowing()) {
			mActionBar.show();
		}
	}

	/**
	 *
	 * 显示键盘
	 */
	private void showInputMethod() {
		// The input manager is fetched on first use and shared by showInputMethod and
		// hideInputMethod.
		if (null == manager) {
			manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		if (mClearableEditText != null) {
			mClearableEditText.setFocusable(true);
			mClearableEditText.setFocusableInTouchMode(true);
			mClearableEditText.requestFocus();
			// SHOW_FORCED opens the keyboard even though the field gained focus in code rather
			// than by a touch.
			manager.showSoftInput(mClearableEditText, InputMethodManager.SHOW_FORCED);
		}
	}

	/**
	 *
	 * 隐藏键盘
	 */
	private void hideInputMethod() {
		// Moves focus to the list layout first so that the search field can give up focus.
		// Clearing its text then resets the search results through the text watcher.
		mCompanyListLayout.requestFocus();
		if (null == manager) {
			manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		if (null != mClearableEditText) {
			mClearableEditText.setText("");
			mClearableEditText.clearFocus();
			mClearableEditText.setFocusable(false);
			mClearableEditText.setFocusableInTouchMode(false);
			// Making the field unfocusable means a later search needs enterSearchState to make it
			// focusable again.
			manager.hideSoftInputFromWindow(mClearableEditText.getWindowToken(), 0);
		}
	}

	/**
	 * 显示电话对话框
	 *
	 * @param number
	 */
	private void showPhoneDialog(final String number) {
		View view = inflater.inflate(R.layout.vertical_muti_text, null);
		TextView tv1 = (TextView) view.findViewById(R.id.tv1);
		TextView tv2 = (TextView) view.findViewById(R.id.tv2);
		tv1.setText(number);
		tv2.setVisibility(View.GONE);
		// On confirm, dismisses the dialog and places the call directly with ACTION_CALL and a
		// "tel:" URI.
		PhoneDialogUtils.showDialog(context, view, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.dismissDialog();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + number));
				startActivity(intent);
			}
		}, true);
	}

	@Override
	public void finish() {
		// Cancels every pending load of the shared disk bitmap cache before closing, on each route
		// out of the screen, including returning a chosen company.
		DiskBitmapCacheUtil.getInstance().cancelAllTasks();
		super.finish();
	}
}
