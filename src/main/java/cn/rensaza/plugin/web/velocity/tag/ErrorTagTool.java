/*
 * Renders the error messages saved in the current request as a span with id 'frror'. When there
 * are none it still outputs that span, hidden, so the element always exists in the page. It reads
 * the request field set by FreezeTagTool.init.
 */
package cn.rensaza.plugin.web.velocity.tag;

import cn.rensaza.common.web.util.ErrorMessages;

/**
 * <div>tag:<errors/></div>
 * 
 * <div>
 * 显示request中保存的错误信息到前台。<br>
 * 示例如下：<br>
 * ErrorMessages.saveErrorMessages(request, errors); </div>
 * 
 * <errors>错误信息</errors>
 */
public class ErrorTagTool extends FreezeTagTool {
    
    /**
     * 显示消息到前台。
     * 
     * @return String
     */
    public String begin() {
    	return begin(null);
    }
    
    /**
     * 显示消息到前台，没有错误信息时输出一个隐藏的span。
     *  
     * @param errorsName 传给错误信息格式化的名称，可以为空
     * @return String
     */
    public String begin(String errorsName){
        ErrorMessages errors = ErrorMessages.loadErrorMessages(request);
        // A missing message holder and an empty one are treated alike.
        if(errors == null || !errors.haveMessage()){
        	return "<span name='frror' id='frror' style='display:none'></span>";
        }
        StringBuffer results = new StringBuffer("<span name='frror' id='frror'>");
        try {
        	results.append(errors.message(request, errorsName, null));
        } catch (Exception e) {
        	results.append("发生了未知的错误");
        }
        results.append("</span>");
    	return results.toString();
    }
}
