package cn.zalsazo.baoxianguanjia.corepage.base;

import android.view.LayoutInflater;
import android.view.View;

import cn.zalsazo.baoxianguanjia.base.Initialization;

/**
 * Fragment hooks: the view is made by setContentView, then onInitViews, onInitListener and
 * onInitData run in that order.
 */
public interface BaseFI extends Initialization {
    View setContentView(LayoutInflater inflater);
}
