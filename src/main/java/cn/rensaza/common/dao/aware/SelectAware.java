package cn.rensaza.common.dao.aware;

/**
 * 标记接口: 查询单条记录的数据库函数.
 */
public interface SelectAware {
}
