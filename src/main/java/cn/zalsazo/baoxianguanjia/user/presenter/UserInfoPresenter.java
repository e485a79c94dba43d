/*
 * Uploads a new avatar as multipart form data, with the base parameters and type "img", after
 * checking that the file exists and passes CheckUtils.isEnableFile. On success it writes the
 * returned HeadImg into the cached user info, stores the returned Version as the user record's
 * h_version, and then notifies the view. The local file is deleted after onNext handles a
 * response, even when parsing throws.
 */
package cn.zalsazo.baoxianguanjia.user.presenter;

import cn.zalsazo.baoxianguanjia.bean.UserInfoRequest;
import cn.zalsazo.baoxianguanjia.greendao.database.User;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.request.MultiRequestBodyCreator;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.user.view.UserInfoView;
import cn.zalsazo.baoxianguanjia.utils.CheckUtils;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;

import java.io.File;
import java.util.Map;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class UserInfoPresenter extends BasePresenter<UserInfoView> {

    public void updateHeader(final File file) {
        // An existence check runs before the size check, so a missing file gets its own message.
        if (!file.exists()) {
            getMvpView().toast("图片不存在");
            return;
        }

        // The toast names a 10 MB limit; the actual test is inside CheckUtils.isEnableFile.
        if (!CheckUtils.isEnableFile(file)) {
            getMvpView().toast("文件大于10M，请重新选择");

            return;
        }

        Map<String, Object> map = OKHttpManager.generalizeBaseParams(getContext());

        map.put("type", "img");

        // Parameters are set on the creator before the file is attached, and create() then builds
        // the single MultipartBody that is posted.
        MultiRequestBodyCreator creator = new MultiRequestBodyCreator()
                .params(map);

        creator.file(file);

        MultipartBody requestBody = creator.create();

        addSubscription(ApiModel.create().uploadHeaderImage(requestBody), new ResponseSubscriber<String>(true) {
            @Override
            public void onNext(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json).getJSONObject("data");

                    if (jsonObject == null) {
                        return;
                    }

                    String headImg = jsonObject.getString("HeadImg");

                    UserInfoRequest.UserInfo info = DataManager.getUserInfo(getContext());

                    info.HeadImg = headImg;

                    DataManager.setUserInfo(getContext(), info);

                    // Two separate stores are updated from the same data object: the cached
                    // UserInfo gets the image path and the version record gets Version.
                    User user = UserDataManager.getUserDataVersion(getContext());

                    user.setH_version(JsonUtil.getInt(jsonObject,"Version"));

                    UserDataManager.updateUserVersion(getContext(), user);

                    getMvpView().onUploadCallback();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                file.delete();
            }
        });
    }
}
