package cn.rensaza.plugin.web.velocity.tools.toolbox;

/**
 * 页面的工具箱: getToolbox(initData)返回工具名对应工具对象的Map，由velocity-tools实现.
 */
public interface ToolboxManager extends org.apache.velocity.tools.view.ToolboxManager {
}
