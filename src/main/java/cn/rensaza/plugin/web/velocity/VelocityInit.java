/*
 * Builds a Velocity engine and a toolbox manager for a servlet and keeps both in instance fields
 * reachable through getters and setters. initVelocity creates the engine and stores the
 * ServletContext in it. It then applies classpath defaults, overlays webapp properties found
 * through init parameters, and calls init. initToolbox resolves the toolbox file through the same
 * init-parameter lookup and asks ServletToolboxManager for an instance. Callers must run the init
 * methods before the getters return anything but null. Failures loading defaults or starting the
 * engine become ServletException, while a broken custom properties file is only logged.
 */
package cn.rensaza.plugin.web.velocity;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.plugin.web.velocity.tools.toolbox.ServletToolboxManager;
import cn.rensaza.plugin.web.velocity.tools.toolbox.ToolboxManager;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.log4j.Logger;
import org.apache.velocity.app.VelocityEngine;

/**
 * 初始化velocity引擎和工具箱。
 */
 public class VelocityInit {
	
	/**
     * 创建新实例所使用的log.
     */
    protected static Logger log = TxnLogger.getLogger(VelocityInit.class.getName());
	
	/**
     * velocity引擎中保存ServletContext所使用的"关键字"。
     */
    public static final String SERVLET_CONTEXT_KEY = ServletContext.class.getName();
    
    /**
     * Classpath resource read by loadDefaultProperties through Class.getResourceAsStream; the
     * leading slash makes the path absolute instead of relative to this class's package.
     */
    public static final String DEFAULT_TOOLS_PROPERTIES = "/modules/resource/view/velocity/velocity.properties";
  
    /**
     * 创建一个velocity引擎的实例
     */
    private VelocityEngine velocity = null;

    /**
     * 完成与恢复模板的所有工具的初始化
     */
    private ToolboxManager toolboxManager = null;

 

    // ------------------------------------------------------------------
    // 这些定义为"org.apache.velocity"：不要改变它
    protected static final String INIT_PROPS_KEY = "org.apache.velocity.properties";
    /**
     * Fallback used by loadConfiguration when no init parameter names a properties file; it is
     * opened with ServletContext.getResourceAsStream, so it is relative to the webapp root.
     */
    protected static final String DEFAULT_PROPERTIES_PATH = "/WEB-INF/velocity.properties";
    protected static final String TOOLBOX_KEY = "org.apache.velocity.toolbox";
    /**
     * Fallback toolbox file used by initToolbox when neither the servlet nor the context defines
     * TOOLBOX_KEY.
     */
    protected static final String DEFAULT_TOOLBOX_PATH = "/WEB-INF/classes/modules/resource/view/velocity/toolbox.xml";

    // ------------------------------------------------------------------
    // Initialization instances. These can be overridden by subclasses.
    // ------------------------------------------------------------------

    /**
     * Returns an instance of the <code>VelocityEngine</code> used in the
     * application.
     * @return the VelocityEngine.
     */
    public VelocityEngine getVelocityEngine() {
        // Null until initVelocity or setVelocityEngine has run.
        return (velocity);
    }

    public void setVelocityEngine(VelocityEngine ve) {
        // Only the engine is guarded against null; setToolboxManager accepts null.
        if (ve == null) {
            throw new NullPointerException("Cannot set the VelocityEngine to null");
        }
        this.velocity = ve;
    }

    /**
     * Returns an instance of the <code>ToolboxManager</code> interface
     * used in the application.
     * @return the ToolboxManager.
     */
    public ToolboxManager getToolboxManager() {
        return (toolboxManager);
    }

    public void setToolboxManager(ToolboxManager toolboxManager) {
        this.toolboxManager = toolboxManager;
    }

 
    /**
     * Order matters here: defaults first, custom properties second so their keys win, and init
     * last so it reads the combined configuration.
     */
    protected void initVelocity(ServletContext context, ServletConfig config)
            throws ServletException {

        /*
         * Create a new VelocityEngine instance, and set it up.
         */

        velocity = new VelocityEngine();
        // Stored under SERVLET_CONTEXT_KEY before init so that engine components can look up the
        // servlet context.
        velocity.setApplicationAttribute(SERVLET_CONTEXT_KEY, context);

        /*
         * Load the default properties from the classpath first, then
         * override them with the custom properties file of the webapp
         * if one can be read.
         */

        try {
            // loadDefaultProperties handles its own IOExceptions and returns possibly empty
            // properties, so this catch only sees other exceptions.
            ExtendedProperties defaultProperties = loadDefaultProperties();
            velocity.setExtendedProperties(defaultProperties);
        } catch (Exception e) {
            log.error("VelocityViewServlet: Unable to read Velocity Servlet configuration file: ", e);
            throw new ServletException(e);
        }

        // Any failure here, including an IOException from a corrupt file, is logged and the engine
        // keeps only the defaults.
        try {

            ExtendedProperties p = loadConfiguration(context, config);
            velocity.setExtendedProperties(p);

        } catch (Exception e) {
            log.error("VelocityViewServlet: Unable to read Velocity configuration file: ", e);
            log.error("VelocityViewServlet: Using default Velocity configuration.");
        }

        try {
            velocity.init();
        } catch (Exception e) {
            log.error("VelocityViewServlet: PANIC! unable to init()", e);
            throw new ServletException(e);
        }
    }

 
    protected void initToolbox(ServletContext context, ServletConfig config)
            throws ServletException {

        String file = findInitParameter(config, TOOLBOX_KEY);
        if (file == null) {
            file = DEFAULT_TOOLBOX_PATH;
            log.debug("Looking default toolbox.xml for '" +
                    DEFAULT_TOOLBOX_PATH + "'");
        }

        // The result may be null; that is only logged, so getToolboxManager can return null
        // afterwards.
        toolboxManager = ServletToolboxManager.getInstance(context, file);
        if (toolboxManager == null)
            log.info("toolboxManager is null");
    }

   
    /**
     * Servlet-level init parameter first; a null or empty value falls back to the context-level
     * parameter. Example: servlet value "" with context value "a.properties" returns
     * "a.properties"; with neither set it returns null.
     */
    private String findInitParameter(ServletConfig config, String key) {

        String param = config.getInitParameter(key);

        if (param == null || param.length() == 0) {
            ServletContext servletContext = config.getServletContext();
            param = servletContext.getInitParameter(key);
        }

        return param;
    }

    /**
     * Loads the configuration information. This is meant to be called from
     * initVelocity().
     * @return the custom properties, empty if none were found
     */
    private ExtendedProperties loadConfiguration(ServletContext context,
            ServletConfig config) throws IOException {

        String propsFile = findInitParameter(config, INIT_PROPS_KEY);

        if (propsFile == null) {
            propsFile = DEFAULT_PROPERTIES_PATH;
            log.debug("VelocityViewServlet: Looking for custom properties at '" +
                    DEFAULT_PROPERTIES_PATH + "'");
        }

        ExtendedProperties p = new ExtendedProperties();
        // Null when the resource does not exist, which leaves the properties empty.
        InputStream is = context.getResourceAsStream(propsFile);

        if (is != null) {
            try {
                p.load(is);
            } finally {
                // Closed in finally even when load throws; that IOException then propagates to
                // initVelocity, which logs it.
                is.close();
            }
            log.info("VelocityViewServlet: Using custom properties at '" +
                    propsFile + "'");
        } else {
            log.debug("VelocityViewServlet: No custom properties found. " +
                    "Using default Velocity configuration.");
        }

        // Never null; empty when no file was found.
        return p;
    }

    /**
     * loadDefaultProperties Loads the default configuration information.
     * @return ExtendedProperties
     */
    private ExtendedProperties loadDefaultProperties() {
        InputStream inputStream = null;
        ExtendedProperties defaultProperties = new ExtendedProperties();
        try {
            // A missing resource leaves the defaults empty without raising an error.
            inputStream = this.getClass().getResourceAsStream(DEFAULT_TOOLS_PROPERTIES);
            if (inputStream != null) {
                defaultProperties.load(inputStream);
            }
        } catch (IOException ioe) {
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
