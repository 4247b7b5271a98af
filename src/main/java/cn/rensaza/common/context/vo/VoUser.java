/*
 * Serializable holder for operator data; it declares no fields.
 */
package cn.rensaza.common.context.vo;

import java.io.Serializable;

/**
 * 操作员信息，保存在会话中.
 */
public class VoUser implements Serializable {

	private static final long serialVersionUID = 1L;
}
