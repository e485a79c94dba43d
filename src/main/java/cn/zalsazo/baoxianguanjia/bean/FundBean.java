/*
 * Models one housing-fund account with its loan and supplementary-fund details. A bean is built
 * from a server JSONObject, rebuilt from a Parcel, or overwritten from another bean through
 * refresh. Scalar values are kept as strings, while the consume, charge and supplementary charge
 * histories stay as raw JSONObjects whose keys are treated as naming JSON arrays. The parse
 * methods turn one key's array into typed nested beans, and the length methods count entries
 * across all keys. Equality and hashing use only Gid, and the natural order puts the most recently
 * updated record first.
 */
package cn.zalsazo.baoxianguanjia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundBean implements Parcelable, Comparable{

	/**
	 * Sole field used by equals and hashCode, so two beans with the same Gid count as equal
	 * whatever their other fields hold.
	 */
	public int Gid;// 系统自定的id
	public String Name;// 姓名
	public String IDCard;// 身份证
	public String AccountName;// 公积金账号
	public String City;// 公积金账户城市
	public String RemainSum;// 余额
	public String AddTime;// 添加时间
	/**
	 * Sort key for compareTo, converted to a long through Utils.String2Long.
	 */
	public String UpdateTime;// 修改时间
	public String Phone;//手机号
	public String FundID;//查询标志
	
	public String openDate;//公积金开户时间
	public String company;//公积金开户公司
	public String lastMonth;//公积金最后交费月份
	public String monthlyPayment;//公积金月缴额
	public String accountStatus;//公积金帐户状态
	public String nowStatus;//是否正常
	public String loanOpenDate;//公积金贷款开立时间
	public String timeLimit;//公积金贷款期限
	public String returnStyle;//公积金还款方式 
	public String total;//公积金贷款金额
	public String balance;//公积金贷款余额
	public String lastBackTime;	//公积金最后还款日期
	public String bank;//公积金发放银行
	public String fundLoanAccount;//公积金商贷账号
	/**
	 * Kept as raw JSON: parseConsumeList reads the array under one key, and getConsumeListLength
	 * sums the arrays under every key.
	 */
	public JSONObject ConsumeList;//公积金消费列表
	/**
	 * Read by parseChargeList for one key and counted across all keys by getChargeListLength.
	 */
	public JSONObject ChargeList;//公积金贷款列表
	public String lastMonthRepayment;//公积金最近1个月还款额
	
	public String supplementCardNo;// 补充公积金账号
	public String supplementOpenDate ; // 补充公积金当前公积金开立时间
	public String supplementCompany; // 补充公积金当前公积金缴存单位
	public String supplementLastMonth;// 补充公积金 当前公积金缴存至月份
	public String supplementBalance  ; //  补充公积金当前账户余额
	public String supplementMonthlyPayment;  //补充公积金当前月缴额
	public String supplementFundStatus ;  //补充公积金当前账户状态
	/**
	 * Read by parseSupplementChargeList for one key and counted across all keys by
	 * getSupplementListLength.
	 */
	public JSONObject supplementChargeList ;  //补充公积金列表
	
	public String noDetail;//是否有明细

	public FundBean(){
	}
	
	/**
	 * Fills every field from the server object through JsonUtil, so how an absent key is
	 * represented depends on JsonUtil; the three history lists are stored as JSONObjects and not
	 * parsed here.
	 */
	public FundBean(JSONObject js) {
		Gid = JsonUtil.getInt(js, "Gid");
		FundID = JsonUtil.getValue(js, "FundID");
		Name = JsonUtil.getValue(js, "Name");
		IDCard = JsonUtil.getValue(js, "IDCard");
		Phone = JsonUtil.getValue(js, "Phone");
		AccountName = JsonUtil.getValue(js, "AccountName");
		City = JsonUtil.getValue(js, "City");
		RemainSum = JsonUtil.getValue(js, "RemainSum");
		AddTime = JsonUtil.getValue(js, "AddTime");
		UpdateTime = JsonUtil.getValue(js, "UpdateTime");
		openDate = JsonUtil.getValue(js, "openDate");
		company = JsonUtil.getValue(js, "company");
		lastMonth = JsonUtil.getValue(js, "lastMonth");
		monthlyPayment = JsonUtil.getValue(js, "monthlyPayment");
		accountStatus = JsonUtil.getValue(js, "accountStatus");
		nowStatus = JsonUtil.getValue(js, "nowStatus");
		loanOpenDate = JsonUtil.getValue(js, "loanOpenDate");
		timeLimit = JsonUtil.getValue(js, "timeLimit");
		returnStyle = JsonUtil.getValue(js, "returnStyle");
		total = JsonUtil.getValue(js, "total");
		lastMonthRepayment = JsonUtil.getValue(js, "lastMonthRepayment");
		balance = JsonUtil.getValue(js, "balance");
		lastBackTime = JsonUtil.getValue(js, "lastBackTime");
		bank = JsonUtil.getValue(js, "bank");
		fundLoanAccount = JsonUtil.getValue(js, "fundLoanAccount");
		//补充公积金字段
		supplementCardNo=JsonUtil.getValue(js, "supplementCardNo");
		supplementOpenDate=JsonUtil.getValue(js, "supplementOpenDate");
		supplementCompany=JsonUtil.getValue(js, "supplementCompany");
		supplementLastMonth=JsonUtil.getValue(js, "supplementLastMonth");
		supplementBalance=JsonUtil.getValue(js, "supplementBalance");
		supplementMonthlyPayment=JsonUtil.getValue(js, "supplementMonthlyPayment");
		supplementFundStatus=JsonUtil.getValue(js, "supplementFundStatus");
		
	    ConsumeList = JsonUtil.getObject(js, "ConsumeList");
		ChargeList = JsonUtil.getObject(js, "ChargeList");
		supplementChargeList=JsonUtil.getObject(js, "supplementChargeList");
		noDetail=JsonUtil.getValue(js, "noDetail");
		
	}
	/**
	 * Must read in exactly the order writeToParcel writes: Gid, then the strings from FundID
	 * through noDetail, then the three lists as JSON text. Reordering either side shifts every
	 * later value into the wrong field.
	 */
	protected FundBean(Parcel in){
		Gid = in.readInt();
		FundID = in.readString();
		Name = in.readString();
		IDCard = in.readString();
		Phone = in.readString();
		AccountName = in.readString();
		City = in.readString();
		RemainSum = in.readString();
		AddTime = in.readString();
		UpdateTime = in.readString();
		openDate = in.readString();
		company = in.readString();
		lastMonth = in.readString();
		monthlyPayment = in.readString();
		accountStatus = in.readString();
		nowStatus = in.readString();
		loanOpenDate = in.readString();
		timeLimit = in.readString();
		returnStyle = in.readString();
		total = in.readString();
		balance = in.readString();
		lastBackTime = in.readString();
		bank = in.readString();
		fundLoanAccount = in.readString();
		lastMonthRepayment = in.readString();
		//补充公积金字段
		supplementCardNo=in.readString();
		supplementOpenDate=in.readString();
		supplementCompany=in.readString();
		supplementLastMonth=in.readString();
		supplementBalance=in.readString();
		supplementMonthlyPayment=in.readString();
		supplementFundStatus=in.readString();
		noDetail=in.readString();
		
		
		// writeToParcel writes "{}" for a null list, so a list that was null before parceling
		// comes back as an empty JSONObject. If one string fails to parse, the exception skips the
		// remaining assignments and those lists stay null.
		try {
			supplementChargeList =new JSONObject(in==null?"":in.readString());
			ConsumeList =new JSONObject(in==null?"":in.readString());
			ChargeList =new JSONObject(in==null?"":in.readString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Overwrites every field with the other bean's values, Gid included, so this bean then equals
	 * the source. The JSONObject lists are assigned by reference, so both beans share the same
	 * list objects and see each other's changes to them.
	 */
	public void refresh(FundBean fundBean){
		Gid = fundBean.Gid;
		FundID = fundBean.FundID;
		Name = fundBean.Name;
		IDCard = fundBean.IDCard;
		Phone = fundBean.Phone;
		AccountName = fundBean.AccountName;
		City = fundBean.City;
		RemainSum = fundBean.RemainSum;
		AddTime = fundBean.AddTime;
		UpdateTime = fundBean.UpdateTime;
		openDate = fundBean.openDate;
		company = fundBean.company;
		lastMonth = fundBean.lastMonth;
		monthlyPayment = fundBean.monthlyPayment;
		accountStatus = fundBean.accountStatus;
		nowStatus = fundBean.nowStatus;
		loanOpenDate = fundBean.loanOpenDate;
		timeLimit = fundBean.timeLimit;
		returnStyle = fundBean.returnStyle;
		total = fundBean.total;
		balance = fundBean.balance;
		lastBackTime = fundBean.lastBackTime;
		bank = fundBean.bank;
		fundLoanAccount = fundBean.fundLoanAccount;
		ConsumeList = fundBean.ConsumeList;
		ChargeList = fundBean.ChargeList;
		lastMonthRepayment = fundBean.lastMonthRepayment;
		//补充公积金字段
		supplementCardNo=fundBean.supplementCardNo ;
		supplementOpenDate =fundBean.supplementOpenDate;
		supplementCompany =fundBean.supplementCompany ;
		supplementLastMonth =fundBean.supplementLastMonth;
		supplementBalance =fundBean.supplementBalance;
		supplementMonthlyPayment =fundBean.supplementMonthlyPayment ;
		supplementFundStatus =fundBean.supplementFundStatus;
		noDetail=fundBean.noDetail;
		
		supplementChargeList =fundBean.supplementChargeList;
		
	}

	/**
	 * Builds ConsumeBean items from the array stored under key, and a null ConsumeList gives an
	 * empty list. getJSONArray throws when key is absent or its value is not an array, and
	 * getJSONObject throws on a non-object element. The catch then returns the items added so far:
	 * for example, three elements with a bad second one yield one item.
	 */
	public List<ConsumeBean> parseConsumeList(String key){
		List<ConsumeBean> list=new ArrayList<ConsumeBean>();

		if (ConsumeList != null) {
			
			try {
				JSONArray array=ConsumeList.getJSONArray(key);
				
				if(array!=null){
					for (int j = 0; j < array.length(); j++) {
						ConsumeBean item=new ConsumeBean();
						JSONObject object=array.getJSONObject(j);
						item.date=JsonUtil.getValue(object, "date");//消费(还款)日期
						item.repaymentDate=JsonUtil.getValue(object, "repaymentDate");//还款日期
						
						// Each record carries either a combined principal-plus-interest amount or
						// separate principal and interest. The unused side is set to null, so
						// callers can test which form applies.
						if(JsonUtil.hasValue(object, "repaymentCapitalInterest")){
							item.repaymentCapitalInterest=JsonUtil.getValue(object, "repaymentCapitalInterest");//本息合计
							item.amountOfCapital=null;
							item.amountOfInterest=null;
						}else{
							item.repaymentCapitalInterest=null;
							item.amountOfCapital=JsonUtil.getValue(object, "amountOfCapital");//本金
							item.amountOfInterest=JsonUtil.getValue(object, "amountOfInterest");//利息
							
						}
						item.businessLines=JsonUtil.getValue(object, "businessLines");//业务领域
						
						list.add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * One supplementary-fund deposit entry, filled by parseSupplementChargeList.
	 */
	public static class  SupplementChargeBean implements Serializable {
		public String date;//充值时间
		public String company;//公司
		public String money;//充值金额
		public String remark;//附言
		public String reason;//充值方式
		
	}
	
   /**
    * Follows the same steps as parseConsumeList, but over supplementChargeList: an empty list when
    * the field is null, and a partial list when a JSONException stops the loop.
    */
   public List<SupplementChargeBean> parseSupplementChargeList(String key){
		
		List<SupplementChargeBean> list=new ArrayList<SupplementChargeBean>();
		if (supplementChargeList != null) {
			
			try {
				JSONArray array=supplementChargeList.getJSONArray(key);
				
				if(array!=null){
					for (int j = 0; j < array.length(); j++) {
						SupplementChargeBean item=new SupplementChargeBean();
						JSONObject object=array.getJSONObject(j);
						item.date = JsonUtil.getValue(object, "date");// 充值时间
						item.company = JsonUtil.getValue(object, "company");// 公司
						item.money = JsonUtil.getValue(object, "money");// 充值金额
						item.remark = JsonUtil.getValue(object, "remark");// 附言
						item.reason = JsonUtil.getValue(object, "reason");// 充值方式
						
						list.add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
   /**
    * Sums the array lengths under every key of supplementChargeList; for example
    * {"a":[x,y],"b":[z]} gives 3. A value that is not an array throws, which ends the loop and
    * returns the sum reached so far, and a null field gives 0.
    */
   public int  getSupplementListLength (  ) {
	    int  length = 0;
		if (supplementChargeList != null) {
			
			try{
				for( Iterator<String> it =supplementChargeList.keys(); it.hasNext(); ){
					String key = it.next();
					JSONArray array = supplementChargeList.getJSONArray(key);
					
					if (array != null) {
						length += array.length();
					}
				}
			 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return length;
   }
	
	/**
	 * Counts ChargeList entries the same way getSupplementListLength counts the supplementary
	 * list.
	 */
	public int  getChargeListLength (  ) {
		int length = 0;
		if (ChargeList != null) {
			
			try{
				for( Iterator<String> it =ChargeList.keys(); it.hasNext(); ){
					String key = it.next();
					JSONArray array = ChargeList.getJSONArray(key);
					
					if (array != null) {
						length += array.length();
					}
				}
			 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return length;
	}

	/**
	 * Counts ConsumeList entries the same way, returning 0 when no consume records exist.
	 */
	public int getConsumeListLength() {
		int length = 0;
		if (ConsumeList!=null) {// 判断原先已经存在消费记录
			
			try{
				for( Iterator<String> it =ConsumeList.keys(); it.hasNext(); ){
					String key = it.next();
					JSONArray array = ConsumeList.getJSONArray(key);
					
					if (array != null) {
						length += array.length();
					}
				}
			 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return length;
	}
	/**
	 * One consume or repayment row built by parseConsumeList, which fills either
	 * repaymentCapitalInterest or the amountOfCapital and amountOfInterest pair and leaves the
	 * other side null.
	 */
	public static class ConsumeBean implements Serializable {

		public String date;
		public String repaymentDate;
		
		public String repaymentCapitalInterest;//本息合计
		public String amountOfCapital;//本金
		public String amountOfInterest;//利息
		public String businessLines;//业务领域
		
	}
	
	/**
	 * Builds ChargeBean items from the ChargeList array under key, reading both the loan total and
	 * the deposit fields from every element. Null and error cases are handled as in
	 * parseConsumeList.
	 */
	public List<ChargeBean> parseChargeList(String key){
		List<ChargeBean> list= new ArrayList<>();
		if (ChargeList != null) {
			try {
				JSONArray array=ChargeList.getJSONArray(key);
				if(array!=null){
					for (int j = 0; j < array.length(); j++) {
						 ChargeBean item=new  ChargeBean();
						JSONObject object=array.getJSONObject(j);
						item.date=JsonUtil.getValue(object, "date");//日期
	
						item.total=JsonUtil.getValue(object, "total");//贷款本息合计
						
						item.company=JsonUtil.getValue(object, "company");//单位
						item.money=JsonUtil.getValue(object, "money");//充值金额
						
						item.remark=JsonUtil.getValue(object, "remark");//备注
						item.reason=JsonUtil.getValue(object, "reason");//充值原因
						
						list.add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * One loan or deposit row from parseChargeList; all six fields are read from every element,
	 * whether or not that element carries them.
	 */
	public static class ChargeBean implements Serializable{
		
		public String date;//日期

		public String total;//本息合计

		public String company;//公积金单位
		public String money;//充值金额
		
		public String remark;//备注
		public String reason;//充值原因
		
	}

	@Override
	public int describeContents() {
		// Nothing special such as a file descriptor is written, so no content flags are reported.
		return 0;
	}

	/**
	 * The field order here defines the format the Parcel constructor reads back. A null list is
	 * written as the text of an empty JSON object, so the reader always has a string to parse.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Gid);
		dest.writeString(FundID);
		dest.writeString(Name);
		dest.writeString(IDCard);
		dest.writeString(Phone);
		dest.writeString(AccountName);
		dest.writeString(City);
		dest.writeString(RemainSum);
		dest.writeString(AddTime);
		dest.writeString(UpdateTime);
		dest.writeString(openDate);
		dest.writeString(company);
		dest.writeString(lastMonth);
		dest.writeString(monthlyPayment);
		dest.writeString(accountStatus);
		dest.writeString(nowStatus);
		dest.writeString(loanOpenDate);
		dest.writeString(timeLimit);
		dest.writeString(returnStyle);
		dest.writeString(total);
		dest.writeString(balance);
		dest.writeString(lastBackTime);
		dest.writeString(bank);
		dest.writeString(fundLoanAccount);
		dest.writeString(lastMonthRepayment);
		dest.writeString(supplementCardNo);
		dest.writeString(supplementOpenDate);
		dest.writeString(supplementCompany);
		dest.writeString(supplementLastMonth);
		dest.writeString(supplementBalance);
		dest.writeString(supplementMonthlyPayment);
		dest.writeString(supplementFundStatus);
		dest.writeString(noDetail);
		
		dest.writeString(supplementChargeList!=null?supplementChargeList.toString():new JSONObject().toString());
		dest.writeString(ConsumeList!=null?ConsumeList.toString():new JSONObject().toString());
		dest.writeString(ChargeList!=null?ChargeList.toString():new JSONObject().toString());
		
	}

	/**
	 * Android's Parcelable mechanism uses this static CREATOR to rebuild beans, and
	 * createFromParcel delegates to the protected Parcel constructor.
	 */
	public static final  Creator<FundBean> CREATOR = new Creator<FundBean>() {  
	    @Override
	    public FundBean createFromParcel(Parcel in) {  
			return new FundBean(in);
	    }  
	    
	    @Override
	    public FundBean[] newArray(int size) {  
	        return new FundBean[size];  
	    }
	};

	/**
	 * Sorts by UpdateTime, newest first, by comparing the other bean's time against this one. For
	 * example, this at 200 and other at 100 gives Long.compare(100, 200) = -1, so this bean sorts
	 * first. A null or non-FundBean argument compares as 0.
	 */
	@Override
	public int compareTo(Object obj) {
		int result=0;
		if(obj!=null && obj instanceof FundBean){
			FundBean bean = (FundBean)obj;
			// 按修改时间倒序
			result=Long.compare(Utils.String2Long(bean.UpdateTime), Utils.String2Long(this.UpdateTime));
		}
		return result;
	}
	
	/**
	 * Compares Gid only, consistent with hashCode; a null or non-FundBean argument is unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean eq=false;
		if(obj!=null && obj instanceof FundBean){
			FundBean handBean = (FundBean)obj;
			eq=(handBean.Gid==this.Gid);
		}
		return eq;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only Gid is hashed, matching equals. For example, Gid 5 gives 31 * 1 + 5 = 36.
		result = prime * result + Gid;
		return result;
	}

}
