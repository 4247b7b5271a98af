package cn.rensaza.common.dao.aware;

/**
 * 标记接口: 删除记录的数据库函数.
 */
public interface DeleteAware {
}
