/*
 * Shows one insurance company passed in as the "company" parcelable extra: its cached icon, short
 * name, intro and a list of hot services. onCreate runs initViews, initListener and initData in
 * that order, because initData writes into the views that initViews looks up. initData asks the
 * presenter for the company's hot services by short name, and the list comes back through
 * onGetDetailCallback into the adapter. Each button first records a click statistic and then opens
 * a phone dialog, the network query screen or a web page through jump2Website.
 */
package cn.zalsazo.baoxianguanjia.tools;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseBean;
import cn.zalsazo.baoxianguanjia.bean.CompanyBean;
import cn.zalsazo.baoxianguanjia.cache.DiskBitmapCacheUtil;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.data.StartUpDataManager;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.mvp.MvpActivity;
import cn.zalsazo.baoxianguanjia.tools.presenter.CompanyDetailPresenter;
import cn.zalsazo.baoxianguanjia.tools.view.CompanyDetailView;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.view.utils.CircularImageNormal;
import cn.zalsazo.baoxianguanjia.view.utils.DialogUtils;
import cn.zalsazo.baoxianguanjia.view.utils.PhoneDialogUtils;

import java.util.List;

public class CompanyDetailActivity extends MvpActivity<CompanyDetailPresenter> implements CompanyDetailView {

	public static final String REQUEST_URL = "http://www.app-host.example/util/getUrl";

	protected TextView mTitleTv;
	protected CircularImageNormal mCompanyIconIv;
	protected TextView mCompanyNameTv;
	protected TextView mCompancyDetail;
	protected RadioGroup mRadioGroup;
	protected ListView mListview;

	/**
	 * Created in initData only when the company extra is present.
	 */
	protected CompanyDetailHotServiceAdapter mAdapter;
	/**
	 * Null when the intent carries no "company" extra; initData then shows only a toast and skips
	 * the rest of the setup.
	 */
	protected CompanyBean mCompanyBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_detail_activity);

		enableSystemBarTint();

		initViews();
		initListener();
		initData();
	}

	@Override
	protected CompanyDetailPresenter createPresenter() {
		CompanyDetailPresenter presenter = new CompanyDetailPresenter();
		// Registers this activity as the presenter's view so that results can be delivered to
		// onGetDetailCallback.
		presenter.attachView(this);
		return presenter;
	}

	private void initViews() {
		mTitleTv = (TextView) findViewById(R.id.header_title_tv);
		findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
		mCompanyIconIv = (CircularImageNormal) findViewById(R.id.company_detail_icon_img);
		mCompanyNameTv = (TextView) findViewById(R.id.company_detail_name_tv);
		mCompancyDetail = (TextView) findViewById(R.id.company_detail_desc_tv);
		mRadioGroup = (RadioGroup) findViewById(R.id.company_detail_function_rg);
		mListview = (ListView) findViewById(R.id.company_detail_hot_service_lv);
		// While the adapter has no items, the ListView shows the no_hot_img view in place of rows.
		mListview.setEmptyView(findViewById(R.id.no_hot_img));
	}

	private void initListener() {
		findViewById(R.id.header_back_ib).setOnClickListener(this);
		findViewById(R.id.company_detail_tel_rb).setOnClickListener(this);
		findViewById(R.id.company_detail_network_rb).setOnClickListener(this);
		findViewById(R.id.company_detail_website_rb).setOnClickListener(this);
		findViewById(R.id.company_detail_claim_rb).setOnClickListener(this);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClickStatisticsUtils.click(CompanyDetailActivity.this, "H0106");
				// The adapter holds HotService items, so the service name becomes the page title
				// and its url the address.
				HotServiceBean.HotService hotService = (HotServiceBean.HotService) mAdapter.getItem(position);
				jump2Website(hotService.name, hotService.url);
			}
		});
	}

	private void initData() {
		mCompanyBean = getIntent().getParcelableExtra("company");
		mTitleTv.setText("保险服务");
		if (null == mCompanyBean) {
			ToastUtils.show(this, "无法获取公司详情");
		} else {
			// The icon path is the startup source path for "companyIcons" plus "/" plus the icon
			// file name; for example, icon "a.png" gives "<dir>/a.png". The bitmap is set when the
			// cache reports it loaded.
			DiskBitmapCacheUtil.getInstance().loadBitmaps(this, StartUpDataManager.getInstance().getSourcePath("companyIcons") + "/" + mCompanyBean.icon, new DiskBitmapCacheUtil.OnLoadListener() {
				@Override
				public void onLoadListener(String imagePath, Bitmap bitmap) {
					mCompanyIconIv.setImageBitmap(bitmap);
				}
			});
			mCompanyNameTv.setText(mCompanyBean.shortname);
			mCompancyDetail.setText(mCompanyBean.intro);
			mAdapter = new CompanyDetailHotServiceAdapter(this);
			mListview.setAdapter(mAdapter);
			// The hot-service list for this short name arrives later in onGetDetailCallback.
			mvpPresenter.getCompanyDetail(mCompanyBean.shortname);
		}
	}

	private void jump2Website(String title, String url) {
		// Wraps the url and title in a switch bean for the "InsuranceWebHomePage" page and starts
		// it.
		CoreSwitchBean switchBean = DataManager.createWebCoreSwitchBean("InsuranceWebHomePage", url, title);
		startActivity(switchBean);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_back_ib:
				finish();
				break;
			case R.id.company_detail_tel_rb:
				ClickStatisticsUtils.click(this, "H0102");
				showPhoneDialog(mCompanyBean.phone);
				break;
			case R.id.company_detail_network_rb:
				ClickStatisticsUtils.click(this, "H0103");
				Intent intent = new Intent(this, InsuranceNetworkQueryActivity.class);
				intent.putExtra("placeName", mCompanyBean.shortname);
				startActivity(intent);
				break;
			case R.id.company_detail_website_rb:
				ClickStatisticsUtils.click(this, "H0104");
				jump2Website(mCompanyBean.shortname, mCompanyBean.website);
				break;
			case R.id.company_detail_claim_rb:
				ClickStatisticsUtils.click(this, "H0105");
				// With no claim url, the claim button falls back to the company website titled
				// with the short name; otherwise it opens the claim url under the fixed
				// claim-query title.
				if (TextUtils.isEmpty(mCompanyBean.claim)) {
					jump2Website(mCompanyBean.shortname, mCompanyBean.website);
				} else {
					jump2Website("理赔查询", mCompanyBean.claim);
				}
				break;
		}
	}

	private void showPhoneDialog(final String number) {
		// Puts the number in the first line of a two-line layout and hides the second line.
		// Confirming dismisses the dialog and starts ACTION_CALL with a "tel:" URI, which places
		// the call directly and needs the CALL_PHONE permission.
		View view = inflater.inflate(R.layout.vertical_muti_text, null);
		TextView tv1 = (TextView) view.findViewById(R.id.tv1);
		TextView tv2 = (TextView) view.findViewById(R.id.tv2);
		tv1.setText(number);
		tv2.setVisibility(View.GONE);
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
	public void onGetDetailCallback(List<HotServiceBean.HotService> hotServices) {
		// A null result is ignored, so the adapter keeps whatever it already shows.
		if (null != hotServices) {
			mAdapter.setData(hotServices);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Records a click statistic each time the screen is destroyed.
		ClickStatisticsUtils.click(this, "H0107");
	}

	/**
	 * Holds the shape of the hot-service response: a data list of HotService entries, each with an
	 * image, a name and a url.
	 */
	public class HotServiceBean extends BaseBean {
		public List<HotService> data;

		public class HotService {
			public String img;
			public String name;
			public String url;
		}
	}
}
