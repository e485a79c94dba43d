package cn.zalsazo.baoxianguanjia.bean;

/**
 * Holds one city entry. Its fields are public and are set directly with no checks.
 */
public class FundCitiesBean  {


        /**
         * abbreviation : bj
         * city : beijing
         * name : 北京
         * page : first
         * pinyin : beijing
         */

        public String abbreviation;
        public String city;
        public String name;
        public String page;
        public String pinyin;
        public boolean isDefault;
}
