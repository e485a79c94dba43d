/*
 * Caches fragment instances in one process-wide factory, keyed by class simple name, so repeated
 * requests reuse an existing instance. getFragments first checks the cache. If the cached fragment
 * has a different host and is attached, the entry is evicted and a new instance is built by
 * reflection in loadFragment. If it is detached, or the host matches, the cached instance is
 * returned. A new instance is stored only when add2Stack is true and loading succeeded.
 * findFragment, removeFragment, clear and getLastFragment all work on the same map, and two
 * classes with the same simple name in different packages share one entry.
 */
package cn.zalsazo.baoxianguanjia.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Log;

import cn.zalsazo.baoxianguanjia.base.BaseFragment;

import java.util.HashMap;
import java.util.Set;

/**
 * 将DDBXFragment工厂化，防止多次重复创建
 *
 */
public class FragmentFactory {

    /**
     * Created on the first getFactory call and kept for the life of the process. Every caller
     * shares its map.
     */
    private static FragmentFactory mFactory;
    /**
     * Keys are Class.getSimpleName values. Initial capacity 1; the map grows as entries are added.
     */
    private HashMap<String, BaseFragment> mFragments;

    private FragmentFactory() {
        mFragments = new HashMap<String, BaseFragment>(1);
    }

    public static FragmentFactory getFactory() {
        if (mFactory == null) {
            synchronized (FragmentFactory.class) {
                // The second null check inside the lock stops a thread that waited for the lock
                // from building another factory.
                if (mFactory == null)
                    mFactory = new FragmentFactory();
            }
        }
        return mFactory;
    }

    /**
     * 获取Fragment
     *
     * @param activity       调用该方法的Activity对象
     * @param targetFragment 目标Fragment类
     */
    public BaseFragment getFragments(Activity activity, Class<?> targetFragment) {
        // This overload always caches a newly created fragment.
        return getFragments(activity, targetFragment, true);
    }

    /**
     * 获取Fragment
     *
     * @param activity       调用该方法的Activity对象
     * @param targetFragment 目标Fragment类
     * @param add2Stack      是否缓存新创建的Fragment
     */
    public BaseFragment getFragments(Activity activity, Class<?> targetFragment,
                                     boolean add2Stack) {
        String tFragmentSimpleName = targetFragment.getSimpleName();
        HashMap<String, BaseFragment> tFragments = mFragments;

        BaseFragment tFragment;
        // 判断该Fragment是否已被调用过
        if (tFragments.containsKey(tFragmentSimpleName)) {
            tFragment = tFragments.get(tFragmentSimpleName);
            // 判断该Fragment对象的宿主Activity是否跟参数的Activity一致
            if (activity != tFragment.getActivity()) {
                Fragment tTempFragment = tFragment;
                // 判断该Fragment对象是否已经被始化
                if (tTempFragment.isAdded())
                    removeFragment(targetFragment);
                else
                    return tFragment;
            } else
                return tFragment;
        }
        // Uses the fully qualified name, while the cache key is the simple name. If loading fails
        // this returns null, and the null is never cached.
        tFragment = loadFragment(targetFragment.getName());
        if (add2Stack && tFragment != null) {
            tFragments.put(tFragmentSimpleName, tFragment);
        }
        return tFragment;
    }

    /**
     * Requires a no-argument constructor reachable by reflection. Missing classes, failed
     * instantiation or access errors print a stack trace and yield null. The unchecked cast is not
     * verified at runtime; the isAssignableFrom test does that check.
     */
    private BaseFragment loadFragment(String fragmentName) {
        try {
            Class<BaseFragment> baseClass = BaseFragment.class;
            @SuppressWarnings("unchecked")
            Class<BaseFragment> curClass = (Class<BaseFragment>) Class
                    .forName(fragmentName);
            Object curFragment = curClass.newInstance();
            if (baseClass.isAssignableFrom(curFragment.getClass())) {
                v(String.format("%s has been loaded", fragmentName));
                return (BaseFragment) curFragment;
            } else {
                v(String.format("%s is not a fragment", fragmentName));
                return null;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除某个Fragment
     *
     * @param targetFragment 要删除的Fragment对象
     */
    public void removeFragment(Class<?> targetFragment) {
        // Does nothing when the class is not cached. The log line appears only when an entry is
        // actually removed.
        String tFragmentSimpleName = targetFragment.getSimpleName();
        HashMap<String, BaseFragment> tFragments = mFragments;
        if (tFragments.containsKey(tFragmentSimpleName)) {
            tFragments.remove(tFragmentSimpleName);
            v(String.format("%s has been removed", tFragmentSimpleName));
        }
    }

    /**
     * 用过mapkey来找Fragment
     *
     * @param key Fragment's className
     * @return
     */
    public BaseFragment findFragment(String key) {
        // Expects a simple class name, the same form getFragmentName returns. Returns null for
        // unknown keys.
        return mFragments.get(key);
    }

    /**
     * 获取最后一个Fragment对象
     *
     * @return 若finLastFramgent存在，则返回该对象，若不存，则请返回null
     */
    public BaseFragment getLastFragment() {
        // An empty cache gives null. "Last" means the last key in HashMap iteration order, which
        // does not follow insertion order.
        HashMap<String, BaseFragment> fragments = mFragments;
        Set<String> set = fragments.keySet();
        String[] names = new String[set.size()];
        set.toArray(names);
        String name = names.length == 0 ? null : names[names.length - 1];// 获取Set里面的最后一个元素
        // An empty cache gives a null name. No null key is ever put, so containsKey fails and null
        // is returned.
        if (fragments.containsKey(name)) {
            return fragments.get(name);
        }
        return null;
    }

    /**
     * 根据Fragment对象获得Fragment名字
     */
    public String getFragmentName(Fragment fragment) {
        return fragment.getClass().getSimpleName();
    }

    /**
     * 清空填充的Fragment
     */
    public void clear() {
        // Only empties the cache; the fragments themselves and their transactions are left
        // untouched.
        if (mFragments != null)
            mFragments.clear();
    }

    /**
     * Verbose log entries tagged with this class's canonical name.
     */
    private void v(String msg) {
        Log.v(getClass().getCanonicalName(), msg);
    }
}
