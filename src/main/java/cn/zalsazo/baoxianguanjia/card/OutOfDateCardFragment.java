/*
 * Card list page for expired cards. It plugs into BaseCardFragment by giving the label text, an
 * adapter that styles expired cards, the status2 list taken from CardBean data, and a count
 * written on the host Activity's expired tab.
 */
package cn.zalsazo.baoxianguanjia.card;

import android.widget.RadioButton;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.CardBean;

import java.util.List;

/**
 * Description: 过期保险卡
 */

public class OutOfDateCardFragment extends BaseCardFragment {

    @Override
    protected String getCardTypeStr() {
        return "过期";
    }

    @Override
    protected CardRecyclerAdapter getAdapter() {
        return new OutOfDateCardRecyclerAdapter(getActivity());
    }

    @Override
    protected List<CardBean.Card> parseCard(CardBean cardBean) {
        return cardBean.data.status2;
    }

    @Override
    protected void updateAppearance(int size) {
        // The radio button is looked up in the Activity's window, so the fragment must be
        // attached; for example, size 3 gives the label 过期(3).
        RadioButton radioButton = (RadioButton) getActivity().getWindow().getDecorView().findViewById(R.id.card_out_of_date_rb);
        radioButton.setText(String.format("过期(%s)", size));
    }
}
