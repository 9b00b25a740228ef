/*
 * Robolectric shadow for ZoomButtonsController, registered through @Config on TableActivityTest.
 * The constructor builds a ZoomControls for the owner view's context, getZoomControls hands out
 * that same view, and the enable calls are passed on to it.
 */
package us.evveno.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ZoomButtonsController;
import android.widget.ZoomControls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Robolectric's ZoomButtonsController makes no controls; this one gives it plain ones and no
 * window, so TableView can set them up. Its simulateZoom…ButtonClick stands for the buttons.
 */
@Implements(ZoomButtonsController.class)
public class ZoomControlsShadow extends ShadowZoomButtonsController {
    private ZoomControls controls;

    @Implementation
    @Override
    protected void __constructor__(View ownerView) {
        controls = new ZoomControls(ownerView.getContext());
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height.
        controls.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
    }

    @Implementation
    protected ViewGroup getZoomControls() {
        return controls;
    }

    /**
     * Left empty, because there is no window to show or hide.
     */
    @Implementation
    protected void setVisible(boolean visible) {
    }

    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
        controls.setIsZoomInEnabled(enabled);
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
        controls.setIsZoomOutEnabled(enabled);
    }
}
