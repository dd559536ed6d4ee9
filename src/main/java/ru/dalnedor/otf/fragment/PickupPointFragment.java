/*
 * Dialog for a single pickup point. newInstance puts the id into the fragment arguments, and
 * onCreateView formats that id into the title and wires the select button. Pressing select first
 * dismisses the dialog and then passes a new PointSelfDelivery with the same id to the listener.
 * The listener must be set through setPickupPointSelectionListener before select is pressed,
 * because the click calls it with no null check.
 */
package ru.dalnedor.otf.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.model.PointSelfDelivery;

public class PickupPointFragment extends DialogFragment {
    private static final String ARG_ID = "id";

    private PickupPointSelectionListener pickupPointSelectionListener;

    public interface PickupPointSelectionListener {
        void onPickupPointSelected(PointSelfDelivery pointSelfDelivery);
    }

    public static PickupPointFragment newInstance(int id) {
        PickupPointFragment fragment = new PickupPointFragment();
        Bundle args = new Bundle();
        // The id goes into the arguments so it survives when the framework recreates the fragment;
        // the listener field does not.
        args.putInt(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPickupPointSelectionListener(PickupPointSelectionListener listener) {
        pickupPointSelectionListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pickup_point, container, false);
        int id = requireArguments().getInt(ARG_ID);
        ((TextView) view.findViewById(R.id.pickup_point_title)).setText(getString(R.string.pickup_point_title, id));
        view.findViewById(R.id.pickup_point_select).setOnClickListener(v -> {
            dismiss();
            pickupPointSelectionListener.onPickupPointSelected(new PointSelfDelivery(id));
        });
        return view;
    }
}
