/*
 * Holds one flight's details as public string fields, each starting as an empty string. Getters
 * expose the fields that the list's search filter reads, and the list adapter reads the rest of
 * the fields directly.
 */
package com.brirovel.client.kkia.flightinfo;

public class Flight {
    public String airlineIata = "";
    public String airlineImage = "";
    public String airlineName = "";
    public String flightNumber = "";
    /**
     * The adapter shows only what follows index 11 of this value, so it must be at least 11
     * characters long.
     */
    public String stad = "";
    public String carousel = "";
    public String originTr = "";
    public String originEn = "";
    public String destinationTr = "";
    public String destinationEn = "";
    public String remarkEn = "";
    public String remarkTr = "";
    public String checkin = "";
    public String gate = "";


    public String getAirlineIata() {
        return airlineIata;
    }

    public String getAirlineName() {
        return airlineName;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public String getOriginTr() {
        return originTr;
    }

    public String getOriginEn() {
        return originEn;
    }

    public String getDestinationTr() {
        return destinationTr;
    }

    public String getDestinationEn() {
        return destinationEn;
    }


}
