/*
 * Holds one feed entry whose fields cover loan figures, a user's profile, social flags and a list
 * of InvestInfo entries, with accessors that pass values through unchanged. Three getters convert
 * instead: getFriendsType parses the stored code as an integer and maps it to a Chinese
 * relationship label, and getIsAttention and getIsPraise test stored text for "true". Many field
 * names use underscores, and the accessors keep them, as in getCommit_time.
 */
package com.zenlelin.opp.youjie.bean;

import java.util.List;

/**
 * Description:动态实体
 */

public class Trend {

    /**
     * jd, money and rate are float here, whereas SearchResult keeps money and rate as Object, so
     * code reading both classes must treat these fields differently.
     */
    private float jd;
    private String loannickname;
    private String investAddressBookUser;
    private String remarks;
    private String investPhone;
    private String investRemarks;
    private Object actual_rate;
    private float money;
    private float rate;
    private Object description;
    /**
     * commit_time is text, while verify_time and give_money_time are Object; no date parsing
     * happens in this class.
     */
    private String commit_time;
    private String type;
    private int deadline;
    private Object verify_time;
    private Object repay_period;
    /**
     * seq_num, deadline and friendsCount are int and read 0 until set, while advance_days and
     * over_days are Object and may be null.
     */
    private int seq_num;
    private Object advance_days;
    private Object loanMoney;
    private Object give_money_time;
    private Object business_type;
    private Object repay_day;
    private String nickname;
    private String addressBookUser;
    private String guaranty_type;
    private String id;
    private Object over_days;
    /**
     * Holds the relationship code as text; getFriendsType parses it as an integer each time it is
     * read.
     */
    private String friendsType;
    private String sex;
    private Object verfied;
    private int friendsCount;
    private String portrait;
    /**
     * isAttention and isPraise are stored as text but read through boolean getters.
     */
    private String isAttention;
    private String user_id;
    private Object overdue_info;
    private String name;
    private String isPraise;
    private Object repay_type;
    private Object pawn;
    private String status;
    /**
     * Holds the list reference given to setInvestsList; it is null until set, and the getter
     * returns that same list, so changes made through either reference show up in both.
     */
    private List<InvestInfo> investsList;

    public List<InvestInfo> getInvestsList() {
        return investsList;
    }

    public void setInvestsList(List<InvestInfo> investsList) {
        this.investsList = investsList;
    }

    public String getInvestPhone() {
        return investPhone;
    }

    public void setInvestPhone(String investPhone) {
        this.investPhone = investPhone;
    }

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

    public String getInvestRemarks() {
        return investRemarks;
    }

    public void setInvestRemarks(String investRemarks) {
        this.investRemarks = investRemarks;
    }

    public String getInvestAddressBookUser() {
        return investAddressBookUser;
    }

    public void setInvestAddressBookUser(String investAddressBookUser) {
        this.investAddressBookUser = investAddressBookUser;
    }

    public float getJd() {
        return jd;
    }

    public void setJd(float jd) {
        this.jd = jd;
    }

    public String getLoannickname() {
        return loannickname;
    }

    public void setLoannickname(String loannickname) {
        this.loannickname = loannickname;
    }

    public float getMoney() {
        return money;
    }

    public int getDeadline() {
        return deadline;
    }

    public void setDeadline(int deadline) {
        this.deadline = deadline;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public Object getActual_rate() {
        return actual_rate;
    }

    public void setActual_rate(Object actual_rate) {
        this.actual_rate = actual_rate;
    }

    public Object getDescription() {
        return description;
    }

    public void setDescription(Object description) {
        this.description = description;
    }

    public String getCommit_time() {
        return commit_time;
    }

    public void setCommit_time(String commit_time) {
        this.commit_time = commit_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getVerify_time() {
        return verify_time;
    }

    public void setVerify_time(Object verify_time) {
        this.verify_time = verify_time;
    }

    public Object getRepay_period() {
        return repay_period;
    }

    public void setRepay_period(Object repay_period) {
        this.repay_period = repay_period;
    }

    public int getSeq_num() {
        return seq_num;
    }

    public void setSeq_num(int seq_num) {
        this.seq_num = seq_num;
    }

    public Object getAdvance_days() {
        return advance_days;
    }

    public void setAdvance_days(Object advance_days) {
        this.advance_days = advance_days;
    }

    public Object getLoanMoney() {
        return loanMoney;
    }

    public void setLoanMoney(Object loanMoney) {
        this.loanMoney = loanMoney;
    }

    public Object getGive_money_time() {
        return give_money_time;
    }

    public void setGive_money_time(Object give_money_time) {
        this.give_money_time = give_money_time;
    }

    public Object getBusiness_type() {
        return business_type;
    }

    public void setBusiness_type(Object business_type) {
        this.business_type = business_type;
    }

    public Object getRepay_day() {
        return repay_day;
    }

    public void setRepay_day(Object repay_day) {
        this.repay_day = repay_day;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGuaranty_type() {
        return guaranty_type;
    }

    public void setGuaranty_type(String guaranty_type) {
        this.guaranty_type = guaranty_type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getOver_days() {
        return over_days;
    }

    public void setOver_days(Object over_days) {
        this.over_days = over_days;
    }

    /**
     * Maps the code to a label on each call: 0 gives 好友, 1 gives 间接好友, 2 gives 陌生人, and any other
     * integer such as 3 gives the text "null", as does a null field.
     */
    public String getFriendsType() {
        // The default is the four-letter text "null", not a null reference, so callers testing for
        // null always see a non-null string.
        String type = "null";
        // Guards only against a null reference; an empty string still reaches Integer.valueOf.
        if (friendsType != null) {
            // Integer.valueOf parses in base 10 and throws NumberFormatException for text it can't
            // parse, such as "", "a" or " 1"; "01" parses to 1 and gives 间接好友, while SearchResult
            // matches text and gives an empty label for "01".
            switch (Integer.valueOf(friendsType)) {
                case 0:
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
     * Stores the raw code; passing a label from getFriendsType back here stores text that
     * Integer.valueOf cannot parse, so the next read throws.
     */
    public void setFriendsType(String friendsType) {
        this.friendsType = friendsType;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public Object getVerfied() {
        return verfied;
    }

    public void setVerfied(Object verfied) {
        this.verfied = verfied;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    /**
     * Returns true only for the exact lowercase "true"; null, "TRUE", "1" and any other text give
     * false.
     */
    public boolean getIsAttention() {
        return "true".equals(isAttention);
    }

    /**
     * Any text is stored; "false", "" and null all read back as false, so an unset flag and an
     * explicit false can't be told apart.
     */
    public void setIsAttention(String isAttention) {
        this.isAttention = isAttention;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public Object getOverdue_info() {
        return overdue_info;
    }

    public void setOverdue_info(Object overdue_info) {
        this.overdue_info = overdue_info;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Same rule as getIsAttention: only the exact "true" gives true.
     */
    public boolean getIsPraise() {
        return "true".equals(isPraise);
    }

    public void setIsPraise(String isPraise) {
        this.isPraise = isPraise;
    }

    public Object getRepay_type() {
        return repay_type;
    }

    public void setRepay_type(Object repay_type) {
        this.repay_type = repay_type;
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

    /**
     * status is plain text with no mapping, unlike friendsType.
     */
    public void setStatus(String status) {
        this.status = status;
    }


}
