/*
 * Holds one Basket for the whole process, created when the class loads and shared through a static
 * getter.
 */
package ru.dalnedor.otf.core;

import android.app.Application;

import ru.dalnedor.otf.core.model.Basket;

public class App extends Application {
    private static final Basket basket = new Basket();

    public static Basket getBasket() {
        return basket;
    }
}
