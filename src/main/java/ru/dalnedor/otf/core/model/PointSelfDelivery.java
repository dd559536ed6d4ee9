/*
 * Immutable pickup point that is identified only by its integer id.
 */
package ru.dalnedor.otf.core.model;

public class PointSelfDelivery {
    private final int id;

    public PointSelfDelivery(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
