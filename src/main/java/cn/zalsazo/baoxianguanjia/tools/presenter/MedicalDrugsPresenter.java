/*
 * Builds paged drug-search requests and passes each page of results to MedicalDrugsView. Both
 * search methods send a fixed cKey value, the current page and the stored city. They share one
 * subscriber, which moves the page forward only after a page with five or more items, so a
 * repeated call of the same type fetches the next page.
 */
package cn.zalsazo.baoxianguanjia.tools.presenter;

import cn.zalsazo.baoxianguanjia.bean.DrugsInfoBean;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.tools.view.MedicalDrugsView;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Paged drug search by name or by bar code. Both searches share one page counter, which goes back
 * to 1 whenever the search type changes or a new search starts (resetPage).
 */
public class MedicalDrugsPresenter extends BasePresenter<MedicalDrugsView> {

    public static int FIND_TYPE_VALUE = 1;

    public static int FIND_TYPE_BAR_CODE = 2;

    private int mPageNum = 1;

    /**
     * Stays 0 until the first search, so the first call of either kind always starts from page 1.
     */
    private int type = 0;

    /**
     * 通过关键字搜索
     *
     * @param drugsName
     */
    public void findDrugs(String drugsName) {

        // Switching over from bar-code search starts again at page 1. A repeated name search keeps
        // the page the last result moved to, which is how further pages load.
        if (type != FIND_TYPE_VALUE) {
            mPageNum = 1;
            type = FIND_TYPE_VALUE;
        }

        Map<String, Object> map = new HashMap<>(1);
        map.put("cnName", drugsName);
        map.put("cKey", "5ZC05Yas");
        map.put("page", mPageNum);
        map.put("city", SharePreferenceUtils.readString(getContext(), "city"));

        addSubscription(ApiModel.create().findDrugs(map), subscriber());

    }

    /**
     * 条形码搜索
     *
     * @param barCode
     */
    public void findDrugsByBarCode(String barCode) {

        if (type != FIND_TYPE_BAR_CODE) {
            mPageNum = 1;
            type = FIND_TYPE_BAR_CODE;
        }

        Map<String, Object> map = new HashMap<>(1);
        map.put("barCode", barCode);
        map.put("cKey", "5ZC05Yas");
        map.put("page", mPageNum);
        map.put("city", SharePreferenceUtils.readString(getContext(), "city"));
        addSubscription(ApiModel.create().findDrugsByBarCode(map), subscriber());
    }

    /**
     * 新的搜索从第一页开始
     */
    public void resetPage() {
        // The type is not touched here, so the next search of the same type also starts at page 1.
        mPageNum = 1;
    }

    public int getSearchType(){
        return type;
    }

    private ResponseSubscriber<DrugsInfoBean> subscriber() {
        return new ResponseSubscriber<DrugsInfoBean>() {
            @Override
            public void onNext(DrugsInfoBean drugsInfoBean) {
                getMvpView().onSuccessCallback(drugsInfoBean.data);
                // The view gets the list, possibly null, before the counter changes. Example: 5 or
                // more drugs on page 1 move mPageNum to 2; 4 drugs, an empty list or null data
                // leave it at 1, so the next call asks for page 1 again.
                if (drugsInfoBean.data != null && drugsInfoBean.data.size() >= 5) {
                    mPageNum = mPageNum + 1;
                }
            }

            @Override
            public void apiError(APIException e) {
                // Only API errors are forwarded to the view by this subscriber.
                getMvpView().onFailedCallback();
            }
        };
    }
}
