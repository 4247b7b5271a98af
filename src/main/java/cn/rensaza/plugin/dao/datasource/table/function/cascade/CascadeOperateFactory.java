/*
 * Picks a cascade operation for a foreign key from its on-delete code. It does this through one
 * shared factory instance that is created eagerly. Each call builds a new operation from the
 * originating function and the key, and returns null when no operation applies.
 */
package cn.rensaza.plugin.dao.datasource.table.function.cascade;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.dao.iface.DaoConfigFunction;
import cn.rensaza.common.dao.iface.DaoForeignKey;

import org.apache.log4j.Logger;

/**
 * 级联函数工厂类
 *
 * 生成级联函数类的单件
 */
public class CascadeOperateFactory {
  //--------------------------------------------------------------------
  //  类变量定义
  //--------------------------------------------------------------------
  /**
   * 日志
   */
  protected static Logger log = TxnLogger.getLogger(CascadeOperateFactory.class.getName());

  /**
   * 单件实例变量
   */
  private static CascadeOperateFactory instance = new CascadeOperateFactory();

  //--------------------------------------------------------------------
  //  工具方法定义
  //--------------------------------------------------------------------
  /**
   * 取得单件
   *
   * @return 返回类的唯一的一个实例
   */
  public static CascadeOperateFactory getInstance() {
    // The instance is created when the class loads, so every caller gets the same object and no
    // locking is needed.
    return instance;
  }

  /**
   *  构造级联函数
   *
   *  根据外联表的字段的级联方式，建立相应的级联函数
   *  @param  function            级联的原函数
   *            (主要的作用是传入原函数的变量，舍弃原DaoFunction定义)
   *  @param  foreignKey          外联
   *  @return 返回生成的外联函数，级联方式为4或未知时返回null
   */
  public CascadeOperate createCascadeOperate(
    DaoConfigFunction function, DaoForeignKey foreignKey
  ) throws TxnException {

    // Only the on-delete code is read: 1 yields CascadeDelete, 2 yields CascadeNull and 3 yields
    // CascadeRestrict. The value 4 and every other value return null, so callers must check for
    // null before use.
    int cascadeType = foreignKey.getOnDelete();
    if ( cascadeType == 1){
      return new CascadeDelete(function, foreignKey);
    }
    else if ( cascadeType == 3){
      return new CascadeRestrict(function, foreignKey);
    }
    else if ( cascadeType == 2){
      return new CascadeNull(function, foreignKey);
    }
    else if ( cascadeType == 4){
      return null;
    }
    else {
      return null;
    }
  }
}
