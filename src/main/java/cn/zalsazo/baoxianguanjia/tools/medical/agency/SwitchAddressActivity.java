/*
 * Turns a typed address or a history entry into coordinates and returns them to the caller. A
 * search action or a history tap calls requestLocation, which geocodes the keyword within the city
 * of LocationHelper's last fix. A successful geocode triggers a reverse geocode of the found
 * point. Its result is saved to history through DatabaseHelper and returned as latitude/longitude
 * with RESULT_CODE, and the activity then finishes. Any failed step shows an error hint that
 * highlights the keyword in place of the history list.
 */
package cn.zalsazo.baoxianguanjia.tools.medical.agency;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public class SwitchAddressActivity extends Activity implements View.OnClickListener, OnGetGeoCoderResultListener {

    private ImageButton mLeftBtn;
    private TextView mTitleTv;

    private EditText mSwitchAddressEt;
    private ListView mHistoryListView;
    private TextView mClearHistoryTv;
    private RelativeLayout mErrorHintLayout;

    private GeoCoder mSearch;
    private String mKeyword;

    private DatabaseHelper mDatabaseHelper;
    private HistoryListviewAdapter mHistoryListviewAdapter;

    /**
     * Both codes are 8888. POIBaseActivity checks the request and result codes together.
     */
    public static final int REQUST_CODE = 8888;
    public static final int RESULT_CODE = 8888;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switch_address_activity);
        // Views must be found before the listeners and data are set up. Listener callbacks use
        // mDatabaseHelper, which exists only after initData.
        initViews();
        initListener();
        initData();
    }

    public void initViews(){

        mLeftBtn = (ImageButton)findViewById(R.id.header_back_ib);
        mTitleTv = (TextView)findViewById(R.id.header_title_tv);
        mSwitchAddressEt = (EditText)findViewById(R.id.switch_address_et);
        mHistoryListView = (ListView)findViewById(R.id.switch_address_history_lv);
        mClearHistoryTv = (TextView)findViewById(R.id.switch_address_clear_history_tv);
        mErrorHintLayout = (RelativeLayout)findViewById(R.id.switch_address_error_hint);
    }

    public void initListener(){
        mLeftBtn.setOnClickListener(this);
        mClearHistoryTv.setOnClickListener(this);

        mSwitchAddressEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handler = false;
                // Only the search key is handled. Any other action returns false so the default
                // editor handling continues.
                if(EditorInfo.IME_ACTION_SEARCH == actionId) {

                    mKeyword = v.getText().toString();
                    // An empty search hides any earlier error and shows the history list again
                    // instead of geocoding.
                    if(mKeyword.equals("")){

                        showFailedView(false);
                        refreshHistoryListview();
                    }else {

                        // The bare keyword is saved before geocoding, so it enters history even
                        // when no place is found.
                        mDatabaseHelper.insertHistory(mKeyword);
                        requestLocation(mKeyword);
                    }

                    handler = true;
                }
                return handler;
            }
        });

        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A history entry is searched again as the keyword, without a new insertHistory
                // call here.
                mKeyword = (String)mHistoryListviewAdapter.getItem(position);
                requestLocation(mKeyword);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.header_back_ib:
                finish();
                break;
            case R.id.switch_address_clear_history_tv:
                mDatabaseHelper.clearHistory();
                refreshHistoryListview();
                break;
        }
    }

    public void initData(){

        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        mTitleTv.setText("切换地址");

        mDatabaseHelper = new DatabaseHelper(getApplicationContext());
        mHistoryListviewAdapter = new HistoryListviewAdapter(this);
        mHistoryListView.setAdapter(mHistoryListviewAdapter);
        refreshHistoryListview();
    }

    public void refreshHistoryListview(){

        mHistoryListviewAdapter.setData(mDatabaseHelper.quaryHistory());
        // The clear button shows only while at least one history row exists.
        if(mHistoryListviewAdapter.getCount() > 0){
            mClearHistoryTv.setVisibility(View.VISIBLE);
        } else {
            mClearHistoryTv.setVisibility(View.GONE);
        }
    }

    public void requestLocation(String keyWord){

        Utils.hideInputMethodManager(this,mSwitchAddressEt);
        // The search is limited to the city of LocationHelper's last fix, so a fix must have been
        // obtained earlier. The same city appears in the failure message.
        mSearch.geocode(
                new GeoCodeOption().city(
                        LocationHelper.getLastBdLocation().getCity()).address(keyWord));
    }

    /**
     * Sends a point straight to reverse geocoding, and its answer also lands in
     * onGetReverseGeoCodeResult.
     */
    public void requestLocation(LatLng latLng){

        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                .location(latLng));
    }

    /**
     * false returns to the history list, and true replaces it with a message naming the city and
     * keyword.
     */
    public void showFailedView(boolean visible){
        if(!visible){
            mErrorHintLayout.setVisibility(View.GONE);
            mHistoryListView.setVisibility(View.VISIBLE);
        } else {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("抱歉，在").append(
                    LocationHelper.getLastBdLocation().getCity()).append("未找到与 \"")
                    .append(mKeyword).append("\" 相关的地点");
            // The span covers the first occurrence of the searched keyword. For example, searching "abc"
            // highlights 3 characters starting where "abc" first appears in the full message.
            int start = sBuilder.toString().indexOf(mKeyword);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#42bfec"));
            SpannableString spannableString = new SpannableString(sBuilder.toString());
            spannableString.setSpan(foregroundColorSpan,start,start + mKeyword.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView errorMsgTv = (TextView)findViewById(R.id.switch_address_error_msg);
            errorMsgTv.setText(spannableString);
            mErrorHintLayout.setVisibility(View.VISIBLE);
            mHistoryListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        // A resolved address is reverse-geocoded, so the coordinates returned to the caller come
        // from the reverse result.
        if(geoCodeResult != null && geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR){

            v(geoCodeResult.getAddress() + "-----" + geoCodeResult.getLocation());
            mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(geoCodeResult.getLocation()));
        } else {

            // A null result or any error code shows the not-found hint.
            showFailedView(true);
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

        if(reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR){

            v("onGetReverseGeoCodeResult");
            String address = reverseGeoCodeResult.getAddress();
            LatLng latLng = reverseGeoCodeResult.getLocation();

            // When the reverse result has no location, nothing is saved and the activity stays
            // open with no message.
            if(latLng != null){
                // The keyword is stored with its resolved address and point, in addition to the
                // bare entry saved at search time.
                mDatabaseHelper.insertHistory(mKeyword,address,latLng);

                Intent intent = new Intent();
                intent.putExtra("latitude",latLng.latitude);
                intent.putExtra("longitude",latLng.longitude);

                // RESULT_CODE plus the two extras are what POIBaseActivity.onActivityResult reads.
                setResult(RESULT_CODE,intent);
                finish();
            }

        } else {

            showFailedView(true);
        }
    }

    public void v(String msg){
        Log.v(getClass().getCanonicalName(), msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The GeoCoder created in initData is released here.
        mSearch.destroy();
    }
}
