/*
 * Setup screen that shows an animated keyboard image with Next and Back buttons routed to the
 * hosting SetupActivity. onCreateView sets the image's background and foreground drawables and
 * wires both buttons. onResume starts the foreground drawable's animation each time the fragment
 * resumes, so the animation begins once the screen is visible again. onResume relies on imageView
 * having been set in onCreateView.
 */
package app.setup;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import us.evveno.android.calc.edu.R;
import us.evveno.android.setup.SetupActivity;

public class KeyboardSetupFragment extends androidx.fragment.app.Fragment {

    private ImageView imageView;

    /**
     * The host must be a SetupActivity or the cast throws; the captured root view is passed on,
     * not the button.
     */
    public static void handleNextClick(KeyboardSetupFragment fragment, View view, View nextButton) {
        ((SetupActivity) fragment.requireActivity()).onNextClick(view);
    }

    /**
     * Same contract as handleNextClick, but forwards to onBackClick.
     */
    public static void handleBackClick(KeyboardSetupFragment fragment, View view, View backButton) {
        ((SetupActivity) fragment.requireActivity()).onBackClick(view);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.setup_keyboard, container, false);
        // Kept in a field so onResume can start the animation later.
        imageView = root.findViewById(R.id.image);
        imageView.setBackgroundResource(R.drawable.anim_keyboard_bkg);
        imageView.setImageResource(R.drawable.anim_keyboard);

        Button nextButton = root.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new KeyboardNextClickListener(this, root));
        Button backButton = root.findViewById(R.id.backButton);
        backButton.setOnClickListener(new KeyboardBackClickListener(this, root));
        return root;
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        Drawable drawable = imageView.getDrawable();
        // The animation only starts when the image resource loaded as an AnimationDrawable; any
        // other drawable type stays static.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }
}
