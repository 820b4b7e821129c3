package belvabex.com.drawerskippermate.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import belvabex.com.drawerskippermate.R;
import belvabex.com.drawerskippermate.util.WeatherUtility;

import java.util.Locale;

/**
 * Takes a typed latitude and longitude. Valid ones become the preferred location, stored as
 * "lat,lon" with 2 decimals like the other ways of choosing it, and the location status is reset,
 * which the forecast screen's preference listener answers by reloading.
 */
public class SetCoordinatesDialog extends DialogFragment {

    public static SetCoordinatesDialog newInstance() {
        return new SetCoordinatesDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_set_coordinates, null);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.action_set_coordinates)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        storeCoordinates(getActivity(),
                                ((EditText) view.findViewById(R.id.latitude_editText)).getText().toString(),
                                ((EditText) view.findViewById(R.id.longitude_editText)).getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private static void storeCoordinates(Context context, String latitudeText, String longitudeText) {
        try {
            double latitude = Double.parseDouble(latitudeText);
            double longitude = Double.parseDouble(longitudeText);
            if (Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180) {
                WeatherUtility.setPreferredLocation(context,
                        String.format(Locale.US, "%.2f,%.2f", latitude, longitude));
                WeatherUtility.resetLocationStatus(context);
                return;
            }
        } catch (NumberFormatException e) {
            // An empty or non-numeric field falls through to the message.
        }
        Toast.makeText(context, R.string.text_invalid_location, Toast.LENGTH_LONG).show();
    }
}
