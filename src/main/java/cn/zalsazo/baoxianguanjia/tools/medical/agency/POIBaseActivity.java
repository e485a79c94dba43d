/*
 * Shows a list of nearby service points for one server endpoint, chosen by the subclass through
 * getRequestAddress, and lets the user phone a point or plan a route to it. prepareLocation asks
 * LocationHelper for a device fix and passes the endpoint and coordinates to the presenter's
 * sendPosition. The presenter answers through onSuccessCallback, which fills in missing distances,
 * sorts the list and hands it to MyAdapter. The "切换地址" header button opens SwitchAddressActivity,
 * and the coordinates it returns start another sendPosition for the same endpoint. The error
 * TextView and the list swap visibility, so only one of them shows at a time.
 */
package cn.zalsazo.baoxianguanjia.tools.medical.agency;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.FindHospitalCardList;
import cn.zalsazo.baoxianguanjia.mvp.MvpActivity;
import cn.zalsazo.baoxianguanjia.tools.presenter.POIBasePresenter;
import cn.zalsazo.baoxianguanjia.tools.view.POIBaseView;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;
import cn.zalsazo.baoxianguanjia.view.utils.DialogUtils;
import cn.zalsazo.baoxianguanjia.view.utils.PhoneDialogUtils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.List;

/**
 * Abstract base for the agency lists. Subclasses supply the endpoint and the header text. The
 * endpoint is compared with the four constants below to choose the statistics codes sent for
 * leaving the screen, phoning and route planning.
 */
