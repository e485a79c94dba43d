/*
 * Supplies the used-card tab of the shared card screen. It labels the empty view with 已用, builds
 * the grey-styled used-card adapter, takes the status0 list from the presenter's CardBean, and
 * writes the resulting count into the 已用 radio button.
 */
package cn.zalsazo.baoxianguanjia.card;

import android.widget.RadioButton;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.CardBean;

import java.util.List;

/**
 * 卡券已用界面
 */
public class AlreadyUsedCardFragment extends BaseCardFragment {
    @Override
    protected String getCardTypeStr() {
        return "已用";
    }

    @Override
    protected CardRecyclerAdapter getAdapter() {
        return new AlreadyUsedCardRecyclerAdapter(getActivity());
    }

    @Override
    protected List<CardBean.Card> parseCard(CardBean cardBean) {
        // Returns the list itself, so it is null when the bean carries no used cards;
        // BaseCardFragment turns that into a count of 0.
        return cardBean.data.status0;
    }

    @Override
    protected void updateAppearance(int size) {
        // The radio button belongs to the parent screen's layout, so it is found through the
        // activity window rather than this fragment's own view.
        RadioButton radioButton = (RadioButton) getActivity().getWindow().getDecorView().findViewById(R.id.card_already_used_rb);
        radioButton.setText(String.format("已用(%s)", size));
    }
}
