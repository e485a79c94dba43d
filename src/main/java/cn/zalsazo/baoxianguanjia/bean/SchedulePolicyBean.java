/*
 * Schedule entry for a policy or claim. Its natural order groups entries by state and then puts
 * later times first.
 */
package cn.zalsazo.baoxianguanjia.bean;

import cn.zalsazo.baoxianguanjia.utils.Utils;

/**
 * @Description 日程中表的保单或理赔实体
 */
public class SchedulePolicyBean implements Comparable {
    public int state;//类型：int  说明：状态标记
    public String policyID;//类型：String  说明：保单ID
    public String uploadTime;//类型：String  说明：上传时间
    public String bigUrl;//类型：String  说明：保单大缩略图
    public String insuranceID;//类型：String  说明：产品id
    public String bName;//类型：String  说明：品牌
    public int type;//类型：int  说明：0保单1理赔

    public String companyName;//保司名称
    public String policyNum;//保单号
    public String overTime;//续期/续费/理赔结束时间
    public String title;//备注

    @Override
    public int compareTo(Object another) {
        int seq = 0;
        if (another instanceof SchedulePolicyBean) {
            SchedulePolicyBean policyBean = (SchedulePolicyBean) another;
            if (this.state != policyBean.state) {
                return this.state - policyBean.state;
            }

            Long anotherCompareTime = ((this.state != 1) ? Utils.String2Long(policyBean.overTime) : Utils.String2Long(policyBean.uploadTime));
            Long selfCompareTime = ((this.state != 1) ? Utils.String2Long(overTime) : Utils.String2Long(uploadTime));

            if (selfCompareTime > anotherCompareTime) {
                seq = -1;
            } else if (selfCompareTime < anotherCompareTime) {
                seq = 1;
            }
        }
        return seq;
    }
}