public abstract class POIBaseActivity extends MvpActivity<POIBasePresenter>
        implements OnGetPoiSearchResultListener, POIBaseView {

    /**
     * 查找医院
     */
    public static final String MEDICAL_FIND_HOSPITAL = "http://data.appservice.example/GeographicalPosition/findHospital";
    /**
     * 查找医疗机构
     */
    public static final String MEDICAL_FIND_Medical_Cares = "http://data.insurance-app.example/GeographicalPosition/findMedicalCares";
    /**
     * 查找保险公司
     */
    public static final String MEDICAL_FIND_Insurance_Company = "http://data.service.example/GeographicalPosition/findInsuranceCompany";
    /**
     * 查找基金服务中心
     */
    public static final String MEDICAL_FIND_Fund_Service_Center = "http://data.app-host.example/GeographicalPosition/findFundServiceCenter";

    private ListView listview;
    private MyAdapter mAdapter;
    /** 定位帮助类 */
    private LocationHelper mLocationHelper;
    /** 当前定位获取到的信息 */
    private BDLocation mCurrentLoaction;
    /** 百度定位失败提示 */
    private TextView mLbsErrorTextView;
    /** 搜索帮助类 */
    private PoiSearch mPoiSearch;
    private static final String TAG = "BXDD/" + POIBaseActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medical_agency);
        enableSystemBarTint();
        setLeft(true,true,getLeftText());
        // Passing this as the listener sends the right header click to onClick below, which
        // matches it by R.id.right_layout.
        setRight("切换地址", 0, this);
        listview = (ListView) findViewById(R.id.agency_list);
        mLbsErrorTextView = (TextView)findViewById(R.id.lbs_error_text);
        // The adapter is attached before prepareLocation starts, so a location callback always
        // finds the list ready to fill.
        mAdapter = new MyAdapter();
        listview.setAdapter(mAdapter);
        prepareLocation();
        listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_layout:
                Intent switchAddressIntent = new Intent(this, SwitchAddressActivity.class);
                // The request code is checked again in onActivityResult together with
                // SwitchAddressActivity.RESULT_CODE.
                startActivityForResult(switchAddressIntent, SwitchAddressActivity.REQUST_CODE);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // SwitchAddressActivity sets RESULT_CODE only after a successful reverse geocode. Backing
        // out of it returns neither code, so no new request is sent.
        if (requestCode == SwitchAddressActivity.REQUST_CODE && resultCode == SwitchAddressActivity.RESULT_CODE) {
            // Both extras default to 0.0 when they are absent from the returned intent.
            double latitude = data.getDoubleExtra("latitude", 0.0);
            double longitude = data.getDoubleExtra("longitude", 0.0);
            mvpPresenter.sendPosition(
                    getRequestAddress(),
                    latitude, longitude);
        }
    }

    /**
     * 准备进行定位
     */
    public void prepareLocation() {
        // The helper is stopped in onStop and destroyed in onDestroy, and both steps depend on
        // this method having run from onCreate.
        mLocationHelper = new LocationHelper(this);
        /** 请求定位 */
        mLocationHelper.requestLocation(new LocationHelper.OnGetLocationListener() {

            @Override
            public void onStartLocation() {

                // The loading dialog opened here is dismissed in every branch of the failure and
                // success callbacks below.
                DialogUtils.showLoadingDialog(POIBaseActivity.this);
            }

            @Override
            public void onLocationFailed(int code) {

                DialogUtils.dismissDialog();
                // Only FAILED_NO_LOCATION counts as a GPS failure. Any other failure code is shown
                // as a network error.
                if (code == LocationHelper.FAILED_NO_LOCATION) {
                    // 定位失败

                    showGpsError();

                } else {

                    showNetWorkError();

                }
            }

            @Override
            public void onGetLocation(BDLocation bdLocation) {

                // A null location reported as a success is still treated as a network error.
                if (bdLocation == null) {
                    // 网络错误
                    DialogUtils.dismissDialog();
                    showNetWorkError();
                } else {

                    DialogUtils.dismissDialog();
                    // GPS当前位置
                    mCurrentLoaction = bdLocation;
                    mvpPresenter.sendPosition(
                            getRequestAddress(),
                            bdLocation.getLatitude(),
                            bdLocation.getLongitude());
                }
            }

        });
        // This registers the activity for PoiSearch results, but the three PoiSearch callbacks
        // below have empty bodies. The list is filled only through onSuccessCallback.
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
    }

    /**
     * The result must not be null, because onDestroy and the click handlers call equals on it.
     */
    public abstract String getRequestAddress();

    /** 网络错误 */
    public void showNetWorkError() {
        // All three error methods show their message and hide the list. onSuccessCallback does the
        // reverse.
        mLbsErrorTextView.setText("网络错误");
        mLbsErrorTextView.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
    }

    /** 定位失败 */
    @Override
    public void showGpsError() {
        mLbsErrorTextView.setText("定位失败");
        mLbsErrorTextView.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
    }

    /** 未找到数据 */
    public void showNoResultError() {
        mLbsErrorTextView.setText("未找到附近网点");
        mLbsErrorTextView.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public void onSuccessCallback(FindHospitalCardList data) {
        // A null list (nothing found) shows the no-result text.
        if (null == data.data) {

            showNoResultError();
            return;
        }

        List<FindHospitalCardList.FindHospitalResponse> result = data.data;
        // Items that arrive without a distance get one from LocationHelper.getDistance using their
        // own coordinates. Distances sent by the server are kept as they are.
        for (FindHospitalCardList.FindHospitalResponse temp : result) {

            if (TextUtils.isEmpty(temp.distance)) {
                temp.distance = LocationHelper.getDistance(temp.latitude, temp.longitude);
            }
        }

        // Sorting runs only after the loop, so every item has its distance filled in by then. The
        // order itself is decided by FindHospitalCardList.sort.
        data.sort();
        mLbsErrorTextView.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
        // The whole list object is handed over, and setData refreshes the rows.
        mAdapter.setData(data);
    }

    @Override
    protected POIBasePresenter createPresenter() {
        POIBasePresenter presenter = new POIBasePresenter();
        // Attaching the view lets the presenter's results reach onSuccessCallback on this
        // activity.
        presenter.attachView(this);
        return presenter;
    }

    @Override
    protected void onStop() {
        // Location updates stop whenever the screen is no longer visible.
        mLocationHelper.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The search and location helpers are released before super.onDestroy. A leave statistic
        // is then recorded.
        mPoiSearch.destroy();
        mLocationHelper.destory();
        super.onDestroy();
        String code = "";
        // The endpoint picks the statistics code. For example, a subclass returning
        // MEDICAL_FIND_HOSPITAL sends "H0503". The checks are independent ifs, and when none
        // matches, the initial value is sent.
        if(getRequestAddress().equals(MEDICAL_FIND_HOSPITAL)){
            code = "H0503";
        }
        if(getRequestAddress().equals(MEDICAL_FIND_Medical_Cares)){
            code = "H0603";
        }
        if(getRequestAddress().equals(MEDICAL_FIND_Insurance_Company)){
            code = "H0304";
        }
        if(getRequestAddress().equals(MEDICAL_FIND_Fund_Service_Center)){
            code = "H0903";
        }
        ClickStatisticsUtils.click(this,code);
    }

    public void v(String msg) {
        // Logs at verbose level, tagged with the runtime class's canonical name.
        Log.v(getClass().getCanonicalName(), msg);
    }

    /**
     * Supplies the header's left text, set in onCreate.
     */
    public abstract String getLeftText();

    /**
     * Backs the list with the latest FindHospitalCardList. Each row's buttons capture that row's
     * item.
     */
    public class MyAdapter extends BaseAdapter {

        private FindHospitalCardList mCardList;

        @Override
        public int getCount() {

            // Returns 0 before the first setData call, or when the server list is null, so the
            // ListView can be bound before any data arrives.
            return mCardList != null && null != mCardList.data ? mCardList.data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Called only for positions below getCount, which keeps mCardList and its data
            // non-null here.
            return mCardList.data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        private ViewHolder mHolder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row view is inflated and its child views cached in a ViewHolder tag only once.
            // Recycled rows read the holder back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_agency_cell, null);
                mHolder = new ViewHolder();
                mHolder.placename = (TextView) convertView.findViewById(R.id.agency_cell_name);
                mHolder.address = (TextView) convertView.findViewById(R.id.agency_cell_address);
                mHolder.distance = (TextView) convertView.findViewById(R.id.agency_cell_distance);
                mHolder.go = (TextView) convertView.findViewById(R.id.agency_cell_go_there);
                mHolder.phone = (TextView) convertView.findViewById(R.id.agency_cell_phone);
                mHolder.phoneLayout = (LinearLayout) convertView.findViewById(R.id.agency_cell_phone_layout);
                mHolder.goLayout = (LinearLayout) convertView.findViewById(R.id.agency_cell_go_there_layout);
                mHolder.imgDianHua = (ImageView) convertView.findViewById(R.id.img_dianhua);
                convertView.setTag(mHolder);

            } else {

                mHolder = (ViewHolder) convertView.getTag();
            }

            final FindHospitalCardList.FindHospitalResponse bean =
                    (FindHospitalCardList.FindHospitalResponse) getItem(position);
            // The phone icon and text colour show whether a number exists. The click handler below
            // does nothing for an empty number.
            if (TextUtils.isEmpty(bean.tel)) {
                mHolder.imgDianHua.setImageResource(R.drawable.icon_dianhua_default);
                mHolder.phone.setTextColor(getResources().getColor(R.color.new_text_black));
            }else{
                mHolder.imgDianHua.setImageResource(R.drawable.icon_dianhua);
                mHolder.phone.setTextColor(getResources().getColor(R.color.theme_color));
            }

            mHolder.placename.setText(bean.placeName);
            mHolder.address.setText(bean.address);
            // The raw distance string is converted for display by
            // LocationHelper.getCorrectDiscreption.
            mHolder.distance.setText(LocationHelper.getCorrectDiscreption(bean.distance));
            mHolder.phone.setText("电话");
            // Listeners are set again on every bind, so a recycled row acts on its current bean
            // and not on the one it showed before.
            mHolder.phoneLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // 服务点拨打电话不为空，才处理点击事件
                    if (!TextUtils.isEmpty(bean.tel)) {
                        // 打点统计
                        String code = "";
                        // This uses the same endpoint-to-code selection as onDestroy, with the
                        // codes for the phone action.
                        if(getRequestAddress().equals(MEDICAL_FIND_HOSPITAL)){
                            code = "H0501";
                        }
                        if(getRequestAddress().equals(MEDICAL_FIND_Medical_Cares)){
                            code = "H0601";
                        }
                        if(getRequestAddress().equals(MEDICAL_FIND_Insurance_Company)){
                            code = "H0302";
                        }
                        if(getRequestAddress().equals(MEDICAL_FIND_Fund_Service_Center)){
                            code = "H0901";
                        }
                        ClickStatisticsUtils.click(POIBaseActivity.this,code);
                        showPhoneDialog(bean.tel);
                    }
                }
            });

            mHolder.goLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // 打点统计
                    String code = "";
                    // This is the same selection for the go-there action. The code is sent before
                    // the route screen opens.
                    if(getRequestAddress().equals(MEDICAL_FIND_HOSPITAL)){
                        code = "H0502";
                    }
                    if(getRequestAddress().equals(MEDICAL_FIND_Medical_Cares)){
                        code = "H0602";
                    }
                    if(getRequestAddress().equals(MEDICAL_FIND_Insurance_Company)){
                        code = "H0303";
                    }
                    if(getRequestAddress().equals(MEDICAL_FIND_Fund_Service_Center)){
                        code = "H0902";
                    }
                    ClickStatisticsUtils.click(POIBaseActivity.this,code);

                    // The target extras are always set. The current-position extras are added only
                    // when a device fix exists.
                    Intent intent = new Intent(POIBaseActivity.this,
                            WebRoutePlanActivity.class);
                    // The route start is the device fix stored in onGetLocation when there is one,
                    // even after a switched address changed which list is shown.
                    if (mCurrentLoaction != null) {
                        intent.putExtra("currentLatitude", mCurrentLoaction.getLatitude());
                        intent.putExtra("currentLongitude", mCurrentLoaction.getLongitude());
                        intent.putExtra("currentAddress", mCurrentLoaction.getAddress().address);
                    }
                    intent.putExtra("targetLatitude", bean.latitude);
                    intent.putExtra("targetLongitude", bean.longitude);
                    intent.putExtra("targetAddress", bean.placeName);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Shows the number in a confirm dialog, and a call starts only when the user confirms.
         */
        private void showPhoneDialog(final String number) {

            // The reused two-line layout shows the number in tv1 and hides tv2.
            View phneView = inflater.inflate(R.layout.vertical_muti_text, null);
            TextView tv1 = (TextView) phneView.findViewById(R.id.tv1);
            TextView tv2 = (TextView) phneView.findViewById(R.id.tv2);
            tv1.setText(number);
            tv2.setVisibility(View.GONE);

            PhoneDialogUtils.showDialog(context, phneView, new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    DialogUtils.dismissDialog();
                    Intent intent = new Intent();
                    // ACTION_CALL places the call directly instead of opening the dialer.
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + number));
                    startActivity(intent);
                }
            }, true);
        }

        /**
         * Replaces the list reference and triggers a redraw through notifyDataSetChanged.
         */
        public void setData(FindHospitalCardList list) {
            mCardList = list;
            notifyDataSetChanged();
        }

        class ViewHolder {

            TextView placename;
            TextView address;
            TextView distance;
            TextView go;
            TextView phone;
            LinearLayout phoneLayout;
            LinearLayout goLayout;
            ImageView imgDianHua;
        }

    }

}
