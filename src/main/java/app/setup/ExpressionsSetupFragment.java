/*
 * Setup screen that shows three example expression images with Next and Back buttons, which hand
 * navigation to the hosting SetupActivity. onCreateView inflates the layout, keeps the list, wires
 * both buttons and reads the skip-terms flag from the fragment arguments. When that flag is set,
 * the Next button shows the OK label. onViewCreated then fills the list through an adapter that
 * renders each image resource id as an ImageView.
 */
package app.setup;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import us.evveno.android.calc.edu.R;
import us.evveno.android.setup.SetupActivity;

public class ExpressionsSetupFragment extends androidx.fragment.app.Fragment implements AdapterView.OnItemClickListener {

    private boolean skipTerms;

    private ListView listView;

    /**
     * The host must be a SetupActivity or the cast throws; the captured root view is what gets
     * passed on.
     */
    public static void handleNextClick(ExpressionsSetupFragment fragment, View view, View clicked) {
        ((SetupActivity) fragment.requireActivity()).onNextClick(view);
    }

    public static void handleBackClick(ExpressionsSetupFragment fragment, View view, View clicked) {
        ((SetupActivity) fragment.requireActivity()).onBackClick(view);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.setup_expressions, container, false);
        listView = root.findViewById(R.id.list);
        Button nextButton = root.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new ExpressionsNextClickListener(this, root));
        View backButton = root.findViewById(R.id.backButton);
        backButton.setOnClickListener(new ExpressionsBackClickListener(this, root));

        // With no arguments, skipTerms keeps its default of false and Next keeps its layout label.
        BaseBundle arg = getArguments();

        if (arg != null) {
            // getBoolean returns false when the key is absent.
            skipTerms = arg.getBoolean(SetupActivity.EXTRA_SKIP_TERMS);
        }
        if (skipTerms) {
            nextButton.setText(R.string.ok_button);
        }

        return root;
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        androidx.fragment.app.FragmentActivity context = requireActivity();
        ArrayAdapter adapter = null;

        List images = new ArrayList();

        // Resource ids are stored boxed as Integer and shown in insertion order.
        images.add(Integer.valueOf(R.drawable.img_fractions1));
        images.add(Integer.valueOf(R.drawable.img_fractions2));
        images.add(Integer.valueOf(R.drawable.img_exponent1));
        adapter = new ArrayAdapter(context, R.layout.setup_image_item, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when the list supplies one, and otherwise inflates the
                // item layout. The layout's root must be an ImageView for either cast to succeed.
                ImageView view = convertView != null ? (ImageView) convertView : (ImageView) LayoutInflater.from(context).inflate(R.layout.setup_image_item, parent, false);
                Integer imageId = (Integer) getItem(position);
                if (imageId != null) {
                    view.setImageResource(imageId);
                }
                return view;
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
