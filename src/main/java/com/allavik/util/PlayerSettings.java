/*
 * Holds player connection settings read from Properties keys of the form
 * "com.allavik.prov.<name>". Each value except the credentials hash is Base64 text decrypted with
 * a no-argument Crypto. The authority URL string drives the other endpoints: the binary
 * conversation address is built once in the constructor, and the URL and authority forms are
 * parsed again on each call. isCredentialHashValid recomputes a SHA-256 over the decrypted fields
 * and compares it with the stored hash.
 */
package com.allavik.util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;

public final class PlayerSettings 
	implements Serializable
{
	private static final long serialVersionUID = 6536582983382483414L;
	private static final String AUTHORITY = "authority";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String PK1 = "pk1";
	private static final String PK2 = "pk2";
	private static final String PLAYER_GUID = "playerGuid";
	private static final String CREDENTIALS_HASH = "credentialsHash";
	/**
	 * Mixed into the credentials hash, so changing it makes every stored hash fail to match.
	 */
	private static final String MAC_ID = "MACID1234567890";
	
	private String username;
	private String password;
	private String playerGuid;
	private String authority;
	private String credentialsHash;
	private byte[] pk2;
	private byte[] pk1;
	private String binConAuthority;
	
	/**
	 * Leaves every field null, and isCredentialHashValid then throws NullPointerException on the
	 * null credentialsHash.
	 */
	public PlayerSettings()
	{
		
	}
	
	public PlayerSettings(final Properties props) 
		throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
	{
		// Every key decrypted below must be present, because a missing property passes null into
		// decodeAndDecrypt, whose getBytes call throws NullPointerException.
		Crypto crypto = new Crypto();
		
		authority = crypto.decodeAndDecrypt(props.getProperty(String.format("com.allavik.prov.%s", AUTHORITY)));
		StringBuffer buffer = new StringBuffer();
		// Authority must contain "/ws/RoamGateway" or indexOf gives -1 and substring throws.
		// Everything from that marker on is replaced, so "X/ws/RoamGateway/Y" becomes
		// "X/roam-gateway/binaryConversation".
		buffer.append(authority.substring(0, authority.indexOf("/ws/RoamGateway")))
		.append("/roam-gateway/binaryConversation");
		binConAuthority = buffer.toString();
		username = crypto.decodeAndDecrypt(props.getProperty(String.format("com.allavik.prov.%s", USERNAME)));
		password = crypto.decodeAndDecrypt(props.getProperty(String.format("com.allavik.prov.%s", PASSWORD)));
		// The byte[] overload keeps pk1 and pk2 as raw decrypted bytes, not Strings.
		pk1 = crypto.decodeAndDecrypt(props.getProperty(String.format("com.allavik.prov.%s", PK1)).getBytes());
		pk2 = crypto.decodeAndDecrypt(props.getProperty(String.format("com.allavik.prov.%s", PK2)).getBytes());
		playerGuid = crypto.decodeAndDecrypt(props.getProperty(String.format("com.allavik.prov.%s", PLAYER_GUID)));
		// Not decrypted, and may be null if the key is absent.
		credentialsHash = props.getProperty(String.format("com.allavik.prov.%s", CREDENTIALS_HASH));
	}
	
	public String getAuthority() 
	{
		return authority;
	}
	
	public String getUsername() 
	{
		return username;
	}
	
	public String getPassword() 
	{
		return password;
	}
	
	public String getPlayerGuid() 
	{
		return playerGuid;
	}
	
	public byte[] getPk1() 
	{
		return pk1;
	}

	public byte[] getPk2() 
	{
		return pk2;
	}
	
	public URL getWsUsrl() 
		throws MalformedURLException
	{
		return new URL(this.getAuthority());
	}
	
	public String getRealAuthority()
		throws MalformedURLException
	{
		// URL.getAuthority is the host plus port when one is given, such as "host:8443".
		return new URL(this.getAuthority()).getAuthority();
	}
	
	public String getPrototcolAndAuthority()
		throws MalformedURLException
	{
		URL url = this.getWsUsrl();
		
		// Keeps only the protocol, "://" and the authority, dropping any path, query or fragment.
		return new StringBuffer().append(url.getProtocol()).append("://").append(url.getAuthority()).toString();
	}
	
	public URL getPrototcolAndAuthorityAsURL()
		throws MalformedURLException
	{
		return new URL(this.getPrototcolAndAuthority());
	}
	
	public String getBinConAuth()
	{
		return binConAuthority;
	}
	
	public boolean isCredentialHashValid() 
		throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		final String SHA_256 = "SHA-256";
		// The fields are joined with no separators, and a null field appends as "null".
		final StringBuffer buf = new StringBuffer().append(this.getAuthority())
												   .append(this.getUsername())
												   .append(this.getPassword())
												   .append(MAC_ID)
												   .append(this.getPlayerGuid());
		MessageDigest digest = MessageDigest.getInstance(SHA_256);
		// Bytes use the platform default charset, so the stored hash must have been made with the
		// same one.
		digest.update(buf.toString().getBytes());
		byte[] test = digest.digest();
		test = new Base64().encode(test);
		String thash = new String(test);
		// The Base64 of the digest must equal the stored string exactly, and a null stored hash
		// throws NullPointerException.
		return credentialsHash.equals(thash);
	}
}
