/*
 * Contract for a host that switches child Fragments from a CoreSwitchBean and receives Bundle
 * data.
 */
package cn.zalsazo.baoxianguanjia.corepage.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface CoreChildSwitcher {
    Fragment switchChild(CoreSwitchBean bean);
    void notify(Bundle data);
    int getChildContainerId();
}
