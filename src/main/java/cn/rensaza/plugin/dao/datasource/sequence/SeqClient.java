/*
 * Asks for the next value of a named sequence over the IPC port registered under the database
 * name, and unboxes the Long that the SeqServer's doService returns.
 */
package cn.rensaza.plugin.dao.datasource.sequence;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.ipc.IpcManager;
import cn.rensaza.common.component.ipc.IpcPort;


public class SeqClient {
    
    public long getSysSequence(String dbName, String seqName) throws TxnException {
      SequenceInfo request = new SequenceInfo();
      request.setSeqName(seqName);
      IpcPort port = IpcManager.getInstance().getPort(dbName);
      Long result = (Long) port.callService(request);
      return result.longValue();
    }
    
}
