package com.quatatra.jti.app.DataBase;

/**
 * The amount of one deliverable handed to an outlet in one visit.
 */
public class Delivery {
    public String DeliveryId;
    public int DeliveryDeliverable;
    public int DeliveryOutlet;
    public String DeliveryVisit;
    public int DeliveryAmount;

    public Delivery(String _DeliveryId, int _DeliveryDeliverable, int _DeliveryOutlet, String _DeliveryVisit, int _DeliveryAmount) {
        DeliveryId = _DeliveryId;
        DeliveryDeliverable = _DeliveryDeliverable;
        DeliveryOutlet = _DeliveryOutlet;
        DeliveryVisit = _DeliveryVisit;
        DeliveryAmount = _DeliveryAmount;
    }
}
