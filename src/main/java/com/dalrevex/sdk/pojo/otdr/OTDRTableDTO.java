/*
 * Immutable row of the event table holding nomber, type, distance, loss, relflect and tLoss. Each
 * is kept as preformatted text, so no arithmetic is done here, and all fields are final with
 * getters only.
 */
package com.dalrevex.sdk.pojo.otdr;

/**
 * One row of the OTDR event table, as text.
 */
public class OTDRTableDTO {
    private final String nomber;
    private final String type;
    private final String distance;
    private final String loss;
    private final String relflect;
    private final String tLoss;

    public OTDRTableDTO(String nomber, String type, String distance, String loss, String relflect, String tLoss) {
        this.nomber = nomber;
        this.type = type;
        this.distance = distance;
        this.loss = loss;
        this.relflect = relflect;
        this.tLoss = tLoss;
    }

    public String getNomber() {
        return nomber;
    }

    public String getType() {
        return type;
    }

    public String getDistance() {
        return distance;
    }

    public String getLoss() {
        return loss;
    }

    public String getRelflect() {
        return relflect;
    }

    /**
     * Named after the field tLoss, so the accessor is gettLoss with a lower-case t after get.
     */
    public String gettLoss() {
        return tLoss;
    }
}
