/*
 * Shows the family policy pictures stored in the local database as a grid of thumbnails and opens
 * a full-size viewer on tap. The stored JSON maps each thumbnail URL to an object with big,
 * AddTime, id and UPid fields, and each entry becomes one PhotoBean. parseImageUrlThumb rebuilds
 * photoBeans from that JSON, and refreshData pushes a sorted copy into the adapter. When the
 * network request started in onInitData delivers a result, the database is read again and only
 * keys not yet in mSet are appended. Refreshes also happen on resume, on updateUI and when the
 * viewer returns RESULT_OK.
 */
package cn.zalsazo.baoxianguanjia.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseFragment;
import cn.zalsazo.baoxianguanjia.base.BaseImageLoaderAdaper;
import cn.zalsazo.baoxianguanjia.bean.PhotoBean;
import cn.zalsazo.baoxianguanjia.greendao.database.DBHelper;
import cn.zalsazo.baoxianguanjia.model.SerialzableMap;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CloudPolicyFragment extends BaseFragment {
    private static final String TAG = "BXDD/" + "FamilyCloudPolicyActivity";
    /**
     * Current pictures, in sorted order after a full parse; this same list is handed to the
     * viewer.
     */
    private List<PhotoBean> photoBeans = new ArrayList<PhotoBean>();
    private GridView mGridview;

    private PhotoWallAdapter mAdapter;
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    /**
     * Maps each full-size URL to its picture id; both parsing paths fill it, and it is never
     * cleared here.
     */
    private Map<String, Object> mBigUrls = new HashMap<String, Object>();
    /**
     * Raw JSON that was last parsed, used to skip work when the database value has not changed.
     */
    private String lastCloudPolicy;
    /**
     * Thumbnail URLs already turned into PhotoBeans; entries are only ever added, so a key stays
     * known across refreshes.
     */
    private Set<String> mSet = new HashSet<>();
    private Subscription mSubscription;
    @Override
    public void onInitViews() {
        mGridview = (GridView) findViewById(R.id.family_cloud_policy_gv);
    }

    @Override
    public void onInitData() {
        mImageThumbSize = 100;
        mImageThumbSpacing = 5;
        mGridview.setAdapter(mAdapter);
        LinearLayout tEmptyView = (LinearLayout) findViewById(R.id.family_cloud_empty_rl);
        mGridview.setEmptyView(tEmptyView);
        // Once the request delivers a result, the handler below reads the picture JSON from
        // DBHelper and merges in any new entries.
        mSubscription = ApiModel.create().getFamilyPolicyImage(OKHttpManager.generalizeBaseParams(getContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<String>(){
                    @Override
                    public void onNext(String response) {
                        String newCloudPolicy = DBHelper.getInsuranceFamilyPic(mActivity);
                        // Skips parsing when nothing is stored or when the stored JSON equals what
                        // was last parsed.
                        if(!TextUtils.isEmpty(newCloudPolicy) && !newCloudPolicy.equals(lastCloudPolicy)){
                            try {
                                JSONObject jsonObject = new JSONObject(newCloudPolicy);
                                Iterator<String> it = jsonObject.keys();
                                while (it.hasNext()) {
                                    String key = it.next();
                                    int size = mSet.size();
                                    mSet.add(key);
                                    // skip keys that are already shown
                                    if(size == mSet.size()){
                                        continue;
                                    }
                                    PhotoBean photoBean = new PhotoBean();
                                    photoBean.thumbUrl = key;
                                    photoBean.bigUrl = jsonObject.getJSONObject(key).getString("big");
                                    photoBean.AddTime = jsonObject.getJSONObject(key).getString("AddTime");
                                    photoBean.id = jsonObject.getJSONObject(key).getString("id");
                                    photoBean.UPid = jsonObject.getJSONObject(key).getString("UPid");
                                    mBigUrls.put(photoBean.bigUrl, photoBean.id);
                                    photoBeans.add(photoBean);
                                }
                                lastCloudPolicy = newCloudPolicy;
                                // New beans are appended to the end of photoBeans, so the adapter
                                // gets a sorted copy while photoBeans keeps insertion order until
                                // the next full parse.
                                List<PhotoBean> result = new ArrayList<PhotoBean>();
                                result.addAll(photoBeans);
                                Collections.sort(result);
                                mAdapter.clear();
                                mAdapter.addAll(result);
                                mAdapter.notifyDataSetChanged();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    public void onInitListener() {
        // Created with an empty list; refreshData and the network handler replace its contents.
        mAdapter = new PhotoWallAdapter(mActivity, 0, new ArrayList<PhotoBean>());

        mGridview.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Before the first layout getNumColumns can be 0, so the listener stays
                        // until the columns are known. With a width of 1080 and 3 columns the item
                        // height is 1080 / 3 - 5 = 355. The listener then removes itself, so this
                        // runs only once.
                        final int numColumns = mGridview.getNumColumns();
                        if (numColumns > 0) {
                            final int columnWidth = (mGridview.getWidth() / numColumns) - mImageThumbSpacing;
                            mAdapter.setItemHeight(columnWidth);
                            mGridview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });

        mAdapter.setImageClickListener(new BaseImageLoaderAdaper.OnImageItemClickListener() {
            @Override
            public void onClick(int pos, Bitmap bitmap) {
                SerialzableMap bigUrlList = new SerialzableMap();
                bigUrlList.setMap(mBigUrls);
                Bundle extras = new Bundle();
                // The tapped position indexes into photoBeans as passed, which after a full parse
                // has the same sorted order as the grid.
                extras.putSerializable("IMAGE_ADDRESS", (Serializable) photoBeans);
                Intent intent = new Intent(mActivity, NetworkImageViewActivity.class);
                intent.putExtras(extras);
                intent.putExtra("position", pos);
                // Request code 100 is matched in onResultHandle to refresh the grid when the
                // viewer closes with RESULT_OK.
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_family_cloud_policy, null);
    }

    /**
     * Rebuilds photoBeans from scratch: it clears the list, parses every key, sorts, and records
     * each key in mSet and each big URL in mBigUrls. On empty storage or a JSON error it returns
     * photoBeans, which is then empty, though keys parsed before the error stay in mSet and
     * mBigUrls.
     */
    private List<PhotoBean> parseImageUrlThumb() {
        List<PhotoBean> result = new ArrayList<PhotoBean>();
        // Also updates lastCloudPolicy, so a later network result carrying the same JSON is
        // ignored.
        lastCloudPolicy = DBHelper.getInsuranceFamilyPic(mActivity);
        photoBeans.clear();
        if(TextUtils.isEmpty(lastCloudPolicy)){
            return photoBeans;
        }
        try {
            JSONObject jsonObject = new JSONObject(lastCloudPolicy);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                PhotoBean photoBean = new PhotoBean();
                photoBean.thumbUrl = key;
                photoBean.bigUrl = jsonObject.getJSONObject(key).getString("big");
                photoBean.AddTime = jsonObject.getJSONObject(key).getString("AddTime");
                photoBean.id = jsonObject.getJSONObject(key).getString("id");
                photoBean.UPid = jsonObject.getJSONObject(key).getString("UPid");
                mBigUrls.put(photoBean.bigUrl, photoBean.id);
                result.add(photoBean);
                mSet.add(key);
            }
            Collections.sort(result);
            photoBeans.addAll(result);
        } catch (JSONException e) {
            e.printStackTrace();
            return photoBeans;
        }
        return result;
    }

    private String getLargeImageUrl(String imageThumbUrl) {
        if (TextUtils.isEmpty(imageThumbUrl)) {
            return "";
        }
        String temp = "";
        try {
            JSONObject jsonObject = new JSONObject(lastCloudPolicy);
            temp = jsonObject.getJSONObject(imageThumbUrl).getString("big");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null) {
            // Flushes the adapter's image cache each time the page leaves the foreground.
            mAdapter.fluchCache();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the request so its handler no longer updates the adapter after destruction; pending
        // image tasks are cancelled as well.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mAdapter.cancelAllTasks();
    }

    @Override
    public void onResultHandle(int requestCode, int resultCode, Intent data) {
        super.onResultHandle(requestCode, resultCode, data);
        if(requestCode == 100 && resultCode == Activity.RESULT_OK){
            refreshData();
        }
    }

    @Override
    public void updateUI(Bundle bundle) {
        super.updateUI(bundle);
        refreshData();
    }

    /**
     * Replaces the adapter contents with a freshly parsed, sorted copy of photoBeans; the sort
     * here repeats the one done in parseImageUrlThumb.
     */
    private void refreshData(){
        parseImageUrlThumb();
        List<PhotoBean> result = new ArrayList<PhotoBean>();
        result.addAll(photoBeans);
        Collections.sort(result);
        mAdapter.clear();
        mAdapter.addAll(result);
        mAdapter.notifyDataSetChanged();
    }
}
