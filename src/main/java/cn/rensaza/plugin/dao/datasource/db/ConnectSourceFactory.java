/*
 * Keeps one connection pool per configured database and builds each pool from its configuration
 * entry. When the inherited ds map is empty, init binds each entry. Binding creates a DataSource,
 * either plain JDBC or a JNDI lookup, wraps it in a database-specific manager chosen by server
 * name, and records both in connPools and ds. When ds already holds data sources, init only builds
 * new managers around those whose names appear in the configuration. rebind replaces a named pool,
 * and lookupConnectSource finds a pool by name, falling back to the default name.
 */
package cn.rensaza.plugin.dao.datasource.db;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.dao.ds.source.ConnectSource;
import cn.rensaza.plugin.dao.datasource.connect.access.AccessManager;
import cn.rensaza.plugin.dao.datasource.connect.db2.DB2Manager;
import cn.rensaza.plugin.dao.datasource.connect.hsql.HsqlManager;
import cn.rensaza.plugin.dao.datasource.connect.mysql.MySQLManager;
import cn.rensaza.plugin.dao.datasource.connect.oracle.OracleManager;
import cn.rensaza.plugin.dao.datasource.connect.other.OtherManager;
import cn.rensaza.plugin.dao.datasource.connect.sqlserver.SQLServerManager;
import cn.rensaza.plugin.dao.datasource.connect.sybase.SybaseManager;
import cn.rensaza.plugin.dao.datasource.db.pool.JdbcSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * 数据库连接池中心池
 * <p>
 * Title: 中间件平台
 * </p>
 * <p>
 * Description: 用于维护不同数据库的连接池
 * </p>
 */
