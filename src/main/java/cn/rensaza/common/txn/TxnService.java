package cn.rensaza.common.txn;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.TxnContext;

import org.apache.log4j.Logger;

/**
 * 交易服务的基类: 公共方法 void 方法名(TxnContext) 是交易，inputNode和outputNode是交易的输入和输出节点.
 */
public abstract class TxnService {

	protected Logger log = TxnLogger.getLogger(getClass().getName());

	protected String inputNode = "input-data";

	protected String outputNode = "output-data";

	/**
	 * 每个交易方法执行前调用
	 */
	protected abstract void prepare(TxnContext context) throws TxnException;
}
