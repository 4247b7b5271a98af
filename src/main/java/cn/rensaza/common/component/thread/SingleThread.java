/*
 * Base for a worker loop: run calls init once, then calls start again and again until the thread
 * is interrupted.
 */
package cn.rensaza.common.component.thread;

import cn.rensaza.common.component.logger.TxnLogger;

import org.apache.log4j.Logger;

/**
 * 单个工作线程: 由new Thread(this).start()启动，先执行一次init()，再循环执行start()直到线程被中断；
 * start()的其它错误记录日志后继续.
 */
public abstract class SingleThread implements Runnable {

	protected static Logger log = TxnLogger.getLogger(SingleThread.class.getName());

	/** 开始循环前的初始化 */
	protected void init() {
	}

	/** 一次工作 */
	protected abstract void start() throws InterruptedException;

	public void run() {
		init();
		while (!Thread.currentThread().isInterrupted()) {
			try {
				start();
			} catch (InterruptedException e) {
				// An InterruptedException ends the loop at once. Any other exception is logged and
				// the loop goes on, so start must let interrupts through to stop the thread.
				return;
			} catch (Exception e) {
				log.error("线程[" + getClass().getName() + "]执行时错误", e);
			}
		}
	}
}
