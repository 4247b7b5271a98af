/*
 * Serializable holder for customer data; it declares no fields.
 */
package cn.rensaza.common.context.vo;

import java.io.Serializable;

/**
 * 客户信息，保存在会话中.
 */
public class VoCust implements Serializable {

	private static final long serialVersionUID = 1L;
}
