package com.zenlelin.opp.youjie.bean;

/**
 * Description: 借款人信息（User的字段，未被读取）
 */
public class BorrowerInfo {
}
