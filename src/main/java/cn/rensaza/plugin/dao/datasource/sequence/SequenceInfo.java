/*
 * Carries the name of the sequence a caller requests from the sequence service, as a serializable
 * request.
 */
package cn.rensaza.plugin.dao.datasource.sequence;

import java.io.Serializable;

/**
 * 向序列服务申请序列值的请求.
 */
public class SequenceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String seqName;

	public String getSeqName() {
		return seqName;
	}

	public void setSeqName(String seqName) {
		this.seqName = seqName;
	}
}
