/*
 * Single-method callback that is handed an UpdateVersionBean through update.
 */
package cn.zalsazo.baoxianguanjia.control.listener;

import cn.zalsazo.baoxianguanjia.bean.UpdateVersionBean;

/**
 * 版本更新监听
 */
public interface UpdateVersionListener {

    void update(UpdateVersionBean updateVersionBean);

}
