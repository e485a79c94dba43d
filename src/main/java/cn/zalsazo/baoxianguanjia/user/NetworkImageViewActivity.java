/*
 * Shows the family cloud-policy photos in a full-screen pager. The photos are parsed from a JSON
 * string in the local database and the pager opens at the "position" extra. Each page change
 * updates the one-based "n/total" label. Saving writes the current bitmap under a name built from
 * an MD5 hash and skips files that already exist. Deleting asks for confirmation, calls the
 * server, then removes the photo from the database, the list and the pager. After any successful
 * delete, back returns RESULT_OK, and the activity closes when no photos remain.
 */
package cn.zalsazo.baoxianguanjia.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.base.BaseBean;
import cn.zalsazo.baoxianguanjia.bean.PhotoBean;
import cn.zalsazo.baoxianguanjia.greendao.database.DBHelper;
import cn.zalsazo.baoxianguanjia.insurance.NetworkImageViewPagerAdapter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;
import cn.zalsazo.baoxianguanjia.utils.FileUtils;
import cn.zalsazo.baoxianguanjia.utils.ImageUtils;
import cn.zalsazo.baoxianguanjia.utils.MD5Utils;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.view.utils.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NetworkImageViewActivity extends BaseActivity {
    private ViewPager mViewPager;
    public static final String TAG = "BXDD/NetworkImageViewActivity";
    private List<PhotoBean> mData = new ArrayList<>();
    private NetworkImageViewPagerAdapter mAdapter;
    private TextView mIndexTV;
    private int mCurrentIndex = 0;
    /**
     * Set after a successful server delete, so that the back button reports RESULT_OK and the
     * caller knows to reload.
     */
    private boolean isNeedRefresh = false;
    /**
     * The denominator of the index label; it is recomputed after each delete.
     */
    private int mTotalSize;

    /**
     * Only the presence of this extra is checked; the photos themselves come from the database.
     */
    public static final String IMAGE_ADDRESS = "IMAGE_ADDRESS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_cloud_pic);
        enableSystemBarTint();
        initViews();

        initData();
    }

    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.single_image_viewpager);
        mIndexTV = ((TextView) findViewById(R.id.index));
        findViewById(R.id.saveto).setOnClickListener(this);
        findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.header_title_tv)).setText("云保单");
        findViewById(R.id.header_back_ib).setOnClickListener(this);
        ImageView rightImg = (ImageView) findViewById(R.id.header_right_iv);
        rightImg.setOnClickListener(this);
        rightImg.setVisibility(View.VISIBLE);
        rightImg.setImageResource(R.drawable.icon_new_delete);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                mCurrentIndex = i;
                setIndex();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle == null || bundle.get(IMAGE_ADDRESS) == null) {
            // finish() only schedules the close, so the setup below still runs for this call.
            finish();
        }

        int position = intent.getIntExtra("position", 0);
        mCurrentIndex = position;

        // Parsing has to come before the size, the adapter and the label, because all three read
        // mData.
        parseImageUrlThumb();
        mTotalSize = mData.size();
        mAdapter = new NetworkImageViewPagerAdapter(mData, this);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(position);

        // Sets the label for the starting page directly instead of waiting for a page-change
        // event.
        setIndex();
    }

    private void parseImageUrlThumb() {
        String dataStr = DBHelper.getInsuranceFamilyPic(this);
        // Cleared first so that a re-parse replaces the list instead of appending to it.
        mData.clear();
        if (!TextUtils.isEmpty(dataStr)) {

            try {
                // Entries go into a temporary list. If any field is missing, the JSONException is
                // thrown before addAll, so mData stays empty instead of half filled.
                List<PhotoBean> list = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(dataStr);
                // Keys are thumbnail URLs and each value holds big, AddTime, id and UPid. For
                // example, {"t1":{"big":"b1",...}} gives a PhotoBean with thumbUrl "t1" and bigUrl
                // "b1".
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    PhotoBean photo = new PhotoBean();
                    photo.thumbUrl = key;
                    photo.bigUrl = jsonObject.getJSONObject(key).getString("big");
                    photo.AddTime = jsonObject.getJSONObject(key).getString("AddTime");
                    photo.id = jsonObject.getJSONObject(key).getString("id");
                    photo.UPid = jsonObject.getJSONObject(key).getString("UPid");

                    list.add(photo);
                }
                // Ordered by PhotoBean's natural ordering, because JSON key order is not
                // guaranteed.
                Collections.sort(list);
                mData.addAll(list);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_back_ib) {
            // RESULT_OK is returned only when something was deleted; otherwise the result is left
            // unset.
            if (isNeedRefresh) {
                setResult(RESULT_OK);
            }
            finish();
        } else if (v.getId() == R.id.saveto) {
            ClickStatisticsUtils.click(this, "j0402");
            saveToSDCard();
        } else if (v.getId() == R.id.header_right_iv) {
            ClickStatisticsUtils.click(this, "j0401");
            showDialog();

        } else if (v.getId() == R.id.single_image) {
            finish();

        }
    }

    private void showDialog() {
        View horView = LayoutInflater.from(this).inflate(R.layout.vertical_muti_text, null);
        TextView tv1 = (TextView) horView.findViewById(R.id.tv1);
        TextView tv2 = (TextView) horView.findViewById(R.id.tv2);
        // The second line is hidden so the dialog shows a single message.
        tv2.setVisibility(View.GONE);
        tv1.setText("确定要删除该保单图片吗？");
        DialogUtils.showDialog(this, "提示", horView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the request starts, so the loading indicator is not
                // hidden behind it.
                DialogUtils.dismissDialog();
                delete();
            }
        }, true);
    }


    private void saveToSDCard() {
        // The bitmap comes from the adapter's current view, while the bean is looked up by
        // mCurrentIndex.
        Bitmap bitmap = mAdapter.getCurrentBitmap();
        final PhotoBean bean = mAdapter.getCurrentUrl(mCurrentIndex);

        if (bitmap != null && !TextUtils.isEmpty(bean.bigUrl)) {

            // The file name uses the last path segment. For example, ".../a/b.jpg" gives "b.jpg",
            // which becomes "img_" plus MD5("b.jpg") plus ".jpg". A URL ending in "/" leaves an
            // empty segment, so the whole URL is hashed instead. The same image always maps to the
            // same name, which makes the existence check work.
            String ss = bean.bigUrl.substring(bean.bigUrl.lastIndexOf("/") + 1);
            if (TextUtils.isEmpty(ss)) {
                ss = bean.bigUrl;
            }
            String fileName = "img_" + MD5Utils.MD5(ss) + ".jpg";

            if (new File(FileUtils.IMGGE_SAVE + "/" + fileName).exists()) {
                ToastUtils.show(context, "图片已经保存过");
                return;
            }

            // Saved at quality 100. An empty returned path counts as a failure.
            String path = ImageUtils.saveImage(bitmap, FileUtils.IMGGE_SAVE, fileName, 100);
            if (TextUtils.isEmpty(path)) {
                ToastUtils.show(context, "文件保存失败");
            } else {
                ToastUtils.show(context, "已保存在SD卡下/YiBaoXian/Image/SAVE/" + fileName);
            }
        } else {
            ToastUtils.show(context, "抱歉，保存失败");
        }

    }

    private void delete() {
        showLoading("删除中");
        // Taken before the request, so the callback removes the photo that was showing when delete
        // was confirmed.
        final PhotoBean bean = mAdapter.getCurrentUrl(mCurrentIndex);


        Map<String, Object> map = OKHttpManager.generalizeBaseParams(context);
        map.put("id",bean.id);
        ApiModel.create().deleteCloudPolicy(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BaseBean>(true) {
                    @Override
                    public void onNext(BaseBean baseBean) {
                        // Set first, so that every exit from this screen after a delete reports
                        // RESULT_OK.
                        isNeedRefresh = true;
                        DBHelper.deleteInsuranceFamilyPic(NetworkImageViewActivity.this.context, bean.id);
                        ToastUtils.show(NetworkImageViewActivity.this.context, "已删除");

                        // Collects every entry with the matching id, so duplicates are removed
                        // together.
                        List<PhotoBean> deleteUrl = new ArrayList<>();
                        for (int i = 0; i < mData.size(); i++) {
                            if (bean.id.equals(mData.get(i).id)) {
                                deleteUrl.add(mData.get(i));
                            }
                        }
                        mData.removeAll(deleteUrl);
                        mTotalSize = mData.size();
                        // After the last photo is deleted, the change is reported and the activity
                        // closes.
                        if (mTotalSize <= 0) {
                            setResult(RESULT_OK);
                            finish();
                        }

                        // The adapter gets its own copy, kept separate from mData.
                        List<PhotoBean> list = new ArrayList<>();
                        list.addAll(mData);
                        mAdapter.notifyDataChanged(list);

                        if (mCurrentIndex < 0) {
                            mCurrentIndex = 0;
                        }
                        // Keeps the index in range. For example, with three photos and index 2,
                        // one delete leaves size 2, and the index drops to 1.
                        if (mCurrentIndex >= mData.size()) {
                            mCurrentIndex = mData.size() - 1;
                        }
                        mViewPager.setCurrentItem(mCurrentIndex);
                        setIndex();
                    }
                });

    }

    private void setIndex() {
        // The label is one-based: index 0 of 5 photos shows "1/5".
        mIndexTV.setText("" + (mCurrentIndex + 1) + "/" + mTotalSize);
    }
}
