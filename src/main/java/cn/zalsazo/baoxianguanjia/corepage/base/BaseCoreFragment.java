package cn.zalsazo.baoxianguanjia.corepage.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseFragment;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreChildSwitcher;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitcher;

import java.util.HashMap;
import java.util.Map;

/**
 * A page of a BaseCoreActivity. It can hand a result back (setFragmentResult) that reaches the
 * page that opened it for a result when it is left (popToBack), and it can hold child pages shown
 * one at a time in getChildContainerId() (switchChild).
 */
public abstract class BaseCoreFragment extends Fragment implements CoreChildSwitcher {

    /** Gets the result of a page opened with switchPageForResult. */
    public interface OnFragmentFinishListener {
        void onFragmentResult(int requestCode, int resultCode, Intent data);
    }

    /** The host activity, null while detached. */
    protected FragmentActivity mActivity;
    /** Child pages by page name. */
    protected Map<String, BaseFragment> mChilds;

    private String mPageName;
    private int mRequestCode;
    private boolean mHasResult;
    private int mResultCode = Activity.RESULT_CANCELED;
    private Intent mResultData;
    private OnFragmentFinishListener mFinishListener;

    /** Set by the switcher that shows this page. */
    void setPage(String pageName, int requestCode) {
        mPageName = pageName;
        mRequestCode = requestCode;
    }

    public String getPageName() {
        return mPageName != null ? mPageName : getClass().getSimpleName();
    }

    public CoreSwitcher getSwitcher() {
        return (CoreSwitcher) mActivity;
    }

    public Fragment switchPage(CoreSwitchBean bean) {
        return getSwitcher().switchPage(bean);
    }

    public void setFragmentFinishListener(OnFragmentFinishListener listener) {
        mFinishListener = listener;
    }

    /**
     * Result handed to the opener when this page is left: to the page that used
     * switchPageForResult, or to the activity that started the host when this is its last page.
     */
    public void setFragmentResult(int resultCode, Intent data) {
        mHasResult = true;
        mResultCode = resultCode;
        mResultData = data;
    }

    /** Result of a page this one opened with switchPageForResult. */
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    /** Result of an activity started from this page or from its host. */
    public void onResultHandle(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onResultHandle(requestCode, resultCode, data);
    }

    /**
     * Leaves this page: back to the previous page, or finishes the activity when this is the last
     * one.
     */
    public void popToBack() {
        if (mFinishListener != null) {
            mFinishListener.onFragmentResult(mRequestCode, mResultCode, mResultData);
            mFinishListener = null;
        }
        FragmentManager fm = getFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else if (mActivity != null) {
            if (mHasResult) {
                mActivity.setResult(mResultCode, mResultData);
            }
            mActivity.finish();
        }
    }

    /**
     * Shows the bean's child page in getChildContainerId(), hiding the others; a child is made
     * once and kept in mChilds.
     */
    @Override
    public Fragment switchChild(CoreSwitchBean bean) {
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentByTag(bean.getPageName());
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment child : fm.getFragments()) {
            if (child != fragment) {
                ft.hide(child);
            }
        }
        if (fragment == null) {
            fragment = Fragment.instantiate(mActivity, bean.getmClazz().getName(), bean.getBundle());
            if (fragment instanceof BaseCoreFragment) {
                ((BaseCoreFragment) fragment).setPage(bean.getPageName(), bean.getRequestCode());
            }
            ft.add(getChildContainerId(), fragment, bean.getPageName());
            if (fragment instanceof BaseFragment) {
                if (mChilds == null) {
                    mChilds = new HashMap<>();
                }
                mChilds.put(bean.getPageName(), (BaseFragment) fragment);
            }
        } else {
            ft.show(fragment);
        }
        ft.commitAllowingStateLoss();
        return fragment;
    }

    /** Passes data to every child page's updateUI. */
    @Override
    public void notify(Bundle data) {
        if (mChilds != null) {
            for (BaseFragment child : mChilds.values()) {
                child.updateUI(data);
            }
        }
    }

    @Override
    public int getChildContainerId() {
        return R.id.fragment_container;
    }

    public View findViewById(int id) {
        View view = getView();
        return view != null ? view.findViewById(id) : null;
    }

    public void onClick(View v) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }
}
