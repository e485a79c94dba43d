/*
 * Supplies the available-card tab of the shared card screen using the status1 list. Its adapter
 * reports a count through a callback, and updateAppearance writes another count, both to the 可用
 * radio button. In BaseCardFragment.notifyDataChanged the adapter runs first and updateAppearance
 * second. The second write wins there, and it shows the raw list size.
 */
package cn.zalsazo.baoxianguanjia.card;

import android.widget.RadioButton;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.CardBean;

import java.util.List;

/**
 * 卡券可用界面
 */
public class AvaliableCardFragment extends BaseCardFragment {
    @Override
    protected String getCardTypeStr() {
        return "可用";
    }

    @Override
    protected CardRecyclerAdapter getAdapter() {
        AvailableCardRecyclerAdapter adapter = new AvailableCardRecyclerAdapter(getActivity());

        // During onInitData only the adapter updates the label, so the first text shown counts
        // adapter rows, including any divider row.
        adapter.setOnAvailableCardCountCallback(new AvailableCardRecyclerAdapter.OnAvailableCardCountCallback() {
            @Override
            public void OnAvailableCardCountCallback(int availableCardCount) {
                RadioButton radioButton = (RadioButton) getActivity().getWindow().getDecorView().findViewById(R.id.card_available_rb);
                radioButton.setText(String.format("可用(%s)", availableCardCount));
            }
        });

        return adapter;
    }

    @Override
    protected List<CardBean.Card> parseCard(CardBean cardBean) {
        // Null when the bean carries no status1 list; the caller treats that as 0.
        return cardBean.data.status1;
    }

    @Override
    protected void updateAppearance(int size) {
        // Looked up in the activity window because the button belongs to the parent screen.
        RadioButton radioButton = (RadioButton) getActivity().getWindow().getDecorView().findViewById(R.id.card_available_rb);
        radioButton.setText(String.format("可用(%s)", size));
    }


}
