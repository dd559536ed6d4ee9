/*
 * Mutable holder for the chosen pickup point, which is null until it is set.
 */
package ru.dalnedor.otf.core.model;

public class Basket {
    private PointSelfDelivery pickupPoint;

    public PointSelfDelivery getPickupPoint() {
        return pickupPoint;
    }

    public void setPickupPoint(PointSelfDelivery pickupPoint) {
        this.pickupPoint = pickupPoint;
    }
}
