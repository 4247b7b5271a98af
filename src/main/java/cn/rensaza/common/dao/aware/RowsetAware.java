package cn.rensaza.common.dao.aware;

/**
 * 标记接口: 查询记录集的数据库函数.
 */
public interface RowsetAware {
}
