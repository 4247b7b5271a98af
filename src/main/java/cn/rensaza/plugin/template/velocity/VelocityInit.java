/*
 * Builds the Velocity engine and toolbox manager that CodeEngine.init reads through the two
 * getters. initVelocity creates a fresh engine, applies the classpath properties file, and only
 * then initializes it, giving each failure its own error code. initToolbox loads the manager from
 * the toolbox path and may leave it null. Both getters return null until the matching init method
 * has run.
 */
package cn.rensaza.plugin.template.velocity;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.plugin.template.velocity.tools.toolbox.ToolboxManager;
import cn.rensaza.plugin.template.velocity.tools.toolbox.XMLToolboxManager;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.log4j.Logger;
import org.apache.velocity.app.VelocityEngine;

/**
 * Velocity模板初始化
 */
public class VelocityInit {
	
	protected static Logger log = TxnLogger.getLogger(VelocityInit.class.getName());
	
	/** properties配置文件 */
	public final static String DEFAULT_TOOLS_PROPERTIES = "/modules/resource/template/velocity/velocity.properties";
	
	/** toolbox配置文件路径	*/
	protected final static String DEFAULT_TOOLBOX_PATH = "/WEB-INF/classes/modules/resource/template/velocity/toolbox";
	
	/** velocity用于merge之用	*/
	private VelocityEngine velocity = null;
	
	/** 保存从xml文件加载的工具箱对象	*/
	private ToolboxManager toolboxManager = null;
	
	public VelocityInit() {
	}
		
	public VelocityEngine getVelocityEngine() {
		return this.velocity;
	}
	
	public ToolboxManager getToolboxManager() {
		return this.toolboxManager;
	}
	
	/**
	 * 初始化Velocity
	 * @throws TxnException
	 */
	protected void initVelocity()  throws TxnException {
		this.velocity = new VelocityEngine();
		
		// 加载配置文件
		try {
			ExtendedProperties defaultProperties = loadDefaultProperties();
			// Properties must be applied before init below, since the engine reads its
			// configuration when it initializes.
			this.velocity.setExtendedProperties( defaultProperties );
		} catch(Exception e) {
			throw new TxnDataException(Constants.LOAD_PROPERTY_ERROR, "加载配置参数["+DEFAULT_TOOLS_PROPERTIES+"]时错误", e);				
		}
		
		try {
		    this.velocity.init();
		} catch(Exception e) {
			throw new TxnDataException(Constants.TEMPLATE_INIT_ERROR, "初始化模板引擎时错误", e);				
		}
	}

	/**
	 * 加载工具箱
	 * @throws TxnException
	 */
	protected void initToolbox()  throws TxnException {
		toolboxManager = XMLToolboxManager.getInstance(DEFAULT_TOOLBOX_PATH);
		// A null manager is only logged; CodeEngine.createContext then sets no toolbox, so
		// templates see only DataBus values.
		if(toolboxManager == null) {
			log.info("toolboxManager is null");
		}
	} 
	
	private ExtendedProperties loadDefaultProperties() {
		InputStream inputStream = null;
		final ExtendedProperties defaultProperties = new ExtendedProperties();
		try {
			// 使用绝对路径加载资源
			inputStream = getClass().getResourceAsStream(DEFAULT_TOOLS_PROPERTIES);
			// A missing resource is not an error: the empty properties are returned and the engine
			// starts with Velocity's own defaults.
			if ((inputStream != null)) {
				defaultProperties.load(inputStream);
			}
		} catch (IOException ioe) {
			// A read failure is logged, not thrown, so whatever was read is returned and
			// initVelocity carries on.
			log.error("Cannot load default extendedProperties!", ioe);
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException ioe) {
				log.error("Cannot close default extendedProperties!", ioe);
			}
		}
		return defaultProperties;
	}

}
