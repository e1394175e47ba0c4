/*
 * Encrypts bytes with an RSA public key given as Base64 of its X.509 encoding, using PKCS#1 v1.5
 * padding, and returns the ciphertext as Base64 without line breaks. A bad key string or cipher
 * failure is thrown to the caller.
 */
package com.calbenor.uitl;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密
 */
public class UtilRas {

	/**
	 * 用公钥（Base64的X.509编码）加密，返回Base64密文
	 */
	public static String encryptByPublicKey(byte[] data, String publicKey) throws Exception {
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT));
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(keySpec);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
	}
}
