/*
 * Immutable row whose values are stored exactly as the strings to display. It has no getters, so
 * renaming a field changes what the table looks up.
 */
package com.brarero.fhp2.module.otdr;

/**
 * One row of the OTDR event table; SmartTable reads the fields by name.
 */
public class Events {
    private final String nomber;
    private final String type;
    private final String distance;
    private final String loss;
    private final String relflect;
    private final String tLoss;

    public Events(String nomber, String type, String distance, String loss, String relflect, String tLoss) {
        this.nomber = nomber;
        this.type = type;
        this.distance = distance;
        this.loss = loss;
        this.relflect = relflect;
        this.tLoss = tLoss;
    }
}
