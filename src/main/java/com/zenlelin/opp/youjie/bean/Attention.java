package com.zenlelin.opp.youjie.bean;

/**
 * Description: 点赞记录（PraiseResult的列表项，字段未被读取）
 */
public class Attention {
}
