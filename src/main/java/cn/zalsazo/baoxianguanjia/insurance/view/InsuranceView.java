/*
 * Adds a header-changed notice to ProtectedView's policy-data callback.
 */
package cn.zalsazo.baoxianguanjia.insurance.view;

public interface InsuranceView extends ProtectedView {

    void onHeaderChanged();

}
