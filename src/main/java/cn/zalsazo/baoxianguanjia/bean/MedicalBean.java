/*
 * Holds one record parsed from a JSON object, with int ids and string details. The JSON
 * constructor reads every field, and refresh later copies most of them from another instance so an
 * existing object can be updated in place. Identity for equals and hashCode is Mid alone, while
 * compareTo orders records by UpdateTime, latest first.
 */
package cn.zalsazo.baoxianguanjia.bean;

import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedicalBean implements Serializable, Comparable {

    public int Mid, Uid, ifChangeName;
    public String MedicalID, AccountName, RemainSum, Name, Phone, IDCard, City;
    public String AddTime, UpdateTime, jobStatus, accountStatus,
            insuranceMethod, cid, url;
    /**
     * Kept as a raw JSONArray and set only by the constructor; refresh leaves it untouched.
     */
    public JSONArray ConsumeList;
    public String personnelCategory, relationShip, formOfFund, mCardStatus,
            sCardStatus;
    public String medicalRecordNum, curAccountBalance, calAccountBalance,
            noDetail;
    public String statusInEmergency, statusInHospital, personalPayment,
            companyPayment, allPayment;

    /**
     * Assigns every field, ints through JsonUtil.getInt, strings through JsonUtil.getValue and
     * ConsumeList through JsonUtil.getArray.
     */
    public MedicalBean(JSONObject medicalJSON) {
        Mid = JsonUtil.getInt(medicalJSON, "Mid");
        Uid = JsonUtil.getInt(medicalJSON, "Uid");
        ifChangeName = JsonUtil.getInt(medicalJSON, "ifChangeName");
        MedicalID = JsonUtil.getValue(medicalJSON, "MedicalID");
        AccountName = JsonUtil.getValue(medicalJSON, "AccountName");
        RemainSum = JsonUtil.getValue(medicalJSON, "RemainSum");
        Name = JsonUtil.getValue(medicalJSON, "Name");
        Phone = JsonUtil.getValue(medicalJSON, "Phone");
        IDCard = JsonUtil.getValue(medicalJSON, "IDCard");
        City = JsonUtil.getValue(medicalJSON, "City");
        AddTime = JsonUtil.getValue(medicalJSON, "AddTime");
        UpdateTime = JsonUtil.getValue(medicalJSON, "UpdateTime");
        jobStatus = JsonUtil.getValue(medicalJSON, "jobStatus");
        noDetail = JsonUtil.getValue(medicalJSON, "noDetail");
        accountStatus = JsonUtil.getValue(medicalJSON, "accountStatus");
        insuranceMethod = JsonUtil.getValue(medicalJSON, "insuranceMethod");
        personnelCategory = JsonUtil.getValue(medicalJSON, "personnelCategory");
        relationShip = JsonUtil.getValue(medicalJSON, "relationShip");
        formOfFund = JsonUtil.getValue(medicalJSON, "formOfFund");
        mCardStatus = JsonUtil.getValue(medicalJSON, "mCardStatus");
        sCardStatus = JsonUtil.getValue(medicalJSON, "sCardStatus");
        medicalRecordNum = JsonUtil.getValue(medicalJSON, "medicalRecordNum");
        curAccountBalance = JsonUtil.getValue(medicalJSON, "curAccountBalance");
        calAccountBalance = JsonUtil
                .getValue(medicalJSON, "calAccountBalance");
        statusInEmergency = JsonUtil.getValue(medicalJSON,
                "statusInEmergency");
        statusInHospital = JsonUtil.getValue(medicalJSON, "statusInHospital");
        personalPayment = JsonUtil.getValue(medicalJSON, "personalPayment");
        companyPayment = JsonUtil.getValue(medicalJSON, "companyPayment");
        allPayment = JsonUtil.getValue(medicalJSON, "allPayment");

        cid = JsonUtil.getValue(medicalJSON, "cid");
        url = JsonUtil.getValue(medicalJSON, "url");
        ConsumeList = JsonUtil.getArray(medicalJSON, "ConsumeList");
    }

    /**
     * Copies Mid and the string fields from medical, each string passed through Utils.getString.
     * Uid, ifChangeName, cid, url and ConsumeList are not copied and keep this object's values.
     * medical must be non-null, since its fields are read directly.
     */
    public void refresh(MedicalBean medical) {
        // Copying Mid makes this object's equals and hashCode results match medical's from here
        // on.
        this.Mid = medical.Mid;
        this.AddTime = Utils.getString(medical.AddTime);
        this.UpdateTime = Utils.getString(medical.UpdateTime);
        this.MedicalID = Utils.getString(medical.MedicalID);
        this.AccountName = Utils.getString(medical.AccountName);
        this.RemainSum = Utils.getString(medical.RemainSum);
        this.Name = Utils.getString(medical.Name);
        this.Phone = Utils.getString(medical.Phone);
        this.IDCard = Utils.getString(medical.IDCard);
        this.City = Utils.getString(medical.City);
        this.jobStatus = Utils.getString(medical.jobStatus);
        this.accountStatus = Utils.getString(medical.accountStatus);
        this.insuranceMethod = Utils.getString(medical.insuranceMethod);
        this.personnelCategory = Utils.getString(medical.personnelCategory);
        this.relationShip = Utils.getString(medical.relationShip);
        this.formOfFund = Utils.getString(medical.formOfFund);
        this.mCardStatus = Utils.getString(medical.mCardStatus);
        this.sCardStatus = Utils.getString(medical.sCardStatus);
        this.medicalRecordNum = Utils.getString(medical.medicalRecordNum);
        this.curAccountBalance = Utils.getString(medical.curAccountBalance);
        this.calAccountBalance = Utils.getString(medical.calAccountBalance);
        this.noDetail = Utils.getString(medical.noDetail);
        this.statusInEmergency = Utils.getString(medical.statusInEmergency);
        this.statusInHospital = Utils.getString(medical.statusInHospital);
        this.personalPayment = Utils.getString(medical.personalPayment);
        this.companyPayment = Utils.getString(medical.companyPayment);
        this.allPayment = Utils.getString(medical.allPayment);
    }

    @Override
    public int compareTo(Object another) {
        int returnInt = 0;
        if (another instanceof MedicalBean) {
            MedicalBean medical = (MedicalBean) another;
            // Subtracts this UpdateTime from the other's, both parsed by Utils.String2Long, so the
            // later time sorts first: 1700 against 1600 gives -100 for the 1700 bean.
            // Non-MedicalBean arguments compare as 0.
            returnInt = (int) (Utils.String2Long(medical.UpdateTime) - Utils
                    .String2Long(this.UpdateTime));
        }
        return returnInt;
    }

    @Override
    public boolean equals(Object o) {
        MedicalBean temp;
        // Equal when o is a MedicalBean with the same Mid, whatever its other fields hold; null
        // and other types give false.
        if (o != null && o instanceof MedicalBean) {
            temp = (MedicalBean) o;
            if (temp.Mid == this.Mid) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Built from Mid alone, the one field equals compares. Mid 5 gives 31*1+5 = 36.
        final int prime = 31;
        int result = 1;
        result = prime * result + Mid;
        return result;
    }

}
