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

public class KeyboardSetupFragment extends androidx.fragment.app.f_2 {

    private ImageView imageView;

    public static void handleNextClick(KeyboardSetupFragment fragment, View view, View nextButton) {
        ((SetupActivity) fragment.G1()).onNextClick(view);
    }

    public static void handleBackClick(KeyboardSetupFragment fragment, View view, View backButton) {
        ((SetupActivity) fragment.G1()).onBackClick(view);
    }

    @Override // androidx.fragment.app.f_2
    public View K0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.setup_keyboard, container, false);
        // Kept in a field so b1 can start the animation later.
        imageView = (ImageView) root.findViewById(R.id.image);
        ImageView image = imageView;
        // Both layers are animation resources, but only the foreground drawable is started below.
        image.setBackgroundResource(R.drawable.anim_keyboard_bkg);
        image.setImageResource(R.drawable.anim_keyboard);

        Button nextButton = (Button) root.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new KeyboardNextClickListener(this, root));
        Button backButton = (Button) root.findViewById(R.id.backButton);
        backButton.setOnClickListener(new KeyboardBackClickListener(this, root));
        return root;
    }

    @Override // androidx.fragment.app.f_2
    public void b1() {
        super.b1();
        Drawable drawable = imageView.getDrawable();
        // Starts the drawable only when it is an AnimationDrawable; any other drawable stays
        // static.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }
}
