/*
 * Public-field data holder: a monthly flag and amount, plus a list of per-user rows giving policy
 * number, payment and user name.
 */
package cn.zalsazo.baoxianguanjia.insurance.paymentbean;

import java.util.List;

public class PaymentBean {

    public boolean isCurrentMonthAfter;
    public double paymnetOfMonth;
    public List<UserPolicyInfo> userPolicyInfos;

    public static class UserPolicyInfo {

        public int policyNumber;
        public double policyPayment;
        public String userName;

    }
}
