/*
 * Declares the four actions a card item can trigger: use, details, delete and share, each given
 * its card.
 */
package cn.zalsazo.baoxianguanjia.card;

import cn.zalsazo.baoxianguanjia.bean.CardBean;

public interface OnCardOperateInterface {

    void onUseCard(CardBean.Card card);
    void onCardDetail(CardBean.Card card);
    void onDeletedCard(CardBean.Card card);
    void onShareCard(CardBean.Card card);

}
