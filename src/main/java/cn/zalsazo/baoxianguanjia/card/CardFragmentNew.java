/*
 * Hosts the card tabs under a radio group. It loads the cached card JSON from the database with
 * Gson, shows the available tab first, and then swaps child fragments by hiding the last shown
 * one. The parsed CardBean supplies the status0, status1 and status2 lists to the children and the
 * counts for the used and expired buttons. The tag of the child being shown is kept so that the
 * next switch can hide it.
 */
package cn.zalsazo.baoxianguanjia.card;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseFragment;
import cn.zalsazo.baoxianguanjia.bean.CardBean;
import cn.zalsazo.baoxianguanjia.greendao.database.DBHelper;
import cn.zalsazo.baoxianguanjia.utils.FragmentFactory;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;

import com.google.gson.Gson;

/**
 * 卡券主页
 */
public class CardFragmentNew extends BaseFragment {
    /**
     * Bundle key under which child fragments read their card list.
     */
    public static final String COMMON_KEY = "card";
    /**
     * Tag of the child fragment currently shown; switch2Fragment looks it up to hide it.
     */
    private String mLastFragmentName;

    private Gson mGson;
    private CardBean mCardBean;

    @Override
    public View setContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_card_new, null);
    }

    @Override
    public void onInitViews() {
        findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onInitListener() {
        RadioGroup typeRg = (RadioGroup) findViewById(R.id.card_type_rg);
        typeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Bundle bundle = new Bundle();
                // The available tab gets no bundle here. It already received its status1 list when
                // onInitData first added it.
                switch (checkedId) {
                    case R.id.card_available_rb:
                        switch2Fragment(AvaliableCardFragment.class);
                        break;
                    case R.id.card_already_used_rb:
                        // The literal "card" equals COMMON_KEY. Children read their list under
                        // that key.
                        bundle.putParcelableArrayList("card", mCardBean.data.status0);
                        switch2Fragment(AlreadyUsedCardFragment.class, bundle);
                        break;
                    case R.id.card_out_of_date_rb:
                        bundle.putParcelableArrayList("card", mCardBean.data.status2);
                        switch2Fragment(OutOfDateCardFragment.class, bundle);
                        break;
                }
            }
        });
    }

    @Override
    public void onInitData() {
        setTitle("保险券");

        // default fragment
        mGson = new Gson();
        // Cached card data kept as a JSON string.
        String data = DBHelper.getCard(getActivity());
        try {
            // A parse failure is only logged and leaves mCardBean null, and the following check
            // replaces that null.
            mCardBean = mGson.fromJson(data, CardBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mCardBean == null) {
            mCardBean = new CardBean();
        }

        // The first child is placed with replace, so anything already in the container is removed.
        BaseFragment fragment = FragmentFactory.getFactory().getFragments(getActivity(), AvaliableCardFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("card", mCardBean.data.status1);
        fragment.setArguments(bundle);

        // Stored so the first radio switch can find and hide this fragment.
        mLastFragmentName = FragmentFactory.getFactory().getFragmentName(fragment);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.card_fragment_container, fragment, mLastFragmentName);
        ft.commit();

        // Used and expired counts come from the stored lists. The available count is set by the
        // available child itself. A null list counts as 0.
        RadioButton radioButton = (RadioButton) findViewById(R.id.card_already_used_rb);
        radioButton.setText(String.format("已用(%s)", mCardBean.data.status0 == null ? 0 : mCardBean.data.status0.size()));
        radioButton = (RadioButton) findViewById(R.id.card_out_of_date_rb);
        radioButton.setText(String.format("过期(%s)", mCardBean.data.status2 == null ? 0 : mCardBean.data.status2.size()));
    }

    @Override
    public void onClick(View v) {
        // Only the header's right text is handled, and it just shows a toast.
        switch (v.getId()) {
            case R.id.header_right_text:
                ToastUtils.show(getActivity(), "delete");
                break;
        }
    }

    /**
     * Switches without arguments.
     */
    public void switch2Fragment(Class<?> clazz) {
        switch2Fragment(clazz, null);
    }

    public void switch2Fragment(Class<?> clazz, Bundle bundle) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        // Hides the previously shown child if it is still in the manager.
        Fragment hideFragment = getChildFragmentManager().findFragmentByTag(mLastFragmentName);
        if (hideFragment != null) {
            ft.hide(hideFragment);
        }

        // The factory supplies the fragment for the class; whether it is a reused instance decides
        // the isAdded branch below.
        Fragment fragment = FragmentFactory.getFactory().getFragments(getActivity(), clazz);
        mLastFragmentName = FragmentFactory.getFactory().getFragmentName(fragment);

        // Arguments are set only when the fragment is first added. Later switches keep the list
        // from the first bundle, and the child refreshes from the presenter on resume instead.
        if (!fragment.isAdded()) {
            ft.add(R.id.card_fragment_container, fragment, mLastFragmentName);

            if (bundle != null) {
                fragment.setArguments(bundle);
            }
        }

        // Show also runs for an already added fragment, which undoes the hide from an earlier
        // switch.
        ft.show(fragment);
        ft.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Asks the factory to drop each of the three child classes when this host is destroyed.
        FragmentFactory.getFactory().removeFragment(AvaliableCardFragment.class);
        FragmentFactory.getFactory().removeFragment(AlreadyUsedCardFragment.class);
        FragmentFactory.getFactory().removeFragment(OutOfDateCardFragment.class);
    }
}
