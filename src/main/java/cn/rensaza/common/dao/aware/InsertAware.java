package cn.rensaza.common.dao.aware;

/**
 * 标记接口: 增加记录的数据库函数.
 */
public interface InsertAware {
}
