package cn.zalsazo.baoxianguanjia.corepage.core;

import android.support.v4.app.Fragment;

/**
 * Opens pages: in a new host activity (startActivity*) or in the current one (switchPage*).
 */
public interface CoreSwitcher {
    void startActivity(CoreSwitchBean bean);

    /** The result comes back to onActivityResult with bean's request code. */
    void startActivityForResult(CoreSwitchBean bean);

    Fragment switchPage(CoreSwitchBean bean);

    /** When the new page finishes, target's onFragmentResult gets bean's request code. */
    Fragment switchPageForResult(CoreSwitchBean bean, Fragment target);
}
