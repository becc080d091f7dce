/*
 * Holds one row of fasting times read from Firestore: the sehr and iftar time strings under the
 * hanfia and jafria keys, plus an integer order used to sort the rows. FetchFreshTimings builds
 * each instance with the empty constructor and fills it through the setters.
 */
package com.cynonix.ramadanassistant.model;

public class FirebaseRamzanTimeModel {

    private String sehr_hanfia;
    private String iftar_hanfia;
    private String sehr_jafria;
    private String iftar_jafria;
    /**
     * Sort position of the row; the fetch asks Firestore for documents ascending by this field and
     * parses it with Integer.parseInt.
     */
    private int order;

    /**
     * Lets the fetch code create a blank model and then set each field from a document.
     */
    public FirebaseRamzanTimeModel() {
    }

    public FirebaseRamzanTimeModel(String sehr_hanfia, String iftar_hanfia, String sehr_jafria, String iftar_jafria, int order) {
        this.sehr_hanfia = sehr_hanfia;
        this.iftar_hanfia = iftar_hanfia;
        this.sehr_jafria = sehr_jafria;
        this.iftar_jafria = iftar_jafria;
        this.order = order;
    }

    public String getSehrHanfia() {
        return sehr_hanfia;
    }

    public void setSehrHanfia(String sehr_hanfia) {
        this.sehr_hanfia = sehr_hanfia;
    }

    public String getIftarHanfia() {
        return iftar_hanfia;
    }

    public void setIftarHanfia(String iftar_hanfia) {
        this.iftar_hanfia = iftar_hanfia;
    }

    public String getSehrJafria() {
        return sehr_jafria;
    }

    public void setSehrJafria(String sehr_jafria) {
        this.sehr_jafria = sehr_jafria;
    }

    public String getIftarJafria() {
        return iftar_jafria;
    }

    public void setIftarJafria(String iftar_jafria) {
        this.iftar_jafria = iftar_jafria;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

}
