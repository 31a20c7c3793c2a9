/*
 * Holds one loan project's details as a mutable bean. Each field is written by its setter and read
 * back by its getter with no checks or conversion, except for three getters that derive values.
 * getFriendsType turns a stored text code into a Chinese relationship label, and getIsAttention
 * and getIsPraise turn stored text into booleans. Most fields are typed Object, so they keep
 * whatever was passed in and callers must check the runtime type before casting. Nothing is shared
 * between instances, and a field read before its setter runs gives null, 0 or 0.0f.
 */
package com.zenlelin.opp.youjie.bean;

import com.zenlelin.opp.frame.utils.StringUtil;

/**
 * Declares no constructor, so only the implicit no-argument one exists and every value reaches an
 * instance through the setters. It also overrides neither equals nor hashCode, so two instances
 * holding the same data still compare unequal.
 */
public class LoanProject {
    /**
     * Kept as Object, like most fields here. The setter stores the given reference as is and the
     * getter hands the same reference back, so a number, a string or a map all fit and nothing is
     * parsed or rounded.
     */
    private Object ratePercent;
    private Object actualRatePercent;
    private Object verifyMessage;
    private Object contractType;
    private Object lr;
    private Object companyName;
    private Object ls;
    private Object myRatePercent;
    /**
     * Text fields such as this one are null until their setter runs, and an empty string and null
     * stay distinct because nothing here normalizes them.
     */
    private String guaranteeCompanyDescription;
    private Object videoId;
    private Object verifyTime;
    private Object ly;
    private String repayType;
    private Object repayDay;
    private Object split;
    private String repayTimeUnit;
    private Object riskInstruction;
    /**
     * Time values are split between String fields (commitTime, expectTime, lastStrTime) and Object
     * fields (verifyTime, interestBeginTime, giveMoneyTime), and no format is enforced on either
     * kind.
     */
    private String commitTime;
    private Object sybj;
    /**
     * Kept as text, not a number, so any arithmetic needs the caller to parse it first, and
     * Integer.parseInt throws NumberFormatException on non-numeric text.
     */
    private String repayPeriod;
    private Object loanPurpose;
    private String id;
    private Object area;
    private Object actualRate;
    private String guarantyType;
    /**
     * Holds the raw relationship code; getFriendsType never returns it, only a label derived from
     * it.
     */
    private String friendsType;
    private String expectTime;
    private Object seqNum;
    private String companyDescription;
    private Object pawnName;
    private Object policyDescription;
    /**
     * Stored as text and exposed only through the boolean getIsAttention, so the raw value cannot
     * be read back from this class.
     */
    private String isAttention;
    private String lastStrTime;
    private Object interestBeginTime;
    private String name;
    /**
     * Primitive int, so an unset value reads as 0 and cannot be told apart from a real 0; the
     * setter also accepts negative numbers.
     */
    private int advanceDays;
    private Object deposit;
    /**
     * A float keeps about seven significant decimal digits, so a value like 0.1 is stored
     * approximately; it reads 0.0f until set.
     */
    private float jd;
    private Object pawn;
    private String status;
    private String userPhoto;
    private Object riskLevel;
    private Object riskDescription;
    private String guaranteeInfoDescription;
    private String description;
    /**
     * Same int default as advanceDays: it reads 0 both when never set and when set to zero.
     */
    private int overDays;
    private Object hasPawn;
    /**
     * Amounts are Object too, so casting one to a specific numeric type throws ClassCastException
     * if the stored value has a different runtime type.
     */
    private Object loanMoney;
    private Object companyNo;
    private Object giveMoneyTime;
    private Object guaranteeCompanyName;
    private Object rate;
    private int deadline;
    private Object minInvestMoney;
    private Object loanInstruction;
    /**
     * Text, not a boolean, and unlike isAttention it has a plain String getter, so callers compare
     * the value themselves.
     */
    private String verified;
    /**
     * A plain int with no link to any list of friends here; the setter stores whatever count it is
     * given, with no check against negatives.
     */
    private int friendsCount;
    private Object fundDescription;
    private Object picture;
    private Object loanGuranteeFee;
    private String realname;
    private Object money;
    private Object customPicture;
    /**
     * Read only through getIsPraise, which reduces it to a boolean, while the setter keeps the
     * full text.
     */
    private String isPraise;
    private Object location;
    private Object businessType;
    private Object overdueInfo;

    public Object getRatePercent() {
        return ratePercent;
    }

    public void setRatePercent(Object ratePercent) {
        this.ratePercent = ratePercent;
    }

    public Object getActualRatePercent() {
        return actualRatePercent;
    }

    public void setActualRatePercent(Object actualRatePercent) {
        this.actualRatePercent = actualRatePercent;
    }

    public Object getVerifyMessage() {
        return verifyMessage;
    }

    public void setVerifyMessage(Object verifyMessage) {
        this.verifyMessage = verifyMessage;
    }

    public Object getContractType() {
        return contractType;
    }

    public void setContractType(Object contractType) {
        this.contractType = contractType;
    }

    public Object getLr() {
        return lr;
    }

    public void setLr(Object lr) {
        this.lr = lr;
    }

