/*
 * Holds one loan record as a flat bean whose getters and setters mostly store and return values
 * unchanged. A few getters rewrite the stored value on every read. The portrait falls back to an
 * empty string, the friends-type code becomes a text label, a stored 等待复核 status reads as 已满标, and
 * the attention and praise texts become booleans. Their setters keep the raw text, so a value read
 * through one of these getters and written back through its setter differs from what was stored.
 * No method checks its input or shares state beyond its own instance.
 */
package com.zenlelin.opp.youjie.bean;

import com.zenlelin.opp.frame.utils.CheckUtil;

import java.util.List;

/**
 * Fields typed Object accept any value a caller sets, and their getters return that same reference
 * with no conversion, so a caller must check the runtime type before treating one as a number or
 * as text.
 */
public class Loan {

    /**
     * Held by reference: the setter keeps the given list and the getter returns that same
     * instance, so changes a caller makes to the returned list show up here; it stays null until
     * set.
     */
    private List<SameFriend> sameFriendsList;
    private String addressBookUser;
    private String remarks;
    /**
     * Primitive numeric fields such as this one read 0 until set rather than null, so an unset
     * value cannot be told apart from a real zero.
     */
    private float daiHUanMoney;
    /**
     * May hold null even though getPortrait never returns null.
     */
    private String portrait;
    private String nickname;
    private Object ratePercent;
    private float actualRatePercent;
    private Object verifyMessage;
    private Object contractType;
    private Object lr;
    private Object companyName;
    private Object ls;
    private Object myRatePercent;
    private Object videoId;
    private Object verifyTime;
    private Object ly;
    private String repayType;
    private Object repayDay;
    private Object split;
    private String repayTimeUnit;
    private Object riskInstruction;
    private String commitTime;
    private Object sybj;
    private String repayPeriod;
    private Object loanPurpose;
    private String id;
    private Object area;
    private Object actualRate;
    private String guarantyType;
    /**
     * Expected to hold a decimal integer as text; getFriendsType parses it and returns a label,
     * never this raw text.
     */
    private String friendsType;
    private String expectTime;
    private Object seqNum;
    private String companyDescription;
    private Object pawnName;
    private Object policyDescription;
    /**
     * Kept as text; only the exact lowercase string "true" reads as true through getIsAttention.
     */
    private String isAttention;
    private String lastStrTime;
    private Object interestBeginTime;
    private String name;
    private int advanceDays;
    private Object deposit;
    private float jd;
    private Object pawn;
    /**
     * Raw status as set; getStatus may report a different value than what is held here.
     */
    private String status;
    private String userPhoto;
    private Object riskLevel;
    private Object riskDescription;
    private String guaranteeInfoDescription;
    private String description;
    /**
     * Like advanceDays and deadline, an int that defaults to 0 when never set.
     */
    private int overDays;
    private Object hasPawn;
    private Object loanMoney;
    private Object companyNo;
    private Object giveMoneyTime;
    private Object guaranteeCompanyName;
    private Object rate;
    private int deadline;
    private Object minInvestMoney;
    private Object loanInstruction;
    private String verified;
    private int friendsCount;
    private Object fundDescription;
    private Object picture;
    private Object loanGuranteeFee;
    private String realname;
    private float money;
    private Object customPicture;
    private Object location;
    private Object businessType;
    private Object overdueInfo;
    /**
     * Same text-to-boolean rule as isAttention, read through getIsPraise.
     */
    private String isPraise;
    private String userId;
    private float overMoney;
    private String guaranteeCompanyDescription;

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getAddressBookUser() {
        return addressBookUser;
    }

    public void setAddressBookUser(String addressBookUser) {
        this.addressBookUser = addressBookUser;
    }

