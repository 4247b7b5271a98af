/*
 * Contract for modules run at startup; initModule may fail with a TxnException.
 */
package cn.rensaza.common.component.module;

import cn.rensaza.common.component.exception.TxnException;

/**
 * 启动时初始化的模块，由WEB-INF/rensaza-config.xml列出.
 */
public interface InitModule {

	void initModule() throws TxnException;
}
