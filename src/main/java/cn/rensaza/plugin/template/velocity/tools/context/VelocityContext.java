package cn.rensaza.plugin.template.velocity.tools.context;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;

import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.context.AbstractContext;

/**
 * 重载Velocity Context，数据保存在DataBus中，并优先从工具箱中取值。
 */
public class VelocityContext extends AbstractContext implements Cloneable {
	/** 日志 */
	protected static Logger log = TxnLogger.getLogger(VelocityContext.class.getName());

	/** VO对象 */
	private DataBus data = null;
	
	/** 工具箱 */
	private Map toolbox; 

	/** velocity */
	private VelocityEngine velocity = null;

	/** 构造函数 */
	public VelocityContext(org.apache.velocity.context.Context ctx, VelocityEngine velocity, DataBus data) {
		super(ctx);
		this.velocity = velocity;
		this.data = data;
	}

	/** 设置工具箱 */
	public void setToolbox(Map box) {
		this.toolbox = box;
	}

	/** 获取工具箱 */
	public Map getToolbox() {
		if(toolbox != null) {
			return java.util.Collections.unmodifiableMap(toolbox);
		} else {
			return null;
		}
	}
	
	/**
	 * Return the object with the given key.
	 */
	public Object internalGet(String key) {
		Object value = null;
		// Toolbox entries shadow DataBus keys of the same name; a null toolbox value falls through
		// to the data.
		if(toolbox != null) {
			value = toolbox.get(key);
			if(value != null) {
				return value;
			}
		}
		
		return this.data.get(key);
	}

	/**
	 * Returns true/false depending on if the key is in the context.
	 */
	public boolean internalContainsKey(Object key) {
		// Only DataBus keys are reported, so toolbox names count as absent here even though
		// internalGet returns them.
		return this.data.keySet().contains(key);
	}

	/**
	 * Returns an Object[] with the keys for this context.
	 */
	public Object[] internalGetKeys() {
		return this.data.keySet().toArray();
	}

	/**
	 * Adds a key/value pair to the context.
	 */
	public Object internalPut(String key, Object value) {
		// Writes go straight into the DataBus passed in, so template assignments are visible to
		// the caller.
		return this.data.setProperty(key, value);
	}

	/**
	 * Remove the given key.
	 */
	public Object internalRemove(Object key) {
		return this.data.remove(key);
	}
	
	/**
	 * 返回当前Context
	 */
	public org.apache.velocity.context.Context getVelocityContext() {
		return this;
	}
	
	public VelocityEngine getVelocityEngine() {
		return this.velocity;
	}

	public Object clone() {
		VelocityContext clone = null;
		try {
			// The DataBus is cloned so writes to the copy leave the original untouched; the
			// toolbox map stays shared. Returns null if cloning fails.
			clone = (VelocityContext) super.clone();
		    clone.data = (DataBus) this.data.clone();
		} catch (CloneNotSupportedException ignored) {
		}
		return clone;
	}
	
}
