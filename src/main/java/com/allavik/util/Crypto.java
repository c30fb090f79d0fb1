/*
 * Encrypts and decrypts bytes with a JCE Cipher in ECB mode with PKCS5 padding, and adds Base64
 * text encoding on top. The constructor builds the key spec and the cipher once, and every encrypt
 * or decrypt call re-initialises that one shared Cipher before use. The key spec and algorithm are
 * serialized, while the Cipher and Base64 helpers are transient and rebuilt in readObject.
 */
package com.allavik.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public final class Crypto
    implements Serializable
{
	
	private static final long serialVersionUID = 1050242247323982228L;

	/**
	 * Each constant's name is used as the SecretKeySpec algorithm and as the transformation
	 * prefix, so it must match a JCE algorithm name exactly.
	 */
	public enum ALGORITHM
	{
		DESede,
		AES;
	}
	
	public enum PADDING
	{
		PKCS5Padding
	}
	
	// Placeholder 24-byte 3DES key; supply the real key here
	private static final byte GLOBAL_DES3_KEY[] = new byte[24];
	
	/**
	 * Transient, so readObject recreates it after deserialization.
	 */
	private transient Base64 base64 = new Base64();
	
	private final ALGORITHM algorithm;
    private SecretKeySpec secretKeySpec;
    private transient Cipher cipher;
    
    /**
     * SecretKeySpec does not check key length, so a key the chosen algorithm rejects only fails
     * with InvalidKeyException at the first encrypt or decrypt.
     */
    public Crypto(ALGORITHM algorithm, byte[] key) 
    	throws NoSuchAlgorithmException, NoSuchPaddingException
    {
    	this.algorithm = algorithm;
    	secretKeySpec = new SecretKeySpec(key, algorithm.toString());
    	// For example, DESede gives "DESede/ECB/PKCS5Padding".
    	String trans = String.format("%s/ECB/%s", algorithm, PADDING.PKCS5Padding);
    	cipher = Cipher.getInstance(trans);
    }
    
    public Crypto() 
    	throws NoSuchAlgorithmException, NoSuchPaddingException
    {
    	this(ALGORITHM.DESede, GLOBAL_DES3_KEY);
    }
    
    /**
     * defaultReadObject must run first to restore algorithm and secretKeySpec; without the rebuild
     * below, cipher and base64 stay null and every public method throws NullPointerException.
     */
    private void readObject(ObjectInputStream stream)
    	throws IOException, ClassNotFoundException, NoSuchAlgorithmException, NoSuchPaddingException
    {
    	stream.defaultReadObject();
    	String trans = String.format("%s/ECB/%s", algorithm, PADDING.PKCS5Padding);
    	cipher = Cipher.getInstance(trans);
    	base64 = new Base64();
    }

    private byte[] encode(byte[] arrayOfByte)
    {
    	return base64.encode(arrayOfByte);
    }

    public byte[] encrypt(byte[] arrayOfByte)
        throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException
    {
        // Mode 1 is Cipher.ENCRYPT_MODE, and re-init resets the cipher whatever the last call did.
        // Output rounds up to the next block, and a full block is added when input fills blocks:
        // DESede gives 5 bytes to 8 and 8 bytes to 16.
        cipher.init(1, secretKeySpec);
        return cipher.doFinal(arrayOfByte);
    }

    public String encryptAndEncode(String paramString)
        throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException
    {
        // getBytes and new String use the platform default charset, so both sides must share it.
        return new String(encode(encrypt(paramString.getBytes())));
    }

    private byte[] decode(byte[] arrayOfByte)
    {
    	return base64.decode(arrayOfByte);
    }

    public byte[] decrypt(byte[] arrayOfByte)
        throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException
    {
        // Mode 2 is Cipher.DECRYPT_MODE, and the input length must be a whole number of blocks or
        // IllegalBlockSizeException is thrown. A wrong key or damaged data usually gives
        // BadPaddingException.
        cipher.init(2, secretKeySpec);
        return cipher.doFinal(arrayOfByte);
    }

    public byte[] decrypt(byte[] arrayOfByte, int offset, int len)
        throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException
    {
        // Only len bytes starting at offset are decrypted.
        cipher.init(2, secretKeySpec);
        return cipher.doFinal(arrayOfByte, offset, len);
    }

    public byte[] decodeAndDecrypt(byte[] arrayOfByte)
        throws IllegalBlockSizeException, InvalidKeyException, BadPaddingException
    {
        // Reverses encryptAndEncode: Base64 decode first, then decrypt.
        return decrypt(decode(arrayOfByte));
    }

    public String decodeAndDecrypt(String paramString)
        throws IllegalBlockSizeException, InvalidKeyException, BadPaddingException
    {
        return new String(decodeAndDecrypt(paramString.getBytes()));
    }
}
