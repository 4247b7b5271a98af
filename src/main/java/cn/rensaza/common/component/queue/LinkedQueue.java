/*
 * Unbounded FIFO queue of objects. take blocks until an element arrives and throws
 * InterruptedException if the thread is interrupted while waiting.
 */
package cn.rensaza.common.component.queue;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 没有容量限制的线程安全队列: put不等待，take等到有数据为止.
 */
public class LinkedQueue {

	private final LinkedBlockingQueue queue = new LinkedBlockingQueue();

	public void put(Object x) throws InterruptedException {
		queue.put(x);
	}

	public Object take() throws InterruptedException {
		return queue.take();
	}
}
