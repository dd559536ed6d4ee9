/*
 * Adds nothing to FragmentActivity; the map screen's tests expect to start it.
 */
package ru.dalnedor.otf;

import androidx.fragment.app.FragmentActivity;

public class MainActivity extends FragmentActivity {
}
