/*
 * Emits opening and closing body markup for a page. begin builds the start tag and remembers the
 * matching close in bodyEnd, which end returns. When the request carries a LayoutContext, begin
 * hands the head to the layout and turns buffering on, and end passes the buffered content and
 * tail to the layout and turns buffering off. end must therefore follow begin on the same
 * instance. Included requests receive only the onload script.
 */
package cn.rensaza.plugin.web.velocity.tag;

import cn.rensaza.common.web.tag.layout.LayoutContext;

/**
 * <div>tag:<body/></div>
 * 
 * <div>
 * 由此便签管理和输出body标签及其内容，<br>
 * onload事件通过script标签中的_browse.execute执行。<br>
 * </div>
 * 
 * <div>
 * 提供常用的开始与结束方法，使常见的body在被引用的情况下可以正常显示。<br>
 * </div>
 * 
 * <body> ... </body>
 */
public class VelocityBodyTool extends FreezeTagTool {
    
    /**
     * Set by the begin overloads and kept on the instance; the no-argument begin reads whatever
     * earlier calls left here.
     */
    private String onload = null;
    private String styleClass = null;
    private String property = null;
    private String bodyEnd = null;
    
    public String begin(String property){
        this.property = property;
        return begin();
    }
    
    public String begin(String onload,String property){
        this.onload = onload;
        this.property = property;
        return begin();
    }
    
    public String begin(String styleClass,String onload,String property){
        this.onload = onload;
        this.property = property;
        this.styleClass = styleClass;
        return begin();
    }
    
    /**
     * 此便签开始的方法，此方法支持标记的布局功能。
     * @return String 返回body的开始部分；有布局时交给布局，返回空字符串.
     */
    public String begin(){
        StringBuffer result = new StringBuffer(128);
        // The onload script is written before the include check, so included fragments still
        // register their onload code.
        if(onload != null){
            result.append("<script language='javascript'>_browse.execute(\"");
            result.append(onload);
            result.append("\");</script>\n");
        }
        if(isInclude()){
            return result.toString();
        }
        result.append("<body ");
        // With a styleClass, property goes on the body tag itself, e.g. "id='b'" and "main" give
        // "<body id='b' class='main'>". Without one, property goes on an inner div, giving "<body
        // class='body-main'><div id='b' class='body-div'>", closed by "</div></body>".
        if(styleClass!=null){
            if(property!=null)
                result.append(property);
            result.append(" class='");
            result.append(styleClass);
            result.append("'>");
            bodyEnd = "</body>";
        }
        else{
            result.append(" class='body-main'><div ");
            if(property!=null)
                result.append(property);
            result.append(" class='body-div'>");
            bodyEnd = "</div></body>";
        }
        
        LayoutContext layout = (LayoutContext)request.getAttribute(LayoutContext.LAYOUT_NODE);
        if(layout == null) return result.toString();
        
        layout.setBodyHead(result.toString());
        // Begins capturing the page content that end will read through getBodyBuffer.
        setBufferedFlag(true);
        return "";
    }
    
    /**
     * 结束此便签的相应显示。
     * @return String body的结束部分；被引用或有布局时返回空字符串
     */
    public String end(){
        if(isInclude()){
            return "";
        }
        LayoutContext layout = (LayoutContext)request.getAttribute(LayoutContext.LAYOUT_NODE);
        // bodyEnd is null here if begin never built a start tag.
        if(layout == null) return bodyEnd;
        
        // The buffered content is read before buffering is switched off below.
        layout.setBodyContent(getBodyBuffer());
        layout.setBodyTail(bodyEnd);
        setBufferedFlag(false);
        return "";
    }

    protected boolean isInclude(){
        // Only the presence of the parameter counts; any value, even an empty one, marks the
        // request as an include.
        String includeFlag = request.getParameter("@include-flag");
        if(includeFlag!=null) return true;
        return false;
    }
}
