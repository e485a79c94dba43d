package cn.zalsazo.baoxianguanjia.control.listener;

import android.support.v7.widget.RecyclerView;

import cn.zalsazo.baoxianguanjia.bean.BrokerBean;

/**
 * Passes the adapter along with the position and item so the handler can update the list it came
 * from.
 */
public interface OnItemClickListener {

    /**
     * item点击的方法
     *
     * @param position 当前的position
     * @param bean     当前的数据
     * @param adapter  当前的适配器
     */
    void onItemClick(int position, BrokerBean bean, RecyclerView.Adapter adapter);

}
