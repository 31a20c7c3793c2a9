/*
 * Holds one repayment record: an int period, float interest and corpus, String id, repayDay and
 * status, and three fields typed Object. Each getter returns its field and each setter stores its
 * argument with no check, so null or any other value is kept as given, and the int and float
 * fields read 0 until set.
 */
package com.zenlelin.opp.youjie.bean;

/**
 * Description: 还款状态实体类
 */

public class RepayStatus {

    private int period;
    private Object defaultInterest;
    /**
     * Interest and corpus are float, which holds most decimal amounts only approximately; 0.1f,
     * for one, is not exactly 0.1.
     */
    private float interest;
    private float corpus;
    private String id;
    private Object time;
    private String repayDay;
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

    public float getInterest() {
        return interest;
    }

    public void setInterest(float interest) {
        this.interest = interest;
    }

    public float getCorpus() {
        return corpus;
    }

    public void setCorpus(float corpus) {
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
