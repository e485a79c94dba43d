/*
 * Constant groups for insurance policies: integer state and type codes, and the Chinese text
 * labels used for payment and coverage types. The state codes run from -3 to 10, and ALL is -100,
 * well outside that range. The labels are plain strings, so any comparison against them must match
 * the exact text.
 */
package cn.zalsazo.baoxianguanjia.base;

/**
 *描述：保险保单枚举  <p/>
 */
public class POLICY {

    /**
     *  保单状态唯一标识
     */

    public static class State {

        /* 银行卡绑定成功，跳转已投保 */
        public static final int HAS_INSURED = 10;

        /* 需要告知 */
        public static final int WAIT_SENSITIZE = 9;

        /* 待续保 */
        public static final int NEED_RENEW = 8;

        /* 等待出单 */
        public static final int WAIT_RENEW = 7;

        /* 已退保 */
        public static final int ABOLISHED = 6;

        /* 已过期 */
        public static final int TIMEOUT = 5;

        /* 保障中 */
        public static final int PROTECTING = 4;

        /* 已投保 */
        public static final int INSURED = 3;

        /* 已支付 */
        public static final int PAYED = 2;

        /* 待支付 */
        public static final int OBLIGATIONS = 1;

        /* 投保中 */
        public static final int APPLY = 0;

        public static final int UNREGISTER_COMMIT = -1;

        /* 投保失败 */
        public static final int FAILED = -2;

        /* 人工处理 */
        public static final int MANUAL = -3;

        /* 全部 */
        public static final int ALL = -100;
    }

    /**
     *  保单类型唯一标识
     */
    public static class Type {
        /**
         *  未知类型
         */
        public static final int TYPE_COMMON = 0;

        /**
         *  个人车险
         */
        public static final int TYPE_PERSONAL_CAR = 1;

        /**
         *  团险
         */
        public static final int TYPE_COMPANY_CAR = 2;

        /**
         *  意外险-长寿/健康险
         */
        public static final int TYPE_LONG_LIFE = 3;

        /**
         *  团险 - 交强险 (无日期)
         */
        public static final int TYPE_COMPULSORY_INSURANCE = 4;

        /**
         *  团险-营运货物险
         */
        public static final int TYPE_COMPANY_TRANS_PRO = 5;
    }

    /** 缴费类型 */
    public static class PayType {
        public static final String PAY_TYPE_MONTH = "月缴";
        public static final String PAY_TYPE_QUARTER = "季缴";
        public static final String PAY_TYPE_HALF_YEAR = "半年缴";
        public static final String PAY_TYPE_YEAR = "年缴";
        public static final String PAY_TYPE_MULTI_YEAR = "续缴";
        public static final String PAY_TYPE_HALF_DISPOSABLE = "趸缴";
    }

    /** 保额类型 */
    public static class Premium {
        public static final String PREMIUM_TYPE_ACCIDENT = "意外";
        public static final String PREMIUM_TYPE_MEDICAL = "医疗";
        public static final String PREMIUM_TYPE_PRICE = "身价";
        public static final String PREMIUM_TYPE_PASTURE = "养老";
        public static final String PREMIUM_TYPE_STRICKEN = "重疾";
        public static final String PREMIUM_TYPE_OTHER = "其他";

        /**
         * The returned order differs from the declaration order: it starts with the
         * critical-illness label and ends with the other label. A new array is built on every
         * call, so callers may change it freely.
         */
        public static String[] getArray()
        {
            return new String[]{PREMIUM_TYPE_STRICKEN, PREMIUM_TYPE_MEDICAL, PREMIUM_TYPE_ACCIDENT, PREMIUM_TYPE_PRICE, PREMIUM_TYPE_PASTURE, PREMIUM_TYPE_OTHER};
        }
    }

}
