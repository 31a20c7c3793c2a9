/*
 * Holds a list of Attention entries together with a praise total that is set separately, so the
 * total need not match the list's size.
 */
package com.zenlelin.opp.youjie.bean;

import java.util.ArrayList;

public class PraiseResult {
    private ArrayList<Attention> data;
    private int totalPraise;

    public ArrayList<Attention> getData() {
        return data;
    }

    public void setData(ArrayList<Attention> data) {
        this.data = data;
    }

    public int getTotalPraise() {
        return totalPraise;
    }

    public void setTotalPraise(int totalPraise) {
        this.totalPraise = totalPraise;
    }
}
