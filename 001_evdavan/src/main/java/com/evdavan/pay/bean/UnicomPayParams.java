/*
 * Immutable holder of the four strings PaySdk.initUnicomPayParams builds; the constructor stores
 * them as given, with no checks, so null or empty values pass straight through to whatever reads
 * them from PaySdk.getUnicomPayParams.
 */
package com.evdavan.pay.bean;

/**
 * The game's registration with the carrier's SMS billing.
 */
public class UnicomPayParams {

    private final String softCode;
    private final String keys;
    private final String company;
    private final String gameName;

    public UnicomPayParams(String softCode, String keys, String company, String gameName) {
        this.softCode = softCode;
        this.keys = keys;
        this.company = company;
        this.gameName = gameName;
    }

    public String getSoftCode() {
        return softCode;
    }

    public String getKeys() {
        return keys;
    }

    public String getCompany() {
        return company;
    }

    public String getGameName() {
        return gameName;
    }
}
