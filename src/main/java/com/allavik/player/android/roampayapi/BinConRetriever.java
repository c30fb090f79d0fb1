/*
 * Sends one encrypted request of name-value pairs to a gateway service and decrypts the reply. The
 * constructor fixes the URL as the base URL plus service and guid query parameters. getMessage
 * adds a SHA-256 hash pair over the values and writes the pairs as newline-separated name=value
 * lines. When the method uses special parameters, values are Base64-encoded if their name starts
 * with an underscore or they are byte arrays, and the text is then encrypted. onResponse decrypts
 * the reply, and getNvpsFromResponse parses it back into pairs, stripping the underscore marker
 * and decoding those values.
 */
package com.allavik.player.android.roampayapi;

import com.allavik.util.Crypto;
import com.allavik.util.GatewayMethods;
import com.allavik.util.Nvp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.commons.codec.binary.Base64;

/**
 * This class is used to manage the encrypted name-value-pair messages between
 * the server and the player.
 */
public class BinConRetriever extends NetworkRetriever {

    // global key names

    public static final String SESSION_GUID = "sessionGuid";

    public static final String USER_LOGIN = "userLogin";
    public static final String USER_PASSWORD = "userPassword";
    public static final String ROAM_API_NAME = "roamApiName";
    public static final String IMAGE_URL = "image_url";
    public static final String PLATFORM = "platform";


    public static final String CALL_GUID = "callGuid";
    public static final String RESOURCE_GUID = "resourceGuid";

    public static final String PLAYER_GUID = "playerGuid";
    public static final String TOKEN = "token";
    private static final String HASH = "hash";

    public static final String APPLICATION_GUID = "applicationGuid";
    public static final String APPLICATION_VERSION = "applicationVersion";
    public static final String OS_NAME = "osName";
    public static final String OS_VERSION = "osVersion";
    public static final String MACHINE_IDENTIFIER = "machineIdentifier";
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String REQUEST_NEW_KEYS = "requestNewKeys";

    private final int senderId;
    private final List<Nvp> parameters;
    private final Crypto crypto;

    private final GatewayMethods method;

    static final String CHAR_PARAMETER = "_";

    public BinConRetriever(int senderId, GatewayMethods method, String urlString,
                           String page, List<Nvp> nvps, NetworkResponseHandler nrh,
                           Crypto crypto) throws MalformedURLException {
        // For example, base URL U, method X and page "g" give "U?service=X&guid=g". The method is
        // formatted through its toString, and neither part is URL-encoded.
        super(makeQueryString(urlString, method, page), nrh);
        this.senderId = senderId;
        this.method = method;
        // The list is stored as given and getMessage adds the hash pair to it, so the caller's
        // list grows by one on each call and must be mutable.
        this.parameters = nvps;
        this.crypto = crypto;
    }

    /**
     * @return true if send message parameters should be encoded. false
     * otherwise
     */
    protected boolean shouldEncode(String parameterName) {
        // Underscore-prefixed names mark values that are sent and received in Base64; subclasses
        // may override this.
        return parameterName.startsWith(CHAR_PARAMETER);
    }

    /**
     * Return false to exclude a NVP object from hashing. By default, a hash is
     * created for every NVP object.
     *
     * @param nvp the NVP name
     * @return true if a hash should be created for the NVP object, otherwise
     * false.
     */
    protected boolean shouldHash(String nvp) {
        return true;
    }

    public Crypto getCrypto() {
        return crypto;
    }

    private static String makeQueryString(String urlString, GatewayMethods method, String page) {
        return String.format("%s?service=%s&guid=%s", urlString, method, page);
    }

    int getSenderId() {
        return senderId;
    }

    @Override
    protected List getMessageList() throws IOException,
            IllegalBlockSizeException, InvalidKeyException, BadPaddingException,
            NoSuchAlgorithmException {
        return null;
    }

