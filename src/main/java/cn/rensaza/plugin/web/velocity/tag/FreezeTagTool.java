/*
 * Base class for Velocity tag tools. init receives the VelocityContext and caches its request,
 * response and servlet context for subclasses. The buffering helpers let a subclass capture page
 * output into the context's body buffer. Every method that delegates to the context needs init to
 * have been called first, otherwise the context field is still null.
 */
package cn.rensaza.plugin.web.velocity.tag;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.plugin.web.velocity.tools.context.VelocityContext;

import java.io.Writer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * <div>
 * 本类为所有VELOCITY的便签抽象类。
 * 此便签对象支持“冻结前台”的缓存效果。
 * </div>
 * 
 * <div>
 * 初始化之后可以使用从velocity上下文中取出的session，request等对象。<br>
 * </div>
 */
public abstract class FreezeTagTool {
    
    /**
     * 创建新实例所使用的log.
     */
    protected static Logger log = TxnLogger.getLogger(FreezeTagTool.class.getName());
    
    /**
     * 此处上下文的引用
     */
    protected VelocityContext context = null;
    /**
     * 此处的application引用，是从velocity上下文中取出的。
     */
    protected ServletContext application = null;
    /**
     * 此处的request引用，是从velocity上下文中取出的。
     */
    protected HttpServletRequest request = null;
    /**
     * 此处的response引用，是从velocity上下文中取出的。
     */
    protected HttpServletResponse response = null;
    
    /**
     * 此便签支持的一个初始化参数{@link VelocityContext}
     */
    public void init(Object obj){
        // instanceof is false for null, so a null argument is also rejected here.
        if( !( obj instanceof VelocityContext)){
            throw new IllegalArgumentException("初始化参数只支持：VelocityContext");
        }
        
        this.context = (VelocityContext)obj;
        this.request = context.getRequest();
        this.response = context.getResponse();
        this.application = context.getServletContext();
        
    }

    /**
     * 返回原生的session对象
     * @return HttpSession
     */
    protected HttpSession getSession(){
        return context.getSession();
    }
    
    /**
     * 返回原生的velocity writer缓存对象。
     * @return Writer
     */
    protected Writer getWriter(){
        return context.getVelocityWriter();
    }
    
    /**
     * 设置是否中断输出流
     * @param flag boolean
     */
    public void setBufferedFlag(boolean flag){
        // VelocityBodyTool passes true in begin and false in end, so output between the two lands
        // in the context's body buffer.
        context.setBufferedFlag(flag);
    }
    
    /**
     * 返回输出流缓存中的内容为<code>String</code>，没有时返回空字符串
     * @return String
     */
    public String getBodyBuffer(){
        String body = context.getBodyBuffer();
        // Null from the context becomes "" so callers never have to handle null.
        return body==null?"":body;
    }
}
