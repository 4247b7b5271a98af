/*
 * Signs text by hashing its UTF-8 bytes with MD5 and encrypting the 16-byte digest with DES under
 * the security-key setting, which gives 32 hex characters. checkSign recomputes the signature and
 * compares.
 */
package cn.rensaza.common.component.security;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 文档签名: 文本(UTF-8)的MD5摘要用DES加密，写为32位十六进制.
 * 密钥是配置项security-key(至少8个字符).
 */
public class DES {

	private static final DES instance = new DES();

	public static DES getInstance() {
		return instance;
	}

	public String getSign(String content) throws TxnException {
		String key = Config.getInstance().getValue("security-key");
		// DESKeySpec uses only the first 8 key bytes, so characters after the eighth do not change
		// the signature.
		if (key == null || key.length() < 8) {
			throw new TxnErrorException("100218:签名密钥错误", "配置项security-key没有设置或少于8个字符");
		}
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
			// NoPadding works because the MD5 digest is exactly two 8-byte DES blocks; ECB
			// encrypts each block on its own.
			byte[] sign = cipher.doFinal(MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8")));
			StringBuffer result = new StringBuffer();
			for (int ii = 0; ii < sign.length; ii++) {
				// Each byte is split into its high and low nibble, so 0x0A becomes "0a" and
				// leading zeros are kept.
				result.append(Character.forDigit((sign[ii] >> 4) & 0xF, 16)).append(Character.forDigit(sign[ii] & 0xF, 16));
			}
			return result.toString();
		} catch (Exception e) {
			throw new TxnErrorException("100218:签名密钥错误", "计算签名时错误", e);
		}
	}

	/**
	 * 验证签名，签名不符时抛出100219
	 */
	public void checkSign(String content, String sign) throws TxnException {
		// The comparison ignores case, so an uppercase hex signature also passes.
		if (!getSign(content).equalsIgnoreCase(sign)) {
			throw new TxnErrorException("100219:数据已经被修改", "签名验证失败");
		}
	}
}
