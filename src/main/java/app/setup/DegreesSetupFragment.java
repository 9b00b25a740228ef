/*
 * Setup screen where the user picks whether trigonometry works in degrees or radians. onCreateView
 * inflates the layout, keeps the list and routes Next and Back to the hosting SetupActivity.
 * onViewCreated fills the list with two options, each with an image below its text, and checks the
 * row matching the stored "trigMode" preference. Tapping a row writes the choice back to that
 * preference. onViewCreated depends on listView having been set by onCreateView.
 */
package app.setup;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import graphics.DrawableLoader;

import cb.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import us.evveno.android.calc.edu.R;
import us.evveno.android.setup.SetupActivity;

public class DegreesSetupFragment extends androidx.fragment.app.Fragment implements AdapterView.OnItemClickListener {

    private ListView listView;

    private List options;

    /**
     * The host must be a SetupActivity or the cast throws. The root view captured by the listener
     * is passed on, not the tapped button.
     */
    public static void handleNextClick(DegreesSetupFragment fragment, View view, View clicked) {
        ((SetupActivity) fragment.requireActivity()).onNextClick(view);
    }

    /**
     * Same contract as handleNextClick, but forwards to onBackClick.
     */
    public static void handleBackClick(DegreesSetupFragment fragment, View view, View clicked) {
        ((SetupActivity) fragment.requireActivity()).onBackClick(view);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.setup_degrees, container, false);
        listView = root.findViewById(R.id.list);
        Button nextButton = root.findViewById(R.id.nextButton);
        // The listener captures this fragment and the root view for handleNextClick.
        nextButton.setOnClickListener(new DegreesNextClickListener(this, root));
        View backButton = root.findViewById(R.id.backButton);
        backButton.setOnClickListener(new DegreesBackClickListener(this, root));

        return root;
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ArrayAdapter adapter;
        super.onViewCreated(view, savedInstanceState);

        androidx.fragment.app.FragmentActivity context = requireActivity();
        // The option order fixes the positions: 0 is degrees and 1 is radians, which the row
        // images, the initial check and onItemClick all rely on.
        options = new ArrayList();
        options.add(getString(R.string.degrees_radians_degrees_option));
        options.add(getString(R.string.degrees_radians_radians_option));

        adapter = new ArrayAdapter(context, R.layout.setup_degrees_item, android.R.id.text1, options) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                TextView view = itemView.findViewById(android.R.id.text1);
                Resources res = getResources();
                Drawable img;
                DisplayMetrics metrics = res.getDisplayMetrics();
                // Row 0 gets the degrees image and every other position gets the radians image.
                if (position == 0) {
                    img = DrawableLoader.load(res, R.drawable.img_degrees, null);
                } else {
                    img = DrawableLoader.load(res, R.drawable.img_radians, null);
                }
                view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, img);
                // Converts 8dp to pixels for the screen density, so at density 2.0 the padding is
                // 16 pixels.
                view.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, metrics));
                // Keeps the text above the drawable placed at the bottom.
                view.setGravity(Gravity.TOP);
                return itemView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Single choice mode lets only one row show as checked at a time.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // degrees or radians
        String mode = AppPrefs.getPreferences(context).getString("trigMode", "radians");
        // A missing preference defaults to "radians", which gives row 1. Any other stored value,
        // including "degrees", gives row 0.
        int initialChoice = "radians".equals(mode) ? 1 : 0;
        listView.setItemChecked(initialChoice, true);
        listView.setSelection(initialChoice);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        androidx.fragment.app.FragmentActivity context = requireActivity();
        // Position 0 maps to "degrees" and every other position maps to "radians", matching the
        // order the options were added in.
        String degrees = position == 0 ? "degrees" : "radians";
        SharedPreferences.Editor editor = AppPrefs.getPreferences(context).edit();
        editor.putString("trigMode", degrees);
        // apply saves asynchronously, so the tap handler does not wait for disk.
        editor.apply();
    }
}
