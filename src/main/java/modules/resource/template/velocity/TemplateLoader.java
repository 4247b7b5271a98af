package modules.resource.template.velocity;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.log4j.Logger;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.resource.Resource;
import org.apache.velocity.runtime.resource.loader.ResourceLoader;

/**
 * 自定义 VelocityTemplate 加载器。<br>
 * 如果文件名以 '@' 开头，则用 static 表达式<br>
 * 如果文件名没有以  '@' 开头，则用 static 文件<br>
 */
public class TemplateLoader extends ResourceLoader {
    protected static Logger log = TxnLogger.getLogger( TemplateLoader.class.getName());    
    public void init(ExtendedProperties configuration) {
        log.debug("TemplateLoader : initialization complete.");
    }
    public synchronized InputStream getResourceStream(String name) throws ResourceNotFoundException {
        try{
            // Names starting with '@' are not files: the engine's application attribute of that exact
            // name holds the template text.
            if ( name.startsWith("@") ) {
                String text = (String)rsvc.getApplicationAttribute(name);
                if (text == null)
                    throw new ResourceNotFoundException("TemplateLoader : no template text '" + name + "'");
                // Bytes are GBK, the charset the engine reads templates in (input.encoding).
                return new ByteArrayInputStream(text.getBytes(Charset.forName("GBK")));
            }            
            return FileUtil.getResourceAsStream(name);
        }catch(TxnException e){
            // Velocity expects ResourceNotFoundException, so the TxnException message is carried
            // over.
            throw new ResourceNotFoundException(e.getMessage());
        }        
    }
    public boolean isSourceModified(Resource resource) {
        // Always true, so Velocity reloads the template on every check.
        return true;
    }
    public long getLastModified(Resource resource) {
        return 0;
    }
    public boolean isCachingOn() {
        return false;
    }
}
