/*
 * Callbacks the message presenter drives: op or URL navigation, select-all state, list count,
 * leaving action mode, and search text.
 */
package cn.zalsazo.baoxianguanjia.main.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface MessageView  extends MvpView {

    String getSearchContent();

    void gotoMessageByOp(int op);

    void toggleCheckAllCB(boolean isCheckAll);

    void messageEmpty(int size);

    void quitActionMode();

    void gotoMessageByUrl(String url,String Title);

}