    public List<SameFriend> getSameFriendsList() {
        return sameFriendsList;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes the caller makes to that list
     * are visible through this object.
     */
    public void setSameFriendsList(List<SameFriend> sameFriendsList) {
        this.sameFriendsList = sameFriendsList;
    }

    public float getDaiHUanMoney() {
        return daiHUanMoney;
    }

    public void setDaiHUanMoney(float daiHUanMoney) {
        this.daiHUanMoney = daiHUanMoney;
    }

    /**
     * Returns an empty string whenever CheckUtil.isNull judges the stored portrait null, so
     * callers can use the result without a null check; otherwise the stored text is returned as
     * is.
     */
    public String getPortrait() {
        return CheckUtil.isNull(portrait)?"":portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Object getRatePercent() {
        return ratePercent;
    }

    public void setRatePercent(Object ratePercent) {
        this.ratePercent = ratePercent;
    }

    public float getActualRatePercent() {
        return actualRatePercent;
    }

    public void setActualRatePercent(float actualRatePercent) {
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

    public String getFriendsType() {
        // Starts from the four-letter text "null", not a null reference, so an unset code and any
        // code outside 0 to 2 both yield that literal word.
        String type = "null";
        if (friendsType != null) {
            // Integer.valueOf parses the text and the switch unboxes it. Text that is not a plain
            // decimal integer, such as "1.0" or " 1", throws NumberFormatException instead of
            // falling back. For example, "1" maps to 间接好友, while "5" matches no case and leaves
            // "null".
            switch (Integer.valueOf(friendsType)) {
                case 0:
                    // Code 0 maps to 好友, 1 to 间接好友 and 2 to 陌生人; these labels are what callers
                    // receive, never the number.
                    type = "好友";
                    break;
                case 1:
                    type = "间接好友";
                    break;
                case 2:
                    type = "陌生人";
                    break;
            }
        }
        return type;
    }

    /**
     * Stores the raw code. Passing back a label returned by getFriendsType would make the next
     * getFriendsType call throw, because that label is not numeric.
     */
    public void setFriendsType(String friendsType) {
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

    public boolean getIsAttention() {
        // Putting the constant first means a null field gives false instead of throwing; the match
        // is case-sensitive, so "True" or "1" also give false.
        return "true".equals(this.isAttention);
    }

    /**
     * Takes text rather than a boolean, and the getter exposes only the boolean, so the flag is
     * true only when exactly "true" is passed here.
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
        this.jd = jd;
    }

    public Object getPawn() {
        return pawn;
    }

    public void setPawn(Object pawn) {
        this.pawn = pawn;
    }

    // A loan awaiting review is shown as fully funded
    public String getStatus() {
        // Putting the constant first keeps a null status from throwing. Null and every value other
        // than this one exact text pass through unchanged.
        return "等待复核".equals(status)?"已满标":status;
    }

    /**
     * Stores the value raw, so the rewrite happens on each read; writing back what getStatus
     * returned would replace a stored 等待复核 with 已满标 for good.
     */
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

    /**
     * Returns whatever object was set, unconverted; actualRatePercent is kept separately as a
     * float and nothing here keeps the two in step.
     */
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

    /**
     * Independent of sameFriendsList; nothing in this class keeps this count equal to that list's
     * size.
     */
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

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public Object getCustomPicture() {
        return customPicture;
    }

    public void setCustomPicture(Object customPicture) {
        this.customPicture = customPicture;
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

    public boolean getIsPraise() {
        // Same result as getIsAttention by a different route: the explicit null test runs first so
        // equals is never called on null, and only the exact text "true" yields true.
        return isPraise!=null&&isPraise.equals("true");
    }

    /**
     * Like setIsAttention, takes text that is read back only as a boolean, so callers should pass
     * exactly "true" to set the flag.
     */
    public void setIsPraise(String isPraise) {
        this.isPraise = isPraise;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public float getOverMoney() {
        return overMoney;
    }

    public void setOverMoney(float overMoney) {
        // Stores the amount as given; the class never derives it from money or any other field.
        this.overMoney = overMoney;
    }

}
