/*
 * Generic view contract that receives typed result pages and a last-page signal, supplies code,
 * password and cid input, and shows typed dialogs.
 */
package cn.zalsazo.baoxianguanjia.fundation.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

import java.util.List;

public interface FundReplayView<T> extends MvpView {


    void loadCallback(List<T> result, int type);

    void alreadyLast();

    String getType();

    String getPicCode();

    String getPassword();

    String getCid();

    void showDialog(int type, String msg);
}
