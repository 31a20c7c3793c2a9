package com.zenlelin.opp.frame.mult_adapter;

/**
 * ListView多布局支持接口
 *
 * @param <T>
 */
public interface MultiItemTypeSupport<T> {

    /**
     * 获取布局的总数
     *
     * @return
     */
    public int getViewTypeCount();

    /**
     * 根据数据源的position返回需要显示的的layout的type
     * <p>
     * type的值必须从0开始
     *
     * @param position
     * @param t
     * @return
     */
    public int getItemViewType(int position, T t);

    /**
     * 返回相应的Item layout
     *
     * @param position
     * @param t
     * @return
     */
    public int getLayoutId(int position, T t);

}