    public Object getCompanyName() {
        return companyName;
    }

    public void setCompanyName(Object companyName) {
        this.companyName = companyName;
    }

    public Object getLs() {
        return ls;
    }

    public void setLs(Object ls) {
        this.ls = ls;
    }

    public Object getMyRatePercent() {
        return myRatePercent;
    }

    public void setMyRatePercent(Object myRatePercent) {
        this.myRatePercent = myRatePercent;
    }

    public String getGuaranteeCompanyDescription() {
        return guaranteeCompanyDescription;
    }

    public void setGuaranteeCompanyDescription(String guaranteeCompanyDescription) {
        this.guaranteeCompanyDescription = guaranteeCompanyDescription;
    }

    public Object getVideoId() {
        return videoId;
    }

    public void setVideoId(Object videoId) {
        this.videoId = videoId;
    }

    public Object getVerifyTime() {
        return verifyTime;
    }

    public void setVerifyTime(Object verifyTime) {
        this.verifyTime = verifyTime;
    }

    public Object getLy() {
        return ly;
    }

    public void setLy(Object ly) {
        this.ly = ly;
    }

    public String getRepayType() {
        return repayType;
    }

    public void setRepayType(String repayType) {
        this.repayType = repayType;
    }

    public Object getRepayDay() {
        return repayDay;
    }

    public void setRepayDay(Object repayDay) {
        this.repayDay = repayDay;
    }

    public Object getSplit() {
        return split;
    }

    public void setSplit(Object split) {
        this.split = split;
    }

    public String getRepayTimeUnit() {
        return repayTimeUnit;
    }

    public void setRepayTimeUnit(String repayTimeUnit) {
        this.repayTimeUnit = repayTimeUnit;
    }

    public Object getRiskInstruction() {
        return riskInstruction;
    }

    public void setRiskInstruction(Object riskInstruction) {
        this.riskInstruction = riskInstruction;
    }

    public String getCommitTime() {
        return commitTime;
    }

    public void setCommitTime(String commitTime) {
        this.commitTime = commitTime;
    }

    public Object getSybj() {
        return sybj;
    }

    public void setSybj(Object sybj) {
        this.sybj = sybj;
    }

    public String getRepayPeriod() {
        return repayPeriod;
    }

    public void setRepayPeriod(String repayPeriod) {
        this.repayPeriod = repayPeriod;
    }

    public Object getLoanPurpose() {
        return loanPurpose;
    }

