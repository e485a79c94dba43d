/*
 * Uploads the images held in the upload adapter as one multipart request and reports the outcome
 * to the view. getAdapter lazily builds the adapter, and its size-change callback toggles the
 * view's status. uploadImageFile reads that adapter's data, so getAdapter must have run first. On
 * success it starts a background family-policy-image fetch whose result is ignored, empties the
 * upload image folder and shows a confirmation dialog. On an API error it picks a message, toasts
 * it and also empties the folder.
 */
package cn.zalsazo.baoxianguanjia.insurance.presenter;

import cn.zalsazo.baoxianguanjia.adapter.UploadImageRecyclerAdapter;
import cn.zalsazo.baoxianguanjia.base.BaseBean;
import cn.zalsazo.baoxianguanjia.bean.UploadImageInfo;
import cn.zalsazo.baoxianguanjia.insurance.view.AddInsurancePagerView;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.request.MultiRequestBodyCreator;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class AddInsurancePresenter extends BasePresenter<AddInsurancePagerView> {
    private static final String TAG = "BXDD/AddInsurancePresenter";
    /**
     * Null until the first getAdapter call; after that the same instance serves both the view and
     * uploadImageFile.
     */
    private UploadImageRecyclerAdapter mAdapter;

    public void uploadImageFile() {
        // Base params get uploadImg set to true and the user data version; ManualAddPresenter
        // sends uploadImg false for the form-only path.
        Map<String, Object> hMap = OKHttpManager.generalizeBaseParams(getContext());
        hMap.put("uploadImg", true);
        hMap.put("Version", UserDataManager.getUserDataVersion(getContext()).getP_version());
        MultiRequestBodyCreator creator = new MultiRequestBodyCreator().params(hMap);
        List<UploadImageInfo> imageInfoList = mAdapter.getData();

        // Each entry's localPath becomes one file part, in adapter order, added to the same
        // creator as the params.
        for (int i = 0; i < imageInfoList.size(); i++) {
            File file = new File(imageInfoList.get(i).localPath);
            creator.file(file);
        }
        MultipartBody requestBody = creator.create();
        getMvpView().showLoading("上传中...");
        addSubscription(ApiModel.create().upload(requestBody), new ResponseSubscriber<BaseBean>() {

            @Override
            public void onNext(BaseBean baseBean) {
                // This fetch runs on the io scheduler with empty callbacks, so its data and any
                // error are dropped; the dialog below does not wait for it.
                ApiModel.create().getFamilyPolicyImage(OKHttpManager.generalizeBaseParams(getContext())).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                    }
                });
                // The upload folder is emptied here and again in apiError, so both outcomes remove
                // the local image files.
                FileUtils.deleteAll(FileUtils.UPLOAD_IMAGE_PATH);
                getMvpView().showCertainDialog();
            }

            @Override
            public void apiError(APIException e) {
                String msg = "";
                // Three server codes get fixed messages; any other code falls through to the
                // exception's own message.
                if (e.code == 50006) {
                    msg = "该保单已存在";
                } else if (e.code == 50010) {
                    msg = "图片已经上传过";
                } else if (e.code == 50009) {
                    msg = "图片上传次数过多";
                } else {
                    msg = e.getMessage();
                }
                getMvpView().toast(msg);
                FileUtils.deleteAll(FileUtils.UPLOAD_IMAGE_PATH);
            }
        });


    }


    /**
     * Creates the adapter once and then returns the cached instance, so the size listener is
     * registered only once.
     */
    public UploadImageRecyclerAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new UploadImageRecyclerAdapter(getContext(), new UploadImageRecyclerAdapter.OnImageFileSizeChangedListener() {
                @Override
                public void onSizeChanged(int size) {
                    getMvpView().toggleStatus(size);
                }
            });
        }
        return mAdapter;
    }
}