    @Override
    protected byte[] getMessage() throws IOException,
            IllegalBlockSizeException, InvalidKeyException, BadPaddingException,
            NoSuchAlgorithmException {



        // The hash is computed before it is added, so it covers only the earlier values. Calling
        // getMessage twice adds a second, identical hash pair, because hashing skips pairs by that
        // name.
        parameters.add(new Nvp(BinConRetriever.HASH, createNvpsHash(parameters)));

        // send message
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        // With a null method nothing is written, so an empty payload is encrypted.
        if (method != null) {
            if (GatewayMethods.usesSpecialParameters(method)) {
                for (int i = 0; i < parameters.size(); i++) {
                    Nvp nvp = parameters.get(i);
                    ps.print(nvp.getName());
                    ps.print("=");
                    Object o = nvp.getValue();
                    // Byte arrays are always Base64-encoded here, and other values only when their
                    // name is underscore-prefixed.
                    if (shouldEncode(nvp.getName()) || (o instanceof byte[])) {
                        byte[] bytes = (o instanceof byte[]) ? (byte[]) o
                                : o.toString().getBytes();
                        String string = new String(Base64.encodeBase64(bytes));
                        ps.print(string);
                    } else
                        ps.print(nvp.getValue());

                    // No newline follows the last pair, so n pairs give n-1 separators.
                    if (i < parameters.size() - 1)
                        ps.print("\n");
                }
            } else
                for (int i = 0; i < parameters.size(); i++) {
                    Nvp nvp = parameters.get(i);
                    ps.print(nvp.getName());
                    ps.print("=");
                    ps.print(nvp.getValue());
                    if (i < parameters.size() - 1)
                        ps.print("\n");
                }
        }
        ps.flush();
        // This needs a non-null crypto, unlike onResponse, which passes the bytes through
        // unchanged when crypto is null.
        return crypto.encrypt(baos.toByteArray());
    }

    @Override
    protected byte[] onResponse(byte[] bytes) throws IllegalBlockSizeException,
            InvalidKeyException, BadPaddingException {
        return (crypto != null) ? crypto.decrypt(bytes) : bytes;
    }

    /**
     * Calculates a Base64 encoded SHA-256 hash over the bytes of all NVP values
     * except the hash parameter itself and those excluded by shouldHash.
     */
    public String createNvpsHash(List<Nvp> nvps)
            throws NoSuchAlgorithmException {

            // Values are fed in list order with no separators, so a=xy,b=z and a=x,b=yz hash the
            // same, and names are not hashed. String values are turned into bytes with the
            // platform default charset.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (int i = 0; i < nvps.size(); i++) {
                Nvp nvp = nvps.get(i);
                if (!nvp.getName().equals(HASH) && shouldHash(nvp.getName())) {
                    Object value = nvp.getValue();
                    byte[] bytes = (value instanceof byte[])? (byte[]) value
                            : value.toString().getBytes();
                    md.update(bytes, 0, bytes.length);
                }
            }

        return new String(Base64.encodeBase64(md.digest()));
    }

     /**
      * Parses a decrypted reply: each line is trimmed, lines without '=' are skipped, and a
      * leading underscore is dropped from the name.
      */
     public static Vector<Nvp> getNvpsFromResponse(byte[] bytes) {
        String string = new String(bytes);
        String[] nvpStringArray = string.split("\n");
        Vector<Nvp> nvps = new Vector<>(nvpStringArray.length);
        for (String nvp : nvpStringArray) {
            nvp = nvp.trim();
            int equalsIndex = nvp.indexOf("=");
            if (equalsIndex < 0)
                continue;

            int charsToDrop = 0;
            String value = "";
            // An empty value after '=' stays empty and is not decoded. Otherwise an underscore
            // name gets its value Base64-decoded, so "_pin=..." yields name "pin" with the decoded
            // text.
            if (equalsIndex + 1 < nvp.length()) {
                value = nvp.substring(equalsIndex + 1, nvp.length());

                if (nvp.startsWith(CHAR_PARAMETER)) {
                    charsToDrop = 1;
                    value = new String(Base64.decodeBase64(value.getBytes()));
                }
            } else if (nvp.startsWith(CHAR_PARAMETER))
                charsToDrop = 1;

            nvps.addElement(new Nvp(nvp.substring(charsToDrop, equalsIndex),
                    value));
        }
        return nvps;
    }

}
