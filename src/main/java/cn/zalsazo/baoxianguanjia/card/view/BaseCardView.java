/*
 * View contract for card lists; the presenter calls notifyDataChanged when a card-changed
 * broadcast arrives.
 */
package cn.zalsazo.baoxianguanjia.card.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

/**
 * Description: 基础保险卡接口
 */

public interface BaseCardView extends MvpView {
    void notifyDataChanged();
}
