/*
 * Holds one user account's profile, contact, security-question, status and borrower data as a
 * mutable bean. Setters store their argument unchanged, and most getters return the field as is.
 * Reads of id, sex, username, portrait, background, remarks and addressBookUser go through
 * StringUtil.toString, and photo goes through String.valueOf. So those getters can return
 * something other than what the setter received. Many fields are typed Object, so any runtime
 * value can be stored in them and readers must check its type before casting.
 */
package com.zenlelin.opp.youjie.bean;

import com.zenlelin.opp.frame.utils.StringUtil;

public class User {

    /**
     * Outside this class the id is seen only through getId, which converts it on read; the field
     * itself keeps exactly what setId stored, including null.
     */
    private String id;

    private String username;

    private String password;

    private String sex;

    private String idCard;

    private String homeAddress;

    private String nickname;

    private String portrait;

    private String mobileNumber;

    /**
     * Typed Object, like msn, email, qq, age, the security questions and answers, the id-card
     * pictures, the addresses and times: any value fits, so code reading one of these must know or
     * test its runtime type before casting.
     */
    private Object birthday;

    private String signature;

    private Object msn;

    private String accountStatus;

    private Object securityAnswer1;

    private Object email;

    private Object securityAnswer2;

    private Object qq;

    private String registerTime;

    private Object idCardPic2;

    private Object cashPassword;

    private String photo;

    private Object groupNum;

    private String realname;

    private Object currentAddress;

    private Object lastLoginTime;

    /**
     * Held by reference: setBorrowerInfo stores the given object and getBorrowerInfo returns that
     * same object, so changes made through either side show in both.
     */
    private BorrowerInfo borrowerInfo;

    private Object comment;

    private Object securityQuestion2;

    private Object idCardPic;

    private Object securityQuestion1;

    private Object age;

    /**
     * status and accountStatus are separate fields; setting one leaves the other untouched, and
     * nothing here keeps them in step.
     */
    private String status;

    private Object disableTime;

    private String background;

    private String remarks;

    /**
     * This field and friendsType have no access modifier, so other classes in
     * com.zenlelin.opp.youjie.bean can read or write them directly. Direct reads bypass the
     * conversion done in getAddressBookUser.
     */
    String addressBookUser;

    String friendsType;

    public Object getBirthday() {
        return birthday;
    }

    public void setBirthday(Object birthday) {
        this.birthday = birthday;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public Object getMsn() {
        return msn;
    }

    public void setMsn(Object msn) {
        this.msn = msn;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Object getSecurityAnswer1() {
        return securityAnswer1;
    }

    public void setSecurityAnswer1(Object securityAnswer1) {
        this.securityAnswer1 = securityAnswer1;
    }

    /**
     * Returns StringUtil.toString(id), not the raw field. getSex, getUsername, getPortrait,
     * getBackground, getRemarks and getAddressBookUser follow the same pattern. Values read back
     * through these methods may differ from what was set.
     */
    public String getId() {
        return StringUtil.toString(id);
    }

    /**
     * Stores the argument unchanged; any conversion happens only on read, in getId.
     */
    public void setId(String id) {
        this.id = id;
    }

    public Object getEmail() {
        return email;
    }

    public void setEmail(Object email) {
        this.email = email;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public Object getSecurityAnswer2() {
        return securityAnswer2;
    }

    public void setSecurityAnswer2(Object securityAnswer2) {
        this.securityAnswer2 = securityAnswer2;
    }

    public Object getQq() {
        return qq;
    }

    public void setQq(Object qq) {
        this.qq = qq;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public Object getIdCardPic2() {
        return idCardPic2;
    }

    public void setIdCardPic2(Object idCardPic2) {
        this.idCardPic2 = idCardPic2;
    }

    public String getSex() {
        return StringUtil.toString(sex);
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public Object getCashPassword() {
        return cashPassword;
    }

    public void setCashPassword(Object cashPassword) {
        this.cashPassword = cashPassword;
    }

    /**
     * String.valueOf returns a non-null String as is, but a null photo comes back as the
     * four-letter text "null". Callers checking for an unset photo must compare against that text
     * rather than null.
     */
    public String getPhoto() {
        return String.valueOf(photo);
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Object getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(Object groupNum) {
        this.groupNum = groupNum;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public Object getCurrentAddress() {
        return currentAddress;
    }

    public void setCurrentAddress(Object currentAddress) {
        this.currentAddress = currentAddress;
    }

    public Object getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(Object lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public BorrowerInfo getBorrowerInfo() {
        return borrowerInfo;
    }

    public void setBorrowerInfo(BorrowerInfo borrowerInfo) {
        this.borrowerInfo = borrowerInfo;
    }

    public Object getComment() {
        return comment;
    }

    public void setComment(Object comment) {
        this.comment = comment;
    }

    public Object getSecurityQuestion2() {
        return securityQuestion2;
    }

    public void setSecurityQuestion2(Object securityQuestion2) {
        this.securityQuestion2 = securityQuestion2;
    }

    public Object getIdCardPic() {
        return idCardPic;
    }

    public void setIdCardPic(Object idCardPic) {
        this.idCardPic = idCardPic;
    }

    public Object getSecurityQuestion1() {
        return securityQuestion1;
    }

    public void setSecurityQuestion1(Object securityQuestion1) {
        this.securityQuestion1 = securityQuestion1;
    }

    public Object getAge() {
        return age;
    }

    public void setAge(Object age) {
        this.age = age;
    }

    /**
     * Same StringUtil.toString pass-through as getId; setUsername stores the raw value.
     */
    public String getUsername() {
        return StringUtil.toString(username);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Object getDisableTime() {
        return disableTime;
    }

    public void setDisableTime(Object disableTime) {
        this.disableTime = disableTime;
    }

    public String getPortrait() {
        return StringUtil.toString(portrait);
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getBackground() {
        return StringUtil.toString(background);
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getRemarks() {
        return StringUtil.toString(remarks);
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getAddressBookUser() {
        return StringUtil.toString(addressBookUser);
    }

    public void setAddressBookUser(String addressBookUser) {
        this.addressBookUser = addressBookUser;
    }

    /**
     * Returns the raw field, unlike getAddressBookUser, so a null friendsType reaches the caller
     * as null.
     */
    public String getFriendsType() {
        return friendsType;
    }

    public void setFriendsType(String friendsType) {
        this.friendsType = friendsType;
    }
}
