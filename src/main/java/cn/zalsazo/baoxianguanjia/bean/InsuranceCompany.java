/*
 * Holds a list of CompanyBean entries and a separate list of strings.
 */
package cn.zalsazo.baoxianguanjia.bean;

import java.util.List;

public class InsuranceCompany {

    public List<CompanyBean> companies;

    public List<String> hotlist;
}
