/*
 * Keeps one fragment per class simple name, created by reflection and cached in mChilds, and shows
 * one of them at a time in a single container. switchFragment hides the fragment whose tag is in
 * mVisibleFragment, then adds the target tagged with its simple name or shows it if already added,
 * and records that tag. notifyDataChangedItem sends a Bundle straight to an added fragment through
 * updateUI, or stores it as that fragment's arguments otherwise.
 */
package cn.zalsazo.baoxianguanjia.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

public class BaseFragmentFactory {

	private FragmentManager mFragmentManager;
	/**
	 * Tag (simple class name) of the fragment last switched to; null until the first switch.
	 */
	private String mVisibleFragment;

	private int mContainerID;

	/**
	 * Keyed by simple name, so two classes with the same simple name in different packages share
	 * one entry.
	 */
	private Map<String, BaseFragment> mChilds;


	public BaseFragmentFactory(FragmentManager aFragmentManager, int aMainFragmentContainer) {
		this.mFragmentManager = aFragmentManager;
		this.mContainerID = aMainFragmentContainer;
		//TODO 线程同步
		mChilds = new HashMap<String, BaseFragment>();
	}


	public BaseFragment getFragments(Class aFragmentClazz) {
		BaseFragment fragment = mChilds.get(aFragmentClazz.getSimpleName());
		if (fragment == null) {
			try {
				// Needs an accessible no-arg constructor; if creation fails, the stack trace is
				// printed, null is returned and nothing is cached.
				fragment = (BaseFragment) aFragmentClazz.newInstance();
				mChilds.put(aFragmentClazz.getSimpleName(), fragment);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return fragment;
	}


	public BaseFragment switchFragment(Class aFragmentClazz, Bundle aData) {

		// The container id given to the constructor must be positive before switching by class.
		if (mContainerID <= 0) {
			throw new RuntimeException("fragment have no container");
		}
		BaseFragment fragment = getFragments(aFragmentClazz);

		return switchFragment(fragment, aData);

	}

	public BaseFragment switchFragment(BaseFragment aFragment, Bundle aData) {

		// 获得fragment的类名.
		String simpleName = aFragment.getClass().getSimpleName();

		FragmentTransaction transaction = mFragmentManager.beginTransaction();

		Fragment current = mFragmentManager.findFragmentByTag(mVisibleFragment);

		if (current != null) {
			transaction.hide(current);
		}

		// Arguments are applied only on the first add. For example, switching to A and then to B
		// adds A tagged "A", then hides A, adds B and sets mVisibleFragment to "B"; switching back
		// to A just shows it, and any new aData is ignored.
		if (aFragment.isAdded() == false) {
			if (aData != null) {
				aFragment.setArguments(aData);
			}
			transaction.add(mContainerID, aFragment, simpleName);
		} else {
			transaction.show(aFragment);
		}
		transaction.commit();

		mVisibleFragment = simpleName;
		return aFragment;

	}


	/**
	 * 根据fragment类获得fragment.
	 *
	 * @param aFragmentClazz
	 * @param isCreate       当不存于cache里面的时候是否要创建新的.
	 * @return
	 */
	public BaseFragment findFragment(Class aFragmentClazz, boolean isCreate) {

		BaseFragment fragment = null;
		String simpleName = aFragmentClazz.getSimpleName();

		if (mChilds.containsKey(simpleName)) {
			fragment = mChilds.get(simpleName);
		}

		// With isCreate false, an uncached class gives null instead of a new instance.
		if (fragment == null && isCreate) {
			fragment = getFragments(aFragmentClazz);
		}

		return fragment;
	}

	/**
	 * 返回一个已经存于cache的fragment否则为空.
	 *
	 * @param aFragmentClazz
	 * @return
	 */
	public BaseFragment findFragment(Class aFragmentClazz) {
		return findFragment(aFragmentClazz, false);
	}

	/**
	 * 通知相关fragment 需要刷新.
	 *
	 * @param aFragmentClazz
	 * @param aData
	 * @return
	 */
	public boolean notifyDataChangedItem(Class aFragmentClazz, Bundle aData) {
		boolean isPend = false;
		// Passing true means a fragment never shown before is created and cached here, so it can
		// hold the pending data.
		BaseFragment fragment = findFragment(aFragmentClazz, true);
		if (fragment != null) {

			// Returns true when the data was stored as arguments for later rather than delivered;
			// storing it replaces any arguments set earlier.
			if (fragment.isAdded()) {
				fragment.updateUI(aData );
			} else {
				isPend = true;
				fragment.setArguments(aData);
			}
		}

		return isPend;
	}

}