    public void setLoanPurpose(Object loanPurpose) {
        this.loanPurpose = loanPurpose;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getArea() {
        return area;
    }

    public void setArea(Object area) {
        this.area = area;
    }

    public Object getActualRate() {
        return actualRate;
    }

    public void setActualRate(Object actualRate) {
        this.actualRate = actualRate;
    }

    public String getGuarantyType() {
        return guarantyType;
    }

    public void setGuarantyType(String guarantyType) {
        this.guarantyType = guarantyType;
    }

    /**
     * Returns a label, not the stored code, so copying this getter's result into setFriendsType
     * changes the data. After setFriendsType("1") the getter gives "间接好友", and storing that label
     * back makes the next call return the empty string, because the label is not one of the codes.
     */
    public String getFriendsType() {
        // Starts empty so that any code outside the three cases yields "" rather than null.
        String type = "";
        // The code is matched as text: null, "", " 1", "01" and any other text match no case and
        // give the empty string.
        switch (StringUtil.toString(friendsType)) {
            // A switch on a String compares with equals, so matching is exact and case-sensitive;
            // code "0" labels the other user a friend (好友).
            case "0":
                type = "好友";
                // Without this and the later breaks, code "0" would fall through the remaining
                // cases and end as 陌生人.
                break;
            // Code "1" gives 间接好友, an indirect friend.
            case "1":
                type = "间接好友";
                break;
            // Code "2" gives 陌生人, a stranger.
            case "2":
                type = "陌生人";
                break;
        }
        // Never null: the result is one of the three labels or the empty string.
        return type;
    }

    public void setFriendsType(String friendsType) {
        // Stores the code unchecked; any text is accepted and is interpreted only when
        // getFriendsType reads it.
        this.friendsType = friendsType;
    }

    public String getExpectTime() {
        return expectTime;
    }

    public void setExpectTime(String expectTime) {
        this.expectTime = expectTime;
    }

    public Object getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(Object seqNum) {
        this.seqNum = seqNum;
    }

    public String getCompanyDescription() {
        return companyDescription;
    }

    public void setCompanyDescription(String companyDescription) {
        this.companyDescription = companyDescription;
    }

    public Object getPawnName() {
        return pawnName;
    }

    public void setPawnName(Object pawnName) {
        this.pawnName = pawnName;
    }

    public Object getPolicyDescription() {
        return policyDescription;
    }

    public void setPolicyDescription(Object policyDescription) {
        this.policyDescription = policyDescription;
    }

    /**
     * True only when the stored text equals "true" exactly; "TRUE", "True", "1" and " true" all
     * give false, and so does an isAttention never set or set to null.
     */
    public boolean getIsAttention() {
        // Calling equals on the literal rather than on the field is what lets a null field return
        // false instead of throwing NullPointerException.
        return "true".equals(isAttention);
    }

    /**
     * Takes text rather than a boolean; Boolean.toString gives exactly "true" or "false", so
     * passing Boolean.toString(flag) round-trips through getIsAttention.
     */
    public void setIsAttention(String isAttention) {
        this.isAttention = isAttention;
    }

    public String getLastStrTime() {
        return lastStrTime;
    }

    public void setLastStrTime(String lastStrTime) {
        this.lastStrTime = lastStrTime;
    }

    public Object getInterestBeginTime() {
        return interestBeginTime;
    }

    public void setInterestBeginTime(Object interestBeginTime) {
        this.interestBeginTime = interestBeginTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAdvanceDays() {
        return advanceDays;
    }

    public void setAdvanceDays(int advanceDays) {
        this.advanceDays = advanceDays;
    }

    public Object getDeposit() {
        return deposit;
    }

    public void setDeposit(Object deposit) {
        this.deposit = deposit;
    }

    public float getJd() {
        return jd;
    }

    public void setJd(float jd) {
        // Stores any float, including NaN or infinity, with no range check.
        this.jd = jd;
    }

    public Object getPawn() {
        return pawn;
    }

    public void setPawn(Object pawn) {
        this.pawn = pawn;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public Object getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(Object riskLevel) {
        this.riskLevel = riskLevel;
    }

    public Object getRiskDescription() {
        return riskDescription;
    }

    public void setRiskDescription(Object riskDescription) {
        this.riskDescription = riskDescription;
    }

    public String getGuaranteeInfoDescription() {
        return guaranteeInfoDescription;
    }

    public void setGuaranteeInfoDescription(String guaranteeInfoDescription) {
        this.guaranteeInfoDescription = guaranteeInfoDescription;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getOverDays() {
        return overDays;
    }

    public void setOverDays(int overDays) {
        this.overDays = overDays;
    }

    public Object getHasPawn() {
        return hasPawn;
    }

    public void setHasPawn(Object hasPawn) {
        this.hasPawn = hasPawn;
    }

    public Object getLoanMoney() {
        return loanMoney;
    }

    public void setLoanMoney(Object loanMoney) {
        this.loanMoney = loanMoney;
    }

    public Object getCompanyNo() {
        return companyNo;
    }

    public void setCompanyNo(Object companyNo) {
        this.companyNo = companyNo;
    }

    public Object getGiveMoneyTime() {
        return giveMoneyTime;
    }

    public void setGiveMoneyTime(Object giveMoneyTime) {
        this.giveMoneyTime = giveMoneyTime;
    }

    public Object getGuaranteeCompanyName() {
        return guaranteeCompanyName;
    }

    public void setGuaranteeCompanyName(Object guaranteeCompanyName) {
        this.guaranteeCompanyName = guaranteeCompanyName;
    }

    public Object getRate() {
        return rate;
    }

    public void setRate(Object rate) {
        this.rate = rate;
    }

    public int getDeadline() {
        return deadline;
    }

    public void setDeadline(int deadline) {
        this.deadline = deadline;
    }

    public Object getMinInvestMoney() {
        return minInvestMoney;
    }

    public void setMinInvestMoney(Object minInvestMoney) {
        this.minInvestMoney = minInvestMoney;
    }

    public Object getLoanInstruction() {
        return loanInstruction;
    }

    public void setLoanInstruction(Object loanInstruction) {
        this.loanInstruction = loanInstruction;
    }

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }

    public Object getFundDescription() {
        return fundDescription;
    }

    public void setFundDescription(Object fundDescription) {
        this.fundDescription = fundDescription;
    }

    public Object getPicture() {
        return picture;
    }

    public void setPicture(Object picture) {
        this.picture = picture;
    }

    public Object getLoanGuranteeFee() {
        return loanGuranteeFee;
    }

    public void setLoanGuranteeFee(Object loanGuranteeFee) {
        this.loanGuranteeFee = loanGuranteeFee;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public Object getMoney() {
        return money;
    }

    public void setMoney(Object money) {
        this.money = money;
    }

    public Object getCustomPicture() {
        return customPicture;
    }

    public void setCustomPicture(Object customPicture) {
        this.customPicture = customPicture;
    }

    /**
     * Same rule as getIsAttention: only the exact text "true" gives true, and an unset or null
     * isPraise gives false.
     */
    public boolean getIsPraise() {
        return "true".equals(isPraise);
    }

    /**
     * Stores the text untouched, so a value such as "1" stays stored even though getIsPraise
     * reports false for it.
     */
    public void setIsPraise(String isPraise) {
        this.isPraise = isPraise;
    }

    public Object getLocation() {
        return location;
    }

    public void setLocation(Object location) {
        this.location = location;
    }

    public Object getBusinessType() {
        return businessType;
    }

    public void setBusinessType(Object businessType) {
        this.businessType = businessType;
    }

    public Object getOverdueInfo() {
        return overdueInfo;
    }

    public void setOverdueInfo(Object overdueInfo) {
        this.overdueInfo = overdueInfo;
    }
}
