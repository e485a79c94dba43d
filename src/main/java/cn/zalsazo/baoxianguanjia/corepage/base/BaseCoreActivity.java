package cn.zalsazo.baoxianguanjia.corepage.base;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.base.CurrencyActivity;
import cn.zalsazo.baoxianguanjia.base.LifecycleActivity;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreAnim;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitcher;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Activity that shows its pages as fragments in the R.id.fragment_container view (added in code
 * when the content has none). startActivity(CoreSwitchBean) opens the page in a new HOST activity
 * instead.
 */
public abstract class BaseCoreActivity extends LifecycleActivity implements CoreSwitcher {

    /** Intent extra carrying the CoreSwitchBean to the host. */
    public static final String EXTRA_SWITCH_BEAN = "core_switch_bean";
    /** The activity that hosts a page opened with startActivity(CoreSwitchBean). */
    public static final Class<? extends Activity> HOST = CurrencyActivity.class;

    private CompositeSubscription mSubscriptions;
    private boolean mPopToRootPending;

    /**
     * The most recently created activity still alive, or null when there is none.
     */
    public static Activity getTopActivity() {
        List<Activity> list = BXApplication.getApplication().getActivityList();
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * Finishes every activity above the first one and shows the first page of that one.
     */
    public static void popToRoot() {
        List<Activity> list = BXApplication.getApplication().getActivityList();
        for (int i = list.size() - 1; i > 0; i--) {
            list.get(i).finish();
        }
        if (!list.isEmpty() && list.get(0) instanceof BaseCoreActivity) {
            FragmentManager fm = ((BaseCoreActivity) list.get(0)).getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 1) {
                try {
                    fm.popBackStack(fm.getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } catch (IllegalStateException e) {
                    ((BaseCoreActivity) list.get(0)).mPopToRootPending = true;
                }
            }
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (mPopToRootPending) {
            mPopToRootPending = false;
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 1) {
                fm.popBackStack(fm.getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    protected int getContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public void startActivity(CoreSwitchBean bean) {
        startActivity(getHostIntent(bean));
    }

    @Override
    public void startActivityForResult(CoreSwitchBean bean) {
        startActivityForResult(getHostIntent(bean), bean.getRequestCode());
    }

    private Intent getHostIntent(CoreSwitchBean bean) {
        Intent intent = new Intent(this, HOST);
        intent.putExtra(EXTRA_SWITCH_BEAN, bean);
        return intent;
    }

    /**
     * Shows the bean's page in this activity, replacing the current one; with addToBackStack the
     * current page comes back on back. Returns the new fragment.
     */
    @Override
    public Fragment switchPage(CoreSwitchBean bean) {
        if (findViewById(getContainerId()) == null) {
            FrameLayout container = new FrameLayout(this);
            container.setId(getContainerId());
            addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        Fragment fragment = Fragment.instantiate(this, bean.getmClazz().getName(), bean.getBundle());
        if (fragment instanceof BaseCoreFragment) {
            ((BaseCoreFragment) fragment).setPage(bean.getPageName(), bean.getRequestCode());
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(getTransition(bean.getAnim()));
        ft.replace(getContainerId(), fragment, bean.getPageName());
        if (bean.isAddToBackStack()) {
            ft.addToBackStack(bean.getPageName());
        }
        ft.commitAllowingStateLoss();
        return fragment;
    }

    private static int getTransition(CoreAnim anim) {
        if (anim == null || anim == CoreAnim.none) {
            return FragmentTransaction.TRANSIT_NONE;
        } else if (anim == CoreAnim.fade) {
            return FragmentTransaction.TRANSIT_FRAGMENT_FADE;
        }
        return FragmentTransaction.TRANSIT_FRAGMENT_OPEN;
    }

    /**
     * Goes back to the page named pageName if it is in this activity and returns it; null when it
     * is not there.
     */
    public Fragment switchPage(String pageName) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(pageName);
        if (fragment != null) {
            fm.popBackStackImmediate(pageName, 0);
        }
        return fragment;
    }

    /**
     * The new page is always stacked, so leaving it comes back to target.
     */
    @Override
    public Fragment switchPageForResult(CoreSwitchBean bean, final Fragment target) {
        bean.setAddToBackStack(true);
        Fragment fragment = switchPage(bean);
        if (fragment instanceof BaseCoreFragment && target instanceof BaseCoreFragment) {
            ((BaseCoreFragment) fragment).setFragmentFinishListener(new BaseCoreFragment.OnFragmentFinishListener() {
                @Override
                public void onFragmentResult(int requestCode, int resultCode, Intent data) {
                    ((BaseCoreFragment) target).onFragmentResult(requestCode, resultCode, data);
                }
            });
        }
        return fragment;
    }

    /**
     * The page shown in the container, or null when this activity shows no page.
     */
    public Fragment getTopFragment() {
        return getSupportFragmentManager().findFragmentById(getContainerId());
    }

    /**
     * Pages stacked in this activity; an activity counts at least as one page.
     */
    public int getPageCount() {
        return Math.max(1, getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * Back leaves the top page the way popToBack does; without a page it is the usual back.
     */
    @Override
    public void onBackPressed() {
        Fragment top = getTopFragment();
        if (top instanceof BaseCoreFragment) {
            ((BaseCoreFragment) top).popToBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Results of activities started from this activity (not from a fragment, whose request codes
     * carry the fragment index in the high bits) go to the top page's onResultHandle.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment top = getTopFragment();
        if ((requestCode >> 16) == 0 && top instanceof BaseCoreFragment) {
            ((BaseCoreFragment) top).onResultHandle(requestCode, resultCode, data);
        }
    }

    /**
     * Subscribes on io and observes on the main thread; unsubscribed in onDestroy.
     */
    public <T> void addSubscription(Observable<T> observable, Subscriber<? super T> subscriber) {
        if (mSubscriptions == null) {
            mSubscriptions = new CompositeSubscription();
        }
        mSubscriptions.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSubscriptions != null) {
            mSubscriptions.unsubscribe();
        }
    }
}
