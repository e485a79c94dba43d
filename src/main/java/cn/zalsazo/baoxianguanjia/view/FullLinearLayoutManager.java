package cn.zalsazo.baoxianguanjia.view;

import android.content.Context;

import cn.zalsazo.baoxianguanjia.recyclerview.FullyLinearLayoutManager;

/**
 * Same job as FullyLinearLayoutManager, under the name the broker permission page uses.
 */
public class FullLinearLayoutManager extends FullyLinearLayoutManager {

    public FullLinearLayoutManager(Context context) {
        super(context);
    }
}