public class ConnectSourceFactory extends cn.rensaza.common.dao.ds.source.ConnectSourceFactory
      {

    /**
     * Stays null until the first pool is added, and bindDataSource and lookupConnectSource check
     * for that. Grows by one element per addConnection and shrinks by one per unbind.
     */
    protected ConnectSource[] connPools = null;

    /**
     * 初始化数据库连接池
     *
     * @throws SQLException
     *             有错误发生
     */
    public void init() throws SQLException {
        log.info("开始初始化数据库连接");
    	
        // 读取连接配置
        DSConfigurate[] tDSConfigures = DSConfigurates.getDSConfigurate();
        // With no configuration nothing is bound, and connPools is left as it was.
        if ((tDSConfigures == null) || tDSConfigures.length<1) {
			log.info("没有配置数据库连接信息");
			return;  	
	    }

	   //如果shared对象为空，说明还没有绑定，这里进行绑定处理
		if(ds.isEmpty()) {
			// Reached only when no data source has been bound yet; for each entry, bind fills both
			// connPools and ds.
			for (int i = 0; i < tDSConfigures.length; i++) {
				bind(tDSConfigures[i]);
			}
			return;
		}
		//说明已经绑定，这里只对这些连接进行处理
  	     ArrayList al = new ArrayList();
  	     // Existing data sources are reused: each name in ds gets a new manager for every
  	     // configuration entry with the same name. Names in ds that have no configuration get no
  	     // pool, and configurations with no entry in ds are skipped.
  	     for( Iterator iter = ds.keySet().iterator(); iter.hasNext();) {
  	         String db_name = (String) iter.next();
  	         DataSource ds1 = (DataSource)ds.get(db_name);
  	         for (int i = 0; i < tDSConfigures.length; i++) {
	             if(tDSConfigures[i].getDbName().compareTo(db_name) ==0){
	                  al.add(createConnectSource(tDSConfigures[i],ds1));
	             }
             }
  	     }	            	
  	    // connPools is replaced as a whole instead of being grown through addConnection, so ds is
  	    // not written again on this path.
  	    connPools = new ConnectSource[al.size()];
        al.toArray(connPools);
	}

    /**
     * Appends by copying into an array one element longer, then maps the pool's name in ds to its
     * DataSource, which is null when bind fell back after an error.
     */
    private void addConnection(ConnectSource conn) {
        if (connPools == null) {
            connPools = new ConnectSource[1];
            connPools[0] = conn;
        } else {
            int iLength = connPools.length;
            ConnectSource[] tempDS = connPools;
            connPools = new ConnectSource[iLength + 1];
            System.arraycopy(tempDS, 0, connPools, 0, iLength);
            connPools[iLength] = conn;
        }
		ds.put(conn.getDbName(), conn.getDs());
    }
    
    /**
     * 与数据库连接
     *
     * @param pConfig
     *            DSConfigurate 连接池配置信息
     * @throws SQLException
     *             连接错误
     */
    protected ConnectSource bind(DSConfigurate pConfig) throws SQLException {
        String db_name = pConfig.getDbName();
        ConnectSource connPool = null;
        try {
            DataSource ds1 = bindDataSource(pConfig);
            connPool = createConnectSource(pConfig,ds1);
        }
        catch (SQLException sqle) {
            // A failed bind still registers a pool, built with a null DataSource, so
            // lookupConnectSource later reports it as not initialized instead of missing. If
            // building that fallback manager throws as well, the exception propagates and nothing
            // is added.
            sqle.printStackTrace();
            log.error("绑定数据库[" + db_name + "]时错误", sqle);
            connPool = createConnectSource(pConfig,null);
        }
        addConnection(connPool);
        return connPool;
    }

    /**
     * Rejects an empty name and a name already present in connPools, then creates the DataSource.
     * The first name bound becomes defaultName when none is set yet.
     */
    private DataSource bindDataSource(DSConfigurate pConfig) throws SQLException {
        String db_name = pConfig.getDbName();
        if ((db_name == null) || (db_name.length() == 0)) {
            throw new SQLException("没有指定数据库连接池名称"); //$NON-NLS-1$
        }
        // 检查连接池是否存在
        if (connPools != null) {
            for (int i = 0; i < connPools.length; i++) {
                if ((connPools[i] != null) &&
                    (connPools[i].getDbName().compareTo(db_name) == 0)) {
                    throw new SQLException("数据库连接池[" + db_name +
                                           "]已经存在"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
        DataSource ds = createDataSource(pConfig);

        // 缺省数据库连接的名称
        if ((defaultName == null) || (defaultName.length() == 0)) {
            defaultName = db_name;
        }
	    return ds;
    }

    /**
     * 与动态数据库连接
     *
     * @param pConfig
     *            DSConfigurate 连接池配置信息
     * @throws SQLException
     *             连接错误
     */
    protected ConnectSource rebind(DSConfigurate pConfig) throws SQLException {
        ConnectSource conn;

	String db_name = pConfig.getDbName();
	if ((db_name == null) || (db_name.length() == 0)) {
			throw new SQLException("没有指定数据库连接池名称"); //$NON-NLS-1$
	}
	//  移除已存在的连接池
	try {
		// unbind removes the entry from connPools only; the old mapping in ds stays until
		// addConnection overwrites it.
		unbind(db_name);
	} catch (SQLException e) {
		// not bound yet: there is nothing to remove, the pool is created below
	}

    // Unlike bind, a failure here is rethrown and no pool is registered, although the old entry
    // has already been dropped from connPools.
    try {
		DataSource ds = bindDataSource(pConfig);
		conn = createConnectSource(pConfig,ds);
    } catch (SQLException e) {
		log.error("绑定数据库[" + db_name + "]时错误", e); //$NON-NLS-1$ //$NON-NLS-2$
		throw e;
    }      

    addConnection(conn);

    return conn;
}
    
    /**
     * Finds the first pool with the given name and copies the others into an array one element
     * shorter, keeping their order. Example: removing index 1 from [a, b, c] gives [a, c]. Throws
     * when the name is empty, no pools exist or the name is not found.
     */
    protected void unbind(String pDBName) throws SQLException {
	    int i;
	    int j;
	    ConnectSource[] DS;

	    if ((pDBName == null) || (pDBName.length() == 0)) {
		    throw new SQLException("没有指定数据库连接池名称"); //$NON-NLS-1$
	    }

	    if (connPools == null) {
		    throw new SQLException("没有找到连接池[" + pDBName + "]");
	    }

	    for (i = 0; i < connPools.length; i++) {
		    if (connPools[i].getDbName().compareTo(pDBName) == 0) {
		 	    break;
		    }
	    }
	    if (i >= connPools.length) {
		    throw new SQLException("没有找到连接池[" + pDBName + "]");
	    }

	    DS = new ConnectSource[connPools.length - 1];
	    for (j = 0; j < i; j++) {
	    	DS[j] = connPools[j];
	    }

	    for (j = i + 1; j < connPools.length; j++) {
	    	DS[j - 1] = connPools[j];
	    }

	    connPools = DS;
    }    
    /**
     * 查找数据库连接池
     *
     * @param pDBName
     *            String 数据库连接池名称
     * @return ConnectSource 数据库连接池
     * @throws TxnException
     *             运行错误
     */
    protected ConnectSource lookupConnectSource(String pDBName) throws TxnException {
        String pDBConnectName = pDBName;
        // When connPools is null the name is not resolved, and the final not-found error reports
        // the name exactly as it was given.
        if (connPools != null) {

            if ((pDBConnectName == null) || (pDBConnectName.length() == 0)) {
                pDBConnectName = getDefaultName();
                if (pDBConnectName == null) {
                    throw new TxnDataException("SQL101:数据库连接池不存在",
                                               "没有指定缺省数据库连接池的名称");
                }
            }

            for (int i = 0; i < connPools.length; i++) {
                if (connPools[i].getDbName().compareTo(pDBConnectName) == 0) {
		    // A pool registered after a failed bind has a null DataSource, so it is reported as
		    // not initialized instead of being returned.
		    if(connPools[i].getDs() == null)
                    {
                    	throw new  TxnDataException("SQL101:数据库连接池不存在",
                                               "数据库连接池[" + pDBConnectName +"]没有初始化");
                    }
	       			    
                    return connPools[i];
                }
            }
        }

        throw new TxnDataException("SQL101:数据库连接池不存在",
                                   "数据库连接池[" + pDBConnectName + "]不存在");
    }
    
    /**
     * 根据配置创建数据源
     *
     * @throws SQLException
     *             有错误发生
     */
    private DataSource createDataSource(DSConfigurate pConfig) throws SQLException {
    	// A dbType of null or "jdbc" builds a JdbcSource from the driver, URL and credentials;
    	// "datasource" looks the object up through JNDI; any other type is rejected with an
    	// SQLException.
    	String dbType = pConfig.getDbType();
    	String db_name = pConfig.getDbName();
    	String db_driver = pConfig.getDbDriver();
		String jndi_name = pConfig.getJndiName();
		String connect_str = pConfig.getDbUrl();
		String username = pConfig.getUsername();
		String password = pConfig.getPassword();
		
		Object ds;
		
		//dbType为空或为jdbc时按jdbc类型来处理
		if((dbType ==null) || dbType.equals("jdbc")) {
			log.info("开始初始化JDBC连接："+"["+db_name+"]，"+"driver="+db_driver);

		    ds = new JdbcSource(db_driver, connect_str, username, password);
		}
		else if(dbType.equals("datasource")) {    	
			String connFactory = Config.getNamingFactory();
			
			Context ctx = null;
			
			if((jndi_name==null) || (jndi_name.length()==0)) {
				// The JNDI name defaults to the pool name.
				jndi_name=db_name;
			}
	
			try {
			    Properties connInfo = null;
			    // With the Apache naming factory the lookup is made relative to java:comp/env. Any
			    // other factory gets an InitialContext built from it, with credentials added only
			    // when a username is set and a null password sent as empty.
			    if (connFactory.compareTo("org.apache.naming.java.javaURLContextFactory")==0){
			    	
				    InitialContext initCtx = new InitialContext();
				    ctx =(Context) initCtx.lookup("java:comp/env");
			    }
			    else{
				    connInfo = new Properties();
				    connInfo.put(Context.INITIAL_CONTEXT_FACTORY, connFactory);
				    if(username != null && username.length() != 0) {
					    if(password == null)
					    	password = "";
					    connInfo.put(Context.SECURITY_PRINCIPAL, username);
					    connInfo.put(Context.SECURITY_CREDENTIALS, password);
				    }
				    ctx = new InitialContext(connInfo);
			    }
	
			    ds = ctx.lookup(jndi_name);
			    if (!(ds instanceof DataSource)) {
			 		    log.error("jndi资源[" + jndi_name +
		 				    "]对应的对象不是数据库连接池");
				    throw new SQLException("jndi资源[" + jndi_name +
				    "]对应的对象不是数据库连接池");
			    }
			    else {
				    log.debug("成功初始化数据库连接池，name=["+db_name+"],jndi=["+jndi_name+"]");
			    }
		    }
		    catch (Exception e) {
				  // Any failure in the JNDI branch, including the not-a-DataSource check above, is
				  // logged and rethrown as a new SQLException that carries only the message.
				  String loginfo= "连接数据库时错误，name=["+db_name+"],jndi=["+jndi_name+"]";
				  log.error( loginfo, e); //$NON-NLS-1$
				  throw new SQLException(loginfo); //$NON-NLS-1$
			}
		    finally {
				try {
			    	// If building the InitialContext failed, ctx is still null here; the resulting
			    	// exception is caught and only logged as a warning.
			    	ctx.close();
				}
				catch (Throwable e) {
			    	log.warn("关闭JNDI上下文时错误", e); //$NON-NLS-1$
				}
		    }
		}
		else
		{
		    log.error("未知的数据源类型["+dbType+"]");
	        throw new SQLException("未知的数据源类型["+dbType+"]");	
		}  

		//  取到一个连接对象测试一下	

        try {
	        // Opens and closes one test connection. A failure here is only logged, so the
	        // DataSource is returned even if the database cannot be reached.
	        java.sql.Connection tConnection = ((DataSource)ds).getConnection();
	        if (tConnection == null) {
		        log.error("绑定数据库["+db_name+"]连接时错误");
            } 
            else {
		        tConnection.close();
		    }
	    }
	    catch (Exception err) {
		log.error("绑定数据库["+db_name+"]连接时错误", err); //$NON-NLS-1$
	    }
       	return (DataSource)ds;
    }
    /**
     * 根据配置创建连接池
     *
     * @param pConfig DSConfigurate
     * @throws SQLException
     * @return ConnectSource
     */
    public ConnectSource createConnectSource(DSConfigurate pConfig,DataSource ds) throws SQLException {
        // The manager's properties, the DataSource included, are set before init;
        // SybaseManager.init, for example, reads the pool name to start its sequence server. A
        // TxnException from init is logged and becomes an SQLException carrying only the message.
        String dbserver = pConfig.getDbServer();
        String dbname = pConfig.getDbName();
        String valueClass = pConfig.getValueClass();
        //分布式事务
        int txnType = pConfig.getTransactionType();
        ConnectSource tConnectSource = newConnectSource(dbserver);
        // 设置连接池属性
        tConnectSource.setDbName(dbname);
        tConnectSource.setDbServer(dbserver);
        tConnectSource.setValueClass(valueClass);
        tConnectSource.setTransactionType(txnType);
        tConnectSource.setDs(ds);
        try {
            tConnectSource.init();
        }
        catch (TxnException e) {
            log.error("初始化数据库[" + dbname +"]的连接池时错误", e);
            throw new SQLException("初始化数据库[" + dbname + "]的连接池时错误");
        }
		return tConnectSource;
    }    
    /**
     * Names are compared exactly and case-sensitively, so "Oracle" or any unknown name gets
     * OtherManager. A null dbServer throws NullPointerException at the first comparison.
     */
    protected ConnectSource newConnectSource(String dbServer) throws SQLException {
        ConnectSource tConnectSource = null;
        
        if (dbServer.compareTo("oracle")==0) {
            tConnectSource = new OracleManager();
        }
        else if (dbServer.compareTo("db2")==0) {
            tConnectSource = new DB2Manager();
                    }
        else if (dbServer.compareTo("sybase")==0) {
            tConnectSource = new SybaseManager();
        }
        else if (dbServer.compareTo("sqlserver")==0) {
            tConnectSource = new SQLServerManager();
        }
        else if (dbServer.compareTo("mysql")==0) {
            tConnectSource = new MySQLManager();
        }
        // 支持Hsqldb数据库
        else if (dbServer.compareTo("hsqldb")==0) {
            tConnectSource = new HsqlManager();
        }
	    // 支持Access数据库
        else if (dbServer.compareTo("access")==0) {
            tConnectSource = new AccessManager();
        }
        // 其他数据库
        else{
            tConnectSource = new OtherManager();
        }
        return tConnectSource;
    }
 }
