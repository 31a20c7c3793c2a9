/*
 * Holds one repayment entry as a mutable bean whose setters store values unchecked and whose
 * getters return them unchanged; unlike LoanProject, no getter here derives or converts a value.
 */
package com.zenlelin.opp.youjie.bean;

public class LoanRepay {

    /**
     * An int, so an entry whose period was never set reports period 0.
     */
    private int period;
    /**
     * Money values (defaultInterest, interest, corpus) are Object, so they keep the runtime type
     * they were given, and callers must check that type before casting or adding them.
     */
    private Object defaultInterest;
    private String loanUser;
    private String guarantyType;
    private Object interest;
    private Object corpus;
    private String id;
    private Object time;
    private String repayType;
    /**
     * Text here, while LoanProject keeps its repayDay as Object.
     */
    private String repayDay;
    /**
     * Object rather than boolean, so its getter returns whatever was stored, such as a Boolean or
     * the text "true", and callers must test for each.
     */
    private Object isInRepayPeriod;
    private String status;

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public Object getDefaultInterest() {
        return defaultInterest;
    }

    public void setDefaultInterest(Object defaultInterest) {
        this.defaultInterest = defaultInterest;
    }

    public String getLoanUser() {
        return loanUser;
    }

    public void setLoanUser(String loanUser) {
        this.loanUser = loanUser;
    }

    public String getGuarantyType() {
        return guarantyType;
    }

    public void setGuarantyType(String guarantyType) {
        this.guarantyType = guarantyType;
    }

    public Object getInterest() {
        return interest;
    }

    public void setInterest(Object interest) {
        this.interest = interest;
    }

    public Object getCorpus() {
        return corpus;
    }

    public void setCorpus(Object corpus) {
        this.corpus = corpus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getTime() {
        return time;
    }

    public void setTime(Object time) {
        this.time = time;
    }

    public String getRepayType() {
        return repayType;
    }

    public void setRepayType(String repayType) {
        this.repayType = repayType;
    }

    public String getRepayDay() {
        return repayDay;
    }

    public void setRepayDay(String repayDay) {
        this.repayDay = repayDay;
    }

    public Object getIsInRepayPeriod() {
        return isInRepayPeriod;
    }

    public void setIsInRepayPeriod(Object isInRepayPeriod) {
        this.isInRepayPeriod = isInRepayPeriod;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
