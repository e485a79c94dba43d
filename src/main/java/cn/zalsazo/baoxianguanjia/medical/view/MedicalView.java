/*
 * Supplies the entered ID, password and picture code, and handles code or password prompts,
 * navigation to details and renaming.
 */
package cn.zalsazo.baoxianguanjia.medical.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface MedicalView extends MvpView {

    String getCid();
    String getPassword();
    String getPicCode();

    void showCodeOrPsdWindow(int type, String cerImgUrl);
    void gotoMedicalDetail(String cid, String password, String picCode, int option);
    void gotoChangeName(int id, String cid);

}
