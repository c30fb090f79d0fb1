/*
 * Holds per-player session state: the player settings, a running request token and the session
 * GUID. It builds the name-value pairs sent to start a session, adding the player GUID and a fresh
 * token after whichever optional fields are non-null. It also creates DESede ciphers from the
 * settings' two keys on demand. Both builders share the token counter, so each built request uses
 * up the next number.
 */
package com.allavik.player.android.roampayapi;

import com.allavik.util.Crypto;
import com.allavik.util.Nvp;
import com.allavik.util.PlayerSettings;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import javax.crypto.NoSuchPaddingException;

class AppContext implements Serializable {
    //	Fields
    private int token;
    private PlayerSettings settings;

    private Crypto crypto;
    private Crypto paymentCrypto;

    private String sessionGuid;
    static final String APP_CTX_KEY = "com.allavik.player.android.AppContext";

    private static final long serialVersionUID = 5325630388604079909L;

    public AppContext(){
        token = 0;
    }


    AppContext(PlayerSettings settings) throws NoSuchAlgorithmException, NoSuchPaddingException {
        this.token = 0;
        this.settings = settings;
    }

    PlayerSettings getSettings(){
        return settings;
    }

    /**
     * Null arguments are skipped rather than sent as empty values. Settings must be non-null, as
     * set by the settings constructor, or reading the player GUID throws.
     */
    Vector<Nvp> initiateSessionNvps2(String appGuid, String appVersion, String osName, String osVersion, String machineIdentity,
                                     String phoneNumber, String requestNewKeys  )  {
        Vector<Nvp> nvps = new Vector<Nvp>();


        if (appGuid != null)
            nvps.addElement(new Nvp(BinConRetriever.APPLICATION_GUID, appGuid));

        if (appVersion != null)
            nvps.addElement(new Nvp(BinConRetriever.APPLICATION_VERSION, appVersion));

        if (osName != null)
            nvps.addElement(new Nvp(BinConRetriever.OS_NAME, osName));

        if (osVersion != null)
            nvps.addElement(new Nvp(BinConRetriever.OS_VERSION, osVersion));

        if (machineIdentity != null)
            nvps.addElement(new Nvp(BinConRetriever.MACHINE_IDENTIFIER, machineIdentity));

        if (phoneNumber != null)
            nvps.addElement(new Nvp(BinConRetriever.PHONE_NUMBER, phoneNumber));

        if (requestNewKeys != null)
            nvps.addElement(new Nvp(BinConRetriever.REQUEST_NEW_KEYS, requestNewKeys));

        nvps.addElement(new Nvp(BinConRetriever.PLAYER_GUID, settings.getPlayerGuid()));
        // Building the list uses up a token, so two builds in a row carry tokens n and n+1.
        nvps.addElement(new Nvp(BinConRetriever.TOKEN, Integer.toString(getNextTokenAndInc())));
        return nvps;
    }

    Vector<Nvp> initiateSessionNvps(String appGuid, String appVersion)  {
        Vector<Nvp> nvps = new Vector<Nvp>();


        if (appGuid != null)
            nvps.addElement(new Nvp(BinConRetriever.APPLICATION_GUID, appGuid));

        if (appVersion != null)
            nvps.addElement(new Nvp(BinConRetriever.APPLICATION_VERSION, appVersion));

        nvps.addElement(new Nvp(BinConRetriever.PLAYER_GUID, settings.getPlayerGuid()));
        nvps.addElement(new Nvp(BinConRetriever.TOKEN, Integer.toString(getNextTokenAndInc())));

        return nvps;
    }

    /**
     * Pre-increments, so the first call after construction returns 1, then 2, 3 and so on. The
     * counter has no bound and wraps to negative after Integer.MAX_VALUE.
     */
    int getNextTokenAndInc(){
        return ++token;
    }

    /**
     * Creates a new cipher on each call from the settings key pk1; getPaymentCrypto does the same
     * with pk2.
     */
    Crypto getCrypto() throws NoSuchAlgorithmException,	NoSuchPaddingException {


        return  new Crypto(Crypto.ALGORITHM.DESede, settings.getPk1());
    }



    Crypto getPaymentCrypto() throws NoSuchAlgorithmException, NoSuchPaddingException {

        return   new Crypto(Crypto.ALGORITHM.DESede, settings.getPk2());
    }

    void setSessionGuid(String sessionGuid){
        this.sessionGuid = sessionGuid;
    }

    String getSessionGuid(){
        return this.sessionGuid;
    }



}
