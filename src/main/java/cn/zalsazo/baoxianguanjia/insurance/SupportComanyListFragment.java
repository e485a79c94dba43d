/*
 * Lets the user pick an insurance company and then opens that company's query guide. The full list
 * comes from the startup data under "supportCompanies" and fills the default list. A second list,
 * shown only in search mode, is refilled on every keystroke with the names that contain the typed
 * text. toggle switches between the two layouts. A tap in either list fetches the company's page
 * URL through HtmlManager and opens it as a web page with request code 1; when that page returns
 * RESULT_OK, the whole activity closes.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.base.BaseFragment;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.data.StartUpDataManager;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.model.HtmlManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.view.utils.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

public class SupportComanyListFragment extends BaseFragment {

    private ListView mDefaultListView;
    private ListView mSearchListView;
    private LinearLayout mDefaultLayout;
    private LinearLayout mSearchLayout;

    private ClearableEditText mSearchET;
    private TextView mSearchTV;
    private TextView mCancleTV;
    /**
     * Records which layout is showing. toggle compares its argument against this flag, so repeated
     * calls with the same value change nothing. It starts false, meaning the default list.
     */
    private boolean isSearch = false;
    /**
     * The full company list, which search() scans on every text change.
     */
    private List<String> mData;
    private SearchAdapter mSearchAdapter;

    @Override
    public void onInitViews() {
        setTitle("选择保险公司");
        mDefaultLayout = (LinearLayout) findViewById(R.id.location_layout);
        mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);

        mSearchET = (ClearableEditText) findViewById(R.id.search_et);
        mSearchTV = (TextView) findViewById(R.id.search_tv);
        mCancleTV = (TextView) findViewById(R.id.search_cancel);

        mDefaultListView = (ListView) findViewById(R.id.company_list);
        mSearchListView = (ListView) findViewById(R.id.search_list);
    }

    @Override
    public void onInitData() {
        mData = StartUpDataManager.getInstance().get("supportCompanies");
        mDefaultListView.setAdapter(new SearchAdapter(mData));

        // The search adapter starts with null data, so getCount reports zero until the first
        // notifyDataChanged gives it its own list.
        mSearchAdapter = new SearchAdapter(null);
        mSearchListView.setAdapter(mSearchAdapter);
    }

    private void reset() {
        if (mSearchLayout.getVisibility() == View.VISIBLE) {
            toggle(false);
        }
    }

    /**
     * A plain, case-sensitive substring match that keeps the list's order, so typing "人寿" keeps
     * every name containing it. Null or empty text returns an empty list, so clearing the box
     * empties the search results instead of showing all companies.
     */
    private List<String> search(String text) {
        List<String> search = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            for (int i = 0; i < mData.size(); i++) {
                String company = mData.get(i);
                if (company.contains(text)) {
                    search.add(company);
                }
            }
        }
        return search;
    }


    @Override
    public void onInitListener() {
        mSearchTV.setOnClickListener(this);
        mCancleTV.setOnClickListener(this);
        mDefaultListView.setOnItemClickListener(new MyOnItemClickListener());
        mSearchListView.setOnItemClickListener(new MyOnItemClickListener());
        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                List<String> result = search(text);
                // The adapter copies the result's elements into its own list and refreshes.
                mSearchAdapter.notifyDataChanged(result);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_tv:
                toggle(true);
                break;
            case R.id.search_cancel:
                toggle(false);
                break;
        }
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.window_choicecompany, null);
    }

    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast works for both lists because each one's adapter is a SearchAdapter, which
            // lets one listener class serve both.
            SearchAdapter adapter = (SearchAdapter) parent.getAdapter();
            String company = adapter.getItem(position).toString();
            gotoInsuranceQuery(company);
            // Runs right after the request starts, without waiting for it, and returns to the
            // default list; if already there, it does nothing.
            toggle(false);
        }
    }

    /**
     * 切换搜索状态， true 表示 搜索状态
     */
    private void toggle(boolean isSearchSate) {
        // The early return skips re-clearing the text and re-setting visibility when the state is
        // unchanged.
        if (isSearch == isSearchSate) {
            return;
        }
        isSearch = isSearchSate;
        if (isSearchSate) {
            // setText fires the TextWatcher, and search("") returns an empty list, so entering
            // search mode always starts with an empty result list.
            mSearchET.setText("");

            mDefaultLayout.setVisibility(View.GONE);
            mSearchLayout.setVisibility(View.VISIBLE);
        } else {
            mDefaultLayout.setVisibility(View.VISIBLE);
            mSearchLayout.setVisibility(View.GONE);
        }
    }

    private class SearchAdapter extends BaseAdapter {
        private List<String> data;

        public SearchAdapter(List<String> data) {
            this.data = data;
        }

        /**
         * Creates its own list on first use, then clears it and copies in the given elements, so
         * the caller's list is never kept.
         */
        public void notifyDataChanged(List<String> data) {
            if(this.data == null) {
                this.data = new ArrayList<>();
            }
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return null != data ? data.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (null == convertView) {
                // A recycled convertView is reused; oneline_textview is inflated only for new
                // rows.
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.oneline_textview, null);
            }
            String bean = getItem(i).toString();
            TextView item = (TextView) convertView.findViewById(R.id.one_line);
            item.setText(bean);
            return convertView;
        }
    }

    private void gotoInsuranceQuery(final String insuranceComapny) {
        // The "insuranceQuery" key and the company name produce a URL string. Both an error and an
        // empty URL show the same toast and go nowhere.
        HtmlManager.getHtml("insuranceQuery", insuranceComapny)
                .subscribe(new ResponseSubscriber<String>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(application, "获取数据失败");
                    }

                    @Override
                    public void onNext(String s) {
                        if (TextUtils.isEmpty(s)) {
                            ToastUtils.show(application, "获取数据失败");
                        } else {
                            gotoHowToQeury(s, insuranceComapny);
                        }
                    }
                });
    }

    private void gotoHowToQeury(String url, String companyName) {
        CoreSwitchBean switchBean = DataManager.createWebCoreSwitchBean("SupportCompaniesViewPage", url, companyName);
        // Request code 1 tags the web page, but onResultHandle does not check it.
        switchBean.setRequestCode(1);
        ((BaseActivity) mActivity).startActivityForResult(switchBean);
    }

    @Override
    public void onResultHandle(int requestCode, int resultCode, Intent data) {
        super.onResultHandle(requestCode, resultCode, data);
        // Any RESULT_OK result closes the host activity, whatever the request code.
        if(resultCode == Activity.RESULT_OK) {
            mActivity.finish();
        }
    }
}
