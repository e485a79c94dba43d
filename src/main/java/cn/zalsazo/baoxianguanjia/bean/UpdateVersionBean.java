/*
 * Version update response that carries its version information in a User-typed data object.
 */
package cn.zalsazo.baoxianguanjia.bean;

import cn.zalsazo.baoxianguanjia.base.BaseBean;
import cn.zalsazo.baoxianguanjia.greendao.database.User;

/**
 * @Description 版本更新实体
 */
public class UpdateVersionBean extends BaseBean {
    public User data;//版本号 和更新地址

    private static final long serialVersionUID = 4547232840559312036L;
}
