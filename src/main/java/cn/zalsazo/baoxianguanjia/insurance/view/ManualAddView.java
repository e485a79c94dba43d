/*
 * Hands a presenter the manually entered policy fields and an int save-insured flag, and takes a
 * callback with the policy ID.
 */
package cn.zalsazo.baoxianguanjia.insurance.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface ManualAddView extends MvpView {

    String getInsuredName();

    String getInsuredIDCard();

    String getInsuredAmount();

    String getCompanyName();

    String getProduceName();

    String getInsuranceID();

    void gotoInurance(String insuranceID);

    int isSaveInsured();
}
