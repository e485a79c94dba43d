/*
 * Broker data store whose version is fixed at 0 and whose setVersion does nothing, so checkFile
 * never downloads and checkVersion downloads for any positive version.
 */
package cn.zalsazo.baoxianguanjia.data;

import cn.zalsazo.baoxianguanjia.bean.BrokerBean;
import cn.zalsazo.baoxianguanjia.bean.UpdateDataBean;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;

import java.util.List;
import java.util.Map;

import rx.schedulers.Schedulers;

public class Broker extends BaseData {

    public Broker() {
        super(BROKER, BrokerBean.class);
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public void setVersion(int version) {

    }

    @Override
    public void updateFromWeb() {
        Map<String, Object> map = OKHttpManager.generalizeBaseParams(mAPP);
        // The raw response text is parsed and flushed whole, replacing the stored object; flush
        // runs on an IO thread because of observeOn.
        ApiModel.create().getBroker(map)
                .observeOn(Schedulers.io())
                .subscribe(new ResponseSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        flush(JsonUtil.generateObject(s));
                    }
                });
    }

    @Override
    public void notifyDataChanged() {
    }

    /**
     * Converts the cached object into BrokerBean items through UpdateDataBean.
     */
    public List<BrokerBean> getList(){
        UpdateDataBean<BrokerBean> bean = new UpdateDataBean<>(getData(), mClass);
        return bean.data;
    }
}
